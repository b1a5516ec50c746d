package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;
import com.torsavia.videotomp3.utils.Logs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Plays several files as one playlist and maps between a combined timeline and per-window
 * positions. In windowStartPositions, entry i is where window i ends and window i+1 begins.
 */
public class MergeUnifyPlayer implements
        tj1.e, y5 {
    private Context context;
    public j02 player;
    private int mediaCount;
    private boolean playing;
    private PlayerListener listener;
    /**
     * -1 means no state has been reported since the last media list or track change; 4 is read as
     * ended.
     */
    private int playbackState = -1;
    /**
     * Each duration is rounded to whole seconds before it is summed, so combined positions can
     * drift by up to half a second per earlier window.
     */
    private ArrayList<Long> windowStartPositions = new ArrayList<>();
    /**
     * Indexes of windows that raised an error, each stored once. Created lazily and cleared
     * whenever a new media list is set.
     */
    private List<Integer> skippedWindows;

    /**
     * The player is built only here and stays null after release(), so an instance cannot play
     * again. The context must be an Activity, because R casts it.
     */
    public MergeUnifyPlayer(Context context) {
        this.context = context;
        n00 trackSelector = new kb0(context);
        trackSelector.i(true);
        vz params = new vz();
        params.d(1);
        j02.b_2 builder = new j02.b_2(context, trackSelector, params);
        player = builder.z();
        player.B0(this);
        player.S0(wb.f, true);
        player.x0(new j80(null));
    }

    @Override
    public void H(int playbackState) {
        Logs.printInfo("MergeUnifyPlayer", "onPlaybackStateChanged, state=" + playbackState);
        this.playbackState = playbackState;
        // 4 is the ended state
        if (playbackState == 4) {
            // isPlaying() follows this flag rather than the player, so the ended state has to
            // clear it here.
            playing = false;
            if (listener != null) {
                listener.onPlaybackEnded();
            }
        }
    }

    /**
     * This and the other one-line overrides only forward to x5, vj1, uj1 or vi2 with this as
     * receiver. They add no handling or state here.
     */
    @Override
    public void j(y5.a eventTime, boolean isPlaying) {
        x5.D(this, eventTime, isPlaying);
    }

    @Override
    public void p(TrackGroupArray trackGroups, tb2 trackSelections) {
        // Skipped once release() has cleared the player.
        if (player == null) {
            return;
        }
        // A window change makes the last reported state stale.
        playbackState = -1;
        int index = player.l();
        Logs.printInfo("MergeUnifyPlayer", "onTracksChanged, index=" + index);
        if (listener != null) {
            listener.onWindowChanged(index);
        }
    }

    @Override
    public void R(oj1 error) {
        // The cast needs an Activity context; a finishing Activity gets no toast.
        if (context != null && !((Activity)context).isFinishing()) {
            ToastUtils.show(context.getString(R.string.dn));
        }


        if (player == null) {
            return;
        }
        int index = player.l();

        if (skippedWindows == null) {
            skippedWindows = new ArrayList<>();
        }

        // Storing each index only once lets the list size be compared with mediaCount below.
        if (!skippedWindows.contains(index)) {
            skippedWindows.add(index);
        }

        Logs.printInfo("MergeUnifyPlayer", "windowIndex=" + index + ",mMediaCount=" + mediaCount);

        // An error on the last window moves playback to window 0, position 0, and reports the end
        // instead of moving on.
        if (index >= mediaCount - 1) {
            player.J();
            player.e(0,0);
            // N0 is not called again once every window has failed at least once.
            if (skippedWindows.size() != mediaCount) {
                player.N0();
            }
            if (listener != null) {
                listener.onPlaybackEnded();
            }
        } else {
            // An error before the last window tells the listener where the following window starts
            // on the combined timeline.
            player.J();
            player.N();
            player.N0();

            if (listener != null) {
                long progress = 0;
                // The entry at index is the end of the failed window, which is where the next one
                // starts. With [2000, 6000], an error in window 0 reports 2000. Falls back to 0 if
                // the list has no entry past index.
                if (windowStartPositions != null && index < windowStartPositions.size() - 1) {
                    progress = windowStartPositions.get(index);
                }
                Logs.printInfo("MergeUnifyPlayer", "onSkipErrorAudio, progress=" + progress);
                listener.onSkipProgress((int) progress);
            }
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setMediaList(ArrayList<MultiSelectMediaInfo> mediaList) {
        // A null or empty list, or a released player, leaves all existing state untouched.
        if (mediaList != null && mediaList.size() > 0 && player != null) {
            if (skippedWindows != null && skippedWindows.size() > 0) {
                skippedWindows.clear();
            }

            playbackState = -1;
            // State is reset before the list is rebuilt, so positions never mix old and new items.
            windowStartPositions.clear();
            mediaCount = mediaList.size();
            player.v();
            List<t51> mediaItemList = new ArrayList<>();
            long startTime = 0;
            for (int i = 0; i < mediaList.size(); i++) {
                MultiSelectMediaInfo mediaInfo = mediaList.get(i);
                // The media ID is the item's index as a string; getCalculatedPosition parses it
                // back to find the offset.
                t51.c b = new t51.c()
                        .m(Uri.fromFile(new File(mediaInfo.getFilePath())))
                        .j(i + "");

                //support cut audio
                //mWidth--->startTime, mHeight--->endTime
                if (mediaInfo.getHeight()>0&&mediaInfo.getHeight()>mediaInfo.getWidth()) {
                    // Clip bounds are set only for a non-empty range whose end lies above its
                    // start; otherwise no bounds are set.
                    b.c(mediaInfo.getWidth());
                    b.b(mediaInfo.getHeight());
                }

                mediaItemList.add(b.a());

                // Trimmed durations are rounded to whole seconds: 2400 and 3600 give entries 2000
                // and 6000.
                startTime += Math.round(mediaInfo.getTrimmedDuration()/1000f)*1000L;
                windowStartPositions.add(startTime);
            }
            player.P(mediaItemList);
            player.N0();
        }
    }

    /**
     * play, pause and release do nothing once the player has been released.
     */
    public void play() {
        if (player != null) {
            playing = true;
            player.K();
        }
    }

    public void pause() {
        if (player != null) {
            playing = false;
            player.J();
        }
    }

    public void release() {
        if (player != null) {
            playing = false;
            player.O0();
            player = null;
        }
    }

    /**
     * Reflects play, pause, release and the ended state only, not the player's own state.
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * No null check here: call only before release().
     */
    public int getCurrentWindowIndex() {
        return player.l();
    }

    /**
     * Combined position = position within the current window + end of the previous window. With
     * [2000, 6000], window 1 at 500 gives 2500. A non-numeric media ID or a missing player yields
     * 0.
     */
    public long getCalculatedPosition() {
        long currentPosition = 0;
        long exoCurrent = 0;
        if (player != null) {
            t51 mediaItem = player.y();
            exoCurrent = player.getCurrentPosition();
            if (mediaItem != null) {
                String mediaId = mediaItem.a;
                try {
                    int index = Integer.parseInt(mediaId);
                    // Window 0, or a negative ID, needs no offset.
                    if (index <= 0) {
                        currentPosition = exoCurrent;
                    } else if (index < windowStartPositions.size()) {
                        currentPosition = exoCurrent + windowStartPositions.get(index - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Logs.printInfo("MergeUnifyPlayer",
                "getCurrentWindowIndex = " + player.l() + ", exoCurrent: " + player.getCurrentPosition() + ", calcCuttent = " + currentPosition);
        return currentPosition;
    }

    /**
     * Maps a combined position to a window and an offset inside it, and returns the window index.
     * Returns 0 when nothing is loaded.
     */
    public synchronized int seekTo(int position) {
        Logs.printInfo("MergeUnifyPlayer", "seekTo position=" + position);
        int index = 0;
        if (player != null && windowStartPositions != null && windowStartPositions.size() > 0) {
            if (position == 0) {
                index = 0;
            } else if (position == windowStartPositions.get(windowStartPositions.size() - 1)){
                index = windowStartPositions.size() - 1;
            } else {
                boolean found = false;
                // The first entry above position marks the target window, and the previous entry
                // is subtracted. With [2000, 6000], 3500 gives window 1 at 1500, and 2000 itself
                // gives window 1 at 0.
                for (int i = 0; i < windowStartPositions.size(); i++) {
                    if (position < windowStartPositions.get(i)) {
                        index = i;
                        if (i != 0) {
                            position = (int) (position - windowStartPositions.get(i - 1));
                        }
                        found = true;
                        break;
                    }
                }
                // Beyond every window: go back to the start of the first one
                if (!found) {
                    position = 0;
                }
            }

            Logs.printInfo("MergeUnifyPlayer", "seekTo index=" + index + ", position=" + position);
            // A pq0 from the player is logged, and the computed index is still returned.
            try {
                player.e(index, position);
            } catch (pq0 e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    @Override
    public void G(y5.a eventTime, Format format) {
        x5.l0(this, eventTime, format);
    }

    @Override
    public void d0(y5.a eventTime, Format format, fy reuseEvaluation) {
        x5.i(this, eventTime, format, reuseEvaluation);
    }

    @Override
    public void C0(y5.a eventTime, Format format, fy reuseEvaluation) {
        x5.m0(this, eventTime, format, reuseEvaluation);
    }

    @Override
    public void A(y5.a eventTime, Format format) {
        x5.h(this, eventTime, format);
    }

    @Override
    public void A0(y5.a eventTime) {
        x5.z(this, eventTime);
    }

    @Override
    public void B(y5.a eventTime) {
        x5.w(this, eventTime);
    }

    @Override
    public void B0(y5.a eventTime, int count, long elapsedMs) {
        x5.A(this, eventTime, count, elapsedMs);
    }

    @Override
    public void C(y5.a eventTime, long timeMs) {
        x5.j(this, eventTime, timeMs);
    }

    @Override
    public void D(y5.a eventTime) {
        x5.Y(this, eventTime);
    }

    @Override
    public void D0(y5.a eventTime, lz0 loadEventInfo, u51 mediaLoadData) {
        x5.E(this, eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void E(y5.a eventTime, lz0 loadEventInfo, u51 mediaLoadData) {
        x5.H(this, eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void E0(int width, int height) {
        vj1.t(this, width, height);
    }

    @Override
    public void F(y5.a eventTime) {
        x5.R(this, eventTime);
    }

    @Override
    public void F0(y5.a eventTime, int trackType, Format format) {
        x5.r(this, eventTime, trackType, format);
    }

    @Override
    public void G0(y5.a eventTime, boolean enabled) {
        x5.C(this, eventTime, enabled);
    }

    @Override
    public void H0(y5.a eventTime, boolean playWhenReady, int reason) {
        x5.M(this, eventTime, playWhenReady, reason);
    }

    @Override
    public void I(y5.a eventTime, int width, int height) {
        x5.b0(this, eventTime, width, height);
    }

    @Override
    public void I0(y5.a eventTime, v51 mediaMetadata) {
        x5.K(this, eventTime, mediaMetadata);
    }

    @Override
    public void J(y5.a eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        x5.d(this, eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @Override
    public void J0(y5.a eventTime, cy counters) {
        x5.f(this, eventTime, counters);
    }

    @Override
    public void K(y5.a eventTime, int value) {
        x5.W(this, eventTime, value);
    }

    @Override
    public void K0(y5.a eventTime, int value) {
        x5.T(this, eventTime, value);
    }

    @Override
    public void L(y5.a eventTime, wb audioAttributes) {
        x5.a(this, eventTime, audioAttributes);
    }

    @Override
    public void L0(y5.a eventTime, Exception error) {
        x5.y(this, eventTime, error);
    }

    @Override
    public void M(Metadata metadata) {
        vj1.k(this, metadata);
    }

    @Override
    public void M0(y5.a eventTime, boolean enabled) {
        x5.I(this, eventTime, enabled);
    }

    @Override
    public void N(y5.a eventTime, List list) {
        x5.a0(this, eventTime, list);
    }

    @Override
    public void N0(y5.a eventTime, String decoderName, long initializationDurationMs) {
        x5.f0(this, eventTime, decoderName, initializationDurationMs);
    }

    @Override
    public void O(y5.a eventTime, Exception error) {
        x5.e0(this, eventTime, error);
    }

    @Override
    public void O0(y5.a eventTime, int value) {
        x5.P(this, eventTime, value);
    }

    @Override
    public void P(y5.a eventTime, jj2 videoSize) {
        x5.o0(this, eventTime, videoSize);
    }

    @Override
    public void P0(y5.a eventTime) {
        x5.v(this, eventTime);
    }

    @Override
    public void Q(y5.a eventTime, int value) {
        x5.c0(this, eventTime, value);
    }

    @Override
    public void Q0(y5.a eventTime, oj1 error) {
        x5.Q(this, eventTime, error);
    }

    @Override
    public void R0(tj1 player, y5.b events) {
        x5.B(this, player, events);
    }

    @Override
    public void S(y5.a eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        x5.g0(this, eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @Override
    public void S0(boolean enabled) {
        vj1.h(this, enabled);
    }

    @Override
    public void T(y5.a eventTime, t51 mediaItem, int reason) {
        x5.J(this, eventTime, mediaItem, reason);
    }

    @Override
    public void U(y5.a eventTime, int width, int height, int rotationDegrees, float pixelRatio) {
        x5.n0(this, eventTime, width, height, rotationDegrees, pixelRatio);
    }

    @Override
    public void V(tj1 player, tj1.d events) {
        vj1.f(this, player, events);
    }

    @Override
    public void W(oj1 error) {
        vj1.o(this, error);
    }

    @Override
    public void X(y5.a eventTime, cy counters) {
        x5.g(this, eventTime, counters);
    }

    @Override
    public void Y(int volume, boolean muted) {
        vj1.e(this, volume, muted);
    }

    @Override
    public void Z(y5.a eventTime, boolean playWhenReady, int value) {
        x5.S(this, eventTime, playWhenReady, value);
    }

    @Override
    public void a(boolean enabled) {
        vj1.s(this, enabled);
    }

    @Override
    public void a0(y5.a eventTime) {
        x5.X(this, eventTime);
    }

    @Override
    public void b(jj2 videoSize) {
        vj1.w(this, videoSize);
    }

    @Override
    public void b0(y5.a eventTime, int trackType, String decoderName, long initializationDurationMs) {
        x5.q(this, eventTime, trackType, decoderName, initializationDurationMs);
    }

    @Override
    public void c(y5.a eventTime, TrackGroupArray trackGroups, tb2 trackSelections) {
        x5.d0(this, eventTime, trackGroups, trackSelections);
    }

    @Override
    public void c0(boolean playWhenReady, int value) {
        uj1.k(this, playWhenReady, value);
    }

    @Override
    public void d(qj1 parameters) {
        vj1.m(this, parameters);
    }

    @Override
    public void e(int value) {
        vj1.n(this, value);
    }

    @Override
    public void e0(v51 mediaMetadata) {
        vj1.j(this, mediaMetadata);
    }

    @Override
    public void f(boolean enabled) {
        uj1.d(this, enabled);
    }

    @Override
    public void f0(int width, int height, int rotationDegrees, float pixelRatio) {
        vi2.a(this, width, height, rotationDegrees, pixelRatio);
    }

    @Override
    public void g(int value) {
        uj1.l(this, value);
    }

    @Override
    public void g0(y5.a eventTime, Object output, long renderTimeMs) {
        x5.V(this, eventTime, output, renderTimeMs);
    }

    @Override
    public void h(tj1.f oldPosition, tj1.f newPosition, int reason) {
        vj1.p(this, oldPosition, newPosition, reason);
    }

    @Override
    public void h0(na2 timeline, int reason) {
        vj1.u(this, timeline, reason);
    }

    @Override
    public void i(y5.a eventTime) {
        x5.t(this, eventTime);
    }

    @Override
    public void i0(y5.a eventTime, String decoderName) {
        x5.h0(this, eventTime, decoderName);
    }

    @Override
    public void j0(y5.a eventTime, String decoderName, long initializationDurationMs) {
        x5.c(this, eventTime, decoderName, initializationDurationMs);
    }

    @Override
    public void k(y5.a eventTime, Exception error) {
        x5.b(this, eventTime, error);
    }

    @Override
    public void k0() {
        vj1.q(this);
    }

    @Override
    public void l(y5.a eventTime, Exception error) {
        x5.k(this, eventTime, error);
    }

    @Override
    public void l0(y5.a eventTime, cy counters) {
        x5.j0(this, eventTime, counters);
    }

    @Override
    public void m(List list) {
        uj1.p(this, list);
    }

    @Override
    public void m0(y5.a eventTime, int value) {
        x5.x(this, eventTime, value);
    }

    @Override
    public void n(wb audioAttributes) {
        vj1.a(this, audioAttributes);
    }

    @Override
    public void n0(List list) {
        vj1.c(this, list);
    }

    @Override
    public void o(y5.a eventTime, int trackType, cy counters) {
        x5.o(this, eventTime, trackType, counters);
    }

    @Override
    public void o0(y5.a eventTime, Metadata metadata) {
        x5.L(this, eventTime, metadata);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        vj1.r(this, repeatMode);
    }

    @Override
    public void p0(y5.a eventTime, lz0 loadEventInfo, u51 mediaLoadData) {
        x5.F(this, eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void q(y5.a eventTime) {
        x5.u(this, eventTime);
    }

    @Override
    public void q0(y5.a eventTime, int value, long amount, long elapsedMs) {
        x5.l(this, eventTime, value, amount, elapsedMs);
    }

    @Override
    public void r(y5.a eventTime, String decoderName) {
        x5.e(this, eventTime, decoderName);
    }

    @Override
    public void r0(y5.a eventTime, int value, long amount, long elapsedMs) {
        x5.n(this, eventTime, value, amount, elapsedMs);
    }

    @Override
    public void s(y5.a eventTime, boolean enabled) {
        x5.Z(this, eventTime, enabled);
    }

    @Override
    public void s0(tj1.b commands) {
        vj1.b(this, commands);
    }

    @Override
    public void t(y5.a eventTime, tj1.f oldPosition, tj1.f newPosition, int reason) {
        x5.U(this, eventTime, oldPosition, newPosition, reason);
    }

    @Override
    public void t0(e20 deviceInfo) {
        vj1.d(this, deviceInfo);
    }

    @Override
    public void u(y5.a eventTime, qj1 parameters) {
        x5.N(this, eventTime, parameters);
    }

    @Override
    public void u0(boolean playWhenReady, int reason) {
        vj1.l(this, playWhenReady, reason);
    }

    @Override
    public void v(boolean enabled) {
        vj1.g(this, enabled);
    }

    @Override
    public void v0(y5.a eventTime, cy counters) {
        x5.i0(this, eventTime, counters);
    }

    @Override
    public void w(y5.a eventTime, lz0 loadEventInfo, u51 mediaLoadData, IOException error, boolean wasCanceled) {
        x5.G(this, eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
    }

    @Override
    public void w0(t51 mediaItem, int reason) {
        vj1.i(this, mediaItem, reason);
    }

    @Override
    public void x(y5.a eventTime, long offsetUs, int frameCount) {
        x5.k0(this, eventTime, offsetUs, frameCount);
    }

    @Override
    public void x0(y5.a eventTime, u51 mediaLoadData) {
        x5.s(this, eventTime, mediaLoadData);
    }

    @Override
    public void y() {
        uj1.o(this);
    }

    @Override
    public void y0(y5.a eventTime, tj1.b commands) {
        x5.m(this, eventTime, commands);
    }

    @Override
    public void z(y5.a eventTime, int value) {
        x5.O(this, eventTime, value);
    }

    @Override
    public void z0(y5.a eventTime, int trackType, cy counters) {
        x5.p(this, eventTime, trackType, counters);
    }

    public interface PlayerListener {
        //播放结束
        void onPlaybackEnded();

        //根据window的的index判断现在在放第几个音频
        void onWindowChanged(int windowIndex);

        /**
         * Receives the combined position where the window after the failed one begins, or 0,
         * truncated to int.
         */
        void onSkipProgress(int mSkippedPosition);
    }
}
