/*
 * Wraps a ViewPager and a row of page indicator views in a FrameLayout, and can advance pages on a
 * timer. XML attributes are read once in the constructor, before the child views are built.
 * setAdapter then records the page count, positions the pager and installs a page listener that
 * keeps currentIndex and the indicators in step. The timer is a delayed post of autoScrollRunnable
 * on the main-thread handler; the runnable advances one page and does not reschedule itself, and
 * the next delay is posted when the pager's scroll settles to idle. In loop mode the adapter's
 * first and last positions are treated as the last and first real pages.
 */
package com.torsavia.videotomp3.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;


import ringtone.maker.mp3.cutter.audio.R;

import unnamed.DisplayUtils;

public class AutoScrollViewPager<T extends PagerAdapter> extends FrameLayout {
    private Context context;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private LinearLayout indicatorLayout;

    private long intervalMillis;
    private boolean autoPlay, loop;

    /**
     * Pager position the timer advances from. It starts at 1 so that in loop mode the first real
     * page is shown rather than the leading edge page; initViews resets it to 0 when loop is off.
     */
    private int currentIndex = 1;
    private int indicatorBottomMargin;

    private int indicatorSpacing;
    private int indicatorSize;
    private int selectedIndicatorSize;
    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    private boolean stopped;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Adapter count captured in setAdapter; in loop mode it includes the two edge positions.
     */
    private int pageCount;

