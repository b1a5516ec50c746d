/*
 * Draws a seek bar whose track is split into coloured segments of given weights. onDraw first
 * works out pixels per progress unit into perValueWidth. It then paints the played part of the
 * segments at full colour and lays every segment over it at low alpha as the track. Finally the
 * base seek bar draws on top. The current time string is drawn above the bar, centred on the
 * thumb. setData and setCurrentTime feed in segments and text and each triggers a redraw; with no
 * segments the widget draws as a plain seek bar.
 */
package com.torsavia.videotomp3.utils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.torsavia.videotomp3.utils.Logs;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.DisplayUtils;

public class SegmentedProgress extends AppCompatSeekBar {

    private final static String TAG = "SegmentedProgress";
    /**
     * Corner radius in pixels for the rounded ends, used in both radii arrays below.
     */
    private final static int ROUND_RADIUS = 180;

    private ArrayList<Segment> segments;
    private RectF playedRect;
    private RectF segmentRect;
    private Paint playedPaint;
    private Paint backgroundPaint;
    private Paint textPaint;
    private RectF spareRectH;
    private RectF spareRectI;
    private RectF spareRectJ;
    private RectF spareRectK;
    private String currentTime;
    private int extraSpacing;
    private int barHeight;
    /**
     * Width divided by max, rounded to two decimals; set at the start of each onDraw before the
     * segment helpers read it.
     */
    private double perValueWidth;

    /**
     * Shared by drawRoundSegment, which resets it on every call.
     */
    Path path;
    /**
     * Eight values form x/y pairs for the top-left, top-right, bottom-right and bottom-left
     * corners, as Path.addRoundRect takes them; this array rounds only the left corners, the next
     * only the right ones.
     */
    float[] leftRoundRadii = new float[]{ROUND_RADIUS, ROUND_RADIUS, 0, 0, 0, 0, ROUND_RADIUS, ROUND_RADIUS};
    float[] rightRoundRadii = new float[]{0, 0, ROUND_RADIUS, ROUND_RADIUS, ROUND_RADIUS, ROUND_RADIUS, 0, 0};

    public SegmentedProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SegmentedProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Lays the segments end to end from segmentLeft, each weight times perValueWidth wide, in its
     * colour at alpha 51 so it shows as a faint track over the played fill drawn just before; only
     * the last segment gets rounded right corners.
     */
    private void drawBackgroundSegments(Canvas canvas, int width, int height, int thumbOffset, int segmentLeft) {
        canvas.save();
        // Centres the bar in the space below the top padding, ignoring bottom padding; e.g. view
        // height 40, padding top 10, bar 10 gives middle 15, top 15-5+10=20, bottom 30.
        float reallyMiddleY = (getHeight() - getPaddingTop()) / 2f;
        float top = reallyMiddleY - height / 2f + getPaddingTop();
        float bottom = height + top;
        for (int index = 0; index < segments.size(); index++) {
            Segment segment = segments.get(index);
            backgroundPaint.setColor(SegmentedProgress.this.getResources().getColor(segment.colorRes));
            backgroundPaint.setAlpha(51);
            int right = segmentLeft + (int) Math.round(segment.weight * perValueWidth);
            // Rounding each width can leave the sum short of or past the view width, so the last
            // segment is stretched or cut to end exactly at width.
            if (index == segments.size() - 1) {
                //最后一个进度条
                if (right != width) {
                    //比如4f+5f+6f=15f，而进度条的宽度并非15f
                    //下面的情况虽然不精准，但是效果还能接受
                    right = width;
                }
            }

            Logs.printInfo(TAG, "thumboffset: "
                            + thumbOffset + ", progressBarHeight = " + height);

            segmentRect.set(segmentLeft, top, right, bottom);
            if(index == segments.size()-1){
                drawRoundSegment(canvas, segmentRect, backgroundPaint,false);
            }else {
                canvas.drawRect(segmentRect, backgroundPaint);
            }
            // The next segment starts where this one ended, so segments neither gap nor overlap.
            segmentLeft = right;
        }
        canvas.restore();
    }

