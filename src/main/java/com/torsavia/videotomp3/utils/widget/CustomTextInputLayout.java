/*
 * Builds a labelled text field in code, stacking a label, an edit text and an error line that
 * starts hidden. XML attributes then set the label text and the edit text's input type, length
 * limit, lines, colours and size. hasError links the two ways the field background changes. The
 * focus listener swaps between two drawables only while no error is shown, and setErrorMsg sets or
 * clears the error, recolouring the label and using a third background for the error state.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;


import ringtone.maker.mp3.cutter.audio.R;

import unnamed.DisplayUtils;

public class CustomTextInputLayout extends LinearLayout {
    /**
     * Kept so setErrorMsg(int) can resolve message ids.
     */
    private final Context context;
    private AppCompatTextView labelView;
    private AppCompatTextView errorView;
    private AppCompatEditText editText;
    private boolean hasError;

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.hasError = false;
        // 1 is LinearLayout.VERTICAL, so children stack in add order: label, edit text, error
        // line.
        this.setOrientation(1);
        this.createViews(context);
        this.applyAttributes(context, attrs);
    }

    private void createViews(Context context) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; this one params object is shared by all
        // three child views.
        android.widget.LinearLayout.LayoutParams lp =
                new android.widget.LinearLayout.LayoutParams(-1, -2);
        // 创建标签视图
        this.labelView = new AppCompatTextView(context);
        this.labelView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        this.labelView.setPadding(0, 0, 0, DisplayUtils.dpToPx(context, 6.0F));
        this.labelView.setLayoutParams(lp);
        this.labelView.setTextColor(this.getResources().getColor(R.color.c5));
        // Unit 2 is COMPLEX_UNIT_SP, so the label is 12sp.
        this.labelView.setTextSize(2, 12.0F);
        this.labelView.setText(R.string.g4);

        this.errorView = new AppCompatTextView(context);
        this.errorView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        this.errorView.setLayoutParams(lp);
        this.errorView.setTextColor(this.getResources().getColor(R.color.cp));
        this.errorView.setTextSize(2, 13.0F);
        this.errorView.setText(R.string.g4);
        // The error line takes no space until setErrorMsg shows it.
        this.errorView.setVisibility(GONE);

        // 创建输入框
        this.editText = new AppCompatEditText(context);
        this.editText.setLayoutParams(lp);
        this.editText.setImeOptions(EditorInfo.IME_ACTION_GO);
        this.editText.setBackgroundResource(R.drawable.i0);
        this.editText.setSelectAllOnFocus(true);
        // While an error is shown, focus changes leave the error background in place.
        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!CustomTextInputLayout.this.hasError) {
                    CustomTextInputLayout.this.editText.setBackgroundResource(hasFocus ? R.drawable.i2 : R.drawable.i0);
                }

            }
        });
        this.addView(this.labelView);
        this.addView(this.editText);
        this.addView(this.errorView);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Without attributes none of the edit text settings below apply, and the label keeps its
        // default string.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextInputLayout);
            String labelText = typedArray.getString(R.styleable.CustomTextInputLayout_ctil_label);
            int inputType = typedArray.getInt(R.styleable.CustomTextInputLayout_ctil_inputType, 0);
            int maxLength = typedArray.getInt(R.styleable.CustomTextInputLayout_ctil_maxLength, 0);
            int maxLines = typedArray.getInt(R.styleable.CustomTextInputLayout_ctil_maxLines, 0);
            boolean singleLine = typedArray.getBoolean(R.styleable.CustomTextInputLayout_ctil_singleLine, false);
            int textColor = typedArray.getColor(R.styleable.CustomTextInputLayout_ctil_textColor, 16777215);
            int hintTextColor = typedArray.getColor(R.styleable.CustomTextInputLayout_ctil_hintTextColor, 1644167167);
            // This is read as a plain integer and applied as sp below, so the default gives 15sp.
            int textSize = typedArray.getInt(R.styleable.CustomTextInputLayout_ctil_textSize, 15);
            if (!TextUtils.isEmpty(labelText)) {
                this.labelView.setText(labelText);
            }

            this.editText.setInputType(inputType);
            // A max length of 0 or below adds no length filter.
            if (maxLength > 0) {
                this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }

            this.editText.setMaxLines(maxLines);
            this.editText.setSingleLine(singleLine);
            this.editText.setTextColor(textColor);
            this.editText.setHintTextColor(hintTextColor);
            this.editText.setTextSize(2, (float)textSize);
            typedArray.recycle();
        }

    }

    public AppCompatEditText getEditTextView() {
        return this.editText;
    }

    public void setErrorMsg(int msgId) {
        this.setErrorMsg(this.context.getString(msgId));
    }

    public void setErrorMsg(CharSequence msg) {
        // Null or empty clears the error. hasError drops so the focus listener works again, the
        // error line hides and the label gets its normal colour. The field takes the background
        // the listener uses for a focused field, whatever its focus.
        if (TextUtils.isEmpty(msg)) {
            this.hasError = false;
            if (this.errorView != null) {
                this.errorView.setText(msg);
                this.errorView.setVisibility(GONE);
            }

            if (this.labelView != null) {
                this.labelView.setTextColor(this.getResources().getColor(R.color.c5));
            }

            if (this.editText != null) {
                this.editText.setBackgroundResource(R.drawable.i2);
            }
        } else {
            // Any other text shows the error; hasError is set so that later focus changes keep the
            // error background.
            this.hasError = true;
            if (this.errorView != null) {
                this.errorView.setText(msg);
                this.errorView.setVisibility(VISIBLE);
            }

            if (this.labelView != null) {
                this.labelView.setTextColor(this.getResources().getColor(R.color.cp));
            }

            if (this.editText != null) {
                this.editText.setBackgroundResource(R.drawable.i1);
            }
        }

    }
}
