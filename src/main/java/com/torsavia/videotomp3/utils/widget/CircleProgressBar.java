/*
 * Draws a circular progress indicator: a filled circle or the configured icon in the center, a
 * full ring around it, and an arc that sweeps clockwise from the top in proportion to progress
 * over maxProgress. Attribute values are read in the constructor and copied into three paints.
 * onSizeChanged derives the center and radii that onDraw uses, and setProgress triggers a redraw.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.utils.Logs;

import unnamed.DisplayUtils;

public class CircleProgressBar extends View {

    private float strokeWidth;
    private Drawable drawable;
    private int progressColor, trackColor, progress, maxProgress, fillColor;

    private Paint fillPaint, progressPaint, trackPaint;
    private RectF progressRect, trackRect;
    private int xCenter, yCenter;
    private float fillRadius;
    private float ringRadius;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes every field keeps its Java default: zero stroke width, zero colors
        // and a maxProgress of 0.
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
            this.strokeWidth = typedArray.getDimension(R.styleable.CircleProgressBar_cpb_strokeWidth, DisplayUtils.dpToPx(context, 3f));
            this.fillColor = typedArray.getColor(R.styleable.CircleProgressBar_cpb_fillColor, 0xffffffff);
            this.drawable = typedArray.getDrawable(R.styleable.CircleProgressBar_cpb_icon);
            this.progressColor = typedArray.getColor(R.styleable.CircleProgressBar_cpb_progressColor, 0xff426bf6);
            this.trackColor = typedArray.getColor(R.styleable.CircleProgressBar_cpb_trackColor, 0xffffff);
            this.progress = typedArray.getInt(R.styleable.CircleProgressBar_cpb_progress, 0);
            this.maxProgress = typedArray.getInt(R.styleable.CircleProgressBar_cpb_max, 100);
            typedArray.recycle();
        }
    }

    /**
     * The paints copy colors and stroke width at construction, so readAttributes must run before
     * this.
     */
    private void initPaints() {
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(this.fillColor);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeCap(Paint.Cap.ROUND);

        trackRect = new RectF();
        this.trackPaint = new Paint();
        this.trackPaint.setAntiAlias(true);
        this.trackPaint.setColor(this.trackColor);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(this.strokeWidth);

        progressRect = new RectF();
        this.progressPaint = new Paint();
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setColor(this.progressColor);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeWidth(this.strokeWidth);
        this.progressPaint.setStrokeCap(Paint.Cap.ROUND);


    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logs.printInfo("CircleProgressBar", "onDraw, xCenter=" + xCenter + ",yCenter=" + yCenter);
        if (drawable != null) {
            // When an icon is set, it replaces the filled circle, and its bounds are recomputed on
            // each draw from the current fill radius.
            float radius = fillRadius;
            drawable.setBounds((int)(xCenter - radius), (int)(yCenter - radius), (int)(xCenter + radius) , (int)(yCenter + radius));
            drawable.draw(canvas);
        } else {
            canvas.drawCircle(xCenter, yCenter, fillRadius, fillPaint);
        }

        // A square of side 2 ringRadius centered on the view; the stroke straddles this path.
        trackRect.left = xCenter - ringRadius;
        trackRect.top = yCenter - ringRadius;
        trackRect.right = (xCenter - ringRadius) + ringRadius * 2;
        trackRect.bottom = (yCenter - ringRadius) + 2 * ringRadius;
        // 圆环颜色
        canvas.drawArc(trackRect, 0.0f, 360.0f, false, this.trackPaint);

        // Nothing is drawn for zero or negative progress.
        if (progress > 0){
            progressRect.left = xCenter - ringRadius;
            progressRect.top = yCenter - ringRadius;
            progressRect.right = (xCenter - ringRadius) + 2 * ringRadius;
            progressRect.bottom = (yCenter - ringRadius) + 2 * ringRadius;

            // The arc starts at -90 degrees, the top. For progress 25 of 100 the sweep is 90
            // degrees, ending at the right side.
            canvas.drawArc(progressRect, -90.0f, ((float) this.progress / this.maxProgress) * 360.0f, false, this.progressPaint);
        }

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        xCenter = getWidth() / 2;
        yCenter = getHeight() / 2;
        // The radius comes from the width alone. Example: a width of 100, with 2 dp equal to 4 px
        // and strokeWidth 6, gives xCenter 50, ringRadius 46 and fillRadius 43, the inner edge of
        // the ring stroke.
        ringRadius = xCenter - DisplayUtils.dpToPx(getContext(), 2f);
        fillRadius = ringRadius - strokeWidth / 2;
        Logs.printInfo("CircleProgressBar", "width=" + getWidth() + ",mRadius=" + fillRadius+ ",mRingRadius=" + ringRadius);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate schedules the redraw on the UI thread, so this method may be called from
        // other threads.
        postInvalidate();
    }


}
