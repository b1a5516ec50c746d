/*
 * Hands out the activity's two existing fragments by position and takes the page titles from the
 * given array; it creates no fragments itself.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torsavia.videotomp3.NewMainActivity;

/** The home screen's two pages: 0 the tools (HomeFragment), 1 the online ringtones (RingtoneFragment). */
public class HomePagerAdapter extends FragmentPagerAdapter {

    private final NewMainActivity activity;
    private final String[] titles;

    public HomePagerAdapter(NewMainActivity activity, FragmentManager manager, String[] titles) {
        // With this behaviour only the page on screen is resumed.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the ringtone page.
        return position == 0 ? activity.homeFragment : activity.ringtoneFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least two entries, one for each page.
        return titles[position];
    }
}
