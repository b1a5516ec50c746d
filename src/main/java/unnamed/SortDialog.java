/*
 * Shows a sort-choice dialog with one radio group for the sort field and one for the order, then
 * reports the chosen pair. show builds the dialog and looks up its views only once, and on each
 * call made while the dialog is hidden it moves the selection to the given field and order. Radio
 * changes go through selectSortBy and selectSortOrder, which store the choice and restyle the
 * buttons. The s7 view dismisses, notifies the listener and logs the choice; the dt view only
 * dismisses. Mode 1 offers count instead of duration.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * 排序弹窗
 *
 */
public class SortDialog {
    private Context context;
    /**
     * Analytics event name; when empty, as with the two-argument constructor, the choice is not
     * logged.
     */
    private final String prefKey;
    private int mode; // 1: count, other: duration
    private androidx.appcompat.app.AlertDialog dialog;
    private RadioButton nameButton;
    private RadioButton dateButton;
    private RadioButton durationButton;

    private RadioButton countButton;

    private RadioButton ascButton;
    private RadioButton descButton;

    /**
     * Current field and order, starting at DATE and DESC; they change only through selectSortBy
     * and selectSortOrder.
     */
    private SortKey sortBy;
    private SortKey sortOrder;

    private final SortListener listener;

    /**
     * Uses an empty pref key, so nothing is logged, and mode 0, so duration is shown and count
     * hidden.
     */
    public SortDialog(Context context, SortListener listener) {
        this(context, "", 0, listener);
    }

    public SortDialog(Context context, String prefKey, int mode, SortListener listener) {
        this.context = context;
        this.prefKey = prefKey;
        this.mode = mode;
        this.listener = listener;
        this.sortBy = SortKey.DATE;
        this.sortOrder = SortKey.DESC;
    }

    /**
     * On s7 the listener gets the stored field and order, and then the choice is logged; dt closes
     * without notifying, and the stored choice stays until the next show passes its own values.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.s7) {
                dialog.dismiss();

                if (listener != null) {
                    listener.onSortChanged(sortBy, sortOrder);
                }
                saveSortPreference();
            } else if (id == R.id.dt) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Maps each radio id to a field or order. Because selectSortBy and selectSortOrder check
     * buttons themselves, this listener is re-entered during restyling, and their equality checks
     * stop that recursion.
     */
    private final RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.fl:
                    selectSortBy(SortKey.DATE);
                    break;
                case R.id.rd:
                    selectSortBy(SortKey.NAME);
                    break;
                case R.id.gn:
                    selectSortBy(SortKey.DURATION);
                    break;
                case R.id.hz:
                    selectSortBy(SortKey.COUNT);
                    break;
                case R.id.c_:
                    selectSortOrder(SortKey.ASC);
                    break;
                case R.id.fv:
                    selectSortOrder(SortKey.DESC);
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * GONE buttons are left untouched, so the hidden duration or count button is never checked or
     * restyled. Selected buttons get bold text and one color, the others normal text and another.
     */
    private void styleButton(RadioButton button, boolean select) {
        if (button.getVisibility() == View.GONE) {
            return;
        }
        if (select) {
            button.setTypeface(null, Typeface.BOLD);
            button.setTextColor(context.getResources().getColor(R.color.bj));
            button.setChecked(true);
        } else {
            button.setTypeface(null, Typeface.NORMAL);
            button.setTextColor(context.getResources().getColor(R.color.cl));
            button.setChecked(false);
        }
    }

    // 当按钮数量不定时，通过这种方式去设置
    private void selectButton(RadioButton RadioButton, RadioButton... disable) {
        // Selects the first button and clears every other one passed; an empty list only selects.
        styleButton(RadioButton, true);
        if (disable == null || disable.length <= 0) {
            return;
        }
        for (RadioButton button : disable) {
            styleButton(button, false);
        }
    }


