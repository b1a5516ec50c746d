/*
 * Acts as a plain LinearLayout except that the empty dispatchSetPressed keeps its pressed state
 * from reaching its children.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FixFocusLinearLayout extends LinearLayout {
    public FixFocusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixFocusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void dispatchSetPressed(boolean pressed) {
    }
}
