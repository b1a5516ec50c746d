package com.torsavia.videotomp3.picker;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.torsavia.videotomp3.bean.BaseMediaInfo;
import com.torsavia.videotomp3.bean.MediaFileInfo;
import com.torsavia.videotomp3.utils.Logs;
import com.torsavia.videotomp3.utils.widget.BarView;
import com.torsavia.videotomp3.utils.widget.ProgressView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

import unnamed.ToastUtils;
import unnamed.e20;
import unnamed.j02;
import unnamed.j80;
import unnamed.jj2;
import unnamed.n00;
import unnamed.na2;
import unnamed.oj1;
import unnamed.qj1;
import unnamed.t51;
import unnamed.tb2;
import unnamed.tj1;
import unnamed.uj1;
import unnamed.v51;
import unnamed.vi2;
import unnamed.vj1;
import unnamed.vz;
import unnamed.wb;

public class PreviewPlayer implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        tj1.e {
    private Context context;
    private j02 player;
    private PlaybackListener listener;
    private BaseMediaInfo currentMedia;
    private ImageView currentView;
    private BarView waveBar;
    private ProgressView progressView;
    private int pendingSeekMs;//seek重置需要重设
    private boolean errorShown;
    private boolean playbackEnded;//播放结束了。拖动进度条需要再次开始播放

    /**
     * initPlayer runs here once; prepareCurrentMedia builds the player again if release() has
     * cleared it.
     */
    public PreviewPlayer(Context context, PlaybackListener playbackListener) {
        this.context = context;
        this.listener = playbackListener;
        initPlayer();
    }

    /**
     * The listener hears about the switch before resetPlayer clears currentMedia, and only if
     * something was already selected. seekMs waits in pendingSeekMs until state 3 arrives in H.
     */
    private void start(ImageView imageView, BaseMediaInfo mediaInfo, int seekMs) {
        Logs.d("exoPlayer", "startPlay");
        if (currentMedia != null) {
            listener.onSourceChanged(getMediaKey(currentMedia), getMediaKey(mediaInfo));
        }
        resetPlayer();
        currentMedia = mediaInfo;
        currentView = imageView;
        pendingSeekMs = seekMs;
        prepareCurrentMedia();
    }

    private ProgressHandler handler;

