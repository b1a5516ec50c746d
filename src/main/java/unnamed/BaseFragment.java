package unnamed;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's list fragments: one check whether the fragment may still touch its views and
 * its host activity.
 */
public class BaseFragment extends Fragment {

    /**
     * True while the fragment is added, has its view, and its activity is not finishing.
     */
    public boolean isActive() {
        Activity activity = getActivity();
        return isAdded() && !isDetached() && getView() != null
                && activity != null && !activity.isFinishing();
    }
}
