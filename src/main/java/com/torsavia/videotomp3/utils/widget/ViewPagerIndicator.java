/*
 * Draws a page indicator bar: a full-width rounded background with a rounded foreground segment
 * whose left edge follows positionOffset times the view width. setup fixes the page count and the
 * starting page once, and setPositionOffset feeds in scroll progress. onDraw works out the segment
 * width lazily when setup ran before the view had a width.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.DisplayUtils;

/**
 * ViewPager的指示进度条
 */
public class ViewPagerIndicator extends View {

    private Context context;
    private Paint paint;

    private int cornerRadius;

    private int minIndicatorWidth;

    private int pageCount;
    private int position = 0;
    private float positionOffset;
    private int indicatorWidth = 0;

    private int bgColor, fgColor;

    // 初始位置
    private int initialPosition = -1;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.cornerRadius = DisplayUtils.dpToPx(context, 3);
        this.minIndicatorWidth = DisplayUtils.dpToPx(context, 2);
        this.bgColor = context.getResources().getColor(R.color.bg);
        this.fgColor = context.getResources().getColor(R.color.bj);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(bgColor);
    }

    public void setup(int pageCount, int position) {
        // -1 means setup has not run yet. After a call with a non-negative position, later calls
        // are ignored.
        if (initialPosition >= 0) {
            return;
        }
        initialPosition = position;
        // pageCount is at least 1, so the divisions below are defined. The segment is
        // initialPosition page-widths wide, never below minIndicatorWidth; e.g. width 300, 3 pages
        // and position 2 give 2 * 100 = 200. It stays 0 before layout, so onDraw fills it in
        // later.
        this.pageCount = Math.max(pageCount, 1);
        // 宽度初始分为pageCount等分
        indicatorWidth = getWidth() == 0 ? 0 : Math.max(
                initialPosition * (getWidth() / this.pageCount), minIndicatorWidth);
        invalidate();
    }

    public void setPositionOffset(int position, float offset) {
        this.positionOffset = offset;
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Zero means the width is not computed yet. Without setup, pageCount is 0 and the minimum
        // width is used.
        if (indicatorWidth == 0) {
            // 宽度初始分为pageCount等分
            indicatorWidth = pageCount == 0 ? minIndicatorWidth
                    : Math.max(getWidth() / pageCount, minIndicatorWidth);
            if (initialPosition > 0) {
                // 如果有初始位置，按当前宽度平均
                indicatorWidth = Math.max(initialPosition * (getWidth() / pageCount), minIndicatorWidth);
            }
        }

        // 背景
        paint.setColor(bgColor);
        paint.setStrokeWidth(getHeight());
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, paint);
        // 进度
        paint.setColor(fgColor);
        // Example: offset 0.5 on a 300 px view puts the segment's left edge at 150.
        float start = positionOffset * getWidth();
        float stop = start + indicatorWidth;
        if (position >= pageCount - 1) {
            // 到达最后一页时保持不变
            start = getWidth() - indicatorWidth;
            stop = getWidth();
        }
        if (position < 0) {
            // 显示第一页时保持不变
            start = 0;
            stop = indicatorWidth;
        }
        canvas.drawRoundRect(start, 0, stop, getHeight(), cornerRadius, cornerRadius, paint);
    }
}