    /**
     * Old pending messages are dropped first, so only one 80 ms polling loop runs at a time.
     */
    private void startPlayerListening() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 80);
    }

    private void cancelPlayerListening() {
        handler.removeMessages(0);
    }

    /**
     * Views are reused between list rows. When currentView's tag no longer matches currentMedia,
     * the view now shows another item and must not get this progress.
     */
    private void updateProgress() {
        if (player == null || currentMedia != currentView.getTag()) {
            return;
        }
        int totalTime = (int) player.I0();
        int position = (int) player.getCurrentPosition();
        // A non-positive total would divide by zero below. The position is clamped into [0,
        // total], so total 5000 with position 6000 gives 1.0, and 2500 gives 0.5.
        if (totalTime <= 0) {
            return;
        }
        if (position < 0) {
            position = 0;
        }
        if (position > totalTime) {
            position = totalTime;
        }
        if (progressView != null) {
            progressView.setCurrentProgress(1.0f * position / totalTime);
        }
    }

    public void pauseIfPlaying() {
        if (player != null && player.I()) {
            playerPause();
        }
    }

    private void initPlayer() {
        n00 trackSelector = new n00(context);
        trackSelector.i(true);
        vz params = new vz();
        params.d(1);
        j02.b_2 builder = new j02.b_2(context, trackSelector, params);
        player = builder.z();
        player.B0(this);
        player.T0(0);
        player.S0(wb.f, true);
        player.x0(new j80(null));
    }

    private String getMediaKey(BaseMediaInfo mediaInfo) {
        return mediaInfo == null ? "" : mediaInfo.getFilePath();
    }

    /**
     * True for the same object, or for two items with equal file paths. Two nulls also match,
     * through == or TextUtils.equals on null paths.
     */
    private boolean needRefreshMedia(BaseMediaInfo mediaInfo) {
        return currentMedia == mediaInfo
                || (currentMedia != null && mediaInfo != null
                && TextUtils.equals(currentMedia.getFilePath(), mediaInfo.getFilePath()));
    }

    private boolean isPlying() {
        return player != null && player.z() > 0;
    }

    /**
     * The handler is created lazily here, because releaseAll drops it. Playback itself starts
     * later, from H.
     */
    private void prepareCurrentMedia() {
        if (currentMedia == null) {
            return;
        }
        if (handler == null) {
            handler = new ProgressHandler(this);
        }
        if (player == null) {
            initPlayer();
        }
        player.v();
        Logs.d("exoPlayer", "set new media, name=" + currentMedia.getFileName());
        t51.c uriBuilder =
                new t51.c().m(Uri.fromFile(new File(currentMedia.getFilePath())))
                        .j("0");
        // Width and height go to the item builder only when height is positive and larger than
        // width. For example, 1000 by 5000 is applied and 0 by 0 is not.
        if (currentMedia.getHeight() > 0
                && currentMedia.getHeight() > currentMedia.getWidth()) {
            uriBuilder
                    .c(currentMedia.getWidth())
                    .b(currentMedia.getHeight());
            Logs.d("exoPlayer", "set player startTime=" + currentMedia.getWidth()
                    + ", endTime=" + currentMedia.getHeight());
        }

        t51 mediaItem = uriBuilder.a();
        player.t(mediaItem);
        player.N0();
        Logs.d("exoPlayer", "set player media finish prepare");
    }

    private void playerPause() {
        Logs.d("exoPlayer", "playerPause");
        player.J();
        cancelPlayerListening();
        if (currentView != null) {
            currentView.setImageResource(R.drawable.lq);
        }
        if (waveBar != null) {
            waveBar.stop();
        }
        if (progressView != null) {
            progressView.stop();
        }
    }

    private void playerResume() {
        Logs.d("exoPlayer", "playerResume");
        player.K();
        startPlayerListening();
        if (currentView != null) {
            currentView.setImageResource(R.drawable.mi);
        }
        if (waveBar != null) {
            waveBar.start();
        }
        if (progressView != null) {
            progressView.start();
        }
    }

    /**
     * Does nothing unless isPlying() holds, so a click before preparation has no effect here.
     */
    private void playerToggle() {
        if (isPlying()) {
            if (player.I()) {
                playerPause();
            } else {
                playerResume();
            }
        }
    }

    /**
     * This binds a list row. The tag is set first, because onClick and updateProgress read it.
     * Only the row for the current media takes over currentView, waveBar and progressView; any
     * other row is drawn idle.
     */
    public void refreshUI(ImageView iconBtn, BarView barView, BaseMediaInfo mediaFileInfo) {
        iconBtn.setTag(mediaFileInfo);
        Logs.d("exoPlayer", "refreshUI");
        if (!needRefreshMedia(mediaFileInfo)) { //不是同一个media
            iconBtn.setImageResource(R.drawable.lq);
            if (barView != null) {
                barView.stop();
            }
            if (progressView != null) {
                progressView.stop();
            }
            return;
        }
        currentMedia = mediaFileInfo;
        currentView = iconBtn;
        this.waveBar = barView;
        // The row's ProgressView is kept as a tag on the icon under R.id.yc.
        progressView = (ProgressView) iconBtn.getTag(R.id.yc);
        Logs.d("exoPlayer", "update view");
        if (isPlying()) {
            if (player.I()) {
                iconBtn.setImageResource(R.drawable.mi);
                if (barView != null) {
                    barView.start();
                }
                if (progressView != null) {
                    progressView.start();
                }
            } else {
                iconBtn.setImageResource(R.drawable.lq);
                if (barView != null) {
                    barView.stop();
                }
                if (progressView != null) {
                    progressView.stop();
                }
            }
            updateProgress();
        } else {
            iconBtn.setImageResource(R.drawable.lq);
            if (barView != null) {
                barView.stop();
            }
            if (progressView != null) {
                progressView.stop();
            }
        }
    }

    public interface PlaybackListener {
        void onSourceChanged(String oldFilePath, String newFilePath);
    }


    /**
     * Only the player is dropped here. The handler stays, and prepareCurrentMedia builds a new
     * player on the next start.
     */
    public void release() {
        currentMedia = null;
        if (player != null) {
            player.O0();
            player = null;
        }
    }

    /**
     * Pending progress messages are removed too, so no poll runs after this.
     */
    public void releaseAll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        release();
    }

    @Override
    public void H(final int i) {
        Logs.d("exoPlayer", "onPlaybackStateChanged, playbackState=" + i
                + ", isEnd=" + playbackEnded);
        // Once end of playback has been handled, state changes are ignored until onClick or a user
        // drag clears playbackEnded.
        if (playbackEnded) {//已经结束了
            return;
        }
        if (i == 3) {//for seek
            // The stored value is scaled by 1000 before L is called, so 12 becomes 12000. It is
            // cleared, so the seek happens only once per start.
            if (pendingSeekMs > 0) {
                player.L(pendingSeekMs * 1000L);
                pendingSeekMs = 0;
            }
            playerResume();
        } else if (i == 4) {
            playbackEnded = true;
            if (player != null) {
                cancelPlayerListening();
                player.L(0L);
                player.J();
                if (currentView != null) {
                    currentView.setImageResource(R.drawable.lq);
                }
                if (waveBar != null) {
                    waveBar.stop();
                }
                if (progressView != null) {
                    progressView.stop();
                }
            }
        }
    }

    @Override
    public void R(oj1 playbackException) {
        if (waveBar != null) {
            waveBar.stop();
        }
        if (progressView != null) {
            progressView.stop();
        }
        // The toast appears once per media. resetPlayer clears errorShown, and onClick ignores
        // toggles while it is set.
        if (!errorShown) {
            ToastUtils.show(R.string.dn);
            errorShown = true;
        }
    }

    @Override
    public void onClick(View view) {//click
        // The view's tag must be a non-null BaseMediaInfo, as set by refreshUI.
        BaseMediaInfo tag = (BaseMediaInfo) view.getTag();
        // Cleared so that state callbacks for this click are handled again after an earlier end.
        playbackEnded = false;
        Logs.d("exoPlayer", "click item=" + tag.getFileName());
        if (needRefreshMedia(tag) && isPlying()) {//click the same
            Logs.d("exoPlayer", "playerToggle, hasShowError=" + errorShown);
            if (errorShown) {
                return;
            }
            currentMedia = tag;
            playerToggle();
            return;
        } else {
            start((ImageView) view, tag, 0);
        }
    }

    /**
     * The weak reference lets queued messages go without keeping PreviewPlayer alive. The loop
     * stops when the owner is gone or its player is released.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<PreviewPlayer> playerRef;

        ProgressHandler(PreviewPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewPlayer player = playerRef.get();
            if (player != null && player.player != null) {
                player.updateProgress();
                sendEmptyMessageDelayed(0, 80);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Only user drags count, so progress updates set in code do not trigger a seek. The bar's
        // tag must be a MediaFileInfo, and tag R.id.y8 must hold the row's ImageView.
        if (fromUser) {
            playbackEnded = false;
            MediaFileInfo tag = (MediaFileInfo) seekBar.getTag();
            // Dragging another row's bar, or dragging with no player, starts that item with the
            // bar value as its pending seek.
            if (!needRefreshMedia(tag) || player == null) {//click the other
                start((ImageView) seekBar.getTag(R.id.y8), tag, i);
                return;
            }
            if (isPlying()) {
                player.L(i * 1000L);
                // Polling stops so that it does not overwrite the dragged position.
                // onStopTrackingTouch restarts it through playerResume, but only if playback was
                // paused by the drag.
                cancelPlayerListening();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (player.I()) {
            playerPause();
            // Set only when this drag paused playback, so releasing the bar does not resume an
            // item the user had paused.
            wasPlayingBeforeSeek = true;
        }
    }

    private boolean wasPlayingBeforeSeek;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (wasPlayingBeforeSeek) {
            playerResume();
            wasPlayingBeforeSeek = false;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        vj1.r(this, repeatMode);
    }

    @Override
    public void E0(int reason, int mediaItemIndex) {
        vj1.t(this, reason, mediaItemIndex);
    }

    @Override
    public void V(tj1 player, tj1.d events) {
        vj1.f(this, player, events);
    }

    @Override
    public void u0(boolean playWhenReady, int reason) {
        Logs.d("exoPlayer", "onPlayWhenReadyChanged, playWhenReady=" + playWhenReady
                + ", reason=" + reason);
    }

    @Override
    public void y() {
        uj1.o(this);
    }

    @Override
    public void c0(boolean playWhenReady, int playbackState) {
        uj1.k(this, playWhenReady, playbackState);
    }

    @Override
    public void g(int playbackSuppressionReason) {
        uj1.l(this, playbackSuppressionReason);
    }

    @Override
    public void W(oj1 playbackException) {
        vj1.o(this, playbackException);
    }

    @Override
    public void k0() {
        vj1.q(this);
    }

    @Override
    public void f(boolean loading) {
        uj1.d(this, loading);
    }

    @Override
    public void S0(boolean shuffleModeEnabled) {
        vj1.h(this, shuffleModeEnabled);
    }

    @Override
    public void a(boolean skipSilenceEnabled) {
        vj1.s(this, skipSilenceEnabled);
    }

    @Override
    public void f0(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        vi2.a(this, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void h0(na2 timeline, int reason) {
        vj1.u(this, timeline, reason);
    }

    @Override
    public void m(List trackGroups) {
        uj1.p(this, trackGroups);
    }

    @Override
    public void M(Metadata metadata) {
        vj1.k(this, metadata);
    }

    @Override
    public void b(jj2 videoSize) {
        vj1.w(this, videoSize);
    }

    @Override
    public void Y(int windowIndex, boolean isPlaying) {
        vj1.e(this, windowIndex, isPlaying);
    }

    @Override
    public void e(int mediaItemTransitionReason) {
        vj1.n(this, mediaItemTransitionReason);
    }

    @Override
    public void h(tj1.f oldPosition, tj1.f newPosition, int reason) {
        vj1.p(this, oldPosition, newPosition, reason);
    }

    @Override
    public void p(TrackGroupArray trackGroups, tb2 trackSelections) {
        vj1.v(this, trackGroups, trackSelections);
    }

    /**
     * errorShown is cleared so the next media can report its own error.
     */
    public void resetPlayer() {
        errorShown = false;
        currentMedia = null;
        if (player != null) {
            player.R();
            player.v();
        }
    }

    @Override
    public void e0(v51 mediaMetadata) {
        vj1.j(this, mediaMetadata);
    }

    @Override
    public void t0(e20 deviceInfo) {
        vj1.d(this, deviceInfo);
    }

    @Override
    public void w0(t51 mediaItem, int reason) {
        vj1.i(this, mediaItem, reason);
    }

    @Override
    public void d(qj1 playbackParameters) {
        vj1.m(this, playbackParameters);
    }

    @Override
    public void n(wb audioAttributes) {
        vj1.a(this, audioAttributes);
    }

    @Override
    public void n0(List cues) {
        vj1.c(this, cues);
    }

    @Override
    public void s0(tj1.b commands) {
        vj1.b(this, commands);
    }

    @Override
    public void v(boolean isLoading) {
        vj1.g(this, isLoading);
    }
}
