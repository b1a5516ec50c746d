/*
 * Callback receiving a fragment and its FragmentManager when attached.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface FragmentListener {
    void onFragmentAttached(FragmentManager fm, Fragment f);
}
