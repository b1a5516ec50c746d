/*
 * Shared view helpers for the output and player tests, used to find the output page's tabs, read
 * their lists and tap into row menus and dialogs. A tab is found by the file type its adapter
 * reports, 6 for All and 3 for MP3, among the activity's attached fragments. names reads the
 * adapter's items directly, while rowTitles and row first force a measure and layout and then read
 * the child views, so the two can differ until layout has run. choosePopupItem and findEditText
 * reach into the latest popup and dialog windows. Each finder throws AssertionError when nothing
 * matches, except findEditText, which returns null.
 */
package com.torsavia.videotomp3.output;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.OutputActivity;
import com.torsavia.videotomp3.host.AppFlow;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.MenuItem2;
import unnamed.OutputFileBean;
import unnamed.OutputFragment;

/** What the output and player tests read from and tap on the screens: list rows, row menus, dialogs. */
final class OutputScreens {

    private OutputScreens() {
    }

    /** The output page's All tab. */
    static OutputFragment allTab(OutputActivity activity) {
        // Only attached fragments are searched, so this fails if the page's tabs have not been
        // created yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OutputFragment && ((OutputFragment) f).adapter.getFileType() == 6) {
                return (OutputFragment) f;
            }
        }
        throw new AssertionError("no All tab");
    }

    /** The output page's MP3 tab, shown as when the user taps it. */
    static OutputFragment mp3Tab(OutputActivity activity) {
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.xx)).getTabAt(1).select();
        // Selecting tab 1 and running the looper lets the MP3 fragment be created and attached
        // before the fragment list is searched.
        AppFlow.idle(0);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OutputFragment && ((OutputFragment) f).adapter.getFileType() == 3) {
                return (OutputFragment) f;
            }
        }
        throw new AssertionError("no MP3 tab");
    }

    /** Names of the tab's list items, in list order. */
    static List<String> names(OutputFragment tab) {
        // Adapter items include task rows as well as files, in adapter order, whether or not they
        // are laid out.
        List<String> names = new ArrayList<>();
        for (OutputFileBean item : tab.adapter.getItems()) {
            names.add(item.getName());
        }
        return names;
    }

    /** Lays the list out again (as the next frame would) and returns the file names its rows show. */
    static List<String> rowTitles(RecyclerView list) {
        // Exact specs at the list's current size keep its dimensions and only rebind and place the
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<String> titles = new ArrayList<>();
        // Only rows laid out within the list's height are returned, so items scrolled past the
        // bottom are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.rd);
            // Children without an R.id.rd view are skipped.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row showing the file name. */
    static View row(RecyclerView list, String name) {
        // Lays the list out first so the children match the adapter's current items.
        rowTitles(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.rd);
            // contentEquals compares the CharSequence text as it is, and the first matching row
            // wins.
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the entry with the given id in the popup menu shown last. */
    static void choosePopupItem(int itemId) {
        // Reads the popup window Robolectric recorded last for the application, so it must be
        // called right after the tap that opened the menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no menu opened", popup);
        RecyclerView menu = popup.getContentView().findViewById(R.id.u9);
        // The popup's list has no parent layout pass here, so it is given an AT_MOST 1000 by 3000
        // bound and laid out at its measured size to bind its entries.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        for (int i = 0; i < menu.getChildCount(); i++) {
            View entry = menu.getChildAt(i);
            // Entries are matched by the MenuItem2 held in the view's tag, compared on getId, not
            // by position or label.
            if (entry.getTag() instanceof MenuItem2 && ((MenuItem2) entry.getTag()).getId() == itemId) {
                entry.performClick();
                // Runs posted work so the dialog or activity the entry opens exists before the
                // caller looks for it.
                AppFlow.idle(0);
                return;
            }
        }
        throw new AssertionError("no menu entry " + itemId);
    }

    /**
     * Depth-first search returning the first EditText in child order, or null when the tree has
     * none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
