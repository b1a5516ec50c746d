/*
 * Draws the segments of an audio split as rounded blocks over a downsampled waveform, with
 * dividers, removed segments in the highlight colour and a label badge on each remaining segment,
 * and lets a tap toggle which segment is selected. The view is shifted right by half the screen
 * width so its x = 0 sits under the centered playhead, and setDragOffsetX receives the enclosing
 * scroll offset so raw touch coordinates can be mapped back into the view. splitBean must be set
 * before the first draw or touch. On size change it finds its HorizontalScrollView ancestor.
 */
package com.torsavia.videotomp3.split;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import com.torsavia.videotomp3.AudioSplitActivity;
import com.torsavia.videotomp3.bean.AudioSplitBean;
import com.torsavia.videotomp3.bean.SplitItem;

import java.util.ArrayList;

import unnamed.DisplayUtils;
import unnamed.SplitManageListener;
import unnamed.WaveformCache;

public class AudioSplitView extends View {
    /**
     * centerOffset is half the screen width; dragOffsetX is centerOffset minus the latest scrollX
     * and stays 0 until setDragOffsetX is called.
     */
    public int centerOffset, smallPadding, cornerRadius, itemSpacing, selectionStrokeColor, itemColor, highlightColor, labelBackgroundColor, dashOn, dashOff, dragOffsetX;
    public AudioSplitBean splitBean;
    public Paint fillPaint, strokePaint, waveformPaint;
    public TextPaint textPaint;
    /**
     * Rectangles of the non-removed segments from the current draw, reused for the labels.
     */
    public ArrayList <RectF> selectedRects;
    /**
     * Corner radii in Path order (top-left, top-right, bottom-right, bottom-left, x then y each),
     * so the top-left corner is square and the rest are rounded.
     */
    public float[] cornerRadii;
    public String label;
    public SplitManageListener splitManageListener;
    public Path roundRectPath;
    /**
     * waveformScale stays 0 until the first draw with waveform data derives it from the peak
     * sample, and is kept after that.
     */
    public float touchDownX, waveformScale;
    public final Rect clipBounds = new Rect();
    public byte[] waveformData;
    public HorizontalScrollView scrollView;
    /**
     * Scratch rectangle reused for every segment instead of allocating one per block.
     */
    public RectF tempRect;

    public AudioSplitView(final AudioSplitActivity activity) {
        super(activity);
        this.initialize(activity);
    }

    public AudioSplitView(final Context context, final AttributeSet set) {
        super(context, set);
        this.initialize(context);
    }

    public AudioSplitView(final Context context, final AttributeSet set, final int defStyleAttr) {
        super(context, set, defStyleAttr);
        this.initialize(context);
    }

    /**
     * Walks up the parent chain until it reaches a HorizontalScrollView or runs out of parents;
     * once one is found, later calls return at once.
     */
    public final void findScrollView(final ViewParent viewParent) {
        if(this.scrollView != null) {
            return;
        }
        if(viewParent == null) {
            return;
        }
        if(!(viewParent instanceof ViewGroup)) {
            this.findScrollView(viewParent.getParent());
        } else if (viewParent instanceof HorizontalScrollView) {
            this.scrollView = (HorizontalScrollView)viewParent;
        } else {
            this.findScrollView(viewParent.getParent());
        }
    }

