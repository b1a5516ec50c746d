/*
 * Hosts one draggable thumb pinned to the bottom edge and turns its horizontal drags into
 * fractions passed to a SeekDragListener. setPosition places the thumb's centre at a pixel x, and
 * a negative x hides it. While a drag is in progress, incoming positions are stored in
 * pendingPosition and applied on release. getValidWidth both returns the drag limit and sets
 * fixedRange, which chooses how touch x is clamped and divided.
 */
package com.torsavia.videotomp3.mixer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.DisplayUtils;

public class AudioMixDragView extends FrameLayout implements View.OnTouchListener {

    private boolean visible;
    private boolean dragging;
    private long elapsed;
    private long total;
    private long previousTotal;
    private int leftMargin;
    private boolean fixedRange;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Integer.MIN_VALUE marks that no position arrived during the current drag.
     */
    private int pendingPosition = Integer.MIN_VALUE;

    private SeekDragListener listener;
    private AppCompatImageView thumb;
    private LayoutParams thumbParams;

    public AudioMixDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AudioMixDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        thumb = new AppCompatImageView(getContext());
        thumb.setImageResource(R.drawable.j_);
        thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        thumbWidth = DisplayUtils.dpToPx(getContext(), 32.0f);
        thumbHeight = DisplayUtils.dpToPx(getContext(), 32.0f);
        int padding = DisplayUtils.dpToPx(getContext(), 8.0f);
        thumb.setPadding(padding, padding, padding, padding);

        thumbParams = new LayoutParams(thumbWidth, thumbHeight);
        // The negative margin equal to the padding lets the thumb's transparent padding hang below
        // the frame, so the visible icon rests on the bottom edge.
        thumbParams.bottomMargin = -padding;
        thumbParams.gravity = Gravity.BOTTOM;
        thumb.setOnTouchListener(this);
        this.addView(thumb, thumbParams);
        // The thumb starts hidden, and onTouch ignores touches until a non-negative position makes
        // it visible.
        setPosition(-1);
    }

    /**
     * When total is positive and differs from previousTotal, the limit is the elapsed share of the
     * width inside both margins. For example, width 1000, leftMargin 50, elapsed 30 and total 60
     * give 50 + 0.5 × 900 = 500. In that case fixedRange is set; otherwise the full measured width
     * is returned.
     */
    private int getValidWidth() {
        fixedRange = false;
        if (total > 0 && previousTotal != total) {
            fixedRange = true;
            return leftMargin + (int) (1.0f * elapsed / total * (getMeasuredWidth() - (leftMargin << 1)));
        }
        return getMeasuredWidth();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!visible || listener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                listener.onDragStart();
                break;
            case MotionEvent.ACTION_MOVE:
                float position = event.getRawX();
                if (position < leftMargin) {
                    position = leftMargin;
                }
                // Without a fixed range, x is clamped to the width minus the right margin. For
                // width 1000 and leftMargin 50, x 500 reports (500 - 50) / 900 = 0.5.
                if (!fixedRange && position > getValidWidth() - leftMargin) {
                    position = getValidWidth() - leftMargin;
                }
                if (fixedRange && position > getValidWidth()) {
                    position = getValidWidth();
                }
                if (!fixedRange) {
                    listener.onDragMove((position - leftMargin) / (getValidWidth() - (leftMargin << 1)));
                } else {
                    // With a fixed range the divisor is the limit minus leftMargin, so x at a
                    // limit of 500 reports 450 / 450 = 1.
                    listener.onDragMove((position - leftMargin) / (getValidWidth() - leftMargin));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                float pos;
                if (!fixedRange) {
                    pos = Math.min(event.getRawX(), getValidWidth() - leftMargin);
                    pos = Math.max(pos, leftMargin);
                    listener.onDragEnd((pos - leftMargin) / (getValidWidth() - (leftMargin << 1)));
                } else {
                    pos = Math.min(event.getRawX(), getValidWidth());
                    pos = Math.max(pos, leftMargin);
                    listener.onDragMove((pos - leftMargin) / (getValidWidth() - leftMargin));
                }
                dragging = false;
                // A position that arrived during the drag, including a negative one that hides the
                // thumb, is applied only now.
                if (pendingPosition != Integer.MIN_VALUE) {
                    setPosition(pendingPosition);
                    pendingPosition = Integer.MIN_VALUE;
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setPlayerSeekDragListener(SeekDragListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        // During a drag the thumb is laid out directly for an immediate move, and visibility is
        // left alone. The value is also stored so that a normal layout pass applies it after
        // release.
        if (dragging) {
            pendingPosition = position;
            if (position < 0) {
                return;
            }
            int size = thumbWidth;
            int start = position - (size >> 1);
            // Subtracting the negative bottomMargin matches the bottom-gravity placement that
            // initView sets up.
            int top = getHeight() - getPaddingBottom() - thumbHeight - thumbParams.bottomMargin;
            thumb.layout(start, top, start + size, top + thumbHeight);
        } else {
            if (position < 0) {
                visible = false;
                thumb.setVisibility(View.INVISIBLE);
            } else {
                if (!visible) {
                    thumb.setVisibility(View.VISIBLE);
                    visible = true;
                }
                // The margin centres the thumb on position: x 200 with a thumb 96 px wide gives a
                // leftMargin of 152.
                thumbParams.leftMargin = position - (thumbWidth >> 1);
                thumb.requestLayout();
            }
        }
    }

    public interface SeekDragListener {

        void onDragMove(float radio);

        void onDragEnd(float radio);

        void onDragStart();
    }
}
