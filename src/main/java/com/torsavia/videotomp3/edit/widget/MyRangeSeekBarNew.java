/*
 * An abstract view that draws a two-thumb range selector over a track that can be zoomed wider
 * than the view and scrolled horizontally. Each thumb position is a progress value from 0 to 1.
 * progressToX maps it onto controlWidth minus the padding on both sides, and subtracting offset
 * turns that content x into a view x. onDraw clips and draws the background, then calls the
 * subclass's drawProgress and drawTrack, then draws the thumbs and the edge buttons. Touches go
 * through dispatchTouchEvent, which decides whether the parent may take the gesture, then
 * onTouchEvent. There a down press picks a thumb, a move either drags that thumb or pans the
 * track, and an up ends the drag or handles a tap. zoomStep animates controlWidth toward measured
 * width times zoomScale.
 */
package com.torsavia.videotomp3.edit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.WeakHashMap;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.RefreshRunnable;
import unnamed.DisplayUtils;
import unnamed.AnalyticsLogger;
import unnamed.DelayHandler;
import unnamed.OnSeekBarChangeListener;
import unnamed.RangeSeekBar;

public abstract class MyRangeSeekBarNew extends View implements RangeSeekBar {
    public static final int STATE_IDLE = 0;

    public int lineWidth;
    public int thumbRadius;
    public int thumbTouchRadius;
    public int verticalPadding;
    public int horizontalPadding;

    /**
     * Zoom factor; zoomStep sets controlWidth toward getMeasuredWidth() times this value, and
     * values above 1 enable panning in moveBy.
     */
    public float zoomScale;
    /**
     * Horizontal scroll in pixels: content x minus offset gives view x. moveBy and the end of this
     * class's own scrolling keep it at 0 or more.
     */
    public int offset;

    /**
     * View x of each thumb, stored by onDraw after drawing. It is read by getPressedThumbPosition
     * and by the re-centring on release.
     */
    public int leftThumbX;
    public int rightThumbX;
    public OnSeekBarChangeListener listener;
    public int cutType;
    /**
     * Width zoomStep is moving controlWidth toward; -1 means no zoom animation is in progress.
     */
    public int targetControlWidth = -1;
    public int pendingIndex = -1;
    public ArrayList exclusionRects;
    public RefreshRunnable refreshTask;
    public DelayHandler delayHandler;
    public DelayHandler dragHandler;
    public Bitmap forwardBitmap;
    public Bitmap backwardBitmap;
    public int handleRadius;
    public Matrix matrix;
    public Paint paint;
    public int handleBitmapWidth;
    public int handleBitmapHeight;
    public boolean forwardVisible;
    public boolean backwardVisible;
    /**
     * Top edge of the drawing area; both thumb bands and the clip rectangle are measured from it.
     */
    public int topY;
    /**
     * True while playing; setPlayerState and updateProgress then keep playPosition at the centre
     * of the view.
     */
    public boolean playerState;
    /**
     * View x of the play position; seekToX shifts it by the same amount it shifts offset, so it
     * stays on the same content point.
     */
    public int playPosition;
    /**
     * Full content width in pixels, which can be wider than the view when zoomed. onDraw falls
     * back to the measured width while it is 0 or less.
     */
    public int controlWidth;
    /**
     * Default thumb colour as an ARGB int; the rangeThumbColor attribute replaces it in both
     * constructors.
     */
    public int color = -12424202;

    public Context context;
    public int zoomStartOffset;
    public int zoomStartWidth;
    public long lastUpdateTime = 0L;

    public float downEventX;
    public float downEventY;

    public int scrollDirection = 0;
    public boolean outsideTouch = false;
    public int minDragPx = 0;

    public float leftProgress = 0.0F;
    /**
     * Which thumb the current gesture holds: 0 none, 1 left (circle in the top band), 2 right
     * (circle in the bottom band).
     */
    public int pressedHandle = 0;
    public float rightProgress = 1.0F;
    public boolean enabled = true;
    public float touchSlop;
    public float moveDistanceX = 0.0F;
    public float moveDistanceY = 0.0F;
    public float minProgressGap = 0.0F;
    public float lastX, lastY, touchX, lastMoveX;
    /**
     * Target offset computed on release so that a dragged thumb is centred; it is handed to
     * dragHandler through a delayed message.
     */
    public int pressedOffset = -1;
    /**
     * Set by dragHandle; on release with zoom above 1 it starts the re-centring of the thumb.
     */
    public boolean handleDragged = false;
    public float lastTouchX = 0.0F;
    /**
     * True between a down press that hitTestFrame accepts and its up or cancel. Moves then go to
     * onTouchMove, and dispatchTouchEvent skips its intercept check.
     */
    public boolean draggingRange = false;
    /**
     * Time of the first move in a gesture, or -1 before it. dispatchTouchEvent uses it for its 200
     * ms window.
     */
    public long touchStartTime = -1L;
    /**
     * Set by moveBy when the track pans, so the release that follows a pan without a held thumb
     * sends no stop-tracking callback.
     */
    public boolean scrolled = false;
    /** Set once the cutter's controller has sized the zoom levels for this bar. */
    public boolean initialized;