    public final void initialize(final Context context) {
        this.roundRectPath = new Path();
        this.smallPadding = DisplayUtils.dpToPx(context, 1.0f);
        this.cornerRadius = DisplayUtils.dpToPx(context, 2.0f);
        this.itemSpacing = DisplayUtils.dpToPx(context, 2.0f);
        new Path();
        DisplayUtils.dpToPx(context, 8.0f);
        this.dashOn = DisplayUtils.dpToPx(context, 3.0f);
        this.dashOff = DisplayUtils.dpToPx(context, 6.0f);
        new DashPathEffect(new float[] { (float)this.dashOn, (float)this.dashOff }, 0.0f);
        this.itemColor = -4832522;
        this.highlightColor = -15263971;
        this.selectionStrokeColor = -1;
        this.labelBackgroundColor = 520093696;
        float radius = (float)this.cornerRadius;
        this.cornerRadii = new float[] { 0.0f, 0.0f, radius, radius, radius, radius, radius, radius };
        (this.fillPaint = new Paint(1)).setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(this.itemColor);
        (this.strokePaint = new Paint(1)).setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth((float)this.itemSpacing);
        this.strokePaint.setColor(this.selectionStrokeColor);
        (this.textPaint = new TextPaint(1)).setStyle(Paint.Style.FILL);
        this.textPaint.setColor(-1);
        this.textPaint.setTextSize(DisplayUtils.dpToPx(context, 9.0f));
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        (this.waveformPaint = new Paint(1)).setStyle(Paint.Style.FILL);
        this.waveformPaint.setColor(-1);
        this.waveformPaint.setStrokeWidth((float)this.smallPadding);
        this.waveformPaint.setStrokeCap(Paint.Cap.ROUND);
        this.tempRect = new RectF();
        this.selectedRects = new ArrayList <RectF> ();
        // Translating by half the screen width puts the start of the timeline under the centered
        // playhead.
        this.centerOffset = DisplayUtils.getScreenWidth(context) / 2;
        this.setTranslationX((float)this.centerOffset);
    }

    /**
     * Replaces waveformData with every tenth byte from WaveformCache; when the cache has nothing
     * for the path, the previous waveform stays.
     */
    public final void loadWaveform(final String path) {
        final byte[] bytes = WaveformCache.getInstance().get(path);
        if(bytes == null || bytes.length <= 0) {
            return;
        }

        // Keep every tenth sample
        this.waveformData = new byte[bytes.length / 10];
        int count = 0;
        for(int i = 0; i < bytes.length; ++i) {
            if(i % 10 == 0) {
                final byte[] waveformData = this.waveformData;
                if(count == waveformData.length) {
                    final byte[] waveformData2 = new byte[waveformData.length + 1];
                    System.arraycopy(waveformData, 0, waveformData2, 0, waveformData.length);
                    this.waveformData = waveformData2;
                }
                this.waveformData[count] = bytes[i];
                ++count;
            }
        }
        if(this.waveformData != null && this.waveformData.length > 0) {
            this.invalidate();
        }
    }

