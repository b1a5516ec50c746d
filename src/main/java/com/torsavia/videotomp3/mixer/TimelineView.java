/*
 * Draws a time ruler: a row of vertical tick marks starting at originX, a little left of screen
 * centre. The ticks are spaced a twentieth of half the screen width apart, and every fifth one is
 * longer. Tick positions depend only on the view width and the screen-derived sizes set in
 * initView. setDuration and the two zoom methods keep perDuration and totalZoomScale in step and
 * request a redraw, logging values before and after.
 */
package com.torsavia.videotomp3.mixer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import unnamed.DisplayUtils;
import unnamed.MathUtils2;

public class TimelineView extends View {

    private Paint linePaint;
    private Paint textPaint;

    private long duration;  //总时长
    private Context context;
    private int perDuration; //每个刻度代表的时间
    private int halfScreenWidth;  //半屏宽度
    private int originX;  //刻度起始x坐标

    private float totalZoomScale; //总缩放比例
    private float tickSpacing;  //刻度间隔
    private int strokeWidth;
    private int textBottomPadding;
    private int timeScaleMargin;
    private int longTickLength;
    private int shortTickLength;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The scale starts at 1, so it leaves setDuration's result unchanged until a zoom alters
        // it.
        totalZoomScale = 1.f;
        strokeWidth = DisplayUtils.dpToPx(context, 1.0F);
        textBottomPadding = DisplayUtils.dpToPx(context, 6.0F);
        timeScaleMargin= DisplayUtils.dpToPx(context, 6.0F);
        longTickLength = DisplayUtils.dpToPx(context, 10.0F);
        shortTickLength = DisplayUtils.dpToPx(context, 6.0F);
        halfScreenWidth = DisplayUtils.getScreenWidth(context) / 2;
        // For example, a 1080 px screen at density 3 gives halfScreenWidth 540, originX 540 − 120
        // = 420 and tickSpacing 27.
        originX = halfScreenWidth - DisplayUtils.dpToPx(context, 40.0F);
        tickSpacing = halfScreenWidth / 20F;   //刻度之间的间距

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(0x61FFFFFF);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0x61FFFFFF);
        textPaint.setTextSize(DisplayUtils.dpToPx(context, 12.0F));
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * 放大
     */
    public void zoomIn(float s) {
        Log.i("TimelineView", "zoomIn perDuration="+perDuration+", zoomScale="+s);
        // totalZoomScale is kept alongside perDuration so that a later setDuration applies the
        // same zoom to the new duration.
        totalZoomScale = MathUtils2.divide(totalZoomScale, s);
         perDuration = MathUtils2.divideToInt(perDuration, s);
        Log.i("TimelineView", "zoomIn after perDuration="+perDuration+", totalZoomScale="+totalZoomScale);
        invalidate();
    }

    /**
     * 缩小
     */
    public void zoomOut(float s) {
        Log.i("TimelineView", "zoomOut perDuration="+perDuration+", zoomScale="+s);
        totalZoomScale = MathUtils2.multiply(totalZoomScale, s);
        perDuration = MathUtils2.multiplyToInt(perDuration, s);
        Log.i("TimelineView", "zoomOut after perDuration="+perDuration+", totalZoomScale="+totalZoomScale);
        invalidate();
    }

    public float getTextHeight() {
        // Because ascent is negative, this is the ascent's magnitude less the descent, plus the
        // bottom padding.
        float textHeight = Math.abs(textPaint.descent() + textPaint.ascent());
        return textHeight + textBottomPadding;
    }

    public float getTimeScaleTop() {
        // Ticks start below the text row plus timeScaleMargin.
        float timeScaleStartY = getTextHeight() + timeScaleMargin;
        return timeScaleStartY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before layout gives the view a width.
        if (canvas == null || tickSpacing <= 0f || getWidth() <= 0) {
            return;
        }
        float x;
        float length;

        // With the example sizes and a 1080 px wide view, (1080 − 420) / 27 ≈ 24.4. Ticks 0 to
        // about 24 are drawn, depending on how divideToInt rounds.
        int totalTicks = MathUtils2.divideToInt(getWidth() - originX, tickSpacing);
        for (int i = 0; i <= totalTicks; i++) {
            x = originX + i * tickSpacing;
            float y = getTimeScaleTop();
            // Ticks 0, 5, 10 and so on are long, so long ticks sit five spacings apart.
            length = i % 5 == 0 ? longTickLength : shortTickLength;
            canvas.drawLine(x, y, x, y + length, linePaint);
        }
    }

    /**
     * 设置总时长
     * @param duration
     */
    public void setDuration(long duration) {
        // A repeated duration returns early, so perDuration is neither recomputed nor redrawn.
        if (this.duration == duration) {
            return;
        }
        Log.i("TimelineView", "old maxDuration="+ this.duration);
        this.duration = duration;
        perDuration = MathUtils2.multiplyToInt(duration / 2f, totalZoomScale);
        Log.i("TimelineView", "update maxDuration="+duration+", totalZoomScale="+totalZoomScale + ", perDuration="+ perDuration);
        invalidate();
    }


}
