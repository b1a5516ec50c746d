/*
 * Draws an audio waveform as RMS bars over a clip of the audio, with a selected range between
 * leftProgress and rightProgress, a time ruler, mark icons and a draggable playhead with a time
 * label. setAudioInfo sets duration and path and clears waveform state when the path changes.
 * drawBackground then polls WaveformCache on each frame until bytes arrive, showing a LoadingView
 * meanwhile, and computes the amplitude scale once per waveform. drawProgress adds the ruler and
 * marks, and drawTrack draws the playhead. Touch callbacks move the playhead and seek the player
 * through the controller, and hitTestFrame selects a mark and opens a popup. Every x position
 * comes from horizontalPadding, controlWidth and the scroll offset.
 */
package com.torsavia.videotomp3.edit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AudioCutterNewActivity;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.utils.widget.LoadingView;

import java.util.List;
import java.util.Locale;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.ActivityCallbacks;
import unnamed.AudioCutController;
import unnamed.AudioCutterWrapper;
import unnamed.AnalyticsLogger;
import unnamed.ClickGuard;
import unnamed.FormatUtils;
import unnamed.DisplayUtils;
import unnamed.DragListenerHolder;
import unnamed.MarkPopupClickListener;
import unnamed.OnPlayerDragListener;
import unnamed.OnZoomChangeListener;
import unnamed.TimeScaleLevel;
import unnamed.WaveformCache;

public class AudioCutSeekBarNew extends MyRangeSeekBarNew {
    /**
     * progressRatio is the playhead position as a fraction of controlWidth minus both paddings.
     * savedProgressRatio keeps its value from touch down so a rejected drop can restore it.
     */
    public float progressRatio = 0.5f, savedProgressRatio;
    /**
     * One byte per sample, read unsigned with 128 as the zero line. It stays null until
     * WaveformCache returns data for filePath.
     */
    public byte[] waveformData;
    public int gradientStartColor = 0x00426BF6, gradientEndColor = 0x26426BF6;
    public boolean hasWaveform = false;
    public String filePath;
    public Paint maskPaint, waveformPaint;
    /**
     * Both are set once per waveform in drawBackground. A waveScale of zero or less means they
     * still have to be computed.
     */
    public float waveScale, waveOffset;
    /**
     * waveBarWidth is the stroke width of each bar (2dp). lineWidth2 is 1dp and serves as the
     * playhead half-width, the tick stroke and the inset of the bar area.
     */
    public int waveBarWidth, lineWidth2;
    public int loadingSpacing;
    public long audioDurationMs;
    public String timeLabel;
    public TextPaint labelPaint;
    /**
     * Distance above topY of the ruler text baseline.
     */
    public int markLabelOffset;
    public Bitmap playheadBitmap;
    /**
     * Height kept below the seek bar for the playhead bitmap and its label. getSeekBarHeight
     * subtracts it from the measured height.
     */
    public int bottomOffset;
    public final int maskColor = 0xFF0B0B0D;
    public final int activeWaveColor = 0xFF426BF6;
    public final int inactiveWaveColor = 0xFF1D1D21;
    public Paint gradientPaint;
    /**
     * Height the gradient shader was built for, so the shader is rebuilt only when that height
     * changes.
     */
    public int lastGradientHeight;
    public int touchPadding;
    public OnPlayerDragListener playerDragListener;
    public OnZoomChangeListener zoomChangeListener;
    public List<Long> markList;
    public Bitmap markBitmap;
    public Paint markPaint, dashPaint;
    public int markBitmapWidth;
    /**
     * selectedMarkIndex is -1 when no mark is selected. The selected color tints the icon through
     * selectedMarkColorFilter.
     */
    public int selectedMarkIndex = -1, unselectedMarkColor, selectedMarkColor;
    public PorterDuffColorFilter selectedMarkColorFilter;
    public ActivityCallbacks markClickListener;
    /**
     * Sample index range of waveformData that is drawn. An end of zero or less means the end of
     * the array.
     */
    public int clipStartSample = 0, clipEndSample = -1;
    /**
     * Zero or less means the clip ends at audioDurationMs.
     */
    public long clipEndTimeMs = -1;
    /**
     * When true, the area outside the selection and the unselected bars are drawn in black.
     */
    public boolean guideExpand = false;
    public LoadingView loadingView;
    public int loadingViewSize;
    public String loadingText;
    public float loadingTextWidth;
    public boolean showTimeScale = true;
    public Paint timeScalePaint;
    public TextPaint timeTextPaint;
    public int timeScaleHeight;
    public int longScaleLength;
    public int shortScaleLength;

    /**
     * Exclusive end index of the samples to draw. It is 0 when there is no data, which makes every
     * effective length zero or negative.
     */
    private int getEffectiveClipDataEnd() {
        if (waveformData == null) return 0;
        return clipEndSample > 0 ? clipEndSample : waveformData.length;
    }

    public AudioCutSeekBarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioCutSeekBarNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The duration is always stored. Waveform, scale and sample range are reset only when the path
     * differs, so passing the same path again keeps the loaded bars. Setting waveScale to 0 makes
     * drawBackground rescan the amplitudes once the new data arrives.
     */
    public final void setAudioInfo(long totalDurationMs, String filePath) {
        boolean pathUnchanged = TextUtils.equals(this.filePath, filePath);
        this.audioDurationMs = totalDurationMs;
        this.filePath = filePath;
        if (!pathUnchanged) {
            this.waveformData = null;
            this.hasWaveform = false;
            this.waveScale = 0;
            this.waveOffset = 0;
            this.clipStartSample = 0;
            this.clipEndSample = -1;
            if (loadingView != null) {
                loadingView.startAnimation();
            }
            invalidate();
        }
    }

    /**
     * The clip start is fixed at zero, so the sample range computed in drawBackground always
     * begins at index 0 and getClipDuration equals getClipEndTime.
     */
    public long getClipStartTime() {
        return 0;
    }