    /**
     * Delay in milliseconds before delayHandler receives message 1 in updateProgress.
     */
    private static final long IDLE_TIME = 50;

    private static final String EVENT_NAME = "CutterEdit";

    public MyRangeSeekBarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = this.getContext()
                .obtainStyledAttributes(attrs, R.styleable.MyRangeSeekBar, 0, 0);
        // The colour is read only when the attribute is present, so the field default stays
        // otherwise; the array is recycled before init runs.
        if (a.hasValue(R.styleable.MyRangeSeekBar_rangeThumbColor)) {
            color = a.getColor(R.styleable.MyRangeSeekBar_rangeThumbColor, color);
        }
        a.recycle();
        init(context);
    }

    public MyRangeSeekBarNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = this.getContext()
                .obtainStyledAttributes(attrs, R.styleable.MyRangeSeekBar, defStyleAttr, 0);
        if (a.hasValue(R.styleable.MyRangeSeekBar_rangeThumbColor)) {
            color = a.getColor(R.styleable.MyRangeSeekBar_rangeThumbColor, color);
        }
        a.recycle();
        init(context);
    }

    /**
     * When playback starts and no frame drag is running, re-centre the view on playPosition.
     */
    @Override
    public void setPlayerState(boolean playerState) {
        this.playerState = playerState;
        if (playerState){
            if (!draggingRange)
                seekToX(playPosition);
        }
    }

    /**
     * While playing, start a zoom step toward the current zoomScale and re-centre on the play
     * position. Otherwise replace any pending message 0 with message 1, sent after IDLE_TIME.
     */
    public final void updateProgress() {
        if (playerState){
            zoomStep(1, false);
            seekToX(playPosition);
            return;
        }
        if (delayHandler == null) {
            delayHandler = new DelayHandler(this, 14);
        }
        delayHandler.removeMessages(0);
        delayHandler.sendEmptyMessageDelayed(1, IDLE_TIME);
    }

    public boolean isFreeTouchEnabled() {
        return false;
    }

    /**
     * Maps progress to content x. For example, controlWidth 1000 and horizontalPadding 48 give
     * (1000 - 96) * 0.5 + 48 = 500 for progress 0.5.
     */
    public float progressToX(float progress) {
        final float x = (controlWidth - horizontalPadding * 2.0F) * progress + horizontalPadding;
        return x;
    }

    @Override
    public abstract int getLeftMargin();

    /**
     * onRangeChanged fires only when the width really changes, so setting the same width twice
     * causes one callback at most.
     */
    public void setControlWidth(int width) {
        int old = this.controlWidth;
        this.controlWidth = width;
        if (old != width) {
            onRangeChanged();
        }
    }

    public abstract void onRangeChanged();

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
        this.listener = mListener;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public void setMinProgressGap(float gap) {
        minProgressGap = gap;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void setLeftProgress(float progress) {
        leftProgress = progress;
        invalidate();
    }

    @Override
    public void setRightProgress(float progress) {
        rightProgress = progress;
        invalidate();
    }

    public void setZoomScale(float scale) {
        this.zoomScale = scale;
    }

    /**
     * Returns the view x recorded by the last onDraw for the held thumb, or 0 when no thumb is
     * held.
     */
    public int getPressedThumbPosition() {
        if (pressedHandle == 1) {
            return leftThumbX;
        } else if (pressedHandle == 2) {
            return rightThumbX;
        } else {
            return 0;
        }
    }

    // True when the touch lies in the top (left thumb) or bottom (right thumb) band.
    public final boolean isInVerticalBand(MotionEvent event) {
        if (event == null) return false;
        float y = event.getY();
        // With the sizes from init, thumbTouchRadius is larger than verticalPadding, so topMin
        // equals topY. At density 1, with topY 0 and height 200, the top band is 0..56 and the
        // bottom band is 142..200.
        int topMin = Math.max(topY, verticalPadding + topY - thumbTouchRadius);
        int thumbTop = topY + verticalPadding;
        int topMax = thumbRadius * 2 + thumbTop + thumbTouchRadius;

        // The bottom band mirrors the top one upward from the seek bar height, so it also covers
        // the right thumb's circle, which sits above the bottom stroke.
        int bottomMin = getSeekBarHeight() - lineWidth - verticalPadding - thumbRadius * 2 - thumbTouchRadius;
        int bottomMax = Math.min(getSeekBarHeight(), getSeekBarHeight() - verticalPadding + thumbTouchRadius);

        boolean insideTop = y <= topMax && y >= topMin;
        boolean insideBottom = y >= bottomMin && y <= bottomMax;
        return insideTop || insideBottom;
    }

    public abstract int getSeekBarHeight();

    public void onTouchReleased(float touchX) {}

    /**
     * Clip to the visible part of the padded track. With horizontalPadding 16, offset 0 gives left
     * 16 and offset 100 gives left 0. The right side stops at the padded content end or the view
     * width, whichever is smaller.
     */
    public Rect getClipRect(int offset) {
        int scrollX = offset;
        int delta = offset;

        Rect clip = new Rect();
        clip.left = Math.max(horizontalPadding - delta, 0);
        clip.right = Math.min(controlWidth - scrollX - horizontalPadding, getMeasuredWidth());
        clip.top = topY;
        clip.bottom = getSeekBarHeight() - lineWidth;
        return clip;
    }

    public abstract void drawProgress(Canvas canvas);

    public void onTouchDown() {}

    public void onTouchMove(float touchX) {}

    /**
     * Limits a proposed offset while a thumb is being dragged. scrollDirection below 0 only keeps
     * the offset from going under its lower bound; otherwise the offset is capped.
     */
    public final int clampOffset(int proposedOffset, boolean draggingLeftHandle) {
        int left = 0;
        final int minOffset = left;
        int minX = horizontalPadding;
        final float maxOffset = controlWidth - 2 * minX;
        int handleStartX = (int) (leftProgress * maxOffset) + minX;
        int handleEndX = (int) (rightProgress * maxOffset) + minX;
        if (draggingLeftHandle) {
            if (scrollDirection < 0) {
                return Math.max(minOffset, proposedOffset);
            }
            if (zoomScale <= 1.0f) {
                return Math.min(controlWidth - getMeasuredWidth(), proposedOffset);
            }
            // Zoomed, the left thumb's drag may not scroll the right thumb left of the view's
            // right edge, because offset ≤ handleEndX - width keeps handleEndX - offset ≥ width.
            return Math.min(handleEndX - getMeasuredWidth(), proposedOffset);
        } else {
            if (scrollDirection < 0) {
                if (zoomScale <= 1.0f) {
                    return Math.max(controlWidth - getMeasuredWidth(), proposedOffset);
                }
                // Zoomed and scrolling back, the right thumb's drag keeps the offset at or above
                // handleStartX, so the left thumb's view x stays at 0 or less.
                return Math.max(handleStartX, proposedOffset);
            }
            return Math.min(controlWidth - getMeasuredWidth(), proposedOffset);
        }
    }

    public abstract boolean isOverlayTouch(float downX, float downY);

    /**
     * Drops the bitmap references; onDraw and drawHandleBitmap skip drawing while they are null.
     */
    @Override
    public void destroy() {
        this.backwardBitmap = null;
        this.forwardBitmap = null;
    }

    /**
     * x, leftX and rightX are content coordinates, so callers add offset to the touch x. The left
     * box spans the top circle plus the stroke, and the right box spans the bottom circle plus the
     * stroke.
     */
    public final boolean isInsideThumb(float x, float y, float leftX, float rightX) {
        if (x >= leftX - thumbRadius && x <= leftX + thumbRadius) {

            int thumbTop = topY;

            if (y >= thumbTop + verticalPadding && y <= thumbRadius * 2 + (thumbTop + verticalPadding) + lineWidth) {

                return true;
            }
        }

        // Once x is within the right thumb's width, the result depends only on the bottom box,
        // even if x also lay near the left thumb.
        if (x >= rightX - thumbRadius && x <= rightX + thumbRadius) {
            int bottomMin = getSeekBarHeight() - verticalPadding;
            int bottomMax = getSeekBarHeight() - thumbRadius * 2 - verticalPadding - lineWidth;
            return y <= bottomMin && y >= bottomMax;
        }

        return false;
    }

    public final boolean isNearThumb(float x, float leftX, float rightX) {
        float leftDistance = Math.abs(x - leftX);
        float rightDistance = Math.abs(x - rightX);
        int thumbSize = thumbRadius * 2;
        // A touch counts as near within one thumb diameter plus two touch radii of either thumb;
        // at the init sizes that is 72 dp.
        float range = thumbTouchRadius * 2 + thumbSize;
        return leftDistance <= range || rightDistance <= range;
    }

    /**
     * Pans only when zoomed in, when the move exceeds minDragPx and when the touch is outside both
     * thumb bands. A null event passes the band test, because isInVerticalBand returns false for
     * null.
     */
    public final void moveBy(float deltaPx, MotionEvent event) {
        if (zoomScale > 1f && Math.abs(deltaPx) > minDragPx && !isInVerticalBand(event)) {
            // scrollDirection takes minDragPx, the 1 dp threshold from init, and that value picks
            // the branch below.
            this.scrollDirection = minDragPx;
            int newOffset = (int) (offset + deltaPx);
            // maxOffset - width + horizontalPadding works out to controlWidth - width. For
            // example, controlWidth 3000 and width 1000 cap the offset at 2000.
            int maxOffset = (int) (1.0f * (controlWidth - 2 * horizontalPadding)) + horizontalPadding;

            if (scrollDirection < 0) {
                newOffset = Math.max(0, newOffset);
            } else {
                newOffset = Math.min(maxOffset - getMeasuredWidth() + horizontalPadding, newOffset);
            }

            offset = newOffset;
            // A second floor at 0 covers the cap branch, which can come out negative when
            // controlWidth is less than the view width.
            offset = Math.max(0, offset);
            scrolled = true;
            postInvalidateOnAnimation();
            onRangeChanged();
        }
    }

    /**
     * Scrolls so that the content under touchX lands at the view's centre. verticalMidX holds the
     * largest allowed offset, and the result is kept between 0 and that value.
     */
    public final void seekToX(float touchX) {
        final int verticalMidX = (controlWidth - 2 * (getWidth() / 2));
        int seekTargetX = (int) (touchX - getWidth() / 2);
        int seekX = offset + seekTargetX;
        if (seekTargetX < 0) {
            seekX = Math.max(0, seekX);
        } else {
            seekX = Math.min(verticalMidX, seekX);
        }
        pressedOffset = seekX;
        final float deltaOffset = pressedOffset - offset;
        // Example: width 1000, controlWidth 3000, offset 0 and touchX 800. seekTargetX is 300, the
        // offset becomes 300 and playPosition moves from 800 to 500, the centre.
        playPosition -= deltaOffset;
        offset += deltaOffset;
        postInvalidateOnAnimation();
    }

    /**
     * Scrolls the given thumb (1 left, 2 right) toward the screen centre. Positions here leave out
     * horizontalPadding and use the display width rather than the view width.
     */
    public final void jumpToHandle(int which){
        final int maxOffset = controlWidth - 2 * horizontalPadding;
        float screenWidth = DisplayUtils.getScreenWidth(context);
        int leftX = (int) (leftProgress * maxOffset);
        int rightX = (int) (rightProgress * maxOffset);
        float centerX = screenWidth / 2f + offset;
        int targetX = -1;
        if (which == 1){
            targetX = leftX;
        } else if (which == 2){
            targetX = rightX;
        }
        // moveBy gets a null event, so the jump only happens when zoomScale is above 1 and the
        // distance exceeds minDragPx.
        if (targetX != -1 && targetX != centerX)
            moveBy(targetX - centerX, null);
    }

    // Moves controlWidth towards the zoom target; returns true once the target is reached.
    public final boolean zoomStep(int mode, boolean thumbDragged) {
        // Mode 1 starts an animation: it records the starting width and offset and computes the
        // new target from the measured width.
        if (mode == 1) {
            zoomStartWidth = controlWidth;
            zoomStartOffset = offset;
            targetControlWidth = (int) (getMeasuredWidth() * zoomScale);
        }
        // Reaching the target clears it, so this call returns true and later calls do nothing
        // until mode 1 is used again.
        if (controlWidth == targetControlWidth) {
            targetControlWidth = -1;
        }
        if (targetControlWidth >= 0) {
            int step = targetControlWidth - controlWidth;
            // While a thumb is dragged the width moves half the remaining distance per call,
            // ending with steps of 1. A gap of 9 takes steps of 4, 2, 1, 1 and 1.
            if (thumbDragged) {
                int halfStep = step / 2;
                if (halfStep == 0) {
                    step %= 2;
                } else {
                    step = halfStep;
                }
            }
            controlWidth = controlWidth + step;
            postInvalidateOnAnimation();
            // At zoom 1 or less, a held thumb keeps the offset at the same fraction of the
            // scrollable extra width as that thumb's progress.
            if (zoomScale <= 1f && pressedHandle == 1) {
                offset = (int) ((controlWidth - getMeasuredWidth()) * leftProgress);
            } else if (zoomScale <= 1f && pressedHandle == 2) {
                offset = (int) ((controlWidth - getMeasuredWidth()) * rightProgress);
            }
            if (zoomStartOffset != offset || zoomStartWidth != controlWidth) {
                onRangeChanged();
            }
            // The call that lands on the target still returns false; true only comes on the next
            // call.
            return false;
        }
        return true;
    }

    public boolean isMiddleTouch(float downX, float downY){
        return false;
    }

    public boolean hitTestFrame(float x, float y) {
        return false;
    }

    /**
     * Hit test for the edge buttons, using a box four times the button bitmap's size. It returns 1
     * for the top-left button, 2 for the bottom button at the visible track end and 0 otherwise.
     * The visibility flags come from the last onDraw.
     */
    public final int getHitHandle(float downX, float downY) {
        if (handleBitmapWidth > 0 && handleBitmapHeight > 0) {
            int leftW = handleBitmapWidth * 4; // for easy to hold
            int leftH = handleBitmapHeight * 4;

            // The right button's area ends where the visible track ends, matching the clip
            // rectangle's right edge.
            int rightArea = Math.min(controlWidth - offset - horizontalPadding, getMeasuredWidth());
            int bottomLeft = getSeekBarHeight();

            if (forwardVisible && downX >= 0 && downX <= leftW && downY >= topY && downY <= topY + leftH) {
                return 1;
            }
            if (backwardVisible && downX >= rightArea - leftW && downX <= rightArea) {
                if (downY >= bottomLeft - leftH && downY <= bottomLeft) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Claims the gesture from the parent on down. In the first 200 ms after the first move, a
     * mostly vertical drag releases it back so the parent can scroll.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downEventX = event.getX();
                downEventY = event.getY();
                ViewCompat.setNestedScrollingEnabled(this, true);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!this.draggingRange) {
                    // The timer starts at the first move, not at the down press, and up or cancel
                    // resets it to -1.
                    if (touchStartTime == -1) {
                        touchStartTime = System
                                .currentTimeMillis();
                    }
                    long touchDuration = System
                            .currentTimeMillis() - touchStartTime;
                    float dx = Math.abs(event
                            .getX() - downEventX);
                    float dy = Math.abs(event
                            .getY() - downEventY);
                    if (touchDuration < 200) {
                        if (dx < dy) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touchStartTime = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchStartTime = -1;
        }

        return super.dispatchTouchEvent(event);
    }

    public void setCutType(int cutType) {
        this.cutType = cutType;
        invalidate();
    }

    public abstract void drawTrack(Canvas canvas);

    /**
     * Draws in fixed order: clipped background, subclass progress and track, edge buttons, thumb
     * lines and circles, then thumb bitmaps. Visibility flags and thumb view positions are
     * refreshed on every frame.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // Before any zoom has set controlWidth, the track fills the view.
        if (controlWidth <= 0) controlWidth = getMeasuredWidth();

        final float leftSeparatorX = progressToX(leftProgress);
        final float rightSeparatorX = progressToX(rightProgress);

        canvas.save();
        Rect rect = getClipRect(this.offset);

        canvas.clipRect(rect);

        // The background is shifted right only while the padded start of the content is still on
        // screen.
        int left = horizontalPadding - this.offset;
        if (left > 0)
            canvas.translate(left, 0);

        drawBackground(canvas);

        canvas.restore();

        canvas.save();

        drawProgress(canvas);

        drawTrack(canvas);

        // The flags are reset every frame, so getHitHandle only accepts buttons drawn in the most
        // recent pass.
        forwardVisible = false;
        backwardVisible = false;
        // rect.left + offset is the content x of the visible left edge; the forward button shows
        // when the left thumb has scrolled out past that edge.
        if (rect.left + offset > leftSeparatorX + horizontalPadding + lineWidth) {
            drawHandleBitmap(canvas, 0, true);
        }

        // The mirrored button shows at the clip's right edge when the right thumb lies beyond the
        // visible end.
        if (offset + rect.right < rightSeparatorX - horizontalPadding - lineWidth) {
            drawHandleBitmap(canvas, rect.right, false);
        }

        drawThumb(canvas, leftSeparatorX, true);
        leftThumbX = Math.round(leftSeparatorX - offset);

        drawThumb(canvas, rightSeparatorX, false);
        rightThumbX = Math.round(rightSeparatorX - offset);

        int leftX = leftThumbX;
        int rightX = rightThumbX;

        if (backwardBitmap != null && !backwardBitmap.isRecycled()) {
            canvas.save();

            if (leftX + handleRadius > 0 && leftX - handleRadius < getMeasuredWidth()) {
                // The two thumb bitmaps face opposite ways, and cutType 1 swaps which of them is
                // turned 180 degrees.
                drawRotatedBitmap(canvas, leftX, topY + verticalPadding + thumbRadius, cutType == 1 ? 180 : 0);
            }

            if (rightX + handleRadius > 0 && rightX - handleRadius < getMeasuredWidth()) {
                drawRotatedBitmap(canvas, rightX, getSeekBarHeight() - lineWidth - verticalPadding - thumbRadius, cutType != 1 ? 180 : 0);
            }

            canvas.restore();
        }

        canvas.restore();
    }

    /**
     * On API 29 and later, the whole view is excluded from system edge gestures, so drags near the
     * screen edges reach the thumbs.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (Build.VERSION.SDK_INT >= 29) {
            setSystemGestureExclusionRects(exclusionRects);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (exclusionRects == null) {
            exclusionRects = new ArrayList<>();
        }
        exclusionRects.clear();
        // The exclusion rectangle always covers the full current size; onLayout hands this list to
        // the system.
        exclusionRects.add(new Rect(0, 0, getWidth(), getHeight()));
    }

    /**
     * Handles the gesture after dispatch. Down picks a thumb or starts a frame drag, move drags or
     * pans, and up or cancel finishes. The thumbs' content x is recomputed from progress for every
     * event.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            float trackWidth = controlWidth - horizontalPadding * 2;
            float leftX = (int) (leftProgress * trackWidth) + horizontalPadding;
            float rightX = (int) (rightProgress * trackWidth) + horizontalPadding;
            lastTouchX = event.getX();
            int action = event.getAction();
            // Moves jump past this block to the code after it. Up and cancel return from inside
            // it. A down that selects no thumb and is marked outside also falls through, but there
            // its deltaX is 0.
            handleDown: {
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            break handleDown;
                        }
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    }
                    // A frame drag ends here with no tap or thumb handling.
                    if (draggingRange) {
                        draggingRange = false;
                        onTouchReleased(event.getX());
                        return true;
                    }
                    float slop = touchSlop;
                    // Total movement under the touch slop on both axes counts as a tap. lastX and
                    // lastY hold the last known touch position.
                    if (moveDistanceX < slop && moveDistanceY < slop) {
                        // a tap rather than a drag
                        if (pressedHandle != 0) {
                            if (listener != null) {
                                listener.onStopTrackingTouch(pressedHandle);
                            }
                            pressedHandle = 0;
                        }
                        // A tap on an edge button scrolls to that thumb and hides the button until
                        // the next draw.
                        int hit = getHitHandle(lastX, lastY);
                        if (1 == hit) {
                            jumpToHandle(1);
                            forwardVisible = false;
                            AnalyticsLogger.logEvent(EVENT_NAME, "Click_ForwardButton");
                            return true;
                        }
                        if (2 == hit) {
                            jumpToHandle(2);
                            backwardVisible = false;
                            AnalyticsLogger.logEvent(EVENT_NAME, "Click_BackwardButton");
                            return true;
                        }
                        if (isOverlayTouch(lastX, lastY)) {
                            postInvalidateOnAnimation();
                            return true;
                        }
                        // A tap outside the thumbs in the middle area is passed to the subclass as
                        // a down and release at touchX.
                        if (outsideTouch && !isInsideThumb(lastX + offset, lastY, leftX, rightX)) {
                            onTouchDown();
                            onTouchReleased(touchX);
                            return true;
                        }
                        return true;
                    }
                    // For a drag release, touchX takes the lift point and outsideTouch is
                    // recomputed there.
                    outsideTouch = isMiddleTouch(touchX = event.getX(), event.getY());
                    // After a zoomed thumb drag, the held thumb is re-centred. The target offset
                    // is clamped to 0..controlWidth minus the even-rounded width and sent to
                    // dragHandler after 16 ms.
                    if (zoomScale > 1.0F && handleDragged) {
                        handleDragged = false;
                        int halfWidth = getWidth() / 2;
                        int maxOffset = controlWidth - halfWidth * 2;
                        int handle = pressedHandle;
                        int delta;
                        if (handle == 2) {
                            delta = rightThumbX - halfWidth;
                        } else if (handle != 1) {
                            delta = 0;
                        } else {
                            delta = leftThumbX - halfWidth;
                        }
                        int target = offset + delta;
                        pressedOffset = delta < 0 ? Math.max(0, target) : Math.min(maxOffset, target);
                        if (dragHandler == null) {
                            dragHandler = new DelayHandler(this, 13);
                        }
                        dragHandler.removeMessages(0);
                        dragHandler.sendEmptyMessageDelayed(0, 16L);
                    }
                    Handler handler = this.delayHandler;
                    if (handler != null) {
                        handler.removeMessages(0);
                    }
                    boolean wasScrolled = scrolled;
                    scrolled = false;
                    // A pan without a held thumb ends quietly: no analytics and no stop-tracking
                    // callback.
                    if (wasScrolled && pressedHandle == 0) {
                        return true;
                    }
                    if (pressedHandle == 1 || pressedHandle == 2) {
                        AnalyticsLogger.logEvent(EVENT_NAME, "Drag_Handle");
                    }
                    if (listener != null) {
                        listener.onStopTrackingTouch(pressedHandle);
                    }
                    pressedHandle = 0;
                    return true;
                }
                // A down resets the movement totals and records the start as both the last
                // position and the pan reference.
                moveDistanceX = 0.0F;
                moveDistanceY = 0.0F;
                lastX = event.getX();
                lastY = event.getY();
                touchX = lastMoveX = lastX;
                // When the subclass claims the frame, the gesture becomes a frame drag and thumb
                // selection is skipped.
                if (hitTestFrame(event.getX(), event.getY())) {
                    draggingRange = true;
                    onTouchDown();
                    return true;
                }
                float downX = lastX;
                float downY = lastY;
                // While playing at a zoom other than 1, touching a thumb or an edge button
                // notifies the listener before anything else happens.
                if (playerState && zoomScale != 1.0F) {
                    int hit = getHitHandle(downX, downY);
                    if (1 == hit || 2 == hit || isInsideThumb(downX + offset, downY, leftX, rightX)) {
                        if (listener != null) {
                            listener.onHandleTouched();
                        }
                    }
                }
                outsideTouch = isMiddleTouch(touchX, lastY);
                // When zoomed, a down outside both thumb bands is always treated as outside, which
                // leads to panning.
                if (zoomScale > 1.0F && !isInVerticalBand(event)) {
                    outsideTouch = true;
                }
                if (!outsideTouch) {
                    if (isInVerticalBand(event) && isNearThumb(event.getX() + offset, leftX, rightX)) {
                        selectHandle(event.getX() + offset, leftX, rightX, event.getY());
                        return true;
                    }
                    // Returning false here refuses the rest of the gesture, unless an edge button
                    // is showing or the subclass enables free touch.
                    return backwardVisible || forwardVisible || isFreeTouchEnabled();
                }
                if (isInVerticalBand(event) && isNearThumb(event.getX() + offset, leftX, rightX)) {
                    selectHandle(event.getX() + offset, leftX, rightX, event.getY());
                    return true;
                }
            }
            if (draggingRange) {
                onTouchMove(event.getX());
                postInvalidateOnAnimation();
                return true;
            }
            float x = event.getX();
            float y = event.getY();
            // Movement totals add up the absolute steps on each axis, so a drag that returns to
            // its start still exceeds the tap slop.
            moveDistanceX = Math.abs(x - lastX) + moveDistanceX;
            lastX = x;
            moveDistanceY = Math.abs(y - lastY) + moveDistanceY;
            lastY = y;
            // The delta is previous x minus new x, so moving the finger left gives a positive
            // delta and a larger offset.
            float deltaX = lastMoveX - event.getX();
            lastMoveX = event.getX();
            // Near a thumb the move goes to dragHandle even when no thumb is held, and then
            // nothing moves; elsewhere it pans.
            if (!isNearThumb(event.getX() + offset, leftX, rightX)) {
                moveBy(deltaX, event);
                return true;
            }
            dragHandle(event.getX() + offset, trackWidth, leftX, rightX);
            return true;
        }
        return true;
    }

    /**
     * Picks a thumb from the distances and from which half of the height was touched. The top half
     * favours the left thumb and the bottom half the right one. If both thumbs sit at progress 1,
     * the left one is chosen; if both sit at 0, the right one.
     */
    public final void selectHandle(float x, float leftX, float rightX, float y) {
        float leftDistance = Math.abs(x - leftX);
        float rightDistance = Math.abs(x - rightX);
        float gap = rightX - leftX;
        // The left thumb is chosen when the touch is in the top half and the thumbs are under one
        // radius apart or the left one is closer, or when both progress values are at least 1.
        if ((!(Math.abs(gap) < thumbRadius) && !(leftDistance < rightDistance) || !(y < getSeekBarHeight() / 2.0F))
                && (!(leftProgress >= 1.0F) || !(rightProgress >= 1.0F))) {
            // Mirror rule for the right thumb: bottom half and either close thumbs or a closer
            // right thumb, or both progress values at 0 or less.
            if ((!(Math.abs(gap) < thumbRadius) && !(leftDistance > rightDistance) || !(y > getSeekBarHeight() / 2.0F))
                    && (!(leftProgress <= 0.0F) || !(rightProgress <= 0.0F))) {
                // With neither rule met, only an exact tie in distance picks a thumb. Otherwise
                // pressedHandle stays as it was, so a top-half touch nearer the right thumb
                // selects nothing.
                if (leftDistance == rightDistance) {
                    if (x < leftX) {
                        pressedHandle = 1;
                        if (listener != null) {
                            listener.onStartTrackingTouch(1);
                        }
                    } else if (x >= leftX) {
                        pressedHandle = 2;
                        if (listener != null) {
                            listener.onStartTrackingTouch(2);
                        }
                    }
                }
            } else {
                pressedHandle = 2;
                if (listener != null) {
                    listener.onStartTrackingTouch(2);
                }
            }
        } else {
            pressedHandle = 1;
            if (listener != null) {
                listener.onStartTrackingTouch(1);
            }
        }
    }

    /**
     * x is a content coordinate. Each thumb is clamped to the track and kept at least
     * minProgressGap of the track width away from the other thumb, and the new progress goes to
     * the listener.
     */
    public final void dragHandle(float x, float trackWidth, float leftX, float rightX) {
        int handle = pressedHandle;
        if (handle == 1) {
            handleDragged = true;
            float maxX = rightX - minProgressGap * trackWidth;
            float minX = horizontalPadding;
            if (x < minX) {
                x = minX;
            } else if (x > maxX) {
                x = maxX;
            }
            // Example: trackWidth 904, horizontalPadding 48, x 500 gives (500 - 48) / 904 = 0.5.
            float progress = leftProgress = (x - minX) / trackWidth;
            if (listener != null) {
                listener.onProgressChanged(progress, handle);
            }
            postInvalidateOnAnimation();
            return;
        }
        if (handle == 2) {
            handleDragged = true;
            // The right thumb's lower limit is the left thumb's content x plus the gap, and its
            // upper limit is the end of the track.
            float minX = minProgressGap * trackWidth + leftX;
            if (x < minX) {
                x = minX;
            } else {
                float maxX = horizontalPadding + trackWidth;
                if (x > maxX) {
                    x = maxX;
                }
            }
            float progress = rightProgress = (x - horizontalPadding) / trackWidth;
            if (listener != null) {
                listener.onProgressChanged(progress, handle);
            }
            postInvalidateOnAnimation();
        }
    }

    /**
     * Rotates backwardBitmap about the point (handleRadius, handleRadius), then moves that point
     * to (centerX, centerY).
     */
    public final void drawRotatedBitmap(Canvas canvas, float centerX, float centerY, int degrees) {
        matrix.reset();

        matrix.postRotate(degrees, handleRadius, handleRadius);
        matrix.postTranslate(centerX - handleRadius, centerY - handleRadius);
        canvas.drawBitmap(backwardBitmap, matrix, null);
    }

    public final void drawThumb(Canvas canvas, float centerX, boolean isLeft) {
        float realX = centerX - offset;
        // Thumbs wholly outside the view are skipped; centerX is a content x, and offset is
        // subtracted here.
        if (realX + thumbRadius < 0 || realX - thumbRadius > getMeasuredWidth()) {
            return;
        }

        paint.setColor(color);
        float halfWidth = lineWidth / 2f;
        canvas.drawRect((float) (realX - halfWidth), (float) topY, (float) (realX + halfWidth), (float) (getSeekBarHeight() - lineWidth), paint);

        // The left thumb's circle sits in the top band and the right one's in the bottom band,
        // matching the hit boxes in isInsideThumb.
        final float circleY;
        if (isLeft) {
            circleY = topY + verticalPadding + thumbRadius;
        } else {
            circleY = getSeekBarHeight() - lineWidth - verticalPadding - thumbRadius;
        }
        canvas.drawCircle((float) realX, circleY, (float) thumbRadius, paint);
    }

    /**
     * The offset parameter is a view x, not the scroll field. Drawing a button also marks it
     * visible for getHitHandle.
     */
    public final void drawHandleBitmap(Canvas canvas, int offset, boolean isLeftHandle) {
        if (forwardBitmap == null || forwardBitmap.isRecycled()) {
            return;
        }

        canvas.save();

        if (isLeftHandle) {
            forwardVisible = true;
            canvas.drawBitmap(forwardBitmap, offset, topY + verticalPadding, null);
        } else {
            backwardVisible = true;
            // A 180 degree turn about the origin puts the bitmap above and left of (0, 0). The
            // translate then ends it at the given x and just above the bottom padding.
            matrix.reset();
            matrix.postRotate(180);
            matrix.postTranslate(offset, getSeekBarHeight() - lineWidth - verticalPadding);
            canvas.drawBitmap(forwardBitmap, matrix, null);
        }

        canvas.restore();
    }

    public void drawBackground(Canvas canvas) {}

    /**
     * Sets every size in pixels from dp, loads the button bitmaps and creates the drawing objects.
     * Both constructors call it after reading attributes.
     */
    public void init(Context context) {
        this.context = context;
        // A drag must exceed this system slop on one axis to count as a drag rather than a tap on
        // release.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        lineWidth = DisplayUtils.dpToPx(context, 2f);
        thumbRadius = DisplayUtils.dpToPx(context, 12f);
        thumbTouchRadius = DisplayUtils.dpToPx(context, 24f);
        verticalPadding = DisplayUtils.dpToPx(context, 8f);
        horizontalPadding = DisplayUtils.dpToPx(context, 16f);
        zoomScale = 1f;
        offset = 0;
        minDragPx = DisplayUtils.dpToPx(context, 1f);

        Drawable forwardDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_float1);
        Bitmap handleBitmap = null;

        if (forwardDrawable != null){
            // Drawables without an intrinsic size, such as plain shapes, are drawn at 24 dp.
            int width = forwardDrawable.getIntrinsicWidth() > 0 ? forwardDrawable.getIntrinsicWidth() : DisplayUtils.dpToPx(context, 24f);
            int height = forwardDrawable.getIntrinsicHeight() > 0 ? forwardDrawable.getIntrinsicHeight() : DisplayUtils.dpToPx(context, 24f);
            handleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(handleBitmap);
            forwardDrawable.setBounds(0, 0, width, height);
            forwardDrawable.draw(bitmapCanvas);
        }

        forwardBitmap = handleBitmap;
        if (forwardBitmap != null){
            // The hit box in getHitHandle depends on these; while they stay 0, no edge button can
            // be hit.
            handleBitmapWidth = forwardBitmap.getWidth();
            handleBitmapHeight = forwardBitmap.getHeight();
        }

        backwardBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_backward1);
        handleRadius = DisplayUtils.dpToPx(context, 12f);

        matrix = new Matrix();
        // Paint flags 3 combine ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG.
        paint = new Paint(3);
        // updateProgress also creates this handler if it is null, so both paths use the same kind
        // of handler, built with 14.
        delayHandler = new DelayHandler(this, 14);
        refreshTask = new RefreshRunnable(this, 1);
    }
}
