/*
 * Abstract horizontal range selector that draws two vertical thumbs over a track and reports each
 * thumb as a fraction (0 to 1) of the content width through OnSeekBarChangeListener. The content
 * can be wider than the view (controlWidth against the measured width), so content x values are
 * shifted by offset for drawing, and touch x values get offset added before hit tests.
 * onTouchEvent picks a touchMode (1 left thumb, 2 right thumb, 3 a short tap away from the
 * thumbs), and processActionMove turns later moves into progress values. Holding a thumb near a
 * view edge runs scrollRunnable every 16 ms, while ZoomHandler and ScrollHandler step controlWidth
 * and offset toward targets over successive frames. Subclasses supply the bar height, the content
 * and overlay drawing, the time labels and a hook that runs when offset or width changes.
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
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.ViewCompat;

import com.torsavia.videotomp3.utils.Logs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.AnalyticsLogger;
import unnamed.DisplayUtils;

public abstract class MyRangeSeekBar extends View implements SeekBarApi {

    private static final String TAG = "MyRangeSeekBar";
    protected Paint paint;
    protected OnSeekBarChangeListener listener;

    /**
     * Thumb positions as fractions of controlWidth minus both edgePaddings; content x =
     * edgePadding + (int)(fraction × that width).
     */
    protected float leftProgress = 0f;
    protected float rightProgress = 1f;
    /**
     * 0 none, 1 left thumb held, 2 right thumb held, 3 tap reported through middleRefresh; passed
     * to every listener callback.
     */
    protected int touchMode = 0;
    protected int thumbHeight;
    protected int topOffset;
    /**
     * Play-head x in view coordinates; scrollStep and scrollPlayThumb shift it opposite to offset
     * so it keeps its content position.
     */
    protected int playerThumbPosition;
    protected boolean playerActive;
    protected Runnable scrollRunnable;
    /**
     * Offset the animated scroll is heading for; -1 means no animation is pending.
     */
    protected int scrollEndOffset = -1;
    /**
     * Full content width in pixels; onDraw replaces a value of 0 or less with the measured width.
     */
    protected int controlWidth;
    /**
     * Zoomed width = measured width × zoomScale; above 1 enables finger panning of the content.
     */
    protected float zoomScale;
    /**
     * Pixels of content scrolled off the left side of the view; subtracted from content x when
     * drawing.
     */
    protected int offset;
    /**
     * View-x of each thumb, rewritten on every onDraw.
     */
    protected int leftThumbPosition;
    protected int rightThumbPosition;
    protected int lineWidth;
    protected int edgePadding;
    /**
     * 1 shades the selected range; any other value shades the two outer ranges and keeps mode-3
     * taps inside the selection.
     */
    public int cutType;

    private Matrix matrix;
    private ZoomHandler zoomHandler;
    private ScrollHandler scrollHandler;
    private List<Rect> exclusionRects;
    /**
     * False while ScrollHandler is still animating toward scrollEndOffset.
     */
    private boolean scrollFinished = true;
    /**
     * Summed absolute finger travel since ACTION_DOWN, compared with touchSlop to detect a tap.
     */
    private float movedX = 0;
    private float movedY = 0;
    /**
     * Down position kept by dispatchTouchEvent to decide whether a gesture is mostly vertical.
     */
    private float downX, downY;
    /**
     * Set on ACTION_DOWN when the touch may become a content pan or a position tap rather than a
     * thumb grab.
     */
    private boolean pendingDrag = false;
    /**
     * One dp in pixels: per-frame step of edge scrolling and the minimum movement that pans the
     * content.
     */
    protected int minMoveStep = 0;

    protected int scrollDirection = 0; // signed step per frame: negative scrolls left, positive right, 0 stops
    protected int thumbColor = 0xFF426BF6;
    private int trackInset;
    protected int selectedColor = 0x80000000;
    protected boolean dragging = false;
    /**
     * Raw view-x of the latest touch event; advanceScroll adds the current offset to it so the
     * thumb follows the finger.
     */
    protected float touchX2 = 0; protected int dragOffset = 0;
    /**
     * Start of the current edge-scroll hold; 0 means no edge scroll is running.
     */
    private long scrollStartTime = 0;
    /**
     * Set when a finger pan moved offset during this gesture, which ends any ScrollHandler
     * animation.
     */
    private boolean offsetChanged = false;
    /**
     * Width and offset captured when a zoom starts; zoomStep compares against them before calling
     * onRangeChanged.
     */
    private int lastWidth;
    private int lastOffset;
    /**
     * Targets of the running zoom animation; -1 means none.
     */
    private int zoomTargetWidth = -1;
    private int zoomTargetOffset = -1;
    /**
     * Time of the first ACTION_MOVE of a gesture in dispatchTouchEvent; -1 until one arrives.
     */
    private long touchStartTime = -1;

    private float touchSlop;
    private float touchDownX;
    private float touchDownY;
    private long lastTouchTime;
    protected float touchX;
    private float prevTouchX;
    private Context context;
    private Bitmap sideThumbBitmap;
    private Bitmap floatThumbBitmap;
    private int thumbHalfSize;
    /**
     * Set only while onDraw draws the float buttons, so hit tests match the last frame drawn.
     */
    private boolean rightFloatVisible;
    private boolean leftFloatVisible;

    /**
     * Hook; returning true on ACTION_DOWN marks the touch as pendingDrag.
     */
    protected boolean isTouchOnCustomArea(float x, float y) { return false; }

    public boolean isScrollFinished() { return scrollFinished; }

    /**
     * Visible content area in view coordinates. Example: edgePadding 50, controlWidth 1000,
     * measured width 400; at startX 0 the rect spans 50 to 400, and at startX 80 it spans 0 to
     * 400.
     */
    protected Rect getThumbRect(int startX) {
        Rect r = new Rect();
        r.left = Math.max(edgePadding - startX, 0);
        r.right = Math.min(controlWidth - startX - edgePadding, getMeasuredWidth());
        r.top = getTrackTop();
        r.bottom = getSeekBarHeight() - lineWidth;
        return r;
    }

    /**
     * Called on a quick tap with the down position; returning true consumes the tap and triggers a
     * redraw.
     */
    protected abstract boolean onTimeTouch(float x, float y);

    /**
     * Drawn first in onDraw, clipped to getThumbRect and shifted right while edgePadding exceeds
     * offset.
     */
    protected void drawCustom(Canvas canvas) { }

    /**
     * touchMode is passed along so the listener knows which thumb or tap the value belongs to.
     */
    protected void notifyProgress(float progress) {
        if (listener != null) {
            listener.onProgressChanged(this, touchMode, progress);
        }
    }

    protected void notifyPressed() {
        if (listener != null) {
            listener.onStartTrackingTouch(this, touchMode);
        }
    }

    protected void notifyReleased() {
        if (listener != null) {
            listener.onStopTrackingTouch(this, touchMode);
        }
    }

    @Override
    public abstract int getLeftMargin();

    /**
     * Called whenever offset or controlWidth changes through scrolling, zooming or
     * setControlWidth.
     */
    protected abstract void onRangeChanged();

    @Override
    public abstract void setLeftTimeText(String t);

    @Override
    public abstract void setRightTimeText(String t);

    public MyRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(attrs, 0);
        init(context);
    }

    public MyRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyleAttributes(attrs, defStyle);
        init(context);
    }

    /**
     * touchX is in content coordinates. The left thumb's box is the band around its circle at the
     * top, the right thumb's the band at the bottom; each is ±thumbHeight wide.
     */
    private boolean isTouchingThumb(float touchX, float touchY, float startX, float endX) {
        if (touchX >= startX - thumbHeight && touchX <= startX + thumbHeight &&
                touchY >= topOffset + trackInset && touchY <= topOffset + trackInset + (thumbHeight * 2) + lineWidth) {
            return true;
        } else {
            if (touchX >= endX - thumbHeight && touchX <= endX + thumbHeight) {
                return touchY <= getSeekBarHeight() - trackInset && touchY >= getSeekBarHeight() - (thumbHeight * 2) - trackInset - lineWidth;
            }
        }
        return false;
    }

    /**
     * Despite the name, true when y lies in either knob band: the top band below topOffset +
     * trackInset or the bottom band ending trackInset above the bar height; both are 2 ×
     * thumbHeight tall. A null event gives false.
     */
    private boolean isInBottomRange(MotionEvent event) {
        if (event == null) return false;
        float y = event.getY();
        boolean topRange = y <= topOffset + trackInset + (thumbHeight * 2) && y >= topOffset + trackInset;
        boolean bottomRange = y >= getSeekBarHeight() - lineWidth - trackInset - (thumbHeight * 2) && y <= getSeekBarHeight() - trackInset;
        return topRange || bottomRange;
    }

    /**
     * Both thumbs are checked with a reach of 2 × thumbHeight on either side, in content
     * coordinates.
     */
    private boolean isNearThumb(float eventX, float start, float end) {
        float startDistance = Math.abs(eventX - start);
        float endDistance = Math.abs(eventX - end);
        return startDistance <= thumbHeight * 2 || endDistance <= thumbHeight * 2;
    }

    /**
     * Returns 1 for the left float button, 2 for the right, 0 otherwise; touch x is in view
     * coordinates. The left button sits at view x 0 below topOffset, the right one ends at the
     * visible right edge above the bottom line.
     */
    private int getFloatThumbHit(float touchX2, float touchY) {
        if (floatThumbBitmap == null || floatThumbBitmap.isRecycled()) {
            return 0;
        }

        int width = floatThumbBitmap.getWidth();
        int height = floatThumbBitmap.getHeight();
        Rect rect = getThumbRect(offset);

        if (leftFloatVisible && touchX2 > 0 && touchX2 < width && touchY > topOffset && touchY < topOffset + height) {
            Logs.printInfo(TAG, "touch left float thumb");
            return 1;
        } else if (rightFloatVisible && touchX2 > rect.right - width && touchX2 < rect.right && touchY > getSeekBarHeight() - lineWidth - height && touchY < getSeekBarHeight() - lineWidth) {
            Logs.printInfo(TAG, "touch right float thumb");
            return 2;
        } else {
            Logs.printInfo(TAG, "touch outside");
            return 0;
        }
    }

    /**
     * Picks the thumb to drag. Example: startX 100, endX 300, x 150 in the upper half gives left
     * distance 50 < right distance 150, so mode 1; the same x in the lower half matches neither
     * branch nor the tie, and touchMode is left as it was. Always returns true so the gesture is
     * claimed.
     */
    private boolean processActionDown(float touchX2, float draggableLength, float startX, float endX, float touchY) {
        Logs.printInfo(TAG, "processActionDown, X=" + touchX2 + ",Y=" + touchY + ", width=" + draggableLength + ", startX=" + startX + ",endX=" + endX);

        float leftDistance = Math.abs(touchX2 - startX);
        float rightDistance = Math.abs(touchX2 - endX);

        if (((Math.abs(endX - startX) < thumbHeight || leftDistance < rightDistance) && touchY < (float) getSeekBarHeight() / 2)
                || (leftProgress >= 1.0f && rightProgress >= 1.0f)) {
            // Both thumbs at 1 also select the left one, since rightRefresh cannot move the right
            // thumb past the content end.
            touchMode = 1;
            notifyPressed();
        } else if (((Math.abs(endX - startX) < thumbHeight || leftDistance > rightDistance) && touchY > (float) getSeekBarHeight() / 2)
                || (leftProgress <= 0.0f && rightProgress <= 0.0f)) {
            touchMode = 2;
            notifyPressed();
        } else if (leftDistance == rightDistance) {
            // Equal distances fall back to the side of the left thumb the touch is on.
            if (touchX2 < startX) {
                touchMode = 1;
                notifyPressed();
            } else if (touchX2 >= startX) {
                touchMode = 2;
                notifyPressed();
            }
        }

        return true;
    }

    /**
     * Only modes 1 and 2 set dragging, which on release makes a zoomed bar centre the thumb via
     * startScrollTo.
     */
    private boolean processActionMove(float touchX2, float draggableLength, float startX, float endX) {
        if (touchMode == 1) {
            dragging = true;
            refreshLeftThumb(draggableLength, startX, endX, touchX2);
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (touchMode == 2) {
            dragging = true;
            rightRefresh(draggableLength, startX, touchX2);
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (touchMode == 3) {
            middleRefresh(draggableLength, touchX2);
            ViewCompat.postInvalidateOnAnimation(this);
        }

        return true;
    }

    /**
     * The listener is notified before touchMode is cleared so it still receives the mode being
     * released.
     */
    private boolean resetTouchMode() {
        notifyReleased();
        touchMode = 0;
        return true;
    }

    /**
     * Clamps to edgePadding on the left, the right thumb (endX) and the content end. Example:
     * edgePadding 50, length 900, endX 600, touch 700 gives 600, so leftProgress = 550 / 900 ≈
     * 0.61.
     */
    protected void refreshLeftThumb(float draggableLength, float startX, float endX, float touchX2) {
        Logs.printInfo("CutTime", "leftRefresh, startX=" + startX + ", endX=" + endX + ", X=" + touchX2 + ", width=" + draggableLength);

        float mLeftX;
        if (touchX2 < edgePadding) {
            mLeftX = edgePadding;
        } else if (touchX2 > endX) {
            mLeftX = endX;
        } else if (touchX2 > edgePadding + draggableLength) {
            mLeftX = edgePadding + draggableLength;
        } else {
            mLeftX = touchX2;
        }

        leftProgress = (mLeftX - edgePadding) / draggableLength;
        notifyProgress(leftProgress);
    }

    /**
     * Clamps between the left thumb (startX) and the content end. Example: startX 200, touch 150
     * gives 200, so with edgePadding 50 and length 900 rightProgress = 150 / 900 ≈ 0.17.
     */
    protected void rightRefresh(float draggableLength, float startX, float touchX2) {
        Logs.printInfo("CutTime", "rightRefresh, startX=" + startX + ", X=" + touchX2);

        float mRightX;
        if (touchX2 < startX) {
            mRightX = startX;
        } else if (touchX2 > edgePadding + draggableLength) {
            mRightX = edgePadding + draggableLength;
        } else {
            mRightX = touchX2;
        }

        rightProgress = (mRightX - edgePadding) / draggableLength;
        notifyProgress(rightProgress);
    }

    /**
     * Reports a tapped position without storing it. Example: left 0.2, right 0.6, tap at 0.4:
     * cutType 0 reports 0.4 unchanged, while any other cutType replaces a value strictly inside
     * the selection with 0.2; with cutType 0, a tap at 0.7 becomes 0.6.
     */
    private void middleRefresh(float draggableLength, float touchX2) {
        Logs.printInfo(TAG, "middleRefresh, X=" + touchX2);
        if (draggableLength == 0) {
            return;
        }

        float mRightX = (touchX2 - edgePadding) / draggableLength;

        if (cutType == 0) {
            if (mRightX < leftProgress) {
                mRightX = leftProgress;
            }
            if (mRightX > rightProgress) {
                mRightX = rightProgress;
            }
        } else {
            if (mRightX > leftProgress && mRightX < rightProgress) {
                mRightX = leftProgress;
            }
        }

        notifyProgress(mRightX);
    }

    /**
     * Removing first keeps at most one pending frame; getHandler is null while the view is
     * detached, and then nothing is posted.
     */
    private void scheduleScroll() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(scrollRunnable);
            handler.postDelayed(scrollRunnable, 16);
        }
    }

    /**
     * Pans only when zoomed, when the move exceeds minMoveStep and outside the knob bands (a null
     * event counts as outside). A positive delta means the finger moved left, so offset grows.
     * Setting scrollDirection positive makes clampEndOffset apply its upper bound, not the floor
     * of 0.
     */
    private void scrollByDelta(float delta, MotionEvent event) {
        if (this.zoomScale > 1.0F && Math.abs(delta) > (float) this.minMoveStep && !this.isInBottomRange(event)) {
            this.scrollDirection = this.minMoveStep;
            int newOffset = (int) ((float) this.offset + delta);
            // Example: controlWidth 1200, measured width 400, offset 790, delta 30 gives 820,
            // capped at 800.
            this.offset = Math.max(0, this.clampEndOffset(newOffset));
            this.offsetChanged = true;
            ViewCompat.postInvalidateOnAnimation(this);
            this.onRangeChanged();
        }
    }

    /**
     * Edge scrolling starts only when the finger is in a knob band, within edgePadding of a view
     * edge and near a thumb. scrollStartTime is set once per hold so advanceScroll can count
     * frames; leaving the zone cancels the runnable and clears the time.
     */
    private void handleEdgeScroll(float currentX, MotionEvent event, float startX, float endX) {
        if (isInBottomRange(event) && currentX < edgePadding && isNearThumb(offset + currentX, startX, endX)) {
            if (scrollStartTime == 0) {
                scrollStartTime = System.currentTimeMillis();
            }
            scrollDirection = -minMoveStep;
            advanceScroll();
            scheduleScroll();
        } else if (isInBottomRange(event) && currentX > getMeasuredWidth() - edgePadding && isNearThumb(currentX + offset, startX, endX)) {
            if (scrollStartTime == 0) {
                scrollStartTime = System.currentTimeMillis();
            }
            scrollDirection = minMoveStep;
            scheduleScroll();
            advanceScroll();
        } else {
            Handler handler = getHandler();
            if (handler != null) {
                handler.removeCallbacks(scrollRunnable);
            }
            scrollStartTime = 0;
        }
    }

    public void setCutType(int ct) { cutType = ct; invalidate(); }

    /**
     * clampedWidth is controlWidth − edgePadding, so the upper bound works out to controlWidth −
     * measured width, the last offset that still fills the view.
     */
    private int clampEndOffset(int offset) {
        int contentWidth = controlWidth - 2 * edgePadding;
        int clampedWidth = (int) (contentWidth * 1f) + edgePadding;
        if (scrollDirection < 0) {
            return Math.max(0, offset);
        } else {
            return Math.min(clampedWidth - getMeasuredWidth() + edgePadding, offset);
        }
    }

    /**
     * One animation frame toward scrollEndOffset: a tenth of the remaining distance, truncated, or
     * 1 pixel when under 11 remain. Example: 95 remaining moves 9, 7 remaining moves 1. Returns
     * true once no target is left.
     */
    private boolean scrollStep(int q) {
        if (offset == scrollEndOffset) {
            scrollEndOffset = -1;
        }
        if (scrollEndOffset >= 0) {
            int deltaX;
            int diff = scrollEndOffset - offset;
            if (diff > 10) {
                deltaX = diff / 10;
            } else if (diff > 0) {
                deltaX = 1;
            } else if (diff < -10) {
                deltaX = diff / 10;
            } else if (diff < 0) {
                deltaX = -1;
            } else {
                deltaX = 0;
            }
            // The play head moves against offset so it stays over the same content.
            playerThumbPosition -= deltaX;
            offset += deltaX;
            ViewCompat.postInvalidateOnAnimation(this);
            return false;
        } else {
            Logs.printInfo(TAG, "scroll finish, playerThumbPosition=" + playerThumbPosition + ",mOffset=" + offset + ",mEndOffset=" + scrollEndOffset);
            return true;
        }
    }

    protected int getTrackTop() {
        return lineWidth + edgePadding;
    }

    /**
     * Limits edge scrolling while a thumb is held. Zoomed, a left thumb scrolling right stops when
     * the view's right edge reaches the right thumb (offset ≤ rightX − view width), and a right
     * thumb scrolling left stops at offset = leftX. Scrolling left with the left thumb only floors
     * at 0.
     */
    private int clampOffset(int newOffset, boolean leftThumb) {
        int width = this.controlWidth;
        int padding = this.edgePadding;
        float contentWidth = (float) (width - padding * 2);
        int leftX = (int) (this.leftProgress * contentWidth) + padding;
        int rightX = (int) (contentWidth * this.rightProgress) + padding;
        if (leftThumb) {
            if (this.scrollDirection < 0) {
                return Math.max(0, newOffset);
            }
            if (this.zoomScale <= 1.0F) {
                return Math.min(width - this.getMeasuredWidth(), newOffset);
            }
            return Math.min(rightX - this.getMeasuredWidth(), newOffset);
        }
        if (this.scrollDirection < 0) {
            if (this.zoomScale <= 1.0F) {
                return Math.max(width - this.getMeasuredWidth(), newOffset);
            }
            return Math.max(leftX, newOffset);
        }
        return Math.min(width - this.getMeasuredWidth(), newOffset);
    }

    /**
     * Absolute steps are summed, so back-and-forth motion still counts toward the tap threshold.
     */
    private void updateTouchDistance(float x, float y) {
        movedX += Math.abs(x - touchDownX);
        touchDownX = x;
        movedY += Math.abs(y - touchDownY);
        touchDownY = y;
    }

    // Asks the listener to stop playback when a thumb is touched while zoomed and playing.
    private void pausePlayerOnThumbTouch(float x, float y, float startX, float endX) {
        if (playerActive && zoomScale != 1.0F) {
            int hit = getFloatThumbHit(x, y);
            // The float button test uses view x, while isTouchingThumb needs content x, hence the
            // added offset.
            if (1 == hit || 2 == hit || isTouchingThumb(x + offset, y, startX, endX)) {
                if (listener != null) {
                    listener.setPlaying(false);
                }
            }
        }
    }

    /**
     * Hook; when true, a down outside the thumbs is still claimed.
     */
    protected boolean isTouchOnCustomArea2() { return false; }
    public float getLeftProgress() { return leftProgress; }

    /**
     * onRangeChanged fires only when the width really changes.
     */
    public void setControlWidth(int width) {
        int v = controlWidth;
        controlWidth = width;
        if (v != width) {
            onRangeChanged();
        }
    }

    /**
     * Runs only while the content fits inside the view, and only after the finger has moved more
     * than 2 dp from the last recorded x; touchX is updated so the next trigger needs a further 2
     * dp.
     */
    private void checkScrollStart(float currentX) {
        if (this.controlWidth <= this.getMeasuredWidth()
                && Math.abs(this.touchX - currentX) > DisplayUtils.dpToPx(this.getContext(), 2.0F)) {
            this.touchX = currentX;
            this.scrollToPlayer();
        }
    }

    /**
     * Computes the offset that puts thumbPosition at the view centre, clamped to 0 … controlWidth
     * − 2 × half width. Example: width 400, thumb at 350, offset 100 gives delta 150 and target
     * 250. With animate the target goes to ScrollHandler; otherwise offset jumps and the play head
     * shifts by the same amount.
     */
    protected void scrollPlayThumb(float thumbPosition, boolean animate) {
        int halfWidth = this.getWidth() / 2;
        int totalWidth = this.controlWidth - halfWidth * 2;
        Logs.printInfo(TAG, "startScrollPlayThumb, totalWidth=" + totalWidth + ",halfWidth=" + halfWidth);
        int delta = (int) (thumbPosition - (float) halfWidth);
        int target;
        if (delta < 0) {
            target = Math.max(0, this.offset + delta);
        } else {
            target = Math.min(totalWidth, this.offset + delta);
        }
        this.scrollEndOffset = target;
        if (animate) {
            if (this.scrollHandler == null) {
                this.scrollHandler = new ScrollHandler(this);
            }
            this.scrollHandler.removeMessages(0);
            this.scrollHandler.sendEmptyMessageDelayed(0, 16L);
        } else {
            float deltaX = (float) (target - this.offset);
            Logs.printInfo(TAG, "playerThumbPosition=" + this.playerThumbPosition + ",mOffset=" + this.offset + ",deltaX=" + deltaX);
            this.playerThumbPosition = (int) ((float) this.playerThumbPosition - deltaX);
            this.offset = (int) ((float) this.offset + deltaX);
            Logs.printInfo(TAG, "after playerThumbPosition=" + this.playerThumbPosition + ",mOffset=" + this.offset);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Holds the bar through a WeakReference so queued messages do not keep a detached view alive.
     * A message with what 1 starts a zoom and captures its targets; later messages (what 0)
     * continue it every 16 ms until zoomStep reports it done.
     */
    private static class ZoomHandler extends Handler {
        private WeakReference<MyRangeSeekBar> barRef;

        public ZoomHandler(MyRangeSeekBar bar) {
            this.barRef = new WeakReference<>(bar);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            MyRangeSeekBar bar = this.barRef.get();
            if (bar != null) {
                this.removeMessages(0);
                bar.prepareZoomTarget(message.what);
                if (!bar.zoomStep(message.what, true)) {
                    this.sendEmptyMessageDelayed(0, 16L);
                }
            }
        }
    }

    /**
     * For step 1 the target offset is the zoomed overflow times the selection midpoint. Example:
     * width 400, zoomScale 3, progress 0.2 and 0.4 give (1200 − 400) × 0.3 = 240. Each call then
     * moves half the remaining distance (0 → 120 → 180 …), and the last pixel of an odd gap comes
     * from diff % 2.
     */
    private void prepareZoomTarget(int step) {
        if (step == 1) {
            this.zoomTargetOffset = (int) (((int) (this.getMeasuredWidth() * this.zoomScale) - this.getMeasuredWidth())
                    * (this.leftProgress + this.rightProgress) / 2.0F);
        }

        if (this.zoomTargetOffset == this.offset) {
            this.zoomTargetOffset = -1;
        }

        if (this.zoomTargetOffset >= 0) {
            int diff = this.zoomTargetOffset - this.offset;
            int half = diff / 2;
            this.offset += half == 0 ? diff % 2 : half;
        }
    }

    /**
     * Button 1 pans toward the left thumb, 2 toward the right; other values do nothing. The
     * thumb's content x (without edgePadding) is compared with offset plus half the screen width,
     * and the difference goes to scrollByDelta with a null event, so panning happens only when
     * zoomed.
     */
    public void onButtonClick(int button) {
        int contentWidth = this.controlWidth - this.edgePadding * 2;
        float screenWidth = (float) DisplayUtils.getScreenWidth(this.context);
        int target = (int) (this.leftProgress * contentWidth);
        int rightX = (int) (contentWidth * this.rightProgress);
        float center = (float) this.offset + screenWidth / 2.0F;
        if (button != 1) {
            if (button == 2) {
                target = rightX;
            } else {
                target = -1;
            }
        }

        if (target != -1) {
            float targetX = (float) target;
            if (targetX != center) {
                this.scrollByDelta(targetX - center, null);
            }
        }
    }

    /**
     * Only stores the scale; a zoom runs on the next scrollToPlayer.
     */
    public void setZoomScale(float scale) {
        this.zoomScale = scale;
    }

    /**
     * Not clamped and no redraw is requested.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * While the player is active the zoom width is applied in one step and the play head is
     * centred at once; otherwise the zoom is animated by ZoomHandler, starting 50 ms later.
     */
    public void scrollToPlayer() {
        if (this.playerActive) {
            this.zoomStep(1, false);
            this.scrollPlayThumb(this.playerThumbPosition, false);
        } else {
            if (this.zoomHandler == null) {
                this.zoomHandler = new ZoomHandler(this);
            }

            this.zoomHandler.removeMessages(0);
            this.zoomHandler.sendEmptyMessageDelayed(1, 50L);
        }
    }

    /**
     * Step 1 captures the current width and offset and sets the target to measured width ×
     * zoomScale. Smooth steps move half the gap (e.g. 400 → 1200 goes +400, +200, +100 …),
     * non-smooth steps close it at once. Returns true only when no target remains.
     */
    private boolean zoomStep(int step, boolean smooth) {
        if (step == 1) {
            this.lastWidth = this.controlWidth;
            this.lastOffset = this.offset;
            this.zoomTargetWidth = (int) ((float) this.getMeasuredWidth() * this.zoomScale);
        }

        if (this.controlWidth == this.zoomTargetWidth) {
            this.zoomTargetWidth = -1;
        }

        if (this.zoomTargetWidth >= 0) {
            int widthStep = this.zoomTargetWidth - this.controlWidth;
            if (smooth) {
                int half = widthStep / 2;
                if (half == 0) {
                    widthStep %= 2;
                } else {
                    widthStep = half;
                }
            }

            this.controlWidth += widthStep;
            ViewCompat.postInvalidateOnAnimation(this);
            // Unzoomed with a thumb held, offset is rescaled to the thumb's fraction; e.g. width
            // 600, view 400, leftProgress 0.5 gives 100.
            if (this.zoomScale <= 1.0F && this.touchMode == 1) {
                this.offset = (int) ((this.controlWidth - this.getMeasuredWidth()) * this.leftProgress);
            } else if (this.zoomScale <= 1.0F && this.touchMode == 2) {
                this.offset = (int) ((this.controlWidth - this.getMeasuredWidth()) * this.rightProgress);
            }

            if (this.lastOffset != this.offset || this.lastWidth != this.controlWidth) {
                this.onRangeChanged();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Counts whole 16 ms frames since scrollStartTime and moves offset by scrollDirection per
     * frame, then re-runs the move at touchX2 + offset so the held thumb tracks the finger as the
     * content scrolls. Example: 40 ms elapsed gives 2 frames, and 8 ms is carried forward because
     * the start time advances only by 32.
     */
    private void advanceScroll() {
        if (this.touchMode != 1 && this.touchMode != 2) {
            return;
        }
        long elapsed = System.currentTimeMillis() - scrollStartTime;
        if (elapsed < 16) return;

        float scrollWidth = this.controlWidth - 2 * this.edgePadding;
        float leftX = (int) (this.leftProgress * scrollWidth) + this.edgePadding;
        float rightX = (int) (this.rightProgress * scrollWidth) + this.edgePadding;

        long frames = elapsed / 16;
        int i = (int) (this.scrollDirection * frames);
        int prevOffset = this.offset;

        if (this.touchMode == 1) {
            this.offset = clampOffset(i + prevOffset, true);
            this.processActionMove(touchX2 + this.offset, scrollWidth, leftX, rightX);
        } else if (this.touchMode == 2) {
            this.offset = clampOffset(i + prevOffset, false);
            this.processActionMove(touchX2 + this.offset, scrollWidth, leftX, rightX);
        }

        if (prevOffset != this.offset) {
            this.onRangeChanged();
        }

        scrollStartTime += frames * 16;
    }

    private boolean isFloatThumbVisible() {
        return (rightFloatVisible) || leftFloatVisible;
    }

    protected abstract void drawOverlay(Canvas canvas);

    protected abstract void drawContent(Canvas canvas);

    /**
     * Full bar height; the track bottom and the lower knob band are measured from it.
     */
    protected abstract int getSeekBarHeight();

    /**
     * Stored as given, with no clamping and no listener call.
     */
    @Override
    public void setLeftProgress(float progress) {
        this.leftProgress = progress;
        invalidate();
    }

    @Override
    public void setRightProgress(float progress) {
        this.rightProgress = progress;
        invalidate();
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Activating the player snaps the view so the play head is centred.
     */
    @Override
    public void setPlayerState(boolean active) {
        this.playerActive = active;
        if (active) {
            this.scrollPlayThumb((float) this.playerThumbPosition, false);
        }
    }

    /**
     * View x of the thumb being dragged, or 0 when neither thumb is held.
     */
    public int getPressedThumbPosition() {
        return this.touchMode == 1 ? this.leftThumbPosition : (this.touchMode == 2 ? this.rightThumbPosition : 0);
    }

    /**
     * Animates so the thumb just released sits at the view centre, with the target clamped like in
     * scrollPlayThumb; no thumb held means delta 0.
     */
    private void startScrollTo() {
        int halfWidth = this.getWidth() / 2;
        int totalWidth = this.controlWidth - halfWidth * 2;
        int delta;
        if (this.touchMode == 2) {
            delta = this.rightThumbPosition - halfWidth;
        } else if (this.touchMode == 1) {
            delta = this.leftThumbPosition - halfWidth;
        } else {
            delta = 0;
        }

        int target = this.offset + delta;
        if (delta < 0) {
            this.scrollEndOffset = Math.max(0, target);
        } else {
            this.scrollEndOffset = Math.min(totalWidth, target);
        }

        if (this.scrollHandler == null) {
            this.scrollHandler = new ScrollHandler(this);
        }

        this.scrollHandler.removeMessages(0);
        this.scrollHandler.sendEmptyMessageDelayed(0, 16L);
    }

    /**
     * Setting the visibility flag here makes the button tappable until the next frame. The right
     * button is rotated 180° and translated, so it covers x − width … x and ends at the bottom
     * line, matching the box in getFloatThumbHit.
     */
    private void drawFloatThumb(Canvas canvas, int x, boolean isLeft) {
        if (floatThumbBitmap != null && !floatThumbBitmap.isRecycled()) {
            canvas.save();
            if (isLeft) {
                leftFloatVisible = true;
                canvas.drawBitmap(floatThumbBitmap, x, getTrackTop(), null);
            } else {
                rightFloatVisible = true;
                matrix.reset();
                matrix.postRotate(180);
                matrix.postTranslate(x, getSeekBarHeight() - lineWidth);
                canvas.drawBitmap(floatThumbBitmap, matrix, null);
            }

            canvas.restore();
        }
    }

    /**
     * startX and endX are content coordinates; event x plus offset converts a touch to the same
     * space.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }

        int contentWidth = controlWidth - 2 * edgePadding;
        float startX = edgePadding + ((int) (contentWidth * leftProgress));
        float endX = edgePadding + ((int) (contentWidth * rightProgress));

        touchX2 = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = System.currentTimeMillis();

                movedX = 0;
                movedY = 0;
                touchDownX = event.getX();
                touchDownY = event.getY();
                prevTouchX = touchDownX;
                touchX = touchDownX;
                pausePlayerOnThumbTouch(touchDownX, touchDownY, startX, endX);

                pendingDrag = isTouchOnCustomArea(touchX, touchDownY);

                // When zoomed, a touch outside the knob bands may turn into a pan or a position
                // tap.
                if (zoomScale > 1 && !isInBottomRange(event)) {
                    pendingDrag = true;
                }

                // Without a pending drag, only a band touch near a thumb grabs it; any other touch
                // is claimed only while a float button is shown or isTouchOnCustomArea2 allows it.
                if (!pendingDrag) {
                    if (isInBottomRange(event)
                            && isNearThumb(event.getX() + offset, startX, endX)) {
                        return processActionDown(event.getX() + offset, contentWidth, startX, endX, event.getY());
                    } else {
                        return isFloatThumbVisible() || isTouchOnCustomArea2();
                    }
                }

                if (isInBottomRange(event)
                        && isNearThumb(event.getX() + offset, startX, endX)) {
                    Logs.printInfo(TAG, "ACTION_DOWN isInBottomRange: true");
                    return processActionDown(event.getX() + offset, contentWidth, startX, endX, event.getY());
                }
                // otherwise handled like a move

            case MotionEvent.ACTION_MOVE:
                updateTouchDistance(event.getX(), event.getY());
                // Positive when the finger moved left since the previous event.
                float deltaX = prevTouchX - event.getX();

                // Mode-3 taps skip recentring and edge scrolling.
                if (touchMode != 3) {
                    checkScrollStart(event.getX());
                    handleEdgeScroll(event.getX(), event, startX, endX);
                }

                // Finger panning is disabled while the player is active and near either thumb.
                if (!playerActive && !isNearThumb(event.getX() + offset, startX, endX)) {
                    scrollByDelta(deltaX, event);
                }

                prevTouchX = event.getX();

                if (touchMode != 3 && isNearThumb(event.getX() + offset, startX, endX)) {
                    return processActionMove(event.getX() + offset, contentWidth, startX, endX);
                }

                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                // A tap needs under 200 ms and less than touchSlop of summed travel on both axes;
                // the float button tests use the down position.
                long timeDiff = System.currentTimeMillis() - lastTouchTime;
                if (timeDiff < 200 && movedX < touchSlop && movedY < touchSlop) {
                    if (1 == getFloatThumbHit(touchDownX, touchDownY)) {
                        onButtonClick(1);
                        leftFloatVisible = false;
                        AnalyticsLogger.logEvent("CutterEdit", "Click_ForwardButton");

                        return true;
                    } else if (2 == getFloatThumbHit(touchDownX, touchDownY)) {
                        onButtonClick(2);
                        rightFloatVisible = false;
                        AnalyticsLogger.logEvent("CutterEdit", "Click_BackwardButton");

                        return true;
                    }

                    boolean onSecondaryThumb = onTimeTouch(touchDownX, touchDownY);

                    if (onSecondaryThumb) {
                        ViewCompat.postInvalidateOnAnimation(this);

                        return true;
                    } else {
                        // A tap that is not on a thumb reports a position in mode 3 and returns
                        // without resetTouchMode, so touchMode stays 3 until a later release.
                        if (pendingDrag && !isTouchingThumb(touchDownX + offset, touchDownY, startX, endX)) {
                            touchMode = 3;
                            notifyPressed();
                            middleRefresh(contentWidth, touchX + offset);
                            ViewCompat.postInvalidateOnAnimation(this);

                            return true;
                        }
                    }
                }
                // Re-evaluated at the release position, and touchX moves there too.
                pendingDrag = isTouchOnCustomArea(touchX = event.getX(), event.getY());

                // After dragging a thumb while zoomed, the view animates to centre it.
                if (zoomScale > 1 && dragging) {
                    dragging = false;
                    startScrollTo();
                }

                if (touchMode != 3) {
                    if (zoomHandler != null) {
                        zoomHandler.removeMessages(0);
                    }
                }

                // Clears per-gesture scroll state so the next edge scroll starts its frame count
                // afresh.
                offsetChanged = false;
                scrollStartTime = 0;
                return resetTouchMode();
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order: custom layer clipped to the visible area, track shading, content, overlay,
        // float buttons, thumbs, side bitmaps.
        if (controlWidth <= 0) controlWidth = getMeasuredWidth();
        float contentWidth = controlWidth - 2 * edgePadding;
        int startX = (int) (contentWidth * leftProgress) + edgePadding;
        int endX = (int) (contentWidth * rightProgress) + edgePadding;

        canvas.save();
        Rect thumbRect = getThumbRect(offset);
        canvas.clipRect(thumbRect);
        if (edgePadding - offset > 0) canvas.translate((float) (edgePadding - offset), 0);
        drawCustom(canvas);
        canvas.restore();

        canvas.save();

        if (cutType == 1) {
            drawActiveTrack(canvas, startX, endX);
        } else {
            drawInactiveTrack(canvas, edgePadding, startX);
            drawInactiveTrack(canvas, endX, controlWidth - edgePadding);
        }

        drawContent(canvas);
        drawOverlay(canvas);

        // Cleared every frame so the float buttons count as visible only when redrawn below.
        leftFloatVisible = false;
        rightFloatVisible = false;
        // Drawn when the left thumb lies more than edgePadding + lineWidth left of the visible
        // area's left edge in content terms.
        if (offset + thumbRect.left > edgePadding + startX + lineWidth) {
            drawFloatThumb(canvas, 0, true);
        }
        // Drawn when the right thumb lies more than edgePadding + lineWidth beyond the visible
        // area's right edge.
        if (offset + thumbRect.right < endX - edgePadding - lineWidth) {
            drawFloatThumb(canvas, thumbRect.right, false);
        }

        drawThumb(canvas, startX, true);
        // View-x kept for getPressedThumbPosition and startScrollTo.
        leftThumbPosition = startX - offset;

        drawThumb(canvas, endX, false);
        rightThumbPosition = endX - offset;

        drawSideThumbs(canvas, leftThumbPosition, rightThumbPosition);
        canvas.restore();
    }

    /**
     * On API 29 and later, the whole view is excluded from system edge gestures so horizontal
     * drags near screen edges reach the bar.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (Build.VERSION.SDK_INT >= 29) {
            setSystemGestureExclusionRects(exclusionRects);
        }
    }

    /**
     * The list is filled here and handed to the system in the next onLayout.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (exclusionRects == null) {
            exclusionRects = new ArrayList<>();
        }
        exclusionRects.clear();
        exclusionRects.add(new Rect(0, 0, getWidth(), getHeight()));
    }

    /**
     * The left bitmap is rotated 180° about (thumbHalfSize, thumbHalfSize) and placed at the top
     * knob; the right one is drawn unrotated at the bottom knob. Each is skipped once it is fully
     * off screen.
     */
    private void drawSideThumbs(Canvas canvas, int leftPos, int rightPos) {
        if (sideThumbBitmap == null || sideThumbBitmap.isRecycled()) return;

        canvas.save();
        if (leftPos + thumbHalfSize > 0) {
            matrix.reset();
            matrix.postRotate(180, thumbHalfSize, thumbHalfSize);
            matrix.postTranslate(leftPos - thumbHalfSize, getTrackTop() + trackInset + thumbHeight - thumbHalfSize);

            canvas.drawBitmap(sideThumbBitmap, matrix, null);
        }
        if (rightPos - thumbHalfSize < getMeasuredWidth()) {
            canvas.drawBitmap(sideThumbBitmap, rightPos - (float) lineWidth / 2 - thumbHalfSize, getSeekBarHeight() - lineWidth - trackInset - thumbHeight - thumbHalfSize, null);
        }

        canvas.restore();
    }

    /**
     * A line lineWidth wide spans the track, with a circle of radius thumbHeight at the top for
     * the left thumb and at the bottom for the right; nothing is drawn when the thumb is more than
     * a radius off screen.
     */
    private void drawThumb(Canvas canvas, int value, boolean left) {
        int viewX = value - offset;
        if (viewX + thumbHeight >= 0 && viewX - thumbHeight <= getMeasuredWidth()) {
            paint.setColor(thumbColor);

            canvas.drawRect(viewX - (float) lineWidth / 2, getTrackTop(), viewX + (float) lineWidth / 2, getSeekBarHeight() - lineWidth, paint);
            canvas.drawCircle(viewX, left ? (thumbHeight + trackInset + getTrackTop()) : (getSeekBarHeight() - thumbHeight - trackInset - lineWidth), thumbHeight, paint);
        }
    }

    /**
     * Converts to view coordinates and clips to the view; an empty or off-screen range draws
     * nothing.
     */
    private void drawInactiveTrack(Canvas canvas, int left, int right) {
        int startX = Math.max(left - offset, 0);
        int endX = Math.min(right - offset, getMeasuredWidth());

        if (endX - startX <= 0) return;

        paint.setColor(selectedColor);
        canvas.drawRect(startX, getTrackTop(), endX, getSeekBarHeight() - lineWidth, paint);
    }

    private void drawActiveTrack(Canvas canvas, int left, int right) {
        int startX = Math.max(left - offset, 0);
        int endX = Math.min(right - offset, getMeasuredWidth());

        if (endX - startX <= 0) return;

        paint.setColor(selectedColor);
        canvas.drawRect(startX, getTrackTop(), endX, getSeekBarHeight() - lineWidth, paint);
    }

    /**
     * Only attributes present in the layout override the default colours.
     */
    private void readStyleAttributes(AttributeSet attrs, int defStyle) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MyRangeSeekBar, defStyle, 0);
        if (array.hasValue(R.styleable.MyRangeSeekBar_rangeThumbColor)) {
            thumbColor = array.getColor(R.styleable.MyRangeSeekBar_rangeThumbColor, thumbColor);
        }
        if (array.hasValue(R.styleable.MyRangeSeekBar_rangeSelectedColor)) {
            selectedColor = array.getColor(R.styleable.MyRangeSeekBar_rangeSelectedColor, thumbColor);
        }
        array.recycle();
    }

    /**
     * Sizes are dp converted to pixels. The bitmaps are decoded once and released by destroy.
     */
    protected void init(Context context) {
        this.context = context;

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        lineWidth = DisplayUtils.dpToPx(context, 2.0f);
        thumbHeight = DisplayUtils.dpToPx(context, 18);
        trackInset = DisplayUtils.dpToPx(context, 28);
        edgePadding = DisplayUtils.dpToPx(context, 18);
        zoomScale = 1f;
        offset = 0;
        minMoveStep = DisplayUtils.dpToPx(context, 1f);

        floatThumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.kx);
        sideThumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.j7);
        thumbHalfSize = DisplayUtils.dpToPx(context, 5f);

        matrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        zoomHandler = new ZoomHandler(this);
        // Re-posts itself every frame while a thumb is held; handleEdgeScroll removes it when the
        // finger leaves the edge zone.
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                advanceScroll();
                if (touchMode == 1 || touchMode == 2) {
                    scheduleScroll();
                }
            }
        };
    }

    /**
     * Each message runs one scrollStep and re-posts after 16 ms until the target is reached; a
     * finger pan during the gesture (offsetChanged) ends the animation.
     */
    private static class ScrollHandler extends Handler {
        private WeakReference<MyRangeSeekBar> barRef;

        public ScrollHandler(MyRangeSeekBar bar) {
            this.barRef = new WeakReference<>(bar);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            MyRangeSeekBar bar = this.barRef.get();
            if (bar != null) {
                this.removeMessages(0);
                bar.scrollFinished = bar.scrollStep(0);
                if (bar.offsetChanged) {
                    bar.scrollFinished = true;
                }

                if (!bar.scrollFinished) {
                    this.sendEmptyMessageDelayed(0, 16L);
                }
            }
        }
    }

    /**
     * Once the bitmaps are null, their drawing is skipped and getFloatThumbHit returns 0.
     */
    @Override
    public void destroy() {
        if (sideThumbBitmap != null) {
            DisplayUtils.recycleBitmap(sideThumbBitmap);
            sideThumbBitmap = null;
        }
        if (floatThumbBitmap != null) {
            DisplayUtils.recycleBitmap(floatThumbBitmap);
            floatThumbBitmap = null;
        }
    }

    /**
     * On down, the parent is told not to intercept so the bar keeps horizontal drags. If a move
     * within 200 ms of the first move is more vertical than horizontal, the parent may take the
     * gesture, letting an enclosing scroller scroll.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();

                ViewCompat.setNestedScrollingEnabled(this, true);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Timing starts at the first ACTION_MOVE, not at ACTION_DOWN, and resets on up or
                // cancel.
                if (touchStartTime == -1) touchStartTime = System.currentTimeMillis();
                long ct = System.currentTimeMillis() - touchStartTime;
                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);

                if (ct < 200 && dx < dy) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchStartTime = -1;
                break;

            case MotionEvent.ACTION_UP:
                touchStartTime = -1;
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }
}
