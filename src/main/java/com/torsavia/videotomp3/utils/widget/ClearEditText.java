/*
 * Turns the right-hand compound drawable from the layout into a clear button. The drawable is
 * captured once and shown only while the field holds text. Lifting a finger over its area empties
 * the field. onTextChanged drives the icon's visibility, and onTouchEvent reads the same captured
 * drawable.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class ClearEditText extends AppCompatEditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearIcon();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon();
    }

    private void initClearIcon() {
        // Index 2 is the right slot. Without a right drawable in the layout, clearDrawable stays
        // null and the widget acts as a plain edit text.
        clearDrawable = getCompoundDrawables()[2];
        updateClearIcon(getText());
    }

    private void updateClearIcon(CharSequence text) {
        // The null check also covers onTextChanged calls made while the superclass constructor
        // sets the initial text, before clearDrawable is assigned.
        if (clearDrawable != null) {
            boolean hasText = text != null && text.length() > 0;
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                    hasText ? clearDrawable : null, getCompoundDrawables()[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clearDrawable != null) {
            float x = event.getX();
            float y = event.getY();
            int buttonRight = getWidth() - getPaddingRight();
            int buttonBottom = getHeight() - getPaddingBottom();

            // The hit box is the icon's intrinsic size, anchored to the bottom-right corner inside
            // the padding; for width 600, right padding 20 and a 48 px icon, x must fall between
            // 532 and 580.
            boolean isClearButtonTouched = x < buttonRight && x > buttonRight - clearDrawable.getIntrinsicWidth() &&
                    y < buttonBottom && y > buttonBottom - clearDrawable.getIntrinsicHeight();

            if (isClearButtonTouched) {
                setText("");
            }
        }
        // The event still goes to the superclass after clearing, so normal cursor and focus
        // handling runs.
        return super.onTouchEvent(event);
    }
}
