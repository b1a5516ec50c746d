/*
 * Draws an audio time track: a start label and an end label at the sides, a thin vertical marker
 * with its time text at the playback position, and an optional label at a second x derived from
 * duration. setPlayerCurrentTime formats the time, converts it to an x coordinate through
 * computePosition and moves the attached drag view to that x; the drawing itself happens later in
 * onDraw. Positions are fractions of maxDuration spread across the width left after
 * horizontalPadding is taken from each side.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.torsavia.videotomp3.mixer.AudioMixDragView;

import unnamed.DisplayUtils;
import unnamed.FormatUtils;

public class AudioMixSeekBar extends View {

    private String startLabel, endLabel, currentTimeLabel, timeText;
    private long duration, maxDuration;
    protected int viewWidth;

    private TextPaint trackPaint, textPaint;
    protected int horizontalPadding, labelBaseline;
    private int labelPadding,  rectTop;
    private int strokeWidth, lineWidth, bottomOffset, heightOffset;
    private boolean useHourFormat = true;
    private float startLabelWidth, endLabelWidth;
    private float progress = 0.5f;
    protected int thumbOffset;
    /**
     * Marker x, cached between calls; only computePosition changes it.
     */
    private int progressX;
    /**
     * x of currentTimeLabel, taken from duration rather than from the playback position.
     */
    private int currentTimeX;
    private RectF barRect = new RectF();
    AudioMixDragView timeDragView;

    public AudioMixSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioMixSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void drawLabel(Canvas canvas, int x, TextPaint textPaint, String label) {
        // Skips labels anchored outside the view and labels with null or empty text.
        if (x > getMeasuredWidth() || x < 0) {
            return;
        }
        if (TextUtils.isEmpty(label)) {
            return;
        }
        canvas.save();

        float labelWidth = measureLabel(textPaint, label);
        float labelLeft = x - labelWidth / 2;
        float labelRight = labelLeft + labelWidth;
        // Centers the text on x, then clamps it between the side labels. The left limit uses
        // startLabelWidth, which drawSideLabel measured earlier in the same onDraw, so the side
        // labels must be drawn first.
        if (labelLeft <= horizontalPadding + startLabelWidth + labelPadding) {
            labelLeft = horizontalPadding + startLabelWidth + labelPadding;
        } else if (labelRight >= getMeasuredWidth() - horizontalPadding - endLabelWidth - labelPadding) {
            labelLeft = getMeasuredWidth() - horizontalPadding - endLabelWidth - labelPadding - labelWidth;
        }

        canvas.drawText(label, labelLeft, labelBaseline, textPaint);
        canvas.restore();

    }

    private void drawSideLabel(Canvas canvas, int x, TextPaint textPaint, String label, boolean isStart) {
        if (x > getMeasuredWidth() || x < 0) {
            return;
        }
        if (TextUtils.isEmpty(label)) {
            return;
        }
        canvas.save();
        float labelWidth = measureLabel(textPaint, label);
        // Records the measured width so drawLabel can keep the middle label clear of this side
        // label.
        if (isStart) {
            startLabelWidth = labelWidth;
        } else {
            endLabelWidth = labelWidth;
        }
        float labelLeft = x - labelWidth / 2;
        float labelRight = labelLeft + labelWidth;
        // Clamps to the padded bounds only, with no space reserved for other labels.
        if (labelLeft <= horizontalPadding + 0) {
            labelLeft = horizontalPadding;
        } else if (labelRight >= getMeasuredWidth() - horizontalPadding) {
            labelLeft = getMeasuredWidth() - horizontalPadding - labelWidth;
        }
        canvas.drawText(label, labelLeft, labelBaseline, textPaint);
        canvas.restore();
    }


    private float measureLabel(TextPaint textPaint, String label) {
        if (label == null) {
            return 0;
        }
        return textPaint.measureText(label);
    }

    protected void drawTrack(Canvas canvas) {
        // Nothing is drawn until computePosition has supplied timeText and an x inside the view.
        if (progressX > getMeasuredWidth() || progressX < 0) {
            return;
        }
        if (TextUtils.isEmpty(timeText)) {
            return;
        }
        canvas.save();

        // 画进度条
        float trackBottom = getSeekBarHeight() - bottomOffset;
        // Integer halving: a strokeWidth of 3 px gives an offset of 1, so the bar spans from x-1
        // to x+2.
        float barLeft = progressX - strokeWidth / 2;
        // The bar's top is inset by rectTop plus horizontalPadding, and its bottom sits
        // bottomOffset plus half of horizontalPadding above getSeekBarHeight.
        barRect.set(barLeft, rectTop + horizontalPadding, strokeWidth + barLeft, trackBottom - horizontalPadding / 2);
        canvas.drawRect(barRect, trackPaint);
        float x = measureLabel(textPaint, timeText);
        float labelLeft = progressX - x / 2;
        float labelRight = labelLeft + x;
        // The time text is centered on the marker and pulled back inside the padding at either
        // end.
        if (labelLeft <= horizontalPadding + 0) {
            labelLeft = horizontalPadding;
        } else if (labelRight >= getMeasuredWidth() - horizontalPadding) {
            labelLeft = getMeasuredWidth() - horizontalPadding - x;
        }
        // 画当前时间
        canvas.drawText(timeText, labelLeft, labelBaseline, textPaint);

        canvas.restore();
    }

    protected void initPaints(Context context) {
        trackPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Semi-transparent white for the marker and side labels; textPaint is opaque white.
        trackPaint.setColor(0x61ffffff);
        trackPaint.setTextSize(DisplayUtils.spToPx(context, 13));
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(DisplayUtils.spToPx(context, 13));

        strokeWidth = DisplayUtils.dpToPx(context, 1f);
        // The shifts double, so lineWidth is 2 strokeWidth and bottomOffset is 4 strokeWidth.
        lineWidth = strokeWidth << 1;
        bottomOffset = lineWidth << 1;
        labelPadding = DisplayUtils.dpToPx(context, 6f);

        rectTop = DisplayUtils.dpToPx(context, 8f);
        horizontalPadding = DisplayUtils.dpToPx(context, 18f);
        labelBaseline = DisplayUtils.dpToPx(context, 24f);


    }

    public int computePosition(long currentPosition, String timeText) {
        // When the text matches the last call, the cached x is returned without recomputing, and
        // progress is left unchanged.
        if (this.timeText != null && this.timeText.equals(timeText)) {
            return progressX;
        }
        this.timeText = timeText;
        // Example: viewWidth 600, horizontalPadding 50, thumbOffset 0, currentPosition 30000 and
        // maxDuration 120000 give progress 0.25, drawWidth 500, trackPosition 125 and progressX
        // 175.
        this.setProgress( currentPosition  / (float)maxDuration);
        // viewWidth is filled by onDraw, so before the first draw it is 0, drawWidth is negative
        // and positions land at or left of the padding.
        int drawWidth = viewWidth - horizontalPadding * 2;
        int barStartPosition = horizontalPadding;
        float scale = (float)duration * drawWidth / maxDuration;
        currentTimeX = (int) scale + barStartPosition - thumbOffset;
        float trackPosition = progress * drawWidth;
        progressX = (int) trackPosition + barStartPosition - thumbOffset;
        return progressX;
    }

    public int getLeftMargin() {
        return horizontalPadding;
    }

    protected int getSeekBarHeight() {
        return getMeasuredHeight() - heightOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // viewWidth is taken once from the measured width and kept after that.
        if (viewWidth <= 0) {
            viewWidth = getMeasuredWidth();
        }
        int width = viewWidth - horizontalPadding * 2;
        int barStartPosition = horizontalPadding;
        // currentTimeX is recomputed here only while it sits at or before the bar start.
        if (currentTimeX <= barStartPosition) {
            float scale = width * (float)duration / maxDuration;
            currentTimeX = (int) scale + barStartPosition - thumbOffset;

        }
        canvas.save();
        // 画进度条
        drawTrack(canvas);
        // Side labels are anchored two paddings in from each edge and then clamped back toward the
        // padding.
        drawSideLabel(canvas, horizontalPadding * 2, trackPaint, startLabel, true);
        drawSideLabel(canvas, getMeasuredWidth() - horizontalPadding * 2, trackPaint, endLabel, false);

        drawLabel(canvas, currentTimeX, trackPaint, currentTimeLabel);

        canvas.restore();

    }

    public void setPlayerCurrentTime(long currentPosition) {
        // setVideoTimeDragView must be called before this method.
        String text = FormatUtils.formatTime(currentPosition, useHourFormat);
        int position = computePosition(currentPosition, text);
        timeDragView.setPosition(position);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Only stores the fraction and schedules a redraw on the next animation frame; the marker
        // x moves only through computePosition.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setVideoTimeDragView(AudioMixDragView timeDragView) {
        this.timeDragView = timeDragView;
    }
}