    /**
     * Returns the playhead x in view coordinates. While draggingRange is set, outside updates are
     * ignored and the old x is returned. Example: controlWidth 1000, horizontalPadding 50, ratio
     * 0.25 and offset 0 give available 900 and playPosition 50 + 225 = 275. A ratio of 0 is
     * replaced by currentMs divided by the clip duration.
     */
    @Override
    public final int setPlayheadTime(long currentMs, String timeLabel, float progressRatio) {
        // Keep the current position while the user is dragging
        if (draggingRange) {
            return playPosition;
        }

        this.timeLabel = timeLabel;
        // Use the given ratio when it is non-zero, otherwise compute it relative to the clip
        if (progressRatio != 0) {
            this.progressRatio = progressRatio;
        } else {
            long clipDuration = getClipDuration();
            if (clipDuration > 0) {
                this.progressRatio = (float) currentMs / (float) clipDuration;
            } else {
                this.progressRatio = 0;
            }
        }
        postInvalidateOnAnimation();
        // Recompute playPosition from progressRatio to keep it in sync with drawing
        int available = controlWidth - (horizontalPadding * 2);
        playPosition = (int) (horizontalPadding + (available * this.progressRatio)) - offset;
        return playPosition;
    }

    /**
     * Rounds progress to whole milliseconds before scaling, so x lands on the millisecond grid.
     * Example: clip 10000 ms, width 900 and padding 50 with progress 0.5 give ms 5000, scale 0.09
     * and x 500. The result is a content x, so callers subtract offset. The superclass mapping is
     * used when the duration is unknown.
     */
    @Override
    public final float progressToX(float progress) {
        long clipDuration = getClipDuration();
        if (clipDuration <= 0) return super.progressToX(progress);

        float scale = (float) (controlWidth - horizontalPadding * 2) / clipDuration;
        long ms = Math.round((double) progress * clipDuration);
        return horizontalPadding + ms * scale;
    }

    /**
     * Recycles the mark bitmap, stops and drops the loading animator and detaches the loading view
     * from this host.
     */
    @Override
    public final void destroy() {
        super.destroy();
        if (markBitmap != null) {
            if (!markBitmap.isRecycled()) {
                markBitmap.recycle();
                markBitmap.isRecycled();
            }
            markBitmap = null;
        }
        if (loadingView != null) {
            ValueAnimator animator = loadingView.animator;
            if (animator != null) {
                animator.cancel();
                loadingView.animator = null;
            }
            loadingView.setHost(null);
        }
    }