    /**
     * Clears any disallow-intercept request on the scroll view for each event, so a horizontal
     * drag that starts on a segment can still be taken over by the scroll view.
     */
    @Override
    public final boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        if(this.scrollView != null) {
            this.scrollView.requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Later steps of this method leave fillPaint in the highlight or label colour, so it is
        // reset first.
        this.fillPaint.setColor(this.itemColor);
        final int inset = this.itemSpacing / 2;
        final int insetBottom = this.getHeight() - inset;
        this.selectedRects.clear();
        final ArrayList <SplitItem> items = this.splitBean.splitItems;
        if(items != null && items.size() > 0) {
            SplitItem selectedItem = null;
            for (int i = 0; i < items.size(); ++i) {
                final SplitItem item = items.get(i);
                if (item.selected) {
                    selectedItem = item;
                }
                float left;
                // A block at the very start keeps the half-spacing inset; other blocks start
                // itemSpacing after startX, leaving room for the divider strip, and the right edge
                // is clipped to the view width.
                if (item.startX == 0.0f) {
                    left = inset;
                } else {
                    left = item.startX + this.itemSpacing;
                }
                float right = item.endX;
                if (right >= this.getWidth()) {
                    right = (float) this.getWidth();
                }
                this.tempRect.set(left, (float) inset, right, (float) insetBottom);
                final float radius = (float) this.cornerRadius;
                canvas.drawRoundRect(this.tempRect, radius, radius, this.fillPaint);
                // Removed segments are still filled but get no label rectangle.
                if (!item.removed) {
                    this.selectedRects.add(new RectF(this.tempRect));
                }
            }
            // Only the last selected segment in the list is outlined.
            if (selectedItem != null) {
                this.strokePaint.setColor(this.selectionStrokeColor);
                float left;
                if (selectedItem.startX == 0.0f) {
                    left = inset;
                } else {
                    left = selectedItem.startX + this.itemSpacing;
                }
                this.tempRect.set(left, (float) inset, selectedItem.endX, (float) (this.getHeight() - inset));
                final float radius = (float) this.cornerRadius;
                canvas.drawRoundRect(this.tempRect, radius, radius, this.strokePaint);
            }
        }
        canvas.restore();
        if(this.waveformData != null && this.waveformData.length > 0) {
            // The scale maps the largest raw byte to 115.2: a peak of 200 gives 0.576, and a
            // waveform of all zero bytes falls back to 1.
            if(this.waveformScale <= 0.0f) {
                int peak = 0;
                for (final byte sample : this.waveformData) {
                    final int value = sample & 0xFF;
                    if (value > peak) {
                        peak = value;
                    }
                }
                if(peak > 0) {
                    this.waveformScale = 115.2f / peak;
                } else {
                    this.waveformScale = 1.0f;
                }
            }

            canvas.save();
            int end = this.getWidth() - this.cornerRadius;
            final int height = this.getHeight();
            final int lastIndex = this.waveformData.length - 1;
            // Computed before clipping can shrink end, so the sample index for a bar depends only
            // on its x. Example: 1000 samples over end 500 give 2.0 samples per pixel and a half
            // window of 1.
            final float samplesPerPixel = (float) this.waveformData.length / end;
            int halfWindow = (int)(samplesPerPixel / 2.0f);
            if(halfWindow <= 0) {
                halfWindow = 1;
            }
            this.waveformPaint.setStyle(Paint.Style.FILL);
            this.waveformPaint.setPathEffect(null);
            int x = this.cornerRadius;
            final Rect clipBounds = this.clipBounds;
            // Only draw the bars inside the visible clip, aligned to the 8px grid
            if(canvas.getClipBounds(clipBounds)) {
                int clipLeft = clipBounds.left - 8;
                int clipRight = clipBounds.right + 8;
                if(clipLeft > this.cornerRadius) {
                    // Rounds up onto the bar grid at cornerRadius + 8k so partial redraws hit the
                    // same x positions: with cornerRadius 5 and clipLeft 100, x becomes 101.
                    x = (clipLeft - this.cornerRadius + 7) / 8 * 8 + this.cornerRadius;
                }
                if(clipRight < end) {
                    end = clipRight;
                }
            }
            for(; x < end; x += 8) {
                final float lineX = x;
                final int center = (int)(samplesPerPixel * lineX);
                final int from = Math.max(0, center - halfWindow);
                int amplitude = 0;
                // Bytes are read as unsigned with 128 as the midpoint, and the amplitude is the
                // largest distance from 128 in the window; if center is past lastIndex the window
                // is empty and the bar falls to the 2 px minimum.
                for(int k = from; k <= Math.min(lastIndex, center + halfWindow); ++k) {
                    if(amplitude < Math.abs((this.waveformData[k] & 0xFF) - 128)) {
                        amplitude = Math.abs((this.waveformData[k] & 0xFF) - 128);
                    }
                }
                // Example: amplitude 50, height 100 and scale 0.576 give ceil(100 * 100 * 0.576 /
                // 128) = 45 px, drawn centred vertically.
                float lineHeight = (int)Math.ceil(Math.min(amplitude * 2, 0xFF) * height * this.waveformScale / 128.0f);
                if(lineHeight < 2.0f) {
                    lineHeight = 2.0f;
                }
                final float centerY = height / 2.0f;
                final float halfLine = lineHeight / 2.0f;
                canvas.drawLine(lineX, centerY - halfLine, lineX, halfLine + centerY, this.waveformPaint);
            }
            canvas.restore();
        }
        canvas.save();
        final int dividerInset = this.itemSpacing / 2;
        final int dividerBottom = this.getHeight() - dividerInset;
        this.fillPaint.setColor(this.highlightColor);
        final ArrayList <SplitItem> dividerItems = this.splitBean.splitItems;
        // A single segment has no split points, so this pass needs at least two.
        if(dividerItems != null && dividerItems.size() > 1) {
            for (int l = 0; l < dividerItems.size(); ++l) {
                final SplitItem item = dividerItems.get(l);
                // Removed segments are painted over in the highlight colour, covering the waveform
                // drawn under them.
                if (item.removed) {
                    float left;
                    if (item.startX == 0.0f) {
                        left = dividerInset;
                    } else {
                        left = item.startX + this.itemSpacing;
                    }
                    this.tempRect.set(left, (float) dividerInset, item.endX, (float) (this.getHeight() - dividerInset));
                    canvas.drawRect(this.tempRect, this.fillPaint);
                }
                // Each item except the last gets an itemSpacing-wide strip in the highlight colour
                // from its endX, marking the split point.
                if (l < dividerItems.size() - 1) {
                    this.tempRect.set(item.endX, (float) dividerInset, item.endX + this.itemSpacing, (float) dividerBottom);
                    canvas.drawRect(this.tempRect, this.fillPaint);
                }
            }
        }
        canvas.restore();
        final Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        final int viewHeight = this.getHeight();
        // Draws the same label on every non-removed segment, using this pass's rectangles; nothing
        // is drawn while the view has no height.
        if(!TextUtils.isEmpty(this.label) && viewHeight > 0) {
            final float descent = fontMetrics.descent;
            final float textHeight = Math.abs(fontMetrics.ascent) + descent;
            final float measureText = this.textPaint.measureText(this.label);
            final float radius = (float)this.cornerRadius;
            final float labelWidth = radius * 2.0f + measureText;
            final float bottomY = viewHeight;
            final float labelTop = bottomY - textHeight - radius;
            final ArrayList <RectF> list = this.selectedRects;
            for(int size = list.size(), index = 0; index < size; ++index) {

                final RectF rectF = list.get(index);
                final float left = rectF.left + this.smallPadding;
                float right;
                // The badge is the text width plus a radius on each side, cut back to end 2 *
                // cornerRadius before the segment's right edge when it would not fit.
                if(labelWidth >= rectF.width()) {
                    right = rectF.right - this.cornerRadius * 2.0f;
                } else {
                    right = rectF.left + labelWidth;
                }
                final float bottom = (viewHeight - this.smallPadding);
                this.fillPaint.setColor(this.labelBackgroundColor);
                this.roundRectPath.reset();
                this.roundRectPath.addRoundRect(new RectF(left, labelTop, right, bottom), this.cornerRadii, Path.Direction.CW);
                canvas.drawPath(this.roundRectPath, this.fillPaint);
                // breakText counts how many characters fit in the segment width minus both radii;
                // the result is clamped to the label length before substring.
                int breakText = this.textPaint.breakText(this.label, true, rectF.width() - this.cornerRadius * 2.0f, null);
                if(breakText > this.label.length() || breakText < 0) {
                    breakText = this.label.length();
                }
                final String substring = this.label.substring(0, breakText);
                canvas.drawText(substring, rectF.left + this.cornerRadius, bottomY - fontMetrics.descent - this.cornerRadius, this.textPaint);
            }
        }
    }

