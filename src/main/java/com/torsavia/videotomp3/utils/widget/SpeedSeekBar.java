/*
 * Draws a speed slider on top of a SeekBar: a gradient track with evenly spaced tick dots and
 * labels, plus a bubble above the thumb that shows the current value. The SeekBar's integer
 * progress becomes the float customProgress as (progressBase + progress) / (scale * 10) in
 * onProgressChanged, and setCustomProgress converts the other way, clamped to 0..maxProgress. The
 * view listens to itself, so every change, from touch or from code, refreshes customProgress
 * before it reaches the ProgressChangeListener. onSizeChanged lays out the ticks that onDraw then
 * paints.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.torsavia.videotomp3.R;

import unnamed.DisplayUtils;
import unnamed.MathUtils2;

/**
 * Acts as its own OnSeekBarChangeListener, registered in initDefaults. SeekBar keeps a single such
 * listener, so outside code should use setProgressChangeListener; calling
 * setOnSeekBarChangeListener would replace this one and stop customProgress from updating.
 */
public class SpeedSeekBar extends AppCompatSeekBar implements
        SeekBar.OnSeekBarChangeListener {
    /**
     * 刻度间距
     */
    private float tickSpacing;
    /**
     * 第一个刻度位置
     */
    private float firstTickX;
    /**
     * 刻度值
     */
    private String[] tickLabels;
    /**
     * 中心位置
     */
    private float centerY;
    /**
     * 刻度半径
     */
    private int tickRadius;
    /**
     * 轨道高度
     */
    private int trackHeight;
    /**
     * 轨道圆角
     */
    private int trackRadius;
    /**
     * 轨道两头内嵌入的长度
     */
    private int trackInset;
    /**
     * 刻度文本大小
     */
    private float tickTextSize;
    /**
     * 标签文本大小
     */
    private float labelTextSize;
    /**
     * 进度的基数
     */
    private int progressBase;
    /**
     * 最大进度
     */
    private int maxProgress;
    /**
     * 标签的间距
     */
    private int labelGap;
    /**
     * 轨道渐变色的开始颜色
     */
    private int startColor;
    /**
     * 轨道渐变色的结束颜色
     */
    private int endColor;
    /**
     * 自定义进度
     */
    private float customProgress;
    /**
     * 缩放系数(可降低进度的步长)
     */
    private int scale = 1;
    /**
     * 视图固定的高度
     */
    private int fixedHeight;
    /**
     * 标签文本高度
     */
    private float labelTextHeight;
    /**
     * 刻度的标签文本的高度
     */
    private float tickLabelHeight;
    /**
     * 刻度的标签文本的间距
     */
    private int tickLabelMargin;
    /**
     * 进度条监听器
     */
    private ProgressChangeListener progressChangeListener;

    // 拖杆内边距
    private int bubblePaddingV, bubblePaddingH;
    // 拖杆的背景圆角半径
    private int bubbleRadius;
    // 轨道的画笔
    private Paint trackPaint;
    // 刻度的画笔
    private Paint tickPaint;
    // 刻度标签的画笔
    private Paint tickLabelPaint;
    // 标签的画笔
    private Paint labelPaint;
    // 拖杆背景的画笔
    private Paint bubblePaint;
    // 轨道所对应的矩形
    private RectF trackRect;

    public SpeedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes must run first, because it sets the text sizes that initDefaults applies
        // before it measures the text heights behind the fixed height and padding.
        readAttributes(attrs, 0);
        initDefaults(context);
    }

    public SpeedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
        initDefaults(context);
    }

    /**
     * 画刻度值
     */
    private void drawTickLabel(Canvas canvas, String text, float centerX) {
        float width = tickLabelPaint.measureText(text);
        float x = centerX - width / 2;
        // The baseline sits one font-top distance above the bottom edge, so the tick labels fall
        // in the bottom padding strip below the track.
        canvas.drawText(text, x, getHeight() - getTextAscent(tickLabelPaint), tickLabelPaint);
    }

    /**
     * 画轨道
     */
    private void drawTrack(Canvas canvas) {
        canvas.save();
        // 设置进度条背景和变化效果及大小
        // The track reaches past the thumb's travel by the inset, so the end ticks sit inside it.
        int startX = getPaddingStart() - trackInset - tickRadius / 2;
        // Mirrors startX at the end, so the track overhangs the thumb's travel equally on both
        // sides; tickRadius / 2 is integer division, e.g. a 5 px radius adds 2 px.
        int stopX = getWidth() - getPaddingEnd() + trackInset + tickRadius / 2;
        float top = centerY - trackHeight / 2f;
        float bottom = centerY + trackHeight / 2f;
        // The gradient runs diagonally from the track's top-left corner to its bottom-right
        // corner. It is rebuilt on every draw, so it follows the current width.
        LinearGradient gradient = new LinearGradient(startX, top, stopX, bottom,
                new int[]{startColor, endColor}, null, Shader.TileMode.MIRROR);
        trackPaint.setShader(gradient);
        trackRect.set(startX, top, stopX, bottom);
        canvas.drawRoundRect(trackRect, trackRadius, trackRadius, trackPaint);
        canvas.restore();
    }

    /**
     * 画标签(属于进度水位提示)
     */
    private void drawLabel(Canvas canvas) {
        // Thumb bounds are relative to the content area, which the SeekBar draws shifted by the
        // start padding minus the thumb offset. Adding paddingStart and subtracting
        // getThumbOffset() moves the thumb's center into view coordinates, and width / 2 centers
        // the text on it.
        final Rect rect = getThumb().getBounds();
        String text = String.valueOf(customProgress);
        float width = labelPaint.measureText(text);
        float x = getPaddingStart() + rect.centerX() - getThumbOffset() - width / 2;
        float y = getTextAscent(labelPaint);
        // The bubble reaches down from the top edge by the text height plus vertical padding on
        // both sides. That is the top padding minus labelGap, so the bubble stays clear of the
        // track.
        canvas.drawRoundRect(x - bubblePaddingH, 0, x + width + bubblePaddingH,
                labelTextHeight + bubblePaddingV * 2,
                bubbleRadius, bubbleRadius, bubblePaint);
        canvas.drawText(text, x, y + bubblePaddingV, labelPaint);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Returning here also skips super.onDraw, so without labels neither the progress nor the
        // thumb is drawn.
        if (null == tickLabels || tickLabels.length == 0) {
            // 标签未设置，表示当前不绘制背景，则直接跳过不往下绘制
            return;
        }
        // The call order sets the layering: the track, then the tick dots and their labels, then
        // the value bubble, with the SeekBar's own progress and thumb painted last on top.
        drawTrack(canvas);
        for (int i = 0; i < tickLabels.length; i++) {
            float cx = firstTickX + i * tickSpacing;
            float cy = centerY;
            // 绘制刻度
            canvas.drawCircle(cx, cy, tickRadius, tickPaint);
            // 绘制刻度标签
            drawTickLabel(canvas, tickLabels[i], cx);
        }
        // 给进度条画水位
        drawLabel(canvas);
        // 默认的绘制，放到最后
        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        // With AT_MOST the bound becomes the larger of the parent's limit and fixedHeight. EXACTLY
        // is replaced by exactly fixedHeight, and UNSPECIFIED becomes AT_MOST fixedHeight. The
        // width spec passes through unchanged.
        if (fixedHeight > 0) {
            if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST) {
                // 强制使用fixedHeight
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.max(h, fixedHeight), View.MeasureSpec.AT_MOST);
            } else if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
                // 强制使用fixedHeight
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(fixedHeight, View.MeasureSpec.EXACTLY);
            } else {
                // 强制使用fixedHeight
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(fixedHeight, View.MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: progressBase 5, scale 1 and raw progress 10 give (5 + 10) / 10 = 1.5. With
        // scale 10, each raw step is worth 0.01 instead of 0.1.
        this.customProgress = MathUtils2.divide(progressBase + progress, scale * 10.0F);
        if (progressChangeListener != null) {
            progressChangeListener.onCustomProgressChanged(seekBar, customProgress, fromUser);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int tw = getWidth() - getPaddingStart() - getPaddingEnd();
        int th = getHeight() - getPaddingTop() - getPaddingBottom();
        if (tw > 0 && tickLabels != null && tickLabels.length != 0) {
            this.firstTickX = getPaddingStart();
            // centerY is the middle of the content area between the paddings set in initDefaults;
            // both the track and the tick dots are centered on it.
            this.centerY = th / (float) 2 + getPaddingTop();
            // Ticks span the thumb's travel (paddingStart to the end padding), so the thumb stands
            // on the tick of its value; with 4 labels and tw 300, spacing is 100.
            this.tickSpacing = (tw * 1f) / (tickLabels.length - 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (progressChangeListener != null) {
            progressChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (progressChangeListener != null) {
            progressChangeListener.onStopTrackingTouch(seekBar);
        }
    }

    private float getTextAscent(Paint paint) {
        // FontMetrics.top is negative above the baseline, so negating it gives the positive
        // distance from the baseline to the top of the font box.
        return paint.getFontMetrics().top * -1;
    }

    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    private void initDefaults(Context context) {
        // 轨道
        trackHeight = DisplayUtils.dpToPx(context, 20);
        trackRadius = DisplayUtils.dpToPx(context, 20);
        trackPaint = new Paint();
        trackRect = new RectF();
        // 刻度
        tickRadius = DisplayUtils.dpToPx(context, 2);
        trackInset = DisplayUtils.dpToPx(context, 7);
        tickPaint = new Paint();
        tickPaint.setColor(0x80ffffff);
        tickLabels = new String[]{"0.5", "1.0", "1.5", "2.0"};
        // 刻度文本
        tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickLabelPaint.setColor(0xdeffffff);
        tickLabelPaint.setTextSize(tickTextSize);
        tickLabelMargin = DisplayUtils.dpToPx(context, 8);
        tickLabelHeight = getTextHeight(tickLabelPaint);
        // 拖杆背景与内容边距
        bubblePaint = new Paint();
        bubblePaint.setColor(0x1fffffff);
        bubblePaddingV = DisplayUtils.dpToPx(context, 2);
        bubblePaddingH = DisplayUtils.dpToPx(context, 6);
        bubbleRadius = DisplayUtils.dpToPx(context, 9);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(0xdeffffff);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        labelGap = DisplayUtils.dpToPx(context, 10);
        // 标签文字高度
        labelTextHeight = getTextHeight(labelPaint);
        // 设置视图高度
        fixedHeight = Math.round(labelTextHeight + bubblePaddingV * 2 + labelGap + trackHeight + tickLabelMargin + tickLabelHeight);
        // 设置上下内边距以主动给自定义内容区域的尺寸
        final int padding = Math.round(labelTextHeight + bubblePaddingV * 2 + labelGap);
        // The top and bottom padding are both the bubble height plus labelGap. The top strip holds
        // the value bubble and the bottom strip holds the tick labels, while the left and right
        // padding are kept.
        setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
        // Registered only after readAttributes has set the initial progress.
        setOnSeekBarChangeListener(this);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        Context context = getContext();
        // 读取相关的属性值
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpeedSeekBar, defStyle, 0);
        startColor = a.getColor(R.styleable.SpeedSeekBar_ssb_startColor, 0xff496cf0);
        endColor = a.getColor(R.styleable.SpeedSeekBar_ssb_endColor, 0xffff337c);
        tickTextSize = a.getDimension(R.styleable.SpeedSeekBar_ssb_tickTextSize, DisplayUtils.spToPx(getContext(), 10));
        labelTextSize = a.getDimension(R.styleable.SpeedSeekBar_ssb_labelTextSize, DisplayUtils.spToPx(getContext(), 12));
        progressBase = a.getInt(R.styleable.SpeedSeekBar_ssb_progressBase, 0);
        maxProgress = a.getInt(R.styleable.SpeedSeekBar_ssb_maxProgress, 100);
        // setMax runs before setCustomProgress, so the initial value is clamped against the
        // attribute's maximum rather than the SeekBar default.
        setMax(maxProgress);
        setCustomProgress(1);
        // The listener is not registered yet, so no callback has updated customProgress. It is set
        // by hand here, and it matches the raw progress as long as the value was not clamped.
        customProgress = 1;
        a.recycle();
    }

    /**
     * 返回在当前自定义进度上增加指定值后的进度
     */
    public float calcCustomProgress(float progress) {
        // A zero delta returns the current value. Otherwise the delta counts raw steps, e.g. with
        // scale 1 a delta of 5 adds 0.5. The result is not clamped to the slider's range.
        if (progress == 0) {
            return getCustomProgress();
        }
        return getCustomProgress() + MathUtils2.divide(progress, scale * 10);
    }

    /**
     * 获取自定进度
     */
    public float getCustomProgress() {
        return customProgress;
    }

    public void setCustomProgress(float progress) {
        if (progress < 0) {
            return;
        }
        // Example: with scale 1 and progressBase 5, 1.5 gives 15 - 5 = 10, while 0.3 gives -2 and
        // clamps to 0. customProgress changes only through the onProgressChanged callback that
        // this triggers.
        setProgress(Math.min(Math.max(MathUtils2.multiplyToInt(progress, scale * 10) - progressBase, 0), maxProgress));
    }

    /**
     * 设置刻度的缩放系数(可以有效降低进度的步长)
     *
     * @param offset 如设置为10，则步长相对1来说时就降低了
     */
    public void setOffset(int offset) {
        // Each call multiplies the current max and base again while scale is replaced, so repeated
        // calls compound. The raw progress is rescaled so the current value is kept.
        final float current = customProgress;
        // current is captured before anything changes, because setMax can clamp the raw progress
        // and fire onProgressChanged, which would recompute customProgress with the new scale.
        scale = offset;
        this.maxProgress = maxProgress * offset;
        this.progressBase = progressBase * offset;
        // The new maximum is applied before setCustomProgress, so the rescaled raw value, e.g. 1.5
        // at scale 10 giving 150 with base 0, is not clamped to the old maximum.
        setMax(maxProgress);
        setCustomProgress(current);
    }

    /**
     * 设置进度监听
     */
    public void setProgressChangeListener(ProgressChangeListener progressChangeListener) {
        this.progressChangeListener = progressChangeListener;
    }

    private boolean hasRemoveAd;

    /** Whether speeds other than 1 are unlocked (Pro or a reward); the panel checks this on confirm. */
    public void setHasRemoveAd(boolean hasRemoveAd) {
        this.hasRemoveAd = hasRemoveAd;
    }

    public interface ProgressChangeListener {
        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);

        /**
         * 自定义进度被改变时
         */
        void onCustomProgressChanged(SeekBar seekBar, float progress, boolean fromUser);
    }
}