    /**
     * Draws the playhead only while its x lies inside the view. From top to bottom it draws a
     * white bar of width 2*lineWidth2 from topY to just above the seek bar bottom, then the
     * playhead bitmap, then the time label.
     */
    @Override
    public final void drawTrack(Canvas canvas) {
        if (playPosition <= getMeasuredWidth() && playPosition >= 0) {
            canvas.save();
            float top = getSeekBarHeight() - lineWidth;
            float lineW = lineWidth2 * 2;
            float lineLeft = playPosition - lineW / 2f;
            labelPaint.setColor(Color.WHITE);
            canvas.drawRect(lineLeft, topY, lineLeft + lineW, top, labelPaint);
            if (playheadBitmap != null && !playheadBitmap.isRecycled()) {
                float bitmapX = playPosition - playheadBitmap.getWidth() / 2f;
                canvas.drawBitmap(playheadBitmap, bitmapX, top, null);
                // Moves the label below the bitmap. Together they fill the height kept by
                // bottomOffset.
                top += (float) playheadBitmap.getHeight();
            }
            if (!TextUtils.isEmpty(timeLabel)) {
                float textWidth = timeLabel != null ? labelPaint.measureText(timeLabel) : 0f;
                float textX = playPosition - textWidth / 2f;
                // Keep the label inside the view
                if (textX <= 0) {
                    textX = 0;
                } else if (textX + textWidth >= getMeasuredWidth()) {
                    textX = getMeasuredWidth() - textWidth;
                }
                labelPaint.setColor(0x4DFFFFFF);
                // The ascent is negative, so subtracting it puts the top of the text at top.
                float textY = top - labelPaint.getFontMetrics().ascent;
                canvas.drawText(timeLabel, textX, textY, labelPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Draws the time ruler along topY when a waveform is present, then the mark icons. Both map
     * time to x with availableWidth divided by the clip duration.
     */
    @Override
    public final void drawProgress(Canvas canvas) {
        if (showTimeScale && waveformData != null) {
            long clipDuration = getClipDuration();
            if (clipDuration > 0) {
                int availableWidth = controlWidth - (horizontalPadding * 2);
                if (availableWidth > 0) {
                    int scaleTop = topY;
                    // Example: availableWidth 900 over a 60000 ms clip gives 0.015 px per ms.
                    float pxPerMs = (float) availableWidth / clipDuration;
                    float timeInterval;
                    if (pxPerMs > 0) {
                        float minSpacing = DisplayUtils.dpToPx(getContext(), 36);
                        float maxSpacing = DisplayUtils.dpToPx(getContext(), 60);
                        float preferredSpacing = DisplayUtils.dpToPx(getContext(), 48);
                        TimeScaleLevel[] levels = TimeScaleLevel.levels;
                        timeInterval = 0;
                        boolean found = false;
                        // Pick the first level whose major tick spacing lies within [minSpacing, maxSpacing]
                        for (int level = 0; level < 18; level++) {
                            float spacing = levels[level].seconds * 1000 * pxPerMs;
                            if (spacing >= minSpacing && spacing <= maxSpacing) {
                                timeInterval = levels[level].seconds;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // Otherwise the first level reaching preferredSpacing, else the last level
                            timeInterval = levels[17].seconds;
                            for (int level = 0; level < 18; level++) {
                                if (levels[level].seconds * 1000 * pxPerMs >= preferredSpacing) {
                                    timeInterval = levels[level].seconds;
                                    break;
                                }
                            }
                        }
                    } else {
                        timeInterval = -1;
                    }

                    if (timeInterval > 0) {
                        // The cast truncates, so a level under 1 ms gives 0 and no ruler is drawn.
                        long intervalMs = (long) (timeInterval * 1000);
                        if (intervalMs > 0) {
                            int minorScaleCount = 5;
                            // Example: a 5000 ms interval gives 1000 ms minor steps, which is four
                            // minor ticks between majors.
                            long minorIntervalMs = Math.max(1, intervalMs / minorScaleCount);

                            int viewWidth = getMeasuredWidth();
                            long totalDuration = getClipEndTime();

                            // The visible time window runs from half a view width before the
                            // scroll position to one and a half widths after it, so ticks just off
                            // screen are ready while scrolling.
                            float scrollOffset = (float) offset - horizontalPadding;
                            float viewStartPx = scrollOffset - viewWidth * 0.5f;
                            float viewEndPx = scrollOffset + viewWidth * 1.5f;

                            long startTimeMs = (long) (viewStartPx / pxPerMs);
                            long endTimeMs = (long) (viewEndPx / pxPerMs);
                            if (endTimeMs > totalDuration) endTimeMs = totalDuration;

                            if (startTimeMs < 0) startTimeMs = 0;
                            // Snaps the start down and the end up to whole intervals. Example:
                            // interval 5000, start 12345 and end 33000 become 10000 and 35000. The
                            // loop's totalDuration check drops the part past the clip end.
                            startTimeMs = (startTimeMs / intervalMs) * intervalMs;
                            endTimeMs = ((endTimeMs / intervalMs) + 1) * intervalMs;

                            int majorLineEndY = scaleTop + longScaleLength;
                            int minorLineEndY = scaleTop + shortScaleLength;
                            float timeTextY = topY - markLabelOffset;

                            for (long i = startTimeMs; i <= endTimeMs; i += intervalMs) {
                                if (i >= 0 && i <= totalDuration) {
                                    float x = i * pxPerMs + horizontalPadding - offset;
                                    // The 100 px margin lets a label whose tick has just left the
                                    // screen still show its visible half.
                                    if (x >= -100 && x <= viewWidth + 100) {
                                        canvas.drawLine(x, scaleTop, x, majorLineEndY, timeScalePaint);

                                        // Example: 3725500 ms gives hours 1, minutes 2, seconds 5
                                        // and tenth 5, formatted as 01:02:05.5. 65000 ms gives
                                        // 01:05, because the tenth is 0 and the hour part is
                                        // dropped.
                                        long msPart = i % 1000;
                                        long tenthPart = (msPart / 100) % 10;
                                        long seconds = (i / 1000) % 60;
                                        long minutes = (i / 60000) % 60;
                                        long hours = (i / 3600000);

                                        String timeText;
                                        if (hours >= 1) {
                                            if (tenthPart == 0) {
                                                timeText = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
                                            } else {
                                                timeText = String.format(Locale.US, "%02d:%02d:%02d.%d", hours, minutes, seconds, tenthPart);
                                            }
                                        } else {
                                            if (tenthPart == 0) {
                                                timeText = String.format(Locale.US, "%02d:%02d", minutes, seconds);
                                            } else {
                                                timeText = String.format(Locale.US, "%02d:%02d.%d", minutes, seconds, tenthPart);
                                            }
                                        }

                                        if (!TextUtils.isEmpty(timeText)) {
                                            float textWidth = timeTextPaint.measureText(timeText);
                                            // Centers the label on its tick, above topY by
                                            // markLabelOffset.
                                            float textX = x - textWidth / 2;
                                            canvas.drawText(timeText, textX, timeTextY, timeTextPaint);
                                        }
                                    }
                                }
                                // Minor ticks between two major ticks
                                for (int j = 1; j < minorScaleCount; j++) {
                                    long minorTimeMs = i + j * minorIntervalMs;
                                    // Minor ticks are tried even when the major tick itself was
                                    // out of range. Each is bounded by the clip and the window.
                                    if (minorTimeMs <= endTimeMs && minorTimeMs >= 0 && minorTimeMs <= totalDuration) {
                                        // Applies when the interval is under 5 ms. Example: 3 ms
                                        // gives a minor step of max(1, 0) = 1, and j = 3 reaches i
                                        // + 3, so the loop stops before the next major.
                                        if (minorTimeMs >= i + intervalMs) {
                                            break;
                                        }
                                        float minorX = minorTimeMs * pxPerMs + horizontalPadding - offset;

                                        // Only draw if in screen range
                                        if (minorX >= -50 && minorX <= viewWidth + 50) {
                                            canvas.drawLine(minorX, scaleTop, minorX, minorLineEndY, timeScalePaint);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Icons are drawn at y 0 in the strip above topY. A mark at time t sits at padding +
        // availableWidth * t / clipDuration - offset, the same mapping hitTestFrame uses.
        if (markList != null && markList.size() != 0 && markBitmap != null && !markBitmap.isRecycled()) {
            canvas.save();
            int availableWidth = controlWidth - (horizontalPadding * 2);
            long clipDuration = getClipDuration();
            for (int i = 0; i < markList.size(); i++) {
                long timestampMs = markList.get(i);
                if (timestampMs < 0 || timestampMs > getClipEndTime()) continue; // Only draw markers within clip range
                float progress = clipDuration > 0 ? (float) timestampMs / clipDuration : 0f;
                int centerX = (int) (horizontalPadding + (availableWidth * progress) - offset);
                // SRC_IN replaces the color of the icon's opaque pixels with the selected color
                // and keeps its shape.
                markPaint.setColorFilter(selectedMarkIndex == i ? selectedMarkColorFilter : null);
                dashPaint.setColor(selectedMarkIndex == i ? selectedMarkColor : unselectedMarkColor);
                // Centers the icon using the fixed 20dp markBitmapWidth, which matches the hit box
                // in hitTestFrame.
                float iconX = centerX - markBitmapWidth / 2f;
                canvas.drawBitmap(markBitmap, iconX, 0, markPaint);
            }
            canvas.restore();
        }
    }

    public void setOnPlayerDragListener(OnPlayerDragListener playerDragListener) {
        this.playerDragListener = playerDragListener;
    }

    public void setOnZoomChangeListener(OnZoomChangeListener zoomChangeListener) {
        this.zoomChangeListener = zoomChangeListener;
    }

    /**
     * Recomputes the playhead x from the stored ratio after the range or scroll changes, with the
     * same formula as setPlayheadTime.
     */
    @Override
    public final void onRangeChanged() {
        int available = controlWidth - (horizontalPadding * 2);
        playPosition = (int) (available * progressRatio) + horizontalPadding - offset;
    }

    public void setGuideExpand(boolean guideExpand) {
        this.guideExpand = guideExpand;
        invalidate();
    }

    /**
     * Turns dp sizes into pixels, builds the paints and decodes the mark and playhead bitmaps. It
     * also creates a LoadingView, which this view draws itself in drawBackground rather than as a
     * child. That is why the LoadingView is measured and laid out by hand at 40dp, and its
     * animation starts at once.
     */
    @Override
    public final void init(Context context) {
        super.init(context);
        touchPadding = DisplayUtils.dpToPx(context, 3);
        this.waveBarWidth = DisplayUtils.dpToPx(context, 2);
        this.lineWidth2 = DisplayUtils.dpToPx(context, 1);
        this.loadingSpacing = DisplayUtils.dpToPx(context, 8);

        this.markLabelOffset = DisplayUtils.dpToPx(context, 6);

        gradientPaint = new Paint();
        maskPaint = new Paint();

        waveformPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        waveformPaint.setColor(0xFF8091F0);
        waveformPaint.setStrokeWidth(waveBarWidth);
        waveformPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        waveformPaint.setStrokeCap(Paint.Cap.ROUND);

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        labelPaint.setTextSize(DisplayUtils.spToPx(context, 12));
        labelPaint.setAntiAlias(true);

        markBitmapWidth = DisplayUtils.dpToPx(context, 20);
        markBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_position1);

        markPaint = new Paint();
        // Top of the waveform area. The 20dp above it holds the mark icons and the ruler labels.
        topY = DisplayUtils.dpToPx(context, 20);

        DisplayUtils.dpToPx(context, 8);

        playheadBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cut_time_pos);

        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        int labelHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Reserves the playhead bitmap height plus one label line, matching the stacking in
        // drawTrack.
        bottomOffset = (playheadBitmap != null ? playheadBitmap.getHeight() : 0) + labelHeight;

        unselectedMarkColor = Color.WHITE;
        selectedMarkColor = 0xFF00BD7F;
        selectedMarkColorFilter = new PorterDuffColorFilter(selectedMarkColor, PorterDuff.Mode.SRC_IN);

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStrokeWidth(lineWidth2);
        dashPaint.setColor(unselectedMarkColor);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 1)}, 0));

        loadingViewSize = DisplayUtils.dpToPx(context, 40);
        loadingView = new LoadingView(context);
        loadingView.setHost(this);
        int loadingSpec = View.MeasureSpec.makeMeasureSpec(loadingViewSize, View.MeasureSpec.EXACTLY);
        loadingView.measure(loadingSpec, loadingSpec);
        loadingView.layout(0, 0, loadingViewSize, loadingViewSize);
        loadingView.startAnimation();

        longScaleLength = DisplayUtils.dpToPx(context, 8);
        shortScaleLength = DisplayUtils.dpToPx(context, 4);
        timeScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeScalePaint.setColor(0xFF1D1D21);
        timeScalePaint.setStrokeWidth(lineWidth2);

        timeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setTextSize(DisplayUtils.spToPx(context, 10));
        timeTextPaint.setColor(0x4DFFFFFF);
        // The waveform is pushed down by the long tick length when the ruler is shown.
        timeScaleHeight = longScaleLength;
    }

    /**
     * Free touch is enabled only while at least one mark exists.
     */
    @Override
    public final boolean isFreeTouchEnabled() {
        return markList != null && markList.size() > 0;
    }

    /**
     * Tests whether a touch below topY falls in the region that counts for this cut type. For
     * cutType 0 that is between the thumbs. Otherwise it is left of the left thumb or right of the
     * right one. Example: thumbs at 200 and 600 with lineWidth2 3 accept x in (203, 600) for
     * cutType 0.
     */
    @Override
    public final boolean isOverlayTouch(float x, float y) {
        int leftThumbXEdge = leftThumbX;
        int rightThumbXEdge = rightThumbX;
        if (cutType == 0) return y > topY && x > leftThumbXEdge + lineWidth2 && x < rightThumbXEdge;
        return y > topY && ((x <= leftThumbXEdge + lineWidth2 && x >= 0) || x >= rightThumbXEdge);
    }

    /**
     * The playhead handle can be grabbed only while a label is shown and the playhead is on
     * screen. A touch must be within 20dp horizontally and no higher than 2*touchPadding above the
     * seek bar bottom, which puts it in the handle and label strip.
     */
    @Override
    public final boolean isMiddleTouch(float x, float y) {
        if (TextUtils.isEmpty(timeLabel)) {
            return false;
        }
        if (playPosition < 0 || playPosition > getMeasuredWidth()) {
            return false;
        }
        float touchRange = DisplayUtils.dpToPx(getContext(), 20f);
        return Math.abs(x - playPosition) < touchRange && y >= getSeekBarHeight() - touchPadding * 2;
    }

    /**
     * Saves the ratio so onTouchReleased can restore it. The listener must be a DragListenerHolder
     * whose player is an AudioCutterWrapper, or the casts throw.
     */
    @Override
    public final void onTouchDown() {
        savedProgressRatio = progressRatio;
        if (playerDragListener != null) {
            AudioCutterWrapper player = (AudioCutterWrapper) ((DragListenerHolder) playerDragListener).player;
            player.pause();
        }
    }

    /**
     * Clamps x to the bar in view coordinates and stores it as the playhead. Only the label is
     * updated during the move; the ratio and the player stay as they are. Example: padding 50,
     * width 900, offset 0 and x 500 give progress 0.5, which is 5000 ms of a 10000 ms clip.
     */
    @Override
    public final void onTouchMove(float x) {
        int start = horizontalPadding;
        int availableWidth = controlWidth - (horizontalPadding * 2);
        if (availableWidth <= 0) return;
        float minX = start - offset;
        float maxX = start + availableWidth - offset;
        float clampedX = Math.max(minX, Math.min(maxX, x));
        playPosition = (int) clampedX;
        float absoluteX = clampedX + offset;
        float progress = (absoluteX - start) / availableWidth;
        progress = Math.max(0, Math.min(1, progress));
        timeLabel = FormatUtils.formatTime(Math.round(progress * getClipDuration()), true);
    }

    /**
     * Repeats the clamping of onTouchMove and then asks the controller to map progress to
     * milliseconds. The drop is checked against the bean's start and end times, seeked to and
     * played. The listener must be a DragListenerHolder that holds an AudioCutController.
     */
    @Override
    public final void onTouchReleased(float x) {
        int start = horizontalPadding;
        int availableWidth = controlWidth - (horizontalPadding * 2);
        if (availableWidth <= 0) return;
        float minX = start - offset;
        float maxX = start + availableWidth - offset;
        float clampedX = Math.max(minX, Math.min(maxX, x));
        float absoluteX = clampedX + offset;
        float progress = (absoluteX - start) / availableWidth;
        progress = Math.max(0, Math.min(1, progress));

        if (playerDragListener != null) {
            float restoreProgress = savedProgressRatio;
            AudioCutController controller = (AudioCutController) ((DragListenerHolder) playerDragListener).controller;
            AudioCutterBean bean = controller.bean;
            AudioCutterWrapper player = controller.player;
            int position = controller.progressToMs(progress);
            // Fall back to the position saved at touch down when the drop lands outside the playable range
            if (controller.cutType == 0) {
                if (position < bean.startTime || position > bean.endTime) {
                    position = controller.progressToMs(restoreProgress);
                    progress = restoreProgress;
                }
            } else if (position >= bean.startTime && position <= bean.endTime) {
                position = controller.progressToMs(restoreProgress);
                progress = restoreProgress;
            }
            controller.playPosition = position;
            long positionMs = position;
            // A non-zero progress is used directly as the ratio, so the playhead is drawn where
            // the drop was accepted.
            controller.seekBar.setPlayheadTime(positionMs, FormatUtils.formatTime(positionMs, true), progress);
            player.seekTo(controller.playPosition, true);
            if (!player.isPlaying()) {
                player.play();
            }
            AnalyticsLogger.logEvent("CutterEdit", "Drag_Playhead");
        }
    }

    /**
     * A positive clipEndTimeMs limits the clip; otherwise the whole audio duration is used.
     */
    public long getClipEndTime() {
        return clipEndTimeMs <= 0 ? audioDurationMs : clipEndTimeMs;
    }

    public long getClipDuration() {
        return getClipEndTime();
    }

    /**
     * Keeps the vertical bounds from the superclass but spans the full view width, so the waveform
     * and its width query are not cut to the thumbs.
     */
    @Override
    public final Rect getClipRect(int offset) {
        Rect rect = super.getClipRect(offset);
        rect.left = 0;
        rect.right = getMeasuredWidth();
        return rect;
    }

    /**
     * Draws the mask and the selection gradient, then the waveform bars or, until data arrives,
     * the loading spinner and text.
     */
    @Override
    public final void drawBackground(Canvas canvas) {
        // controlWidth is filled in lazily on the first draw after measuring if it has not been
        // set yet.
        if (controlWidth <= 0) {
            controlWidth = getMeasuredWidth();
        }
        int measuredWidth = getMeasuredWidth();
        int seekBarHeight = getSeekBarHeight();
        int topY = this.topY;

        if (seekBarHeight > 0 && topY > 0 && measuredWidth > 0) {
            if (seekBarHeight != lastGradientHeight) {
                gradientPaint.setShader(new LinearGradient(0, 0, 0, seekBarHeight,
                        gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                lastGradientHeight = seekBarHeight;
            }
            // The part of the leading padding still visible. Example: padding 50 and offset 20
            // give 30, and any offset of 50 or more gives 0.
            int left = Math.max(0, horizontalPadding - offset);

            float leftX = progressToX(leftProgress) - offset;

            // rightX already has left subtracted, while leftX has it subtracted at each draw call,
            // so both rectangle edges use the same shift.
            float rightX = progressToX(rightProgress) - offset - left;
            if (guideExpand) {
                maskPaint.setColor(0xFF000000);
                canvas.drawRect(0, topY, leftX - left, seekBarHeight, maskPaint);
                canvas.drawRect(rightX, topY, measuredWidth, seekBarHeight, maskPaint);
            } else {
                maskPaint.setColor(maskColor);
                canvas.drawRect(0 - left, topY, measuredWidth - left, seekBarHeight, maskPaint);
            }
            // For cutType 1 the gradient covers the two sides outside the thumbs. Otherwise it
            // covers the span between them.
            if (cutType == 1) {
                canvas.drawRect(0, topY, leftX - left, seekBarHeight, gradientPaint);
                canvas.drawRect(rightX, topY, measuredWidth, seekBarHeight, gradientPaint);
            } else {
                canvas.drawRect(leftX - left, topY, rightX, seekBarHeight, gradientPaint);
            }
        }
        if (waveformData == null) {
            // Load the waveform from the cache until it is available
            boolean nowHasWaveform = (waveformData = WaveformCache.getInstance().getWaveform(filePath)) != null;
            if (nowHasWaveform != hasWaveform) {
                hasWaveform = nowHasWaveform;
            }
            if (nowHasWaveform && loadingView != null) {
                ValueAnimator animator = loadingView.animator;
                if (animator != null) {
                    animator.cancel();
                    loadingView.animator = null;
                }
            }
        }
        if (waveformData != null) {
            // compute clip sample range
            if (clipEndTimeMs > 0 && clipEndSample <= 0) {
                long clipStart = getClipStartTime();
                long clipEnd = getClipEndTime();
                if (audioDurationMs <= 0) {
                    clipStartSample = 0;
                    clipEndSample = -1;
                } else {
                    float startRatio = clipStart > 0 ? (float) clipStart / audioDurationMs : 0f;
                    float endRatio = clipEnd > 0 ? (float) clipEnd / audioDurationMs : 1f;
                    clipStartSample = Math.round(startRatio * waveformData.length);
                    clipEndSample = Math.round(endRatio * waveformData.length);
                    if (clipStartSample < 0) clipStartSample = 0;
                    if (clipEndSample > waveformData.length) clipEndSample = waveformData.length;
                }
            }
            if (this.waveScale <= 0) {
                // RMS amplitude scan over the clip range to derive a global wave scale and offset
                int start = clipStartSample;
                int end = getEffectiveClipDataEnd();
                int effectiveLength = end - start;
                // Uses the same bar count and windows as the drawing loop below, so the scale fits
                // exactly the bars that are drawn. Example: controlWidth 1000, padding 50,
                // lineWidth2 3 and waveBarWidth 6 give 888 px and 74 bars. Over 1000 samples that
                // is 13.51 samples per bar and a window of 6.
                int estimatedWidth = controlWidth - (horizontalPadding * 2) - (lineWidth2 * 4);
                int maxBars = Math.max(2, estimatedWidth / (waveBarWidth * 2));
                float samplesPerBarFloat = effectiveLength > 0 ? (float) effectiveLength / maxBars : 0f;
                int windowSize = Math.max(1, (int) (samplesPerBarFloat / 2f));

                int maxAmp = 0;
                int minAmp = Integer.MAX_VALUE;
                long sumAmp = 0;
                int countAmp = 0;

                for (int i = 0; i < maxBars && effectiveLength > 0; i++) {
                    int center = Math.min(end - 1, start + (int) (i * samplesPerBarFloat));
                    int wStart = Math.max(start, center - windowSize);
                    int wEnd = Math.min(end - 1, center + windowSize);
                    long sumSq = 0;
                    int cnt = 0;
                    for (int j = wStart; j <= wEnd; j++) {
                        // The unsigned byte minus 128 gives -128..127, and its square adds to the
                        // window's mean square.
                        int sample = (waveformData[j] & 0xFF) - 128;
                        long sa = Math.abs(sample);
                        sumSq += sa * sa;
                        cnt++;
                    }
                    int rms = cnt > 0 ? (int) Math.sqrt((double) sumSq / cnt) : 0;
                    if (rms > maxAmp) maxAmp = rms;
                    if (rms < minAmp) minAmp = rms;
                    sumAmp += rms;
                    countAmp++;
                }

                // Offset: the larger of the minimum RMS and 30% of the average RMS;
                // scale maps the range from offset to peak onto 128.
                if (countAmp > 0 && maxAmp > 0) {
                    float avg = (float) sumAmp / countAmp;
                    // Example: minimum 5, average 40 and peak 100 give an offset of max(5, 12) =
                    // 12 and a scale of 128/88 ≈ 1.4545.
                    this.waveOffset = Math.max(minAmp, avg * 0.3f);
                    int denom = Math.max(1, maxAmp - (int) this.waveOffset);
                    this.waveScale = 128f / denom;
                } else {
                    this.waveOffset = 0;
                    this.waveScale = 1f;
                }
            }
            canvas.save();

            int width = getClipRect(offset).width();
            int visibleLeft = offset;
            int timeScaleSpace = showTimeScale ? timeScaleHeight : 0;
            // The vertical space for bars lies between topY plus the ruler height and the seek bar
            // bottom. maxHeight is kept at least one bar width, and minHeight is three bar widths
            // so silent parts still show a stub.
            int effectiveHeight = getSeekBarHeight() - topY - timeScaleSpace;
            int maxHeight = Math.max(waveBarWidth, effectiveHeight - (lineWidth * 2) - waveBarWidth);
            int minHeight = waveBarWidth * 3;

            int availableWidth = controlWidth - (horizontalPadding * 2);
            int estimatedWidth = controlWidth - (horizontalPadding * 2) - (lineWidth2 * 4);
            int maxBars = Math.max(2, estimatedWidth / (waveBarWidth * 2));

            int start = clipStartSample;
            int end = getEffectiveClipDataEnd();
            int effectiveLength = end - start;
            if (effectiveLength > 0) {
                float samplesPerBarFloat = (float) effectiveLength / maxBars;
                int windowSize = (int) (samplesPerBarFloat / 2);
                if (windowSize <= 0) windowSize = 1;

                // How far the content is scrolled past the leading padding. Bar x values are
                // relative to the padding start, so subtracting this gives view x.
                int paddingLeft = Math.max(visibleLeft - horizontalPadding, 0);
                int currentWidth = availableWidth - lineWidth2 * 4;
                float startPos = lineWidth2 * 2 + waveBarWidth / 2f;
                // Spreads the bars so the first and last centers sit half a bar inside
                // currentWidth.
                float barSpacingF = maxBars > 1 ? (float) (currentWidth - waveBarWidth) / (maxBars - 1) : 0f;

                // Only bars between the visible left edge and the right edge of the clip rect are
                // drawn. Example: spacing 12, startPos 6, paddingLeft 600 and width 400 give
                // indices 49 to 83, capped at maxBars - 1.
                int minBarIndex = barSpacingF > 0 ? Math.max(0, (int) Math.floor((paddingLeft - startPos) / barSpacingF)) : 0;
                int maxBarIndex = barSpacingF > 0 ? Math.min(maxBars - 1, (int) Math.ceil((paddingLeft + width - startPos) / barSpacingF)) : maxBars - 1;

                // Selection bounds in the same padding-relative coordinates as x.
                float leftX_ = availableWidth * leftProgress;
                float rightX_ = availableWidth * rightProgress;
                int waveColor = guideExpand ? 0xFF000000 : inactiveWaveColor;

                for (int i = minBarIndex; i <= maxBarIndex; i++) {
                    float x = i * barSpacingF + startPos;
                    float finalX = x - paddingLeft;
                    boolean isInHighlightedRange = x >= leftX_ && x <= rightX_;

                    if (cutType == 1) isInHighlightedRange = !isInHighlightedRange;
                    waveformPaint.setColor(isInHighlightedRange ? activeWaveColor : waveColor);

                    // Bar i is centered on sample start + i*samplesPerBar, capped at the last
                    // sample.
                    int centerIdx = start + (int) (i * samplesPerBarFloat);
                    if (centerIdx >= end) centerIdx = end - 1;

                    // Calculate amplitude with windowSize
                    int wStart = Math.max(start, centerIdx - windowSize);
                    int wEnd = Math.min(end - 1, centerIdx + windowSize);
                    long sumSq = 0;
                    int cnt = 0;
                    for (int j = wStart; j <= wEnd; j++) {
                        int sample = (waveformData[j] & 0xFF) - 128;
                        long sa = Math.abs(sample);
                        sumSq += sa * sa;
                        cnt++;
                    }
                    int amp = cnt > 0 ? (int) Math.sqrt((double) sumSq / cnt) : 0;

                    // Example: amp 56, offset 12 and scale 1.4545 give 0.5. 0.5 to the power 0.7
                    // is about 0.616, so maxHeight 100 gives a height of 62. The power curve
                    // raises quiet bars more than loud ones.
                    float linearNorm = (amp - waveOffset) * waveScale / 128f;
                    if (linearNorm < 0f) linearNorm = 0f;
                    if (linearNorm > 1f) linearNorm = 1f;

                    // Calculate final height, ensure minHeight
                    float actualHeight = (float) Math.ceil((float) Math.pow(linearNorm, 0.7f) * maxHeight);
                    if (actualHeight < minHeight) actualHeight = minHeight;

                    // Center of the area below the ruler.
                    float centerY = topY + effectiveHeight / 2f + timeScaleSpace;
                    // Centered bar drawing (vertical fill)
                    float half = actualHeight / 2f;
                    // The ROUND cap extends each end by half the stroke width, so bars look
                    // slightly taller than actualHeight.
                    canvas.drawLine(finalX, (float) centerY - half, (float) finalX, (float) centerY + half, waveformPaint);
                }
            }
            canvas.restore();
        } else {
            // The string is loaded and measured only on the first loading frame.
            if (loadingText == null) {
                loadingText = getResources().getString(R.string.loading);
                loadingTextWidth = loadingText != null ? labelPaint.measureText(loadingText) : 0f;
            }
            Paint.FontMetrics metrics = labelPaint.getFontMetrics();
            int textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
            // The spinner and text are stacked as one block and centered vertically in the area
            // between topY and the seek bar bottom.
            int totalHeight = loadingViewSize + loadingSpacing / 2 + textHeight;
            int areaHeight = getSeekBarHeight() - topY;
            float startY = topY + areaHeight / 2f - totalHeight / 2f;
            float centerX = measuredWidth / 2f - horizontalPadding;
            if (loadingView != null) {
                canvas.save();
                canvas.translate(centerX - loadingViewSize / 2f, startY);
                loadingView.draw(canvas);
                canvas.restore();
            }
            labelPaint.setColor(activeWaveColor);
            float textY = startY + loadingViewSize + loadingSpacing - metrics.ascent;
            canvas.drawText(loadingText, centerX - loadingTextWidth / 2f, textY, labelPaint);
        }
    }

    /**
     * The seek bar ends above the playhead bitmap and label strip.
     */
    @Override
    public int getSeekBarHeight() {
        return getMeasuredHeight() - bottomOffset;
    }

    /**
     * Redraws only when the value changes.
     */
    public void setShowTimeScale(boolean show) {
        if (showTimeScale == show) return;
        showTimeScale = show;
        invalidate();
    }

    /**
     * Stores the caller's list as is, so later changes to that list show on the next draw.
     */
    public void setListMark(List<Long> listMark) {
        this.markList = listMark;
        invalidate();
    }

    public void setSelectedMarkIndex(int index) {
        selectedMarkIndex = index;
        invalidate();
    }

    public void setOnMarkClickListener(ActivityCallbacks listener) {
        this.markClickListener = listener;
    }

    /**
     * Picks the first mark in range whose icon box, markBitmapWidth wide and from y 0 to topY,
     * contains the tap. It marks it selected and, when the listener is an AudioCutterNewActivity,
     * syncs its list, pauses, seeks and shows the action popup. Returns true whenever a mark was
     * hit, even if the popup was suppressed.
     */
    @Override
    public final boolean hitTestFrame(float x, float y) {
        // Return false if no markers or markList is null
        if (markList == null || markList.size() == 0) {
            return false;
        }

        int availableWidth = controlWidth - (horizontalPadding * 2), selectedXPos = -1, selectedIndex = -1;
        long clipDuration = getClipDuration();

        // Check if click is on any marker
        for (int i = 0; i < markList.size(); i++) {
            long timestampMs = markList.get(i);
            if (timestampMs < 0 || timestampMs > getClipEndTime()) {
                continue; // Skip markers outside clip range
            }

            float progress = clipDuration > 0 ? (float) timestampMs / clipDuration : 0f;
            int centerX = (int) (horizontalPadding + (availableWidth * progress) - offset);

            // Check if x is within marker's horizontal range
            if (x >= centerX - markBitmapWidth / 2f &&
                    x <= centerX + markBitmapWidth / 2f) {

                // Check if y is in marker's vertical range
                if (y >= 0 && y <= topY) {
                    selectedXPos = centerX;
                    selectedIndex = i;
                    break;
                }
            }
        }

        // If no marker was clicked, return false early
        if (selectedIndex == -1) {
            return false;
        }

        // Adjust position if at edges
        int paddingHalf = Math.round(getWidth() / 2f);
        int availableRight = controlWidth - paddingHalf;
        int barWidth = controlWidth - (horizontalPadding * 2);
        int startBoundary = (int) (leftProgress * barWidth) + horizontalPadding;
        int endBoundary = (int) (rightProgress * barWidth) + horizontalPadding;

        int absoluteX = selectedXPos + offset;
        boolean skipAdjust;
        if (cutType == 0) {
            skipAdjust = absoluteX < startBoundary || absoluteX > endBoundary;
        } else if (cutType == 1) {
            skipAdjust = absoluteX > startBoundary && absoluteX < endBoundary;
        } else {
            skipAdjust = false;
        }
        if (!skipAdjust) {
            int centeredX = paddingHalf;
            if (zoomScale == 1 || absoluteX <= paddingHalf) {
                centeredX = absoluteX;
            }
            if (horizontalPadding + offset + selectedXPos >= availableRight) {
                selectedXPos -= controlWidth - (getWidth() + offset);
            } else {
                selectedXPos = centeredX;
            }
        }

        // Update selected marker index and show popup
        selectedMarkIndex = selectedIndex;
        if (markClickListener != null) {
            long timestampMs = markList.get(selectedIndex);
            AudioCutterNewActivity activity = (AudioCutterNewActivity) markClickListener;
            if (!ClickGuard.isFastClick()) {
                // The adapter is refreshed and scrolled only when the selection actually changes.
                if (activity.selectedMarkIndex != selectedIndex) {
                    activity.selectedMarkIndex = selectedIndex;
                    RecyclerView.Adapter markAdapter = activity.markAdapter;
                    if (markAdapter != null) {
                        markAdapter.notifyDataSetChanged();
                        activity.markRecyclerView.scrollToPosition(selectedIndex);
                    }
                }
                AudioCutterWrapper player = activity.player;
                if (player != null) {
                    player.pause();
                }
                AudioCutController controller = activity.cutController;
                if (controller != null) {
                    controller.seekTo(timestampMs);
                }
                View anchor = activity.seekBar;
                if (anchor != null) {
                    View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_audio_cut_mark_new, null);
                    int popupWidth = DisplayUtils.dpToPx(activity, 160);
                    // The popup is focusable and 160dp wide. Each of its actions goes to one
                    // listener that knows the mark index.
                    PopupWindow window = new PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    window.setContentView(popupView);
                    window.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.bg_25252e_radius16));
                    window.setElevation(DisplayUtils.dpToPx(activity, 3));
                    window.setOutsideTouchable(true);
                    AnalyticsLogger.logEvent("CutterEdit", "Mark_Dialog_Show");
                    MarkPopupClickListener clickListener = new MarkPopupClickListener(activity, window, selectedIndex);
                    popupView.findViewById(R.id.tv_delete).setOnClickListener(clickListener);
                    popupView.findViewById(R.id.tv_set_start).setOnClickListener(clickListener);
                    popupView.findViewById(R.id.tv_set_end).setOnClickListener(clickListener);
                    int margin = DisplayUtils.dpToPx(activity, 12);
                    int xOffset = selectedXPos + margin;
                    // showAsDropDown places the popup below the anchor, so subtracting the anchor
                    // height lifts it to 14dp below the anchor's top. The x offset starts 12dp
                    // right of the mark.
                    int yOffset = DisplayUtils.dpToPx(activity, 14) + anchor.getHeight() * -1;
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);
                    int screenWidth = DisplayUtils.getScreenWidth(activity);
                    int anchorX = location[0];
                    // Show the popup left of the marker when it would leave the screen on the right
                    if (anchorX + xOffset + popupWidth > screenWidth - margin) {
                        xOffset = selectedXPos - popupWidth - margin;
                        int popupLeft = anchorX + xOffset;
                        // Example: margin 36, anchorX 0 and a computed popup left of 10 add 26, so
                        // the popup starts 36 px from the screen edge.
                        if (popupLeft < margin) {
                            xOffset += margin - popupLeft;
                        }
                    }
                    window.showAsDropDown(anchor, xOffset, yOffset);
                }
            }
        }
        return true;
    }

    /**
     * Returns the same list passed to setListMark, or null.
     */
    public List<Long> getListMark() {
        return markList;
    }

    /**
     * The bar content starts after horizontalPadding.
     */
    @Override
    public int getLeftMargin() {
        return horizontalPadding;
    }

    /**
     * Spans from the left thumb to the right thumb, each clamped to the view and widened by
     * thumbRadius, and from topY to 2dp above the seek bar bottom.
     */
    public RectF getCropRect() {
        float leftBound = Math.max(0, leftThumbX) - thumbRadius;
        float rightBound = Math.min(getMeasuredWidth(), rightThumbX) + thumbRadius;
        return new RectF(leftBound, topY, rightBound, getSeekBarHeight() - DisplayUtils.dpToPx(getContext(), 2));
    }
}
