/*
 * Shows a list of menu actions in a popup placed next to an anchor view and forwards the tapped
 * action to a listener. Constructing an instance inflates the content, binds the given MenuItem2
 * list to a RecyclerView, computes a screen position and shows the popup at once. Because of this,
 * setListener only affects taps made after construction. Each tap dismisses the popup before the
 * listener is called. Static builders produce the fixed action lists, each item carrying an id, an
 * icon and a title.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * 显示可执行操作列表的弹窗
 * 位置根据锚点控件计算
 */
public class ItemPopup extends PopupWindow {

    /**
     * The window the constructor shows and a tap dismisses; it is separate from this object's own
     * PopupWindow state.
     */
    private PopupWindow popupWindow;
    /**
     * Extra width added to the measured content width in computePosition, which also becomes the
     * gap between the popup and the right screen edge.
     */
    private final int paddingPx;
    private OnItemClickListener listener;
    /**
     * When true, every row's mark icon is hidden regardless of hasMark().
     */
    private final boolean hideMarks;

    /**
     * 子类只需要实现 matches 方法
     */
    public abstract static class NameMatcher {
        private final String name;

        public NameMatcher(String name) {
            this.name = name;
        }

        public abstract boolean matches(String text);
    }

    /**
     * 生成点击事件后需要实现的方法
     */
    public interface OnItemClickListener {
        void onItemClick(MenuItem2 item);
    }

    public ItemPopup(Context context, View anchorView, List<MenuItem2> dataList) {
        this(context, anchorView, dataList, false);
    }

