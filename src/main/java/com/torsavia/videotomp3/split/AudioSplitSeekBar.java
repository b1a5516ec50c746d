/*
 * Turns horizontal scrolling into audio seeking: a fixed playhead line is drawn at the horizontal
 * center of the screen, and while a finger is down each scroll offset becomes a position on the
 * PlayerSeekController listener. That position is pushed to the controller, the player's seeking
 * flag and the split view's drag offset. Lifting or cancelling the touch seeks the player there
 * or, at or past maxPosition, calls onSeekToEnd. Fling is disabled, and on API 29 and later the
 * whole view is excluded from system gestures.
 */
package com.torsavia.videotomp3.split;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

import unnamed.AudioUtils;
import unnamed.DisplayUtils;
import unnamed.SplitPlayer;
import unnamed.PlayerSeekController;
import unnamed.SeekDragListener;

public class AudioSplitSeekBar extends HorizontalScrollView {
    public SeekDragListener seekDragListener;
    public float halfScreenWidth;
    public ArrayList <Rect> gestureExclusionRects;
    public int strokeWidth;
    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP or ACTION_CANCEL; only during that span
     * do scroll changes become seeks.
     */
    public boolean dragging = false;
    public Paint paint;

    public AudioSplitSeekBar(final Context context, final AttributeSet set) {
        super(context, set);
        this.initialize(context);
    }

    public AudioSplitSeekBar(final Context context, final AttributeSet set, final int defStyleAttr) {
        super(context, set, defStyleAttr);
        this.initialize(context);
    }

    public final void initialize(final Context context) {
        this.halfScreenWidth = DisplayUtils.getScreenWidth(context) / 2.0f;
        this.strokeWidth = DisplayUtils.dpToPx(context, 2.0f);
        this.paint = new Paint(1);
        this.paint.setColor(-12424202);
        this.paint.setStrokeWidth((float)this.strokeWidth);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public final void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        // Adding scrollX places the line in content coordinates at a constant on-screen x, so it
        // stays centered while the content scrolls under it.
        final float x = this.halfScreenWidth + this.getScrollX();
        canvas.drawLine(x, 0.0f, x + this.strokeWidth, (float)this.getHeight(), this.paint);
    }

    /**
     * Left empty so no momentum scrolling follows a release, and the content stops at the position
     * committed on ACTION_UP.
     */
    @Override
    public final void fling(final int velocityX) {
    }

    @Override
    public final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // System gesture exclusion exists only from API 29; the rectangles are built in
        // onSizeChanged.
        if (Build.VERSION.SDK_INT >= 29) {
            this.setSystemGestureExclusionRects(this.gestureExclusionRects);
        }
    }

    @Override
    public final void onScrollChanged(final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (this.dragging && this.seekDragListener != null) {
            // The listener must be a PlayerSeekController, or this cast throws.
            final PlayerSeekController controller = (PlayerSeekController)this.seekDragListener;
            // Round the seek position down to a multiple of 100
            controller.seekPosition = AudioUtils.divide(scrollX, controller.scrollRatio) / 100 * 100;
            controller.updatePosition(controller.seekPosition);
            SplitPlayer player = controller.player;
            if (player != null) {
                player.setSeeking(true);
            }
            controller.splitView.setDragOffsetX(scrollX);
        }
    }

    @Override
    public final void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if(this.gestureExclusionRects == null) {
            this.gestureExclusionRects = new ArrayList<>();
        }
        this.gestureExclusionRects.clear();
        // One rectangle covering the whole view, rebuilt on each size change and applied at the
        // next layout.
        this.gestureExclusionRects.add(new Rect(0, 0, this.getWidth(), this.getHeight()));
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // 0 is ACTION_DOWN, 2 is ACTION_MOVE, 1 is ACTION_UP and 3 is ACTION_CANCEL.
            case 0: {
                this.dragging = true;
                break;
            }
            case 2: {
                if(!this.dragging) {
                    this.dragging = true;
                }
                break;
            }
            case 1:
            case 3: {
                if(this.dragging) {
                    if(this.seekDragListener != null) {
                        final PlayerSeekController controller = (PlayerSeekController)this.seekDragListener;
                        // A position below maxPosition is seeked to directly; reaching the end is
                        // handed to onSeekToEnd instead.
                        if(controller.seekPosition < controller.maxPosition)
                            controller.player.seekTo(controller.seekPosition);
                        else controller.onSeekToEnd();
                    }
                }
                this.dragging = false;
                break;
            }
        }
        // Passing the event on keeps the normal scrolling that drives onScrollChanged.
        return super.onTouchEvent(motionEvent);
    }

    public void setPlayerSeekDragListener(final SeekDragListener seekDragListener) {
        this.seekDragListener = seekDragListener;
    }
}
