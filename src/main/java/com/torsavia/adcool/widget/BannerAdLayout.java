/*
 * A FrameLayout sized as an ad banner that can draw a thin line along its top edge, its bottom
 * edge, or both. init reads the banner height from AdSizeProvider before looking at XML
 * attributes, so setLayoutParams can swap a wrap_content height for it even without attributes.
 * The Paint is built only when at least one line is enabled, and draw uses it only under those
 * same flags.
 */
package com.torsavia.adcool.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.torsavia.adcool.R;

import unnamed.AdSizeProvider;

public class BannerAdLayout extends FrameLayout {

    private Paint paint;

    private boolean showTopLine;

    private boolean showBottomLine;

    /**
     * Half the 1px stroke, so a line centered on this y, or on height minus it, falls fully inside
     * the view instead of half off its edge.
     */
    private float lineOffset;

    private int defaultHeight;

    public BannerAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public BannerAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Read before the null check so the default height is set even when the view is made
        // without attributes.
        defaultHeight = AdSizeProvider.getInstance().getBannerHeight(context);

        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerAdLayout);
        showTopLine = a.getBoolean(R.styleable.BannerAdLayout_showTopLine, false);
        showBottomLine = a.getBoolean(R.styleable.BannerAdLayout_showBottomLine, false);

        int color = a.getColor(R.styleable.BannerAdLayout_lineColor, Color.LTGRAY);
        a.recycle();

        if (showTopLine || showBottomLine) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);
            paint.setStrokeWidth(1.0f);
            // FrameLayout skips its own drawing by default; without this the lines would never be
            // drawn.
            setWillNotDraw(false);

            lineOffset = 0.5f;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first, so the lines sit on top of the ad content.
        super.draw(canvas);

        if (showTopLine) {
            canvas.drawLine(0, lineOffset, getWidth(), lineOffset, paint);
        }

        if (showBottomLine) {
            canvas.drawLine(0, getHeight() - lineOffset, getWidth(), getHeight() - lineOffset, paint);
        }
    }

    @Override
    public void setLayoutParams(@NonNull ViewGroup.LayoutParams params) {
        // The caller's params are changed in place, e.g. a WRAP_CONTENT height becomes
        // defaultHeight, while an explicit height such as 50px is kept.
        if (params.height == LayoutParams.WRAP_CONTENT) {
            params.height = defaultHeight;
        }

        super.setLayoutParams(params);
    }
}
