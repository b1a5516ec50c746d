/*
 * Implements a vertical picker wheel on a ScrollView: each entry becomes a TextView in a vertical
 * LinearLayout, and setItems pads the list with halfVisible blank rows at each end so the first
 * and last real entries can reach the middle row. Scroll offsets map to rows by dividing by
 * itemHeight, which the first created row fixes. onScrollChanged restyles the middle row, and
 * after a finger lift scrollChecker polls every 50 ms until scrolling stops, snaps to the nearest
 * row and reports it. selectedPosition always indexes the padded list.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torsavia.videotomp3.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;

/**
 * 支持分割线，中央区域样式
 */
public class WheelView extends ScrollView {
    private Context context;
    // 内容布局
    private LinearLayout contentLayout;
    // 选择器中的条目
    private List<String> items;
    // 当前选中的位置
    private int selectedPosition = 1;
    // 上/下各补几条
    private int halfVisible = 1;
    // 可视项目数量(上下各halfVisible条+中间一条)
    private int visibleCount;
    // 每条的高度
    private int itemHeight = 0;
    private int extraOffset = 0;
    // 上次记录的滚动y值
    private int scrollTarget;
    // 滚动停止检查
    private Runnable scrollChecker;
    // 当前的滚动y坐标
    private int scrollY = 0;
    // 视图宽度
    private int viewWidth;
    private WheelView.OnWheelViewListener wheelViewListener;

    /**
     * Main-thread handler that runs the posted scroll for setSelection and the repeated scroll
     * checks.
     */
    private Handler handler;
    // 当前背景样式
    private int backgroundStyle;
    // 圆角半径
    private int cornerRadiusTopLeft, cornerRadiusTopRight, cornerRadiusBottomLeft, cornerRadiusBottomRight;
    // 背景边框的颜色
    private int borderColor;
    // 背景边框的画笔 背景样式为1时
    private Paint borderPaint;
    // 上下线的y坐标
    private int[] lineBounds;
    // 中央区域的背景
    private int backgroundColor;
    // 各条目的上下外边距
    private int itemMarginTop, itemMarginBottom;
    // 各条目的文本和上下边缘的间隙
    private int itemPaddingTop, itemPaddingBottom;
    // 中央区域的标签
    private String centerLabel;
    // 标签的水平偏移量
    private int labelOffset;
    // 标签文本大小，以及选中文字大小下"00"的宽度
    private float labelTextSize, labelWidth;
    // 标签文本颜色
    private int labelColor;
    // 文本画笔
    private Paint textPaint;
    // 条目的选中状态颜色
    private int selectedTextColor;
    // 条目的未选中状态颜色
    private int textColor;
    // 默认的文本大小（非选中状态时）
    private int textSize;
    // 选中状态的文字大小
    private int selectedTextSize;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
        initView(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(context, attrs);
        initView(context);
    }