    // 记录排序方式
    private void saveSortPreference() {
        // An empty key, as from the short constructor, skips logging.
        if (TextUtils.isEmpty(prefKey)) {
            return;
        }
        // NAME, DURATION and COUNT get their own labels and anything else becomes Date; the suffix
        // is Ascending only for ASC. Example: DURATION with ASC logs Duration/Ascending, COUNT
        // with DESC logs Count/Descending.
        String prefix = "";
        if (sortBy == SortKey.NAME) {
            prefix = "Name";
        } else if (sortBy == SortKey.DURATION) {
            prefix = "Duration";
        } else if (sortBy == SortKey.COUNT) {
            prefix = "Count";
        } else {
            prefix = "Date";
        }
        String prefix1;
        if (sortOrder == SortKey.ASC) {
            prefix1 = prefix + "/Ascending";
        } else {
            prefix1 = prefix + "/Descending";
        }
        AnalyticsLogger.logEvent(prefKey, prefix1);
    }

    /**
     * Skips everything when the field is unchanged. This ends the re-entry from checkedListener,
     * and it also means show restyles nothing when the requested field equals the stored one, such
     * as DATE on the first show, leaving the layout's own checked state.
     */
    private void selectSortBy(SortKey sort) {
        if (sortBy == sort) {
            return;
        }
        // Stored before restyling so the nested onCheckedChanged call sees the new value and
        // returns at once.
        sortBy = sort;
        if (SortKey.DATE == sort) {
            selectButton(dateButton, nameButton, durationButton, countButton);
        } else if (SortKey.NAME == sort) {
            selectButton(nameButton, dateButton, durationButton, countButton);
        } else if (SortKey.DURATION == sort) {
            selectButton(durationButton, nameButton, dateButton, countButton);
        } else if (SortKey.COUNT == sort) {
            selectButton(countButton, nameButton, dateButton, durationButton);
        }
    }

    /**
     * Same pattern as selectSortBy: return early on no change, store, then restyle, with the early
     * return ending re-entry from setChecked.
     */
    private void selectSortOrder(SortKey order) {
        if (sortOrder == order) {
            return;
        }
        sortOrder = order;
        if (SortKey.DESC == order) {
            selectButton(descButton, ascButton);
        } else if (SortKey.ASC == order) {
            selectButton(ascButton, descButton);
        }
    }


    /**
     * The first call inflates the dialog and wires its listeners; later calls reuse it.
     */
    public void show(SortKey sort, SortKey order) {
        if (dialog == null) {
            dialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                    .setCustomTitle(null)
                    .setView(R.layout.cd)
                    .create();
            // create() installs the content view now so the findViewById calls below find the
            // layout's views rather than null.
            dialog.create();
            dateButton = dialog.findViewById(R.id.fl);
            nameButton = dialog.findViewById(R.id.rd);

            durationButton = dialog.findViewById(R.id.gn);
            countButton = dialog.findViewById(R.id.hz);


            RadioGroup group = dialog.findViewById(R.id.j0);
            group.setOnCheckedChangeListener(checkedListener);

            // Mode 1 swaps duration for count; because styleButton skips GONE buttons, the hidden
            // one never becomes checked.
            if (mode == 1) {
                countButton.setVisibility(View.VISIBLE);
                durationButton.setVisibility(View.GONE);
            } else {
                countButton.setVisibility(View.GONE);
                durationButton.setVisibility(View.VISIBLE);
            }


            descButton = dialog.findViewById(R.id.fv);
            ascButton = dialog.findViewById(R.id.c_);

            group = dialog.findViewById(R.id.j1);
            group.setOnCheckedChangeListener(checkedListener);

            dialog.findViewById(R.id.s7).setOnClickListener(clickListener);

            dialog.findViewById(R.id.dt).setOnClickListener(clickListener);
        }

        // While the dialog is visible nothing changes, so repeated calls do not reset a selection
        // in progress.
        if (!dialog.isShowing()) {
            selectSortBy(sort);
            selectSortOrder(order);
            dialog.show();
        }
    }

    public interface SortListener {
        void onSortChanged(SortKey sort, SortKey Order);
    }
}
