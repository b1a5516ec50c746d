/*
 * A horizontal scroller that overlays a fixed vertical play line, a time label above that line,
 * and optional hint text. The offsets of touch-driven scrolls and the release of the touch are
 * reported to a ScrollListener. Fling is disabled, so content moves only while a finger drags it.
 */
package com.torsavia.videotomp3.mixer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.torsavia.videotomp3.utils.Logs;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.DisplayUtils;
import unnamed.FormatUtils;

public class AudioMixSeekBar extends HorizontalScrollView {
    private int lineWidth;
    private Paint linePaint;
    private Paint textPaint;
    private Paint labelPaint;
    private int textPadding;
    private String timeText;
    private ScrollListener listener;
    private boolean actionDown = false;
    private float lineTop;
    private float centerX;
    private boolean showCenterText;
    private String centerText;

    public AudioMixSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public AudioMixSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        centerText = context.getResources().getString(R.string.iq);
        // centerX is half the screen width minus a dimension resource and is used as the line's
        // on-screen x.
        centerX = DisplayUtils.getScreenWidth(context) / 2.0f - context.getResources().getDimension(R.dimen.it);
        lineWidth = DisplayUtils.dpToPx(context, 2.0f);
        textPadding = DisplayUtils.dpToPx(context, 4.0f);
        timeText = FormatUtils.formatTime(0L, true);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFF426BF6);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0x61FFFFFF);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DisplayUtils.dpToPx(context, 16.0f));

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(DisplayUtils.dpToPx(context, 12.0f));
        labelPaint.setTextAlign(Paint.Align.LEFT);
    }

    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    public void setShowCenterText(boolean showCenterText) {
        this.showCenterText = showCenterText;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // dispatchDraw draws in scrolled content coordinates, so adding getScrollX keeps the line
        // at the same on-screen x while the content moves.
        float lineCenter = centerX + getScrollX();
        float left = lineCenter;
        float right = lineCenter + lineWidth;

        float top = lineTop;
        float bottom = getHeight();

        // The line runs from lineTop, which is 0 until setLineTop is called, down to the bottom of
        // the view.
        canvas.drawLine(left, top, right, bottom, linePaint);

        if (!TextUtils.isEmpty(timeText)) {
            float timeCenter = labelPaint.measureText(timeText) / 2.0f;
            // The label is centred on the line, and its baseline comes from getTextHeight, which
            // measures textPaint rather than labelPaint.
            canvas.drawText(timeText, lineCenter - timeCenter, getTextHeight(), labelPaint);
        }

        if (showCenterText) {
            float length = textPaint.measureText(centerText);
            // This x leaves out getScrollX, so the hint is placed in content coordinates and moves
            // away once the content scrolls.
            float startX = centerX - length / 2.0f;
            startX -= lineWidth / 2.0f;
            canvas.drawText(centerText, startX, getHeight() / 2.0f, textPaint);
        }
    }

    @Override
    public void fling(int velocityX) {

    }

    public float getTextHeight() {
        // Ascent is negative and descent positive: ascent -15 and descent 4 give 11, and the
        // padding is then added.
        float height = Math.abs(textPaint.descent() + textPaint.ascent());
        return height + textPadding;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Logs.d("MixScrollView", "onScrollChanged, width=" + l + ", isActionDown=" + actionDown);
        // Only scrolls that happen during a touch are forwarded, so programmatic scrolls made
        // while no finger is down reach no listener.
        if (actionDown && listener != null) {
            listener.onScrolled(l);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDown = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // A move can arrive here without an earlier down once the scroller takes over a
                // gesture that started on a child, so the flag is set here as well.
                if (!actionDown) {
                    actionDown = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (actionDown && listener != null) {
                    listener.onTouchRelease();
                }
                actionDown = false;
                break;

        }
        // The event is passed on to the superclass, which performs the actual scrolling.
        return super.onTouchEvent(ev);
    }

    public void setLineTop(float lineTop) {
        this.lineTop = lineTop;
    }

    public void setPlayerSeekDragListener(ScrollListener listener) {
        this.listener = listener;
    }

    public void setTimeText(int left) {
        // The new label is shown only on the next draw, because nothing here requests one.
        timeText = FormatUtils.formatTime(left, true);
    }

    public interface ScrollListener {

        void onTouchRelease();

        void onScrolled(int x);

    }
}
