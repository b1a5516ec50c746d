// Stand-in for the com.zjsoft.rate library's StarCheckView (the library is not served): one star of
// the rate dialog, drawn filled when checked and hollow when not.
package com.zjsoft.rate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StarCheckView extends ImageView {
    private boolean checked;

    public StarCheckView(Context context) {
        this(context, null);
    }

    public StarCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCheck(false);
    }

    public void setCheck(boolean checked) {
        this.checked = checked;
        setImageResource(checked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    public boolean isCheck() {
        return checked;
    }
}
