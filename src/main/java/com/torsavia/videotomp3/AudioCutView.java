/*
 * Draws a crop track: a dark band under a label strip, with a blue vertical cursor line and a
 * handle bitmap hanging below the band. onMeasure and onDraw derive the label strip from the same
 * padding, gap and font metrics, so the band's top and height must agree in both. The handle
 * bitmap is decoded on attach and recycled on detach, so it can be drawn only while the view is
 * attached.
 */
package com.torsavia.videotomp3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DisplayUtils;

import ringtone.maker.mp3.cutter.audio.R;

public final class AudioCutView extends View {

  /**
   * Shared by the background, the cursor line and the handle bitmap; each draw step sets its own
   * color first.
   */
  private Paint fillPaint;

  private Paint textPaint;
  private float topPadding;
  private float gap;
  private float textSize;
  /**
   * Read after the text size is set, so ascent and descent match the 13dp text.
   */
  private Paint.FontMetrics fontMetrics;

  private Rect trackRect;

  private Bitmap handleBitmap;
  private Bitmap thumbBitmap;

  private Rect bitmapSrcRect;
  private Rect handleRect;

  /**
   * Starts at handleWidth so the handle, which extends left of the line, begins at x = lineWidth/2
   * instead of off the left edge.
   */
  private float cursorX;

  private float handleWidth;
  private float handleHeight;
  private float lineWidth;

  public AudioCutView(Context context, AttributeSet attrs) {
    super(context, attrs);
    Color.parseColor("#61ffffff");
    trackRect = new Rect();
    initResources(context, attrs);
  }

  private void initResources(Context context, AttributeSet attrs) {
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 2.0f));
    fillPaint.setStyle(Paint.Style.FILL);

    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    topPadding = DisplayUtils.dpToPx(context, 8.0f);
    gap = DisplayUtils.dpToPx(context, 4.0f);
    textSize = DisplayUtils.dpToPx(context, 13.0f);
    DisplayUtils.dpToPx(context, 12.0f);
    textPaint.setTextSize(textSize);
    fontMetrics = textPaint.getFontMetrics();

    handleWidth = DisplayUtils.dpToPx(context, 28.0f);
    handleHeight = DisplayUtils.dpToPx(context, 32.0f);
    cursorX = handleWidth;
    lineWidth = DisplayUtils.dpToPx(context, 2.0f);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    BitmapFactory.Options options = new BitmapFactory.Options();
    // RGB_565 uses two bytes per pixel but has no alpha channel.
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lz, options);

    bitmapSrcRect = new Rect(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
    handleRect = new Rect();
    BitmapFactory.decodeResource(getResources(), R.drawable.ik);

    thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m3, options);
    new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
    new Rect();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Recycling frees pixel memory; a later reattach decodes fresh bitmaps in onAttachedToWindow.
    if (handleBitmap != null) {
      handleBitmap.recycle();
    }
    if (thumbBitmap != null) {
      thumbBitmap.recycle();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    trackRect.left = 0;
    // Leaves room for the label strip: padding, gap and one line of text height.
    trackRect.top = (int) (topPadding + gap + fontMetrics.descent - fontMetrics.ascent);
    trackRect.right = getWidth();
    // The band's height is two thirds of the width, e.g. 900 px wide gives 600 px, matching
    // onMeasure.
    trackRect.bottom = (int) (trackRect.top + getWidth() / 1.5f);
    drawLabels(canvas);
    drawBackground(canvas);
    drawCursor(canvas);
    drawForeground(canvas);
  }


  private void drawLabels(Canvas canvas) {
  }

  private void drawForeground(Canvas canvas) {
  }

  private void drawCursor(Canvas canvas) {
    fillPaint.setColor(Color.parseColor("#336cff"));
    canvas.drawLine(cursorX, trackRect.top, cursorX, trackRect.bottom, fillPaint);
    // With the line stroked at 2dp (equal to lineWidth), this puts the handle's right edge on the
    // line's right edge.
    handleRect.right = (int) (cursorX + lineWidth / 2);
    handleRect.left = (int) (handleRect.right - handleWidth);
    // Placed in the handleHeight strip that onMeasure reserves below the band.
    handleRect.top = trackRect.bottom;
    handleRect.bottom = (int) (handleRect.top + handleHeight);
    canvas.drawBitmap(handleBitmap, bitmapSrcRect, handleRect, fillPaint);
  }

  private void drawBackground(Canvas canvas) {
    fillPaint.setColor(Color.parseColor("#23232e"));
    canvas.drawRect(0, trackRect.top, getWidth(), trackRect.bottom, fillPaint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int labelHeight = (int) (fontMetrics.descent - fontMetrics.ascent + topPadding + gap);
    // Height comes from the width alone, e.g. width 900 gives 600 + handleHeight + labelHeight.
    setMeasuredDimension(width, (int) (width / 1.5f) + (int) handleHeight + labelHeight);
  }

}
