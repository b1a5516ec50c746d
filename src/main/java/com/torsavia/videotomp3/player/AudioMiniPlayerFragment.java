/*
 * Mirrors the shared BackgroundPlayer in a small strip. While started, it listens for play, pause,
 * stop and track changes, and each one redraws the title and play icon from the player's current
 * state. The play button toggles playback, and a tap elsewhere opens the full player on the same
 * playlist and index.
 */
package com.torsavia.videotomp3.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torsavia.videotomp3.bean.PlayListBean;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Mini player strip of the output page (declared in layout cs): the playing track's name and a
 * play/pause button; a tap on the strip opens the player screen.
 */
public class AudioMiniPlayerFragment extends Fragment implements View.OnClickListener, BackgroundPlayer.PlayerListener {
    private TextView titleView;
    private ImageView playButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mini_player, container, false);
        titleView = view.findViewById(R.id.mini_title);
        playButton = view.findViewById(R.id.mini_play);
        playButton.setOnClickListener(this);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added in onStart and removed in onStop, so a hidden strip gets no
        // callbacks. The update call here catches changes made while it was stopped.
        BackgroundPlayer.getInstance().addListener(this);
        update();
    }

    @Override
    public void onStop() {
        super.onStop();
        BackgroundPlayer.getInstance().removeListener(this);
    }

    private void update() {
        // Guards calls made before onCreateView has found the views.
        if (titleView == null) {
            return;
        }
        PlayListBean track = BackgroundPlayer.getInstance().getCurrentTrack();
        titleView.setText(track == null ? "" : track.getName());
        playButton.setImageResource(BackgroundPlayer.getInstance().isPlaying() ? R.drawable.inline_pause : R.drawable.inline_play);
    }

    @Override
    public void onClick(View v) {
        // The button and the strip share this listener. The button is checked first so that its
        // taps don't also open the player screen.
        if (v == playButton) {
            BackgroundPlayer.getInstance().togglePlayPause();
            // The icon is refreshed right after the toggle as well as by the player's callbacks.
            update();
            return;
        }
        BackgroundPlayer player = BackgroundPlayer.getInstance();
        PlayListBean track = player.getCurrentTrack();
        // With no current track, or when detached from its activity, a tap on the strip does
        // nothing.
        if (track != null && getActivity() != null) {
            AudioPlayerActivity.startWithPlaylist(getActivity(), track, player.getCurrentIndex(), player.getPlaylist());
        }
    }

    @Override
    public void onPlay() {
        update();
    }

    @Override
    public void onPause2() {
        update();
    }

    @Override
    public void onStop2() {
        update();
    }

    @Override
    public void onTrackChanged(PlayListBean track) {
        update();
    }

    /**
     * Position updates are ignored, since the strip shows no progress.
     */
    @Override
    public void onProgress(int positionMs) {
    }
}
