/*
 * A seek bar that draws its current progress as a seconds label just above the thumb, reading each
 * progress unit as a tenth of a second. The constructors read the styled attributes first and then
 * build the paint that onDraw uses to measure and place the label.
 */
package com.torsavia.videotomp3.merge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.torsavia.videotomp3.R;

import unnamed.DisplayUtils;

public class CustomTextProgress extends AppCompatSeekBar {
    private int endTime;
    private Paint paint;

    public CustomTextProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
        setupPaint();
    }

    public CustomTextProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
        setupPaint();
    }
    private void setupPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(DisplayUtils.dpToPx(getContext(), 14.0f));
        paint.setAntiAlias(true);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        // endTime is set only when the attribute is present, so it stays 0 otherwise, and the
        // TypedArray is recycled once it has been read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.d0, defStyleAttr, 0);
        if (a.hasValue(R.styleable.d0_endTime)) {
            endTime = a.getInt(R.styleable.d0_endTime, 10);
        }
        a.recycle();
    }

    private void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float height = fontMetrics.bottom - fontMetrics.top;
        Drawable thumb = getThumb(); // 获取游标Drawable
        Rect bounds = thumb.getBounds(); // 获取游标所在边界
        String totalTime;
        // Whole seconds drop the decimal: progress 30 gives "3s", while progress 35 gives "3.5s"
        // from the float branch.
        if (this.getProgress() % 10 == 0) {
            totalTime = (int) ((float) this.getProgress() / 10) + "s";
        } else {
            totalTime = ((float) this.getProgress() / 10) + "s";
        }
        float textWidth = paint.measureText(totalTime);
        // The label is centred on the thumb's centre x. Its baseline sits one thumb height plus
        // half a text height above the view's bottom edge.
        canvas.drawText(totalTime, bounds.centerX() - (int)textWidth / 2, getHeight()  - bounds.height() - height / 2, paint);
    }

}
