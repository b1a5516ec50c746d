package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * The home screen's ringtone tab (also the body of OnlineRingtoneActivity): two pages under a tab
 * bar, the user's own tracks (OnlineRingtoneFragment) and the online catalogue's categories
 * (CategoryListFragment), which it opens on. Argument xb4pl1an6 = true says it is embedded in the home
 * screen. Permission results that the activity receives for this tab are passed on through
 * permissionHandler.
 */
public class RingtoneFragment extends BaseFragment {
    private static final String TAG_MINE = "mine";
    private static final String TAG_ONLINE = "online";

    /** Takes a permission result for this tab. */
    public interface PermissionHandler {
        void onRequestResult(int requestCode, int[] grantResults);
    }

    public final PermissionHandler permissionHandler = new PermissionHandler() {
        @Override
        public void onRequestResult(int requestCode, int[] grantResults) {
            if (!isAdded()) {
                return;
            }
            Fragment child = getTracksFragment();
            if (child != null) {
                child.onRequestPermissionsResult(requestCode, new String[0], grantResults);
            }
        }
    };

    private TabLayout tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ringtone_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(TAG_MINE) == null) {
            fm.beginTransaction()
                    .add(R.id.ringtone_container, OnlineRingtoneFragment.newInstance(), TAG_MINE)
                    .add(R.id.ringtone_container, new CategoryListFragment(), TAG_ONLINE)
                    .commitNowAllowingStateLoss();
        }
        tabs = view.findViewById(R.id.ringtone_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.b8));
        tabs.addTab(tabs.newTab().setText(R.string.ringtone_tab_online));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        selectTab(1);
    }

    /** 0 = the user's tracks (downloaded or favorite), 1 = the online catalogue's categories. */
    public void selectTab(int position) {
        if (tabs == null) {
            return;
        }
        if (tabs.getSelectedTabPosition() != position) {
            tabs.getTabAt(position).select();
        }
        showPage(position);
    }

    private void showPage(int position) {
        FragmentManager fm = getChildFragmentManager();
        Fragment mine = fm.findFragmentByTag(TAG_MINE);
        Fragment online = fm.findFragmentByTag(TAG_ONLINE);
        if (mine == null || online == null) {
            return;
        }
        fm.beginTransaction()
                .show(position == 0 ? mine : online)
                .hide(position == 0 ? online : mine)
                .commitNowAllowingStateLoss();
    }

    /** The user's track list (tab 0). */
    public OnlineRingtoneFragment getTracksFragment() {
        return (OnlineRingtoneFragment) getChildFragmentManager().findFragmentByTag(TAG_MINE);
    }

    /** The catalogue's category list (tab 1). */
    public CategoryListFragment getCategoryFragment() {
        return (CategoryListFragment) getChildFragmentManager().findFragmentByTag(TAG_ONLINE);
    }
}