    public ItemPopup(Context context, View anchorView, List<MenuItem2> dataList, boolean hideMarks) {
        this.paddingPx = DisplayUtils.dpToPx(context, 24.0F);
        this.hideMarks = hideMarks;
        // 这句话是初始化真正的弹窗内容
        View popupContent = LayoutInflater.from(context).inflate(R.layout.b3, null);
        // 弹窗初始化
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside touches and focus let a tap outside the popup or the back key dismiss it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.cw)));
        }

        // 初始化列表
        RecyclerView recyclerView = popupContent.findViewById(R.id.u9);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new ItemAdapter(context, dataList));

        // 计算弹框位置，弹框分为向上和向下
        int[] pos = computePosition(anchorView, popupContent);

        // pos holds absolute screen coordinates from computePosition, and TOP | START gravity
        // measures them from the top-left corner.
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, pos[0], pos[1]);
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> implements View.OnClickListener {

        private Context context;
        private List<MenuItem2> items;

        public ItemAdapter(Context context, List<MenuItem2> items) {
            this.context = context;
            this.items = items;
        }

        public int getItemCount() {
            // A null list yields an empty popup rather than a crash.
            return this.items == null ? 0 : this.items.size();
        }

        public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
            MenuItem2 item = (MenuItem2) this.items.get(i);
            itemViewHolder.titleView.setText(item.getTitle());
            itemViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
            // The mark icon shows only when the item has a mark and hideMarks is false.
            itemViewHolder.iconView.setVisibility(!item.hasMark() || ItemPopup.this.hideMarks ? View.GONE : View.VISIBLE);
            // The tag carries the item to onClick, since one listener serves every row.
            itemViewHolder.itemView.setTag(item);
            itemViewHolder.itemView.setOnClickListener(this);
        }

        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View root = LayoutInflater.from(this.context).inflate(R.layout.d5, null);
            // Inflated without a parent, the row needs explicit RecyclerView params: -1
            // (MATCH_PARENT) width and -2 (WRAP_CONTENT) height.
            root.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new ItemViewHolder(root);
        }


        /**
         * Dismisses first and then notifies; with no listener set, or a row without a tag, the tap
         * only closes the popup.
         */
        public void onClick(View view) {
            if (ItemPopup.this.popupWindow != null) {
                ItemPopup.this.popupWindow.dismiss();
            }
            if (ItemPopup.this.listener != null) {
                // 执行相应的事件
                MenuItem2 item = (MenuItem2) view.getTag();
                if (item == null) {
                    return;
                }
                ItemPopup.this.listener.onItemClick(item);
            }
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ImageView iconView;

        public ItemViewHolder(View rootView) {
            super(rootView);
            this.titleView = (TextView) rootView.findViewById(R.id.text);
            this.iconView = (ImageView) rootView.findViewById(R.id.lw);
        }
    }

    /**
     * Uses each genre's index as the item id and 0 as the icon resource, so rows show no icon;
     * GENRES[2], for example, becomes an item with id 2.
     */
    public static List<MenuItem2> buildFormatItems() {
        List<MenuItem2> list = new ArrayList<>();
        for (int i = 0; i < AudioConstants.GENRES.length; i++) {
            list.add(new MenuItem2(i, 0, AudioConstants.GENRES[i]));
        }
        return list;
    }

    /**
     * List order is display order. The same id keeps the same icon and title across these
     * builders, except in buildShortItems, which pairs ids 1002 and 1009 with other titles.
     */
    public static List<MenuItem2> buildMainItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(new MenuItem2(1002, R.drawable.jt, MyApplication.getInstance().getString(R.string.cr)));
        list.add(new MenuItem2(1004, R.drawable.me, MyApplication.getInstance().getString(R.string.l0)));
        list.add(new MenuItem2(1005, R.drawable.oa, MyApplication.getInstance().getString(R.string.share)));
        list.add(new MenuItem2(1001, R.drawable.pv, MyApplication.getInstance().getString(R.string.o6)));
        list.add(new MenuItem2(1007, R.drawable.pt, MyApplication.getInstance().getString(R.string.n2)));
        list.add(new MenuItem2(1008, R.drawable.lf, MyApplication.getInstance().getString(R.string.gq)));
        list.add(new MenuItem2(1009, R.drawable.pi, MyApplication.getInstance().getString(R.string.cw)));
        return list;
    }

    public static List<MenuItem2> buildSecondaryItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(new MenuItem2(1002, R.drawable.jt, MyApplication.getInstance().getString(R.string.cr)));
        list.add(new MenuItem2(1008, R.drawable.lf, MyApplication.getInstance().getString(R.string.gq)));
        list.add(new MenuItem2(1011, R.drawable.ok, MyApplication.getInstance().getString(R.string.p6)));
        list.add(new MenuItem2(1009, R.drawable.pi, MyApplication.getInstance().getString(R.string.cw)));
        return list;
    }

    public static List<MenuItem2> buildShortItems(boolean withFirstItem) {
        List<MenuItem2> list = new ArrayList<>();
        if (withFirstItem) {
            list.add(new MenuItem2(1002, R.drawable.jt, MyApplication.getInstance().getString(R.string.pp)));
        }

        list.add(new MenuItem2(1009, R.drawable.pi, MyApplication.getInstance().getString(R.string.mv)));
        return list;
    }

    /**
     * Item 1006 is inserted after 1005 only when withMarkedItem is true, and it is the one item
     * here constructed with a fourth argument, true.
     */
    public static List<MenuItem2> buildFullItems(boolean withMarkedItem) {
        List<MenuItem2> list = new ArrayList<>();
        list.add(new MenuItem2(1001, R.drawable.pv, MyApplication.getInstance().getString(R.string.o6)));
        list.add(new MenuItem2(1002, R.drawable.jt, MyApplication.getInstance().getString(R.string.cr)));
        list.add(new MenuItem2(1003, R.drawable.jo, MyApplication.getInstance().getString(R.string.c2)));
        list.add(new MenuItem2(1004, R.drawable.me, MyApplication.getInstance().getString(R.string.l0)));
        list.add(new MenuItem2(1005, R.drawable.oa, MyApplication.getInstance().getString(R.string.share)));

        if (withMarkedItem) {
            list.add(new MenuItem2(1006, R.drawable.pe, MyApplication.getInstance().getString(R.string.cf), true));
        }

        list.add(new MenuItem2(1007, R.drawable.pt, MyApplication.getInstance().getString(R.string.n2)));
        list.add(new MenuItem2(1008, R.drawable.lf, MyApplication.getInstance().getString(R.string.gq)));
        list.add(new MenuItem2(1009, R.drawable.pi, MyApplication.getInstance().getString(R.string.cw)));
        return list;
    }

    public static List<MenuItem2> buildDisplayItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(new MenuItem2(1010, R.drawable.lo, MyApplication.getInstance().getString(R.string.lp)));
        list.add(new MenuItem2(1002, R.drawable.jt, MyApplication.getInstance().getString(R.string.cr)));
        list.add(new MenuItem2(1001, R.drawable.pv, MyApplication.getInstance().getString(R.string.o6)));
        list.add(new MenuItem2(1003, R.drawable.jo, MyApplication.getInstance().getString(R.string.c2)));
        return list;
    }

    public static List<MenuItem2> buildLimitedItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(new MenuItem2(1002, R.drawable.jt, MyApplication.getInstance().getString(R.string.cr)));

        list.add(new MenuItem2(1008, R.drawable.lf, MyApplication.getInstance().getString(R.string.gq)));
        return list;
    }

    /**
     * Returns {x, y} in screen pixels: x right-aligns the popup and y puts it below the anchor, or
     * above it when the space below is too small.
     */
    private int[] computePosition(View anchorView, View contentView) {
        int[] pos = new int[2];

        int[] loc = new int[2];
        anchorView.getLocationOnScreen(loc);

        int anchorH = anchorView.getHeight();
        int screenHeight = DisplayUtils.getScreenHeight(anchorView.getContext());
        int screenWidth = DisplayUtils.getScreenWidth(anchorView.getContext());

        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size before
        // it is attached to a window.
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth() + paddingPx;

        //弹框高度大于控件到屏幕底部的距离的话，就显示在控件上方
        boolean showAboveAnchor = (screenHeight - loc[1] - anchorH) < popupHeight;

        // With screen width 1080, measured width 400 and paddingPx 72, x = 1080 − 472 = 608, which
        // leaves 72 px to the right edge.
        pos[0] = screenWidth - (popupWidth);

        // With screen height 2000, anchor top 1700 and anchor height 100, 200 px remain below. A
        // 500 px popup therefore goes above at y = 1200, while a 150 px one goes below at y =
        // 1800. Each branch also picks its own animation style.
        if (showAboveAnchor) {
            //向上对齐
            popupWindow.setAnimationStyle(R.style.to);

            pos[1] = loc[1] - popupHeight;
        } else {
            //向下对齐
            popupWindow.setAnimationStyle(R.style.tp);

            pos[1] = loc[1] + anchorH;
        }

        return pos;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
