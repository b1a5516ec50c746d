/*
 * A seek bar that remembers its last pressed state and, each time the pressed flag flips, calls
 * onSizeChanged again with its unchanged width and height, so size-dependent work in the class
 * hierarchy runs again for the new state.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import ringtone.maker.mp3.cutter.audio.R;

public class AudioFormatSeekBar extends AppCompatSeekBar {

    public boolean mIsPressed;

    public AudioFormatSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public AudioFormatSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        if (pressed != mIsPressed) {
            mIsPressed = pressed;
            final int w = getWidth();
            final int h = getHeight();
            // Skipped before the first layout, while width or height is still zero.
            if (w > 0 && h > 0) {
                // Re-run size handling so the pressed state is reflected in the layout
                onSizeChanged(w, h, w, h);
            }
        }
    }

}
