package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.NewMainActivity;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * The home screen's tools tab: the tool tiles (every tap goes to NewMainActivity's click handler)
 * and a card with the latest output (its name, the progress of the task making it, its cover).
 */
public class HomeFragment extends BaseFragment {

    private static final int[] TILE_IDS = {
            R.id.iab, R.id.iv_setting, R.id.ll_cut, R.id.ll_merge, R.id.ll_mix, R.id.ll_split,
            R.id.ll_format, R.id.ll_voice_changer, R.id.tv_tiktok, R.id.tv_ins, R.id.tv_ringtone,
            R.id.iv_output, R.id.tv_v2a
    };

    /** The latest-output card; null until the view exists. */
    public PlayerControl ctrl;
    /** Where the floating mini player sits by default (px from the top; 0 = its own default). */
    public int miniPlayerTop;
    /** True once the tab's views are created. */
    public boolean isReady;

    private String outputName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View.OnClickListener listener = (NewMainActivity) getActivity();
        for (int id : TILE_IDS) {
            View tile = view.findViewById(id);
            if (tile != null) {
                tile.setOnClickListener(listener);
            }
        }
        ctrl = new PlayerControl(view);
        isReady = true;
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isReady = false;
        ctrl = null;
    }

    /** Redraws the latest-output card. */
    public void refresh() {
        if (ctrl != null) {
            ctrl.showName(outputName);
        }
    }

    /** The name of the output being made or last made. */
    public void setOutputName(String name) {
        outputName = name;
        refresh();
    }

    /** The latest-output card's views. */
    public static class PlayerControl {
        private final View card;
        private final TextView nameView;
        private final TextView progressView;
        private final ImageView coverView;

        PlayerControl(View root) {
            card = root.findViewById(R.id.home_output_card);
            nameView = root.findViewById(R.id.home_output_name);
            progressView = root.findViewById(R.id.home_output_progress);
            coverView = root.findViewById(R.id.home_output_cover);
        }

        void showName(String name) {
            if (TextUtils.isEmpty(name)) {
                return;
            }
            nameView.setText(name);
            card.setVisibility(View.VISIBLE);
        }

        /** The task finished (or was reset): the progress is hidden. */
        public void hideProgress() {
            progressView.setVisibility(View.GONE);
        }

        /** The task is at progress percent. */
        public void showProgress(int progress) {
            card.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setText(progress + "%");
        }

        /** Shows the picture at path as the output's cover. */
        public void setCoverSource(String path) {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            Glide.with(coverView).load(path).centerCrop().into(coverView);
        }

        /** Results of screens the card opened; the card opens none, so there is nothing to take. */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
}