    /**
     * Walks the same layout as the track but fills only up to currentWidth, stopping at the
     * segment that holds it; only the first segment gets rounded left corners.
     */
    private void drawProgressSegments(Canvas canvas, int width, int height, int thumbOffset, int segmentLeft, int
            currentWidth) {
        canvas.save();
        float reallyMiddleY = (getHeight() - getPaddingTop()) / 2f;
        float top = reallyMiddleY - height / 2f + getPaddingTop();
        float bottom = height + top;
        for (int index = 0; index < segments.size(); index++) {
            Segment segment = segments.get(index);
            playedPaint.setColor(SegmentedProgress.this.getResources().getColor(segment.colorRes));
            int progressItemWidth = (int) Math.round(segment.weight * perValueWidth);
            int calWidth = Math.round(width / (float)getMax());
            Logs.printInfo(TAG, "calWidth =" + calWidth);
            int progressItemRight = segmentLeft + progressItemWidth;
            Logs.printInfo(TAG, "height :" + getHeight() + ", "
                    + "progressItemWidth: "
                    + progressItemWidth + ", progressBarWidth = " + width + ", progressItemRight = " + progressItemRight);
            // Same end clamping as the track, so fill and track share their last edge.
            if (index == segments.size() - 1) {
                //最后一个进度条
                if (progressItemRight != width) {
                    //比如4f+5f+6f=15f，而进度条的宽度并非15f
                    //下面的情况虽然不精准，但是效果还能接受
                    progressItemRight = width;
                }
            }

            Logs.printInfo(TAG, "thumboffset: "
                            + thumbOffset + ", progressBarHeight = " + height + ", currentWidth = " + currentWidth);

            //比如已经播放了50%,此时这个进度条的结尾是在50%的左侧
            if(progressItemRight < currentWidth){
                playedRect.set(segmentLeft, top, progressItemRight, bottom);
                if(index == 0){
                    drawRoundSegment(canvas, playedRect, playedPaint, true);
                }else {
                    canvas.drawRect(playedRect, playedPaint);
                }
                segmentLeft = progressItemRight;

                //比如萌快播放到50%，此时这个进度条刚好在50%
            } else if(progressItemRight == currentWidth){
                playedRect.set(segmentLeft, top, progressItemRight, bottom);
                if(index == 0){
                    drawRoundSegment(canvas, playedRect, playedPaint, true);
                }else {
                    canvas.drawRect(playedRect, playedPaint);
                }
                // The fill ends exactly on this segment's edge, so later segments have nothing
                // played.
                break;
            } else {
                //经过上面两种情况之后，这种情况就是progressItemRight > currentWidth情况
                playedRect.set(segmentLeft, top, currentWidth, bottom);
                if(index == 0){
                    drawRoundSegment(canvas, playedRect, playedPaint, true);
                }else {
                    canvas.drawRect(playedRect, playedPaint);
                }
                break;
            }

        }
        canvas.restore();
    }

    /**
     * Skips null or empty text; otherwise centres the string on the thumb's current bounds.
     */
    private void drawCurrentTime(Canvas canvas){
        if(TextUtils.isEmpty(currentTime)){
            return;
        }
        canvas.save();
        Rect rect = getThumb().getBounds();
        float textWidth = textPaint.measureText(currentTime);
        int textStart = rect.centerX() - (int)textWidth / 2;
        // Placing the baseline at the ascent's size puts the top of the text at the view's top
        // edge.
        float textY = Math.abs(textPaint.ascent());
        canvas.drawText(currentTime, textStart, textY, textPaint);
        canvas.restore();
    }

    /**
     * Converts sizes from dp and allocates the paints, rects and path once, so every draw reuses
     * them.
     */
    private void init() {
        barHeight = DisplayUtils.dpToPx(getContext(), 10.0F);
        extraSpacing = DisplayUtils.dpToPx(getContext(), 8.0F);
        playedPaint = new Paint();
        backgroundPaint = new Paint();
        playedRect = new RectF();
        segmentRect = new RectF();
        spareRectH = new RectF();
        spareRectI = new RectF();
        spareRectJ = new RectF();
        spareRectK = new RectF();
        path = new Path();
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 9.0F));
        textPaint.setAntiAlias(true);
    }

    /**
     * Draws rect as a path with only its left or only its right corners rounded.
     */
    public void drawRoundSegment(Canvas canvas, RectF rect, Paint paint, boolean isLeft){
        canvas.save();
        path.reset();
        path.addRoundRect(rect, isLeft ? leftRoundRadii : rightRoundRadii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        canvas.restore();
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Without segments the widget behaves as an ordinary seek bar.
        if (segments == null || segments.size() == 0) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth();
        // Bar thickness is 10dp, or the view height if that is smaller.
        int height = Math.min(getHeight(), barHeight);
        int thumbOffset = getThumbOffset();
        BigDecimal bigDecimal = new BigDecimal((float) width / getMax());
        // E.g. width 1000 and max 300 give 3.33; progress 150 then gives 499.5, rounded to 500 for
        // currentWidth.
        perValueWidth = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        Logs.printInfo(TAG, "mPerValue: " + perValueWidth + ", width = " + getWidth() + ", max = " + getMax());
        int currentWidth = (int) Math.round(getProgress() * perValueWidth);
        Logs.printInfo(TAG, "getProgress: " + getProgress() + ". currentWidth = " + currentWidth);
        // Order matters: played fill first, the translucent track over it, then the base class so
        // the thumb lands on top.
        drawCurrentTime(canvas);
        drawProgressSegments(canvas, width, height, thumbOffset, 0, currentWidth);
        drawBackgroundSegments(canvas, width, height, thumbOffset, 0);
        super.onDraw(canvas);
    }

    public void setCurrentTime(String currentTime){
        this.currentTime = currentTime;
        invalidate();
    }

    /**
     * The first non-null list is kept by reference. Later calls with a different list clear it and
     * copy into it, so that first list's contents change. A first call with null leaves the widget
     * drawing plainly.
     */
    public void setData(ArrayList<Segment> data){
        if(segments != null && segments != data){
            segments.clear();
            segments.addAll(data);
        } else {
            segments = data;
        }
        invalidate();
    }

    /**
     * One coloured piece of the track, resolved through getResources().getColor.
     */
    public static class Segment {

        public int colorRes;
        /**
         * Length in the same units as progress and max; its pixel width is weight times
         * perValueWidth.
         */
        public long weight;

    }

}