    /**
     * By now the view has a parent, and once the scroll view is cached repeated calls return at
     * once.
     */
    @Override
    public final void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.findScrollView(this.getParent());
    }

    /**
     * On ACTION_DOWN it maps the raw x into view coordinates, toggles the segment under it and
     * deselects the rest; removed segments keep their state and never count as selected. The
     * listener must be an AudioSplitActivity. Every event is consumed so the rest of the gesture
     * keeps arriving here.
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            // Example: centerOffset 540 and scrollX 200 give dragOffsetX 340, so a raw x of 500
            // maps to 160.
            this.touchDownX = motionEvent.getRawX() - this.dragOffsetX;
            final ArrayList <SplitItem> items = this.splitBean.splitItems;
            if(items != null && items.size() > 0) {
                boolean anySelected = false;
                for (final SplitItem splitItem : items) {
                    if (splitItem.removed) {
                        continue;
                    }
                    if (splitItem.startX <= this.touchDownX && this.touchDownX <= splitItem.endX) {
                        splitItem.selected = !splitItem.selected;
                    } else {
                        splitItem.selected = false;
                    }
                    if (splitItem.selected) {
                        anySelected = true;
                    }
                }
                this.invalidate();
                if(this.splitManageListener != null) {
                    ((AudioSplitActivity) this.splitManageListener).onSelectionChanged(anySelected);
                }
            }
        }
        return true;
    }

    /**
     * Stores the offset that onTouchEvent subtracts from the raw touch x.
     */
    public void setDragOffsetX(final int scrollX) {
        this.dragOffsetX = this.centerOffset - scrollX;
    }

    public void setSplitManageListener(final SplitManageListener splitManageListener) {
        this.splitManageListener = splitManageListener;
    }
}
