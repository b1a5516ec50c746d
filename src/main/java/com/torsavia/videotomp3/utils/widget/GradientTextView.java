/*
 * Paints text with a linear gradient between two colours. setGradientColors only stores them,
 * onSizeChanged builds a gradient spanning the view, and onLayout puts it on the text paint.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientTextView extends AppCompatTextView {
    private LinearGradient gradient = null;
    private int startColor;
    private int endColor;

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.gradient != null) {
            this.getPaint().setShader(this.gradient);
        }

    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A colour of 0 at either end skips the gradient; colours set after the last size change
        // take effect only when the size changes again.
        if (this.startColor != 0 && this.endColor != 0) {
            this.gradient = new LinearGradient(0.0F, 0.0F, (float)w, (float)h, this.startColor, this.endColor, Shader.TileMode.CLAMP);
        }

    }

    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }
}
