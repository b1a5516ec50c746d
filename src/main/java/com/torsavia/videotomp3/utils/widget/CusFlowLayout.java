/*
 * Arranges children left to right in wrapping rows. onMeasure measures each child at its natural
 * size, computes its rectangle and stores it in childBounds keyed by the child. onLayout only
 * replays those stored rectangles, so a measure pass must come first. The row state fields are
 * reset at the start of every measure pass, and sumChildWidths supplies each child's left edge
 * within its row.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torsavia.videotomp3.R;

import java.util.Hashtable;

import unnamed.DisplayUtils;

public class CusFlowLayout extends LinearLayout {
    int drawingY;
    int drawingX;
    int drawingRight;
    int lineTop;
    private int maxWidth;
    Hashtable childBounds;
    private int leftSpacing;
    private int horizontalSpacing;

    public CusFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.childBounds = new Hashtable();
        this.drawingX = 0;
        this.drawingY = 0;
        this.maxWidth = 0;
        this.leftSpacing = 0;
        this.horizontalSpacing = 0;
        this.readStyleAttrs(context, attrs);
    }

    private void readStyleAttrs(Context context, AttributeSet attrs) {
        // Null attributes get 16dp left and 40dp horizontal spacing; when inflated with
        // attributes, a spacing attribute that is absent leaves that spacing at 0.
        if (attrs == null) {
            this.leftSpacing = DisplayUtils.dpToPx(this.getContext(), 16.0F);
            this.horizontalSpacing = DisplayUtils.dpToPx(this.getContext(), 40.0F);
        } else {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CusFlowLayout);
            if (ta.hasValue(R.styleable.CusFlowLayout_cfl_horizontalSpacing)) {
                this.horizontalSpacing = (int)ta.getDimension(R.styleable.CusFlowLayout_cfl_horizontalSpacing, (float)DisplayUtils.dpToPx(context, 40.0F));
            }

            if (ta.hasValue(R.styleable.CusFlowLayout_cfl_leftSpacing)) {
                this.leftSpacing = (int)ta.getDimension(R.styleable.CusFlowLayout_cfl_leftSpacing, (float)DisplayUtils.dpToPx(context, 16.0F));
            }

            ta.recycle();
        }

    }

    // Left position of the child at childCount, after the given number of preceding children on its line.
    public int sumChildWidths(int count, int childCount) {
        if (count > 0) {
            // The recursion walks back one child per step: with leftSpacing 16, spacing 40 and
            // earlier widths 100 then 80, the third child on a row starts at 16 + 100 + 40 + 80 +
            // 40 = 276.
            return this.sumChildWidths(count - 1, childCount - 1) + this.getChildAt(childCount - 1).getMeasuredWidth() + this.horizontalSpacing;
        } else {
            return this.leftSpacing;
        }
    }

    protected android.widget.LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new android.widget.LinearLayout.LayoutParams(0, 0);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = this.getChildCount();

        for(int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            ChildBounds bounds = (ChildBounds)this.childBounds.get(child);
            // A child added after the last measure pass has no entry and is left where it was.
            if (bounds != null) {
                child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            }
        }

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int count = this.getChildCount();
        int lineWidth = this.leftSpacing;
        this.drawingX = 0;
        this.drawingRight = 0;
        this.lineTop = 5;
        this.drawingY = 0;
        int lineStart = 0;
        int previousTop = 0;

        for(int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            // Specs of 0 mean unspecified mode with no size, so each child reports its natural
            // size whatever this layout's width.
            child.measure(0, 0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // lineWidth is the row's running right edge including leftSpacing; the spacing is
            // skipped only for the very first child.
            lineWidth += childWidth + (i == 0 ? 0 : this.horizontalSpacing);
            ChildBounds bounds = new ChildBounds();
            this.drawingX = this.sumChildWidths(i - lineStart, i);
            this.drawingRight = this.drawingX + child.getMeasuredWidth();
            // Wrap to a new line when the current one is full
            if (lineWidth >= this.maxWidth) {
                this.drawingX = this.leftSpacing;
                this.drawingRight = this.drawingX + child.getMeasuredWidth();
                // The new row's top is the previous top plus the wrapping child's height plus
                // 12dp. Example: leftSpacing 16, spacing 40, max width 300 and widths 100, 80, 90;
                // the third child brings lineWidth to 366, so it restarts at x 16 on a new row.
                this.lineTop = previousTop + childHeight + DisplayUtils.dpToPx(this.getContext(), 12.0F);
                lineStart = i;
                lineWidth = this.leftSpacing + childWidth;
            }

            this.drawingY = this.lineTop + child.getMeasuredHeight();
            previousTop = this.lineTop;
            bounds.left = this.drawingX;
            // top is lineTop + 5 while bottom is lineTop + height, so on the first row (lineTop 5)
            // a child 50 high spans 10 to 55.
            bounds.top = previousTop + 5;
            bounds.right = this.drawingRight;
            bounds.bottom = this.drawingY;
            this.childBounds.put(child, bounds);
        }

        // Height is the bottom of the last child placed, 0 with no children; width is the spec
        // size as given.
        this.setMeasuredDimension(this.maxWidth, this.drawingY);
    }

    private class ChildBounds {
        int left;
        int top;
        int right;
        int bottom;

        private ChildBounds() {
            this.left = 0;
            this.top = 0;
            this.right = 0;
            this.bottom = 0;
        }
    }
}
