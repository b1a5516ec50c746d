/*
 * Plays a list of media files back to back on a single ExoPlayer instance as one merged timeline,
 * and converts between positions on that timeline and (window, offset) pairs. setMediaList must
 * run first: it loads the items, applies optional clip bounds and builds the cumulative duration
 * table that getCalculatedPosition, seekTo and onPlayerError read. Player callbacks then drive the
 * PlayerListener: a track change reports the current window, the ended state reports completion,
 * and an error marks the window as skipped and either moves to the next window or rewinds to the
 * start. release() nulls the player, after which most methods return without acting.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.EventLogger;
import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;
import com.torsavia.videotomp3.utils.Logs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

public class MergeUnifyPlayer implements
        Player.Listener, AnalyticsListener {
    /**
     * Used for the error toast; onPlayerError casts it to Activity, so a non-null context must be
     * an Activity whenever an error can arrive.
     */
    private Context context;
    /**
     * Public, so callers can reach the underlying player directly; release() sets it to null, and
     * that is what the null checks in the other methods guard against.
     */
    public SimpleExoPlayer player;
    /**
     * Item count of the last list accepted by setMediaList; onPlayerError compares the failing
     * window index and the number of skipped windows against it.
     */
    private int mediaCount;
    /**
     * Holds the play state this class last requested, or set on end and error, not the player's
     * live state; isPlaying returns it as is.
     */
    private boolean playing;
    /**
     * Optional; each notification checks it for null, so nothing is reported until setListener is
     * called.
     */
    private PlayerListener listener;
    /**
     * -1 means no state has arrived since the last list load or track change; otherwise it holds
     * the last value passed to onPlaybackStateChanged.
     */
    private int playbackState = -1;
    /**
     * Entry i holds the rounded durations of items 0 through i added together, which is where item
     * i+1 begins on the merged timeline. For durations 3000, 5000 and 2000 it holds 3000, 8000 and
     * 10000, so item 2 starts at 8000 and the last entry is the total.
     */
    private ArrayList<Long> windowStartPositions = new ArrayList<>();
    /**
     * Created on the first error and cleared for each new list; it holds each failing window index
     * once, so its size counts distinct failed windows.
     */
    private List<Integer> skippedWindows;

    /**
     * Decoder fallback lets the renderers try another decoder when the first choice fails to
     * initialize. Constant-bitrate seeking lets MP3 files without a seek table still seek to an
     * offset inside the file.
     */
    public MergeUnifyPlayer(Context context) {
        this.context = context;
        DefaultRenderersFactory trackSelector = new DefaultRenderersFactory(context);
        trackSelector.setEnableDecoderFallback(true);
        DefaultExtractorsFactory params = new DefaultExtractorsFactory();
        params.setMp3ExtractorFlags(Mp3Extractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING);
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context, trackSelector, params);
        player = builder.build();
        // Registers only the Player.Listener side of this class; the analytics listener added
        // below is a separate EventLogger.
        player.addListener(this);
        // Passing true makes the player handle audio focus itself for these attributes.
        player.setAudioAttributes(AudioAttributes.DEFAULT, true);
        player.addAnalyticsListener(new EventLogger(null));
    }

    /**
     * Completion is reported once the player reaches the ended state, which with a multi-item list
     * happens only after the whole list has played.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Logs.printInfo("MergeUnifyPlayer", "onPlaybackStateChanged, state=" + playbackState);
        this.playbackState = playbackState;
        // 4 is the ended state
        if (playbackState == 4) {
            playing = false;
            if (listener != null) {
                listener.onPlaybackEnded();
            }
        }
    }

    /**
     * This EventTime overload, like the others below, runs only if this object is also added with
     * player.addAnalyticsListener; the constructor adds just the EventLogger.
     */
    @Override
    public void onIsPlayingChanged(AnalyticsListener.EventTime eventTime, boolean isPlaying) {
        AnalyticsListener.super.onIsPlayingChanged(eventTime, isPlaying);
    }

    /**
     * Serves as the window-change signal: when the player moves to another item, its tracks change
     * and the listener gets the new window index. The null check stops the call to a released
     * player.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        if (player == null) {
            return;
        }
        // A new window starts with no known state, the same reset that setMediaList performs.
        playbackState = -1;
        int index = player.getCurrentWindowIndex();
        Logs.printInfo("MergeUnifyPlayer", "onTracksChanged, index=" + index);
        if (listener != null) {
            listener.onWindowChanged(index);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The toast is skipped while the hosting activity is finishing.
        if (context != null && !((Activity)context).isFinishing()) {
            ToastUtils.show(context.getString(R.string.dn));
        }


        if (player == null) {
            return;
        }
        // The failing window is recorded once in skippedWindows, so repeated errors on the same
        // window don't raise the count.
        int index = player.getCurrentWindowIndex();

        if (skippedWindows == null) {
            skippedWindows = new ArrayList<>();
        }

        if (!skippedWindows.contains(index)) {
            skippedWindows.add(index);
        }

        Logs.printInfo("MergeUnifyPlayer", "windowIndex=" + index + ",mMediaCount=" + mediaCount);

        // The last window failed: rewind to window 0, position 0, and report the end. Once every
        // window has failed, prepare is skipped, so the player is not loaded again for a list in
        // which nothing plays; with 3 items this happens after windows 0, 1 and 2 have each raised
        // an error.
        if (index >= mediaCount - 1) {
            playing = false;
            player.pause();
            player.seekTo(0,0);
            if (skippedWindows.size() != mediaCount) {
                player.prepare();
            }
            if (listener != null) {
                listener.onPlaybackEnded();
            }
        } else {
            // Otherwise skip past the failing window. Because play() is not called here, the next
            // window is prepared but stays paused until play() is called.
            playing = false;
            player.pause();
            player.next();
            player.prepare();

            if (listener != null) {
                long progress = 0;
                // windowStartPositions.get(index) is where window index+1 begins, which is the
                // window just moved to. With 3000, 8000, 10000, a failure in window 0 sends 3000
                // and a failure in window 1 sends 8000.
                if (windowStartPositions != null && index < windowStartPositions.size() - 1) {
                    progress = windowStartPositions.get(index);
                }
                Logs.printInfo("MergeUnifyPlayer", "onSkipErrorAudio, progress=" + progress);
                // The merged position is narrowed to int for the callback.
                listener.onSkipProgress((int) progress);
            }
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty list, or a released player, leaves the current items and tables untouched.
     * Otherwise it resets the error and state tracking, replaces every item and prepares the
     * player without starting playback.
     */
    public void setMediaList(ArrayList<MultiSelectMediaInfo> mediaList) {
        if (mediaList != null && mediaList.size() > 0 && player != null) {
            if (skippedWindows != null && skippedWindows.size() > 0) {
                skippedWindows.clear();
            }

            playbackState = -1;
            windowStartPositions.clear();
            mediaCount = mediaList.size();
            player.clearMediaItems();
            List<MediaItem> mediaItemList = new ArrayList<>();
            long startTime = 0;
            for (int i = 0; i < mediaList.size(); i++) {
                MultiSelectMediaInfo mediaInfo = mediaList.get(i);
                // The media id is the item's list index as text; getCalculatedPosition parses it
                // back to find where the item begins on the merged timeline.
                MediaItem.Builder b = new MediaItem.Builder()
                        .setUri(Uri.fromFile(new File(mediaInfo.getFilePath())))
                        .setMediaId(i + "");

                //support cut audio
                //mWidth--->startTime, mHeight--->endTime
                if (mediaInfo.getHeight()>0&&mediaInfo.getHeight()>mediaInfo.getWidth()) {
                    // Clipping applies only when the end is positive and after the start; with
                    // start 1000 and end 4000 the item plays 1000 to 4000 ms of the file,
                    // otherwise it plays the whole file.
                    b.setClipStartPositionMs(mediaInfo.getWidth());
                    b.setClipEndPositionMs(mediaInfo.getHeight());
                }

                mediaItemList.add(b.build());

                // Each trimmed duration is rounded to the nearest multiple of 1000 before it is
                // added: 2499 adds 2000 and 2500 adds 3000. Merged positions therefore step on
                // these rounded boundaries, not on the exact durations.
                startTime += Math.round(mediaInfo.getTrimmedDuration()/1000f)*1000L;
                windowStartPositions.add(startTime);
            }
            // setMediaItems swaps in the whole list at once and resets the position to the first
            // item; prepare then loads it, so play() starts at window 0.
            player.setMediaItems(mediaItemList);
            player.prepare();
        }
    }

    /**
     * play, pause and release update the playing flag along with the player; each does nothing
     * after release().
     */
    public void play() {
        if (player != null) {
            playing = true;
            player.play();
        }
    }

    public void pause() {
        if (player != null) {
            playing = false;
            player.pause();
        }
    }

    /**
     * After this, setMediaList, play, pause, seekTo and getCalculatedPosition do nothing or return
     * 0, and only a new instance can play again.
     */
    public void release() {
        if (player != null) {
            playing = false;
            player.release();
            player = null;
        }
    }

    /**
     * Returns the flag kept by this class, not player.isPlaying(); while the player is buffering
     * after play(), it still reads true.
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Unlike the other methods it has no null check, so it must not be called after release().
     */
    public int getCurrentWindowIndex() {
        return player.getCurrentWindowIndex();
    }

    /**
     * Converts the player's position inside the current item into a position on the merged
     * timeline by adding where that item begins. With entries 3000, 8000, 10000, item id 2 and a
     * player position of 1500, it returns 1500 + 8000 = 9500; for item 0 it returns the player
     * position as is.
     */
    public long getCalculatedPosition() {
        long currentPosition = 0;
        long exoCurrent = 0;
        if (player != null) {
            MediaItem mediaItem = player.getCurrentMediaItem();
            exoCurrent = player.getCurrentPosition();
            if (mediaItem != null) {
                String mediaId = mediaItem.mediaId;
                try {
                    int index = Integer.parseInt(mediaId);
                    // An index at or past the table size, a non-numeric id, a missing item or a
                    // released player all leave the result at 0.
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
        if (player != null) {
            Logs.printInfo("MergeUnifyPlayer",
                    "getCurrentWindowIndex = " + player.getCurrentWindowIndex() + ", exoCurrent: " + player.getCurrentPosition() + ", calcCuttent = " + currentPosition);
        }
        return currentPosition;
    }

    /**
     * Maps a merged-timeline position to a window and an offset inside it, seeks there and returns
     * the window index. Being synchronized makes concurrent seekTo calls run one at a time; no
     * other method here takes this lock.
     */
    public synchronized int seekTo(int position) {
        Logs.printInfo("MergeUnifyPlayer", "seekTo position=" + position);
        int index = 0;
        // With no player or no list loaded, nothing is sought and 0 is returned.
        if (player != null && windowStartPositions != null && windowStartPositions.size() > 0) {
            if (position == 0) {
                index = 0;
            } else if (position == windowStartPositions.get(windowStartPositions.size() - 1)){
                index = windowStartPositions.size() - 1;
            } else {
                boolean found = false;
                // The first entry greater than position marks the window, and the previous entry
                // is subtracted to make the offset local. With 3000, 8000, 10000, position 9000
                // gives window 2 at 1000; position 3000 is not below entry 0, so it lands in
                // window 1 at offset 0.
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
            try {
                player.seekTo(index, position);
            } catch (IllegalSeekPositionException e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    /**
     * From here on, each override only forwards to the default of the interface it comes from; the
     * handling that matters lives in the Player.Listener methods above.
     */
    @Override
    public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format) {
        AnalyticsListener.super.onVideoInputFormatChanged(eventTime, format);
    }

    @Override
    public void onAudioInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation reuseEvaluation) {
        AnalyticsListener.super.onAudioInputFormatChanged(eventTime, format, reuseEvaluation);
    }

    @Override
    public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation reuseEvaluation) {
        AnalyticsListener.super.onVideoInputFormatChanged(eventTime, format, reuseEvaluation);
    }

    @Override
    public void onAudioInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format) {
        AnalyticsListener.super.onAudioInputFormatChanged(eventTime, format);
    }

    @Override
    public void onDrmSessionReleased(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onDrmSessionReleased(eventTime);
    }

    @Override
    public void onDrmSessionAcquired(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onDrmSessionAcquired(eventTime);
    }

    @Override
    public void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int count, long elapsedMs) {
        AnalyticsListener.super.onDroppedVideoFrames(eventTime, count, elapsedMs);
    }

    @Override
    public void onAudioPositionAdvancing(AnalyticsListener.EventTime eventTime, long timeMs) {
        AnalyticsListener.super.onAudioPositionAdvancing(eventTime, timeMs);
    }

    @Override
    public void onSeekStarted(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onSeekStarted(eventTime);
    }

    @Override
    public void onLoadCanceled(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onLoadStarted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onPlayerReleased(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onPlayerReleased(eventTime);
    }

    @Override
    public void onDecoderInputFormatChanged(AnalyticsListener.EventTime eventTime, int trackType, Format format) {
        AnalyticsListener.super.onDecoderInputFormatChanged(eventTime, trackType, format);
    }

    @Override
    public void onIsLoadingChanged(AnalyticsListener.EventTime eventTime, boolean enabled) {
        AnalyticsListener.super.onIsLoadingChanged(eventTime, enabled);
    }

    @Override
    public void onPlayWhenReadyChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int reason) {
        AnalyticsListener.super.onPlayWhenReadyChanged(eventTime, playWhenReady, reason);
    }

    @Override
    public void onSurfaceSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height) {
        AnalyticsListener.super.onSurfaceSizeChanged(eventTime, width, height);
    }

    @Override
    public void onMediaMetadataChanged(AnalyticsListener.EventTime eventTime, MediaMetadata mediaMetadata) {
        AnalyticsListener.super.onMediaMetadataChanged(eventTime, mediaMetadata);
    }

    @Override
    public void onAudioDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        AnalyticsListener.super.onAudioDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @Override
    public void onAudioDisabled(AnalyticsListener.EventTime eventTime, DecoderCounters counters) {
        AnalyticsListener.super.onAudioDisabled(eventTime, counters);
    }

    @Override
    public void onRepeatModeChanged(AnalyticsListener.EventTime eventTime, int value) {
        AnalyticsListener.super.onRepeatModeChanged(eventTime, value);
    }

    /**
     * Window changes reach the listener through onTracksChanged, not through this or the other
     * position-discontinuity callbacks.
     */
    @Override
    public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, int value) {
        AnalyticsListener.super.onPositionDiscontinuity(eventTime, value);
    }

    @Override
    public void onAudioAttributesChanged(AnalyticsListener.EventTime eventTime, AudioAttributes audioAttributes) {
        AnalyticsListener.super.onAudioAttributesChanged(eventTime, audioAttributes);
    }

    @Override
    public void onDrmSessionManagerError(AnalyticsListener.EventTime eventTime, Exception error) {
        AnalyticsListener.super.onDrmSessionManagerError(eventTime, error);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onLoadingChanged(AnalyticsListener.EventTime eventTime, boolean enabled) {
        AnalyticsListener.super.onLoadingChanged(eventTime, enabled);
    }

    @Override
    public void onStaticMetadataChanged(AnalyticsListener.EventTime eventTime, List list) {
        AnalyticsListener.super.onStaticMetadataChanged(eventTime, list);
    }

    @Override
    public void onVideoDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName, long initializationDurationMs) {
        AnalyticsListener.super.onVideoDecoderInitialized(eventTime, decoderName, initializationDurationMs);
    }

    @Override
    public void onVideoCodecError(AnalyticsListener.EventTime eventTime, Exception error) {
        AnalyticsListener.super.onVideoCodecError(eventTime, error);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(AnalyticsListener.EventTime eventTime, int value) {
        AnalyticsListener.super.onPlaybackSuppressionReasonChanged(eventTime, value);
    }

    @Override
    public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, VideoSize videoSize) {
        AnalyticsListener.super.onVideoSizeChanged(eventTime, videoSize);
    }

    @Override
    public void onDrmKeysRestored(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onDrmKeysRestored(eventTime);
    }

    @Override
    public void onTimelineChanged(AnalyticsListener.EventTime eventTime, int value) {
        AnalyticsListener.super.onTimelineChanged(eventTime, value);
    }

    /**
     * Playback errors are handled in onPlayerError(ExoPlaybackException) above; this analytics
     * variant adds nothing to that.
     */
    @Override
    public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
        AnalyticsListener.super.onPlayerError(eventTime, error);
    }

    /**
     * Two onEvents overloads exist because the class implements both interfaces; they differ only
     * in the Events type.
     */
    @Override
    public void onEvents(Player player, AnalyticsListener.Events events) {
        AnalyticsListener.super.onEvents(player, events);
    }

    @Override
    public void onVideoDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        AnalyticsListener.super.onVideoDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
    }

    /**
     * isPlaying() does not follow this callback; the playing flag changes only through play,
     * pause, release, the ended state and errors.
     */
    @Override
    public void onIsPlayingChanged(boolean enabled) {
        Player.Listener.super.onIsPlayingChanged(enabled);
    }

    @Override
    public void onMediaItemTransition(AnalyticsListener.EventTime eventTime, MediaItem mediaItem, int reason) {
        AnalyticsListener.super.onMediaItemTransition(eventTime, mediaItem, reason);
    }

    @Override
    public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height, int rotationDegrees, float pixelRatio) {
        AnalyticsListener.super.onVideoSizeChanged(eventTime, width, height, rotationDegrees, pixelRatio);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onAudioEnabled(AnalyticsListener.EventTime eventTime, DecoderCounters counters) {
        AnalyticsListener.super.onAudioEnabled(eventTime, counters);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int value) {
        AnalyticsListener.super.onPlayerStateChanged(eventTime, playWhenReady, value);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean enabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(enabled);
    }

    @Override
    public void onSeekProcessed(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onSeekProcessed(eventTime);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onDecoderInitialized(AnalyticsListener.EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
        AnalyticsListener.super.onDecoderInitialized(eventTime, trackType, decoderName, initializationDurationMs);
    }

    @Override
    public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        AnalyticsListener.super.onTracksChanged(eventTime, trackGroups, trackSelections);
    }

    /**
     * Completion is taken from onPlaybackStateChanged(int), not from this combined play-when-ready
     * and state callback.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int value) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, value);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
        Player.Listener.super.onPlaybackParametersChanged(parameters);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int value) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(value);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onLoadingChanged(boolean enabled) {
        Player.Listener.super.onLoadingChanged(enabled);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelRatio) {
        Player.Listener.super.onVideoSizeChanged(width, height, rotationDegrees, pixelRatio);
    }

    @Override
    public void onPositionDiscontinuity(int value) {
        Player.Listener.super.onPositionDiscontinuity(value);
    }

    @Override
    public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
        AnalyticsListener.super.onRenderedFirstFrame(eventTime, output, renderTimeMs);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    /**
     * The timeline changes when setMediaList calls setMediaItems; the cumulative table is built
     * from the item list there, not from this timeline.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onDrmKeysLoaded(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onDrmKeysLoaded(eventTime);
    }

    @Override
    public void onVideoDecoderReleased(AnalyticsListener.EventTime eventTime, String decoderName) {
        AnalyticsListener.super.onVideoDecoderReleased(eventTime, decoderName);
    }

    @Override
    public void onAudioDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName, long initializationDurationMs) {
        AnalyticsListener.super.onAudioDecoderInitialized(eventTime, decoderName, initializationDurationMs);
    }

    @Override
    public void onAudioCodecError(AnalyticsListener.EventTime eventTime, Exception error) {
        AnalyticsListener.super.onAudioCodecError(eventTime, error);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onAudioSinkError(AnalyticsListener.EventTime eventTime, Exception error) {
        AnalyticsListener.super.onAudioSinkError(eventTime, error);
    }

    @Override
    public void onVideoEnabled(AnalyticsListener.EventTime eventTime, DecoderCounters counters) {
        AnalyticsListener.super.onVideoEnabled(eventTime, counters);
    }

    @Override
    public void onStaticMetadataChanged(List list) {
        Player.Listener.super.onStaticMetadataChanged(list);
    }

    @Override
    public void onDrmSessionAcquired(AnalyticsListener.EventTime eventTime, int value) {
        AnalyticsListener.super.onDrmSessionAcquired(eventTime, value);
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onCues(List list) {
        Player.Listener.super.onCues(list);
    }

    @Override
    public void onDecoderDisabled(AnalyticsListener.EventTime eventTime, int trackType, DecoderCounters counters) {
        AnalyticsListener.super.onDecoderDisabled(eventTime, trackType, counters);
    }

    @Override
    public void onMetadata(AnalyticsListener.EventTime eventTime, Metadata metadata) {
        AnalyticsListener.super.onMetadata(eventTime, metadata);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onLoadCompleted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onDrmKeysRemoved(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onDrmKeysRemoved(eventTime);
    }

    @Override
    public void onAudioUnderrun(AnalyticsListener.EventTime eventTime, int value, long amount, long elapsedMs) {
        AnalyticsListener.super.onAudioUnderrun(eventTime, value, amount, elapsedMs);
    }

    @Override
    public void onAudioDecoderReleased(AnalyticsListener.EventTime eventTime, String decoderName) {
        AnalyticsListener.super.onAudioDecoderReleased(eventTime, decoderName);
    }

    @Override
    public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int value, long amount, long elapsedMs) {
        AnalyticsListener.super.onBandwidthEstimate(eventTime, value, amount, elapsedMs);
    }

    @Override
    public void onShuffleModeChanged(AnalyticsListener.EventTime eventTime, boolean enabled) {
        AnalyticsListener.super.onShuffleModeChanged(eventTime, enabled);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override
    public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        AnalyticsListener.super.onPositionDiscontinuity(eventTime, oldPosition, newPosition, reason);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onPlaybackParametersChanged(AnalyticsListener.EventTime eventTime, PlaybackParameters parameters) {
        AnalyticsListener.super.onPlaybackParametersChanged(eventTime, parameters);
    }

    /**
     * A play-when-ready change made outside play() and pause(), such as the player pausing on
     * audio focus loss, does not update the playing flag.
     */
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onIsLoadingChanged(boolean enabled) {
        Player.Listener.super.onIsLoadingChanged(enabled);
    }

    @Override
    public void onVideoDisabled(AnalyticsListener.EventTime eventTime, DecoderCounters counters) {
        AnalyticsListener.super.onVideoDisabled(eventTime, counters);
    }

    @Override
    public void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        AnalyticsListener.super.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
    }

    /**
     * The listener's window index comes from onTracksChanged; this transition callback only
     * forwards.
     */
    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onVideoFrameProcessingOffset(AnalyticsListener.EventTime eventTime, long offsetUs, int frameCount) {
        AnalyticsListener.super.onVideoFrameProcessingOffset(eventTime, offsetUs, frameCount);
    }

    @Override
    public void onDownstreamFormatChanged(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) {
        AnalyticsListener.super.onDownstreamFormatChanged(eventTime, mediaLoadData);
    }

    /**
     * seekTo returns before the player finishes seeking; this callback is not used to confirm the
     * seek.
     */
    @Override
    public void onSeekProcessed() {
        Player.Listener.super.onSeekProcessed();
    }

    /**
     * The ended state is handled in the Player.Listener overload onPlaybackStateChanged(int).
     */
    @Override
    public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int value) {
        AnalyticsListener.super.onPlaybackStateChanged(eventTime, value);
    }

    @Override
    public void onDecoderEnabled(AnalyticsListener.EventTime eventTime, int trackType, DecoderCounters counters) {
        AnalyticsListener.super.onDecoderEnabled(eventTime, trackType, counters);
    }

    /**
     * onPlaybackEnded fires from the ended state or from a failure in the last window,
     * onWindowChanged from track changes, and onSkipProgress after a failed window is skipped.
     */
    public interface PlayerListener {
        //播放结束
        void onPlaybackEnded();

        //根据window的的index判断现在在放第几个音频
        void onWindowChanged(int windowIndex);

        /**
         * Receives where the window moved to after an error begins on the merged timeline,
         * narrowed to int.
         */
        void onSkipProgress(int mSkippedPosition);
    }
}
