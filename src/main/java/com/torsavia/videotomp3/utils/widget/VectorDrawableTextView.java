/*
 * Sets a text view's compound drawables from its own left, top, right and bottom attributes, each
 * sized to its intrinsic bounds, and lets code swap just the right drawable later.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.torsavia.videotomp3.R;

public class VectorDrawableTextView extends AppCompatTextView {

    public VectorDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readDrawables(context, attrs);
    }

    public VectorDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readDrawables(context, attrs);
    }

    void readDrawables(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VectorDrawableTextView);
            Drawable l = a.getDrawable(R.styleable.VectorDrawableTextView_vdt_drawableLeft);
            Drawable r = a.getDrawable(R.styleable.VectorDrawableTextView_vdt_drawableRight);
            Drawable b = a.getDrawable(R.styleable.VectorDrawableTextView_vdt_drawableBottom);
            // Arguments go in left, top, right, bottom order. A missing attribute yields null and
            // leaves that side empty.
            setCompoundDrawablesWithIntrinsicBounds(l, a.getDrawable(R.styleable.VectorDrawableTextView_vdt_drawableTop), r, b);
            a.recycle();
        }
    }

    public void setDrawableRightResource(Drawable r) {
        Drawable[] ds = getCompoundDrawables();
        // getCompoundDrawables indexes left, top, right, bottom, so slots 0, 1 and 3 are kept and
        // only the right drawable changes.
        setCompoundDrawablesWithIntrinsicBounds(ds[0], ds[1], r, ds[3]);
    }
}
