/*
 * Layout container for a banner that drives its AutoRefreshTimer from window and visibility
 * changes. Refreshes are scheduled only while the view is visible, and they stop when it is hidden
 * or leaves the window. Until a timer is set, these callbacks do only the default layout work.
 */
package com.torsavia.adcool.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    private AutoRefreshTimer autoRefreshHelper;

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoRefreshHelper != null) {
            autoRefreshHelper.cancel();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (autoRefreshHelper != null) {
            // Becoming visible schedules the refresh at the timer's deadline, or after 100 ms if
            // that deadline has already passed.
            if (visibility == VISIBLE) {
                autoRefreshHelper.scheduleNext();
            } else {
                autoRefreshHelper.cancel();
            }
        }
    }

    public void setAutoRefreshHelper(AutoRefreshTimer autoRefreshHelper) {
        this.autoRefreshHelper = autoRefreshHelper;
    }

}