    /**
     * Any message delivered to this handler restarts the auto-scroll delay. The runnable below is
     * posted on this handler, so it runs on the main thread where the ViewPager may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            startAutoScroll();
        }
    };

    /**
     * Advances one page per run. Without loop it stops at the last page: with pageCount 4 and
     * currentIndex 3 it returns without moving. It never reposts itself; startAutoScroll schedules
     * the next run once the resulting scroll reaches the idle state.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Once release() has set stopped, a pending run is dropped and no page change happens.
            if (stopped) {
                handler.removeCallbacks(this);
                return;
            }
            if (!loop && currentIndex >= pageCount - 1) {
                return;
            }
            // Pre-increments so currentIndex already holds the target; onPageSelected then
            // overwrites it with the mapped value.
            viewPager.setCurrentItem(++currentIndex);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read first because initViews uses loop and indicatorBottomMargin.
        readAttributes(context, attrs);
        initViews();
    }

    private void initViews() {
        context = getContext();
        // 内部组件显示在View外
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setClipChildren(false);
        // Keeps the field default of 1 for loop mode and starts at adapter position 0 otherwise.
        currentIndex = loop ? 1 : 0;
        viewPager = new ViewPager(context);
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(params);
        addView(viewPager);

        // The indicator row is added after the pager, so it draws above it, pinned to the bottom
        // edge.
        indicatorLayout = new LinearLayout(context);
        LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.BOTTOM;
        params1.bottomMargin = indicatorBottomMargin;
        indicatorLayout.setGravity(Gravity.CENTER);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicatorLayout, params1);


    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        // Without attributes every setting keeps its Java default, including autoPlay and loop
        // false and an interval of 0.
        if (attributeSet == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AutoScrollViewPager);
        autoPlay = typedArray.getBoolean(R.styleable.AutoScrollViewPager_asvp_autoPlay, false);
        intervalMillis = typedArray.getInt(R.styleable.AutoScrollViewPager_asvp_interval, 3000);
        loop = typedArray.getBoolean(R.styleable.AutoScrollViewPager_asvp_loop,false);

        indicatorBottomMargin = (int) typedArray.getDimension(R.styleable.AutoScrollViewPager_asvp_indicatorBottomMargin, DisplayUtils.dpToPx(context, 6f));

        indicatorSize = (int) typedArray.getDimension(R.styleable.AutoScrollViewPager_asvp_indicatorSize, DisplayUtils.dpToPx(context, 5f));
        selectedIndicatorSize = (int) typedArray.getDimension(R.styleable.AutoScrollViewPager_asvp_selectedIndicatorSize, DisplayUtils.dpToPx(context, 28f));
        indicatorSpacing = (int) typedArray.getDimension(R.styleable.AutoScrollViewPager_asvp_indicatorSpacing, DisplayUtils.dpToPx(context, 5f));
        normalDrawable = typedArray.getDrawable(R.styleable.AutoScrollViewPager_asvp_normalDrawable);
        selectedDrawable = typedArray.getDrawable(R.styleable.AutoScrollViewPager_asvp_selectedDrawable);
        // Falls back to the bundled indicator drawables when the layout sets none.
        if (normalDrawable == null) {
            normalDrawable = getResources().getDrawable(R.drawable.indicator_normal);
        }
        if (selectedDrawable == null) {
            selectedDrawable = getResources().getDrawable(R.drawable.indicator_selected);
        }
        typedArray.recycle();
    }

    private void addIndicators() {
        // One indicator per real page: loop mode excludes the two edge positions, so an adapter
        // count of 5 gives 3 dots.
        int count = loop ? (adapter.getCount() - 2) : adapter.getCount();
        View view;
        LinearLayout.LayoutParams params;
        for (int i = 0; i < count; i++) {
            view = new View(context);
            // The first dot starts selected and wider (selectedIndicatorSize wide, indicatorSize
            // tall). Spacing goes only between dots, so the first dot gets no left margin.
            view.setBackground(i == 0 ? selectedDrawable : normalDrawable);
            params = new LinearLayout.LayoutParams(i == 0 ? selectedIndicatorSize : indicatorSize, indicatorSize);
            if (i != 0) {
                params.leftMargin = indicatorSpacing;
            }
            view.setLayoutParams(params);
            indicatorLayout.addView(view);
        }
    }

    private void setupPager() {
        if (adapter == null) {
            return;
        }
        // Starts on currentIndex, which is adapter position 1 in loop mode and 0 otherwise.
        viewPager.setCurrentItem(currentIndex);
        // In loop mode only the neighbouring pages are kept alive; otherwise every page stays
        // attached.
        viewPager.setOffscreenPageLimit(loop  ? 1 : pageCount);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

                // Idle follows both finished swipes and timer moves. Re-setting currentIndex
                // without animation performs the loop jump: once onPageSelected has mapped an edge
                // position to its real page, this call moves the pager there silently. The next
                // timer delay is posted afterwards.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // 滚动停止，恢复自动滚动
                    viewPager.setCurrentItem(currentIndex, false);

                    startAutoScroll();
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // 用户手动滚动，停止自动滚动
                    stopAutoScroll();
                }

                // The external listener is told of every state only after the internal handling
                // has run.
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Maps adapter positions to real ones. With an adapter count of 5 (real pages at 1
                // to 3), position 0 gives currentIndex 3 and indicator 2, position 4 gives
                // currentIndex 1 and indicator 0, and position 2 gives indicator 1.
                if (loop) {
                    if (position == 0) { //假最后一页
                        currentIndex = adapter.getCount() - 2;
                    } else if (position == adapter.getCount() - 1) { //假第一页
                        currentIndex = 1;
                    } else {
                        currentIndex = position;
                    }
                    setIndicator(Math.max(currentIndex - 1 , 0));
                } else {
                    // Clamped so the timer's check against pageCount - 1 still holds for any
                    // position.
                    currentIndex = Math.min(position, pageCount - 1);
                    setIndicator(position);
                }

                //调用外界置入的OnPageChangeListener
                if (pageChangeListener != null) {
                    // The listener receives the raw adapter position, not the mapped index.
                    pageChangeListener.onPageSelected(position);
                }
            }
        });

        // Indicators are built after the adapter is set because their count comes from it.
        addIndicators();
        if (indicatorLayout.getChildCount() > 0) {
            indicatorLayout.getChildAt(0).setEnabled(true);
        }
    }

    private void setIndicator(int position) {
        if (indicatorLayout == null) {
            return;
        }
        int childCount = indicatorLayout.getChildCount();
        // A position with no matching indicator leaves the row unchanged.
        if (childCount == 0 || position >= childCount) {
            return;
        }
        View view;
        for (int i = 0; i < childCount; i++) {
            view = indicatorLayout.getChildAt(i);
            if (view != null) {
                view.setBackground(position == i ? selectedDrawable : normalDrawable);
                // Width is changed on the existing layout params, and every non-selected dot is
                // reset, so only the selected dot is wide.
                view.getLayoutParams().width = position == i ? selectedIndicatorSize : indicatorSize;
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        // Removes only the pending runnable and leaves the stopped flag alone, so startAutoScroll
        // can resume later.
        handler.removeCallbacks(autoScrollRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto-scroll runs only while the view is attached; detaching cancels the pending step.
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    public void startAutoScroll() {
        // Posts one step after intervalMillis; when autoPlay is off it clears any pending step
        // instead.
        if (autoPlay) {
            handler.postDelayed(autoScrollRunnable, intervalMillis); // 间隔滚动
        } else {
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    public void release() {
        // The flag is set first so that a step already queued exits without moving the pager.
        stopped = true;
        stopAutoScroll();
    }

    //----------------------------- export method -------------------------------------------------------------------

    public void setAdapter(T adapter) {
        // Order matters: the pager needs the adapter before pageCount is read, and setupPager
        // positions the pager and builds the indicators from that count.
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        this.pageCount = this.adapter.getCount();
        setupPager();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Turning autoPlay on posts nothing; the next startAutoScroll call, on attach or scroll
        // idle, does.
        if (!autoPlay) {
            handler.removeCallbacks(autoScrollRunnable); // 停止自动滚动
        }
    }

    public void setCurrentItem(int position) {
        if (viewPager == null) {
            return;
        }
        // Passes the adapter position straight to the pager; currentIndex changes only when
        // onPageSelected fires.
        viewPager.setCurrentItem(position);
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }
}
