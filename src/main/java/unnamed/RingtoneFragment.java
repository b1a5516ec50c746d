package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * The home screen's ringtone tab: a plain container holding the online ringtone catalogue
 * (OnlineRingtoneFragment) as a child. Argument xb4pl1an6 = true says it is embedded in the home
 * screen. Permission results that the activity receives for this tab are passed on through
 * permissionHandler.
 */
public class RingtoneFragment extends BaseFragment {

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
            Fragment child = getChildFragmentManager().findFragmentById(R.id.ringtone_container);
            if (child != null) {
                child.onRequestPermissionsResult(requestCode, new String[0], grantResults);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(R.id.ringtone_container);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.ringtone_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.ringtone_container, OnlineRingtoneFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }
}