    private TextView createItemView(String item) {
        TextView itemView = new TextView(context);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = itemMarginTop;
        params.bottomMargin = itemMarginBottom;
        itemView.setLayoutParams(params);
        itemView.setSingleLine(true);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        itemView.setText(item);
        itemView.setGravity(Gravity.CENTER);
        itemView.setPadding(0, itemPaddingTop, 0, itemPaddingBottom);
        // The first row created fixes the row height, and both the content layout and this view
        // are sized to exactly visibleCount rows, e.g. 40 px rows with halfVisible 1 give 120 px.
        // The cast requires LinearLayout.LayoutParams, i.e. a LinearLayout parent.
        if (itemHeight == 0) {
            // The height is measured at the unselected textSize, and the margins are added because
            // measuring excludes them.
            final int h = measureItemHeight(itemView) + itemMarginTop + itemMarginBottom;
            itemHeight = h;
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * visibleCount));
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) getLayoutParams();
            setLayoutParams(new LinearLayout.LayoutParams(linearParams.width, itemHeight * visibleCount));
        }
        return itemView;
    }

    /**
     * 获取目标矩形形状path
     *
     * @param viewWidth    视图宽度
     * @param viewHeight   区域的bottom位置
     * @param paddingTop   区域的top位置
     * @param topLeftR     左上角半径
     * @param topRightR    右上角半径
     * @param bottomRightR 右下角半径
     * @param bottomLeftR  左下角半径
     */
    private Path buildClipPath(int viewWidth, int viewHeight, int paddingTop,
                               int topLeftR, int topRightR, int bottomRightR, int bottomLeftR) {
        // One Path is reset and reused on each draw. Each corner is a quadratic curve with the
        // corner point as its control point. Clipping treats the unclosed path as a closed shape.
        final Path path = clipPath;
        path.reset();
        // 从上边开始
        path.moveTo(topRightR, paddingTop);
        // 到达右上角
        path.lineTo(viewWidth - topRightR, paddingTop);
        // 右上角圆角
        path.quadTo(viewWidth, paddingTop, viewWidth, paddingTop + topRightR);
        // 到达右下角的起点
        path.lineTo(viewWidth, viewHeight - bottomRightR);
        // 绘制右下角圆弧
        path.quadTo(viewWidth, viewHeight, viewWidth - bottomRightR, viewHeight);
        // 到达左下角的起点
        path.lineTo(bottomLeftR, viewHeight);
        // 绘制左下角圆弧
        path.quadTo(0, viewHeight, 0, viewHeight - bottomLeftR);
        // 到达左上角起点
        path.lineTo(0, paddingTop + topLeftR);
        // 绘制左上角圆弧
        path.quadTo(0, paddingTop, topLeftR, paddingTop);
        return path;
    }

    /**
     * 测量标准条目的高度
     *
     * @param tv 条目视图
     */
    private int measureItemHeight(View tv) {
        // 标准条目的测量
        tv.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST));
        // Width is unconstrained and height has only a very large AT_MOST bound, so the row
        // reports the height that its text and padding need.
        return tv.getMeasuredHeight();
    }

    private void initView(Context context) {
        setVerticalScrollBarEnabled(false);
        // 关闭越界滚动效果
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(labelColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(DisplayUtils.spToPx(context, selectedTextSize));
        // labelWidth is taken at the selected row's text size, converted from sp, so the label can
        // sit just right of a centered two-character value. The paint then switches to
        // labelTextSize, which is already in pixels.
        labelWidth = textPaint.measureText("00");
        textPaint.setTextSize(labelTextSize);

        clipPath = new Path();
        handler = new Handler(Looper.getMainLooper());
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);
        scrollChecker = new Runnable() {
            @Override
            public void run() {
                // 检查是否到达停止位置了
                int newY = WheelView.this.getScrollY();
                // 检查y值是否与上次记录的值相同
                if (WheelView.this.scrollTarget - newY == 0) {
                    // 检查偏移量scrollTarget是否可以被高度itemHeight整除
                    int remainder = WheelView.this.scrollTarget % itemHeight;
                    // 商(当前在第几个条目)
                    int divided = WheelView.this.scrollTarget / itemHeight;
                    // Snap example with itemHeight 40 and halfVisible 1: a rest at 130 gives
                    // remainder 10 and quotient 3, so the wheel scrolls back to 120 and selects 4.
                    // A rest at 150 gives remainder 30, past half of 40, so it scrolls on to 160
                    // and selects 5. These divisions need itemHeight, so setItems must have run
                    // first.
                    if (remainder == 0) {
                        // 刚好在整数条目之上
                        WheelView.this.selectedPosition = divided + WheelView.this.halfVisible;
                    } else {
                        // 不能被整除，说明不在整数条目上，需要校准位置
                        if (remainder > itemHeight / 2) {
                            // 已经超过半高了，则滚动到下一个选项
                            WheelView.this.smoothScrollTo(0, WheelView.this.scrollTarget - remainder + itemHeight);
                            WheelView.this.selectedPosition = divided + WheelView.this.halfVisible + 1;
                        } else {
                            // 未超过半高，直接滚到之前的选项
                            WheelView.this.smoothScrollTo(0, WheelView.this.scrollTarget - remainder);
                            WheelView.this.selectedPosition = divided + WheelView.this.halfVisible;
                        }
                    }
                    if (WheelView.this.selectedPosition >= WheelView.this.items.size()) {
                        // 防止索引越界
                        WheelView.this.selectedPosition = WheelView.this.items.size() - 1;
                    }
                    // The selection is reported at once, while a snapping smoothScrollTo may still
                    // be animating.
                    WheelView.this.notifySelection();
                } else {
                    WheelView.this.scrollTarget = WheelView.this.getScrollY();
                    // Still moving: the current position is recorded and checked again in 50 ms,
                    // so polling repeats until two samples match.
                    WheelView.this.handler.postDelayed(WheelView.this.scrollChecker, 50);
                }
            }
        };
    }

    /**
     * 读取/初始化相关的属性值
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes, every field keeps its Java default, such as zero text sizes and
        // colors, except halfVisible and selectedPosition, which start at 1.
        if (attrs == null) {
            return;
        }
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
        halfVisible = a.getInt(R.styleable.WheelView_wv_halfVisible, 1);
        textColor = a.getColor(R.styleable.WheelView_wv_textColor, 0x61FFFFFF);
        selectedTextColor = a.getColor(R.styleable.WheelView_wv_selectedTextColor, 0xffffffff);
        // Both sizes are plain integers that are later applied as sp values.
        textSize = a.getInteger(R.styleable.WheelView_wv_textSize, 16);
        selectedTextSize = a.getInteger(R.styleable.WheelView_wv_selectedTextSize, 17);
        itemPaddingTop = (int) a.getDimension(R.styleable.WheelView_wv_itemPaddingTop, 0);
        itemPaddingBottom = (int) a.getDimension(R.styleable.WheelView_wv_itemPaddingBottom, 0);
        itemMarginTop = (int) a.getDimension(R.styleable.WheelView_wv_itemMarginTop, 0);
        itemMarginBottom = (int) a.getDimension(R.styleable.WheelView_wv_itemMarginBottom, 0);
        // This is an index into the padded list, so the default 1 is the first real item when
        // halfVisible is 1.
        selectedPosition = a.getInt(R.styleable.WheelView_wv_selectedPosition, 1);
        backgroundStyle = a.getInt(R.styleable.WheelView_wv_backgroundStyle, 0);
        borderColor = a.getColor(R.styleable.WheelView_wv_borderColor, 0xccffffff);
        backgroundColor = a.getInt(R.styleable.WheelView_wv_backgroundColor, 0xffffffff);
        centerLabel = a.getString(R.styleable.WheelView_wv_centerLabel);
        // Falls back to selectedTextColor, which must therefore be read before this line.
        labelColor = a.getColor(R.styleable.WheelView_wv_labelColor, selectedTextColor);
        labelTextSize = a.getDimension(R.styleable.WheelView_wv_labelTextSize, DisplayUtils.spToPx(context, 14));
        labelOffset = (int) a.getDimension(R.styleable.WheelView_wv_labelOffset, 0);
        int radius = (int) a.getDimension(R.styleable.WheelView_wv_radius, 0);
        // A positive wv_radius overrides the four per-corner attributes.
        if (radius > 0) {
            cornerRadiusTopLeft = radius;
            cornerRadiusTopRight = radius;
            cornerRadiusBottomLeft = radius;
            cornerRadiusBottomRight = radius;
        } else {
            cornerRadiusTopLeft = (int) a.getDimension(R.styleable.WheelView_wv_cornerRadiusTopLeft, 0);
            cornerRadiusTopRight = (int) a.getDimension(R.styleable.WheelView_wv_cornerRadiusTopRight, 0);
            cornerRadiusBottomLeft = (int) a.getDimension(R.styleable.WheelView_wv_cornerRadiusBottomLeft, 0);
            cornerRadiusBottomRight = (int) a.getDimension(R.styleable.WheelView_wv_cornerRadiusBottomRight, 0);
        }
        if (Build.VERSION.SDK_INT <= 22) {
            // API 22及以下不使用条目的上下外边距
            itemMarginTop = 0;
            itemMarginBottom = 0;
        }
        a.recycle();
    }

    /**
     * 将选择器的条目进行填充
     */
    private void populateItems() {
        // visibleCount must be set before the first createItemView call, which uses it to size the
        // view.
        visibleCount = halfVisible * 2 + 1;
        for (String item : items) {
            final TextView tv = createItemView(item);
            contentLayout.addView(tv);
        }
        updateItemStyles(scrollY);
        // The largest padded index that holds a real item is size - halfVisible - 1. For example,
        // 5 items with halfVisible 1 make 7 entries and cap the selection at 5.
        setSelection(Math.min(selectedPosition, items.size() - halfVisible - 1));
    }

    /**
     * 获取当前视图的上下线
     */
    private int[] getLineBounds() {
        // Computed once and cached, so itemHeight must be set before the background first draws.
        // Example: itemHeight 40, halfVisible 1 and no margins give 40, and 80 plus 4 dp.
        if (lineBounds == null) {
            lineBounds = new int[2];
            lineBounds[0] = itemHeight * halfVisible + itemMarginTop;
            lineBounds[1] = itemHeight * (halfVisible + 1) - itemMarginBottom
                    + DisplayUtils.dpToPx(context, 4);
        }
        return lineBounds;
    }

    /**
     * 通知选择项改变
     */
    private void notifySelection() {
        // Nothing is reported until items are set, or when the index lies outside the padded list.
        // The listener gets the padded index, not getSelectedIndex().
        if (items == null || selectedPosition < 0 || selectedPosition >= items.size()) {
            return;
        }
        if (wheelViewListener != null) {
            wheelViewListener.onItemSelected(this, selectedPosition, items.get(selectedPosition));
        }
    }

    /**
     * 更新各条目的样式
     *
     * @param offset 当前滚动的y值
     */
    private void updateItemStyles(int offset) {
        int selectedIndex;

        // This uses the same nearest-row rule as the snap. With itemHeight 40 and halfVisible 1,
        // offset 50 (remainder 10) styles child 2, and offset 70 (remainder 30) styles child 3.
        // Child i is padded item i.
        if (offset % itemHeight == 0) {
            // 能被整除
            selectedIndex = offset / itemHeight + halfVisible;
        } else {
            if (offset % itemHeight > itemHeight / 2) {
                selectedIndex = offset / itemHeight + halfVisible + 1;
            } else {
                selectedIndex = offset / itemHeight + halfVisible;
            }
        }
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final TextView itemView = (TextView) contentLayout.getChildAt(i);
            if (itemView == null) {
                continue;
            }
            if (selectedIndex == i) {
                // 选中的字体
                itemView.setTextColor(selectedTextColor);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedTextSize);
                itemView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                // 其他的字体颜色
                itemView.setTextColor(textColor);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                itemView.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * 调度检查滚动
     */
    public void scheduleScrollCheck() {
        // 记录当前滚动位置，稍后检查是否已停止
        scrollTarget = getScrollY();
        postDelayed(scrollChecker, 50);
    }

    @Override
    public void fling(int velocityY) {
        // Divides the fling speed by three, e.g. 3000 px/s becomes 1000, so a flick travels fewer
        // rows.
        super.fling(velocityY / 3);
    }

    public List<String> getItems() {
        return items;
    }

    public int getSelectedIndex() {
        // Converts the padded position into an index of the list passed to setItems, e.g. padded 3
        // with halfVisible 1 is caller index 2.
        return selectedPosition - halfVisible;
    }

    public String getSelectedItem() {
        return items.get(selectedPosition);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // Keeps the latest offset for populateItems, which styles rows against it after the items
        // are reset.
        scrollY = y;
        updateItemStyles(scrollY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        // Passing null only triggers a rebuild of the custom background now that viewWidth is
        // known.
        setBackground(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 手指抬起，用于校准当前选项
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            scheduleScrollCheck();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setBackground(Drawable background) {
        // Nothing reaches the view unless the width is known and the style is non-zero. Calls
        // before layout, or with style 0, leave the background as it was; otherwise the argument
        // is replaced by the drawable built here.
        if (viewWidth > 0 && backgroundStyle != 0) {
            if (backgroundStyle == 1 && borderPaint == null) {
                // 边框背景
                borderPaint = new Paint();
                borderPaint.setColor(borderColor);
                borderPaint.setStrokeWidth(dp(1));
            }
            background = new Drawable() {
                @Override
                public void draw(Canvas canvas) {
                    final int[] lineBounds = getLineBounds();
                    // Style 2 fills the band between the two lines.
                    if (backgroundStyle == 2) {
                        // 裁剪出中央区域的圆角矩形并填充背景色
                        canvas.clipPath(buildClipPath(viewWidth, lineBounds[1], lineBounds[0], cornerRadiusTopLeft,
                                cornerRadiusTopRight, cornerRadiusBottomRight, cornerRadiusBottomLeft));
                        canvas.drawColor(backgroundColor);
                        if (!TextUtils.isEmpty(centerLabel)) {
                            // The baseline is the top line plus the row's text area (row height
                            // minus the margins and bottom padding), raised by the descent. x
                            // starts half a two-digit width right of center, plus labelOffset.
                            float y = lineBounds[0] + (itemHeight - itemMarginTop - itemMarginBottom -
                                    itemPaddingBottom) - textPaint.descent();
                            float x = viewWidth / 2f + labelWidth / 2 + labelOffset;
                            canvas.drawText(centerLabel, x, y, textPaint);
                        }
                    } else {
                        // 简单的横线效果
                        canvas.drawLine(0, lineBounds[0], viewWidth, lineBounds[0], borderPaint);
                        canvas.drawLine(0, lineBounds[1], viewWidth, lineBounds[1], borderPaint);
                    }
                }

                @Override
                public void setAlpha(int alpha) {

                }

                @Override
                public void setColorFilter(ColorFilter colorFilter) {

                }

                @Override
                public int getOpacity() {
                    return PixelFormat.OPAQUE;
                }
            };
            super.setBackground(background);
        }
    }

    // 圆角区域的路径
    private Path clipPath;

    /**
     * 设置条目
     */
    public void setItems(List<String> items) {
        // The entries are copied into this view's own list, so later changes to the caller's list
        // have no effect; e.g. ["a", "b"] with halfVisible 1 becomes ["", "a", "b", ""].
        if (this.items == null) {
            this.items = new ArrayList<String>();
        }
        this.items.clear();
        this.items.addAll(items);
        // 上下各增加halfVisible个空数据
        for (int i = 0; i < halfVisible; i++) {
            this.items.add(0, "");
            this.items.add("");
        }
        // 重置
        contentLayout.removeAllViews();
        // itemHeight and lineBounds keep their first values across calls, so rows built from a new
        // list reuse the first height.
        populateItems();
    }

    public void setOnWheelViewListener(WheelView.OnWheelViewListener listener) {
        wheelViewListener = listener;
    }

    /**
     * 设置选择项位置
     */
    public void setSelection(final int selected) {
        // selected is a padded index, and the scroll offset is (selected - halfVisible) rows, e.g.
        // 3 with halfVisible 1 and 40 px rows gives 80. The scroll is posted to run after pending
        // work on the main thread. This method notifies no listener itself.
        this.selectedPosition = selected;
        // 计算滚动到的位置
        final int pos = selectedPosition - halfVisible;
        // 执行滚动
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 滚动到指定选项
                WheelView.this.smoothScrollTo(0, pos * itemHeight);
            }
        });
    }

    private int dp(float value) {
        // Rounds to the nearest pixel, e.g. 1 dp at density 2.75 is 3.25 and becomes 3.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * index is the padded position; subtract halfVisible to index the caller's list.
     */
    public interface OnWheelViewListener {
        /**
         * 条目被选择时
         */
        void onItemSelected(WheelView selectView, int index,
                            String item);
    }
}
