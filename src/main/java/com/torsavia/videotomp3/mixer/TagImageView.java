package com.torsavia.videotomp3.mixer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Square marker at the start of a mixer track row: an icon on the track's colour background.
 * A track whose file can't be used is drawn faded.
 */
public class TagImageView extends AppCompatImageView {
    private boolean disable;

    public TagImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setTagDrawable(int resId) {
        setImageResource(resId);
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
        setAlpha(disable ? 0.3f : 1f);
    }

    public boolean isDisable() {
        return disable;
    }
}
