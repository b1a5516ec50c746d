/*
 * Draws a rounded tile filled with a translucent tint, with an icon centred on top. The tint and
 * icon come from the two parallel arrays at index viewTag, or are white with a fixed icon when
 * setViewType receives 2. Call setViewTag before setViewType, because setViewType reads viewTag.
 * Neither setter requests a redraw.
 */
package com.torsavia.videotomp3.mixer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.DisplayUtils;

public class AudioHeadView extends View {
    /**
     * Both arrays are indexed by viewTag, so viewTag must stay within 0 to 3. Each colour has
     * alpha 0x1A, which is about 10% opacity.
     */
    private static final int[] colors = {0x1AB642F6, 0x1A42C3F6, 0x1AFA954C, 0x1AF6D34E};
    private static final int[] drawableIds = {R.drawable.iy, R.drawable.iz, R.drawable.j0, R.drawable.j1};

    private Context context;
    private Paint paint;
    private RectF bounds;
    private int radius;
    private int viewTag;
    private Drawable drawable;

    public AudioHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        radius = DisplayUtils.dpToPx(context, 2.0f);
        bounds = new RectF();
        drawable = context.getResources().getDrawable(drawableIds[0]);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colors[0]);
    }

    public int getViewTag() {
        return viewTag;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is skipped before layout gives the view a non-zero size.
        if (canvas != null && getWidth() > 0 && getHeight() > 0) {
            int width = getWidth();
            int height = getHeight();

            bounds.set(0, 0, width, height);
            canvas.drawRoundRect(bounds, radius, radius, paint);

            int intrinsicHeight = drawable.getIntrinsicHeight();
            int intrinsicWidth = drawable.getIntrinsicWidth();
            // The icon is centred. If it is larger than the view, the offset is clamped to 0: for
            // a width of 40 and an icon width of 48, left is -4 and becomes 0, so the icon spills
            // past the right edge.
            int left = (width - intrinsicWidth) / 2;
            if (left <= 0) {
                left = 0;
            }
            int top = (height - intrinsicHeight) / 2;
            if (top <= 0) {
                top = 0;
            }
            drawable.setBounds(left, top, intrinsicWidth + left, intrinsicHeight + top);
            drawable.draw(canvas);
        }
    }

    public void setViewTag(int viewTag) {
        this.viewTag = viewTag;
    }

    /**
     * Any value other than 2 indexes both arrays with viewTag, so a viewTag outside 0 to 3 throws.
     */
    public void setViewType(int viewType) {
        if (viewType == 2) {
            drawable = context.getResources().getDrawable(R.drawable.iu);
            paint.setColor(0xFFFFFFFF);
        } else {
            drawable = context.getResources().getDrawable(drawableIds[viewTag]);
            paint.setColor(colors[viewTag]);
        }
    }
}
