/*
 * Keeps one shared controller that turns media-session callbacks, media-button key events and
 * headset or becoming-noisy broadcasts into calls on a single PlaybackCallback. attach creates the
 * shared instance or rebinds it to a new callback; activate builds a MediaSessionCompat on first
 * use, activates it and registers a broadcast receiver; deactivate undoes the registration but
 * keeps the session; release also frees the session and drops the instance. The registered flag is
 * checked before every callback dispatch, and unregister, release and getIfAttached act only for
 * the callback currently bound, compared by identity.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.PlayListBean;
import com.torsavia.videotomp3.player.BackgroundPlayer;

public class MediaButtonController {
    /**
     * Single shared instance; set only by attach and cleared only by release.
     */
    private static MediaButtonController instance;
    private MediaSessionCompat mediaSession;
    private IntentReceiver localReceiver;
    /**
     * True between activate and deactivate; each dispatch path checks it, so events arriving after
     * deactivation are dropped.
     */
    private boolean registered;
    private PlaybackCallback callback;
    private boolean headsetPlugged;
    /**
     * Application context saved by activate so release can unregister the receiver without a
     * caller-supplied context.
     */
    private Context registeredContext;
    private BroadcastReceiver receiver = new IntentReceiver();

    /**
     * Posted with a delay for a single play/pause press; it checks registered again when it runs
     * because deactivation may have happened during the delay.
     */
    private final Runnable pendingPauseTask = new Runnable() {
        @Override
        public void run() {
            if (!registered) return;
            if (callback != null) {
                callback.onPauseDelayed();
            }
        }
    };

    /**
     * Time of the press that started a pending single click, or 0 after a double click so the next
     * press starts a fresh sequence.
     */
    private long lastClickTime = 0L;

    private MediaButtonController(PlaybackCallback callback) {
        this.callback = callback;
    }


    /**
     * Returns early when not registered, which also keeps release from using a null
     * registeredContext when activate never ran. The session is only set inactive, not released,
     * so a later activate reuses it.
     */
    private void deactivate(Context context) {
        if (!registered)
            return;
        Context appContext = context.getApplicationContext();
        // Unregisters from the application context, the same one activate registered on.
        appContext.unregisterReceiver(receiver);
        if (mediaSession != null && mediaSession.isActive()) {
            mediaSession.setActive(false);
        }
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(localReceiver);
        }
        registered = false;
    }

    /**
     * No-op unless the given callback is the one currently bound, so a caller replaced by a later
     * attach cannot tear down the new owner's registration.
     */
    public static void unregister(Context context, PlaybackCallback callback) {
        if (instance != null && instance.callback == callback) {
            instance.deactivate(context);
        }
    }

    /**
     * Rebinding swaps the callback on the existing instance without touching its session or
     * registration state, and turns the previous callback's unregister and release calls into
     * no-ops.
     */
    public static MediaButtonController attach(PlaybackCallback callback) {
        if (instance == null) {
            instance = new MediaButtonController(callback);
        } else {
            instance.callback = callback;
        }
        return instance;
    }

    public static MediaButtonController getIfAttached(PlaybackCallback callback) {
        if (instance != null && instance.callback == callback) {
            return instance;
        }
        return null;
    }

    /**
     * Shared by the session's onMediaButtonEvent and the broadcast receiver; only the session
     * callback uses the return value. Returns false when not registered, when the action is null,
     * for headset-plug and for unknown actions.
     */
    private boolean handleIntent(Intent intent) {
        if (!registered)
            return false;
        String action = intent.getAction();
        if (action == null) {
            return false;
        }
        // A second, custom action string is handled exactly like a media-button intent.
        if (Intent.ACTION_MEDIA_BUTTON.equals(action) || "lqeuof4kljvvoaso".equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Key-up and missing events are reported as handled without acting, so each physical
            // press acts once.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (callback != null) {
                        callback.onSkipPrevious();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    if (callback != null) {
                        callback.onSkipNext();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (callback != null) {
                        callback.onPlay();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Play/pause and every unlisted key code go through click detection. Example: with
                // lastClickTime 0, a press at t=1000 ms sets lastClickTime=1000 and schedules
                // onPauseDelayed for t=1500; a second press at t=1300 cancels it, sees 300 ≤ 400,
                // resets lastClickTime to 0 and skips to next. Presses 450 ms apart both count as
                // first clicks: the second cancels and reschedules the delayed pause.
                default:
                    // 处理耳机线控消息的事件
                    MyApplication.getInstance().removeCallbacks(pendingPauseTask);
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > 400) {
                        lastClickTime = currentTime;
                        // 延时存在，方便连击一次后，再连击直接切换到下一首
                        MyApplication.getInstance().postDelayed(pendingPauseTask, 500);
                    } else {
                        lastClickTime = 0;
                        // 双击：切换到下一首
                        if (callback != null) {
                            callback.onSkipNext();
                        }
                    }
                    break;
            }
            return true;
        } else if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            // 音频从耳机输出变化为手机喇叭输出
            if (callback != null) {
                callback.onBecomingNoisy();
            }
            return true;
        } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // The state extra defaults to -1 when absent, which leaves headsetPlugged unchanged.
            switch (intent.getIntExtra("state", -1)) {
                case 0: // 拔出
                    headsetPlugged = false;
                    break;
                case 1: // 插上
                    headsetPlugged = true;
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Frees the session and clears both references; afterwards getSessionToken returns null.
     */
    private void releaseSession() {
        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = null;
        localReceiver = null;
    }

    /**
     * Deactivates using the context saved by activate, frees the session and clears the shared
     * instance, so the next attach constructs a new controller.
     */
    public static void release(PlaybackCallback callback) {
        if (instance != null && instance.callback == callback) {
            instance.deactivate(instance.registeredContext);
            instance.releaseSession();
            instance = null;
        }
    }

    /**
     * Null before the first activate and after release.
     */
    public MediaSessionCompat.Token getSessionToken() {
        if (mediaSession == null) {
            return null;
        }
        return mediaSession.getSessionToken();
    }

    /**
     * Does nothing while already registered. The session is created once and reused across
     * deactivate and activate cycles; the receiver is registered on the application context with
     * the highest filter priority for becoming-noisy and headset-plug broadcasts.
     */
    public void activate(Context context) {
        if (registered)
            return;
        Context appContext = context.getApplicationContext();
        registeredContext = appContext;
        registered = true;

        if (mediaSession == null) {
            mediaSession = new MediaSessionCompat(appContext, "MP3Cutter");
            // Transport controls from the session reach the callback only while registered;
            // media-button events go through handleIntent so they get the double-click handling.
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    return handleIntent(mediaButtonEvent);
                }

                @Override
                public void onPlay() {
                    if (!registered) return;
                    if (callback != null) {
                        callback.onPlay();
                    }
                }

                @Override
                public void onPause() {
                    if (!registered) return;
                    if (callback != null) {
                        callback.onPause();
                    }
                }

                @Override
                public void onSkipToNext() {
                    if (!registered) return;
                    if (callback != null) {
                        callback.onSkipNext();
                    }
                }

                @Override
                public void onSkipToPrevious() {
                    if (!registered) return;
                    if (callback != null) {
                        callback.onSkipPrevious();
                    }
                }

                @Override
                public void onSeekTo(long pos) {
                    if (!registered) return;
                    if (callback != null) {
                        callback.onSeek(pos);
                    }
                }
            });
            // Flags ask the session to receive both media-button and transport-control events.
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        }
        mediaSession.setActive(true);
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.setPriority(Integer.MAX_VALUE);
        appContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * Does nothing until activate has created a session. The title falls back to the track name
     * when empty, and after the metadata is set the playback state is refreshed too.
     */
    public void updateTrack(PlayListBean track, int playState) {
        if (mediaSession == null)
            return;
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, TextUtils.isEmpty(track.getTitle()) ? track.getName() : track.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.getArtist())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.getAlbum())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, track.getDuration())
                .build();
        mediaSession.setMetadata(metadata);
        updatePlaybackState(playState);
    }

    public void updatePlaybackState(int playState) {
        // Position comes from the background player, or 0 when it has no player; speed comes from
        // the same singleton.
        long currentPosition = BackgroundPlayer.getInstance().getPlayer() != null ? BackgroundPlayer.getInstance().getPlayer().getCurrentPosition() : 0;
        float playbackSpeed = BackgroundPlayer.getInstance().getSpeed();
        // Advertised actions are play, play/pause, next, previous and seek; these are the controls
        // the session offers to outside controllers.
        final long ACTION = PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SEEK_TO;

        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setActions(ACTION)
                .setState(playState, currentPosition, playbackSpeed)
                .build();
        // Expects a session to exist; updateTrack checks this before calling here.
        mediaSession.setPlaybackState(state);
    }

    /**
     * onPauseDelayed is the single-click outcome of play/pause after the 500 ms wait; a double
     * click calls onSkipNext instead.
     */
    public interface PlaybackCallback {
        void onSkipPrevious();

        void onSkipNext();

        void onPlay();

        void onPause();

        void onSeek(long pos);

        // 音频从耳机输出变化为手机喇叭输出
        void onBecomingNoisy();

        void onPauseDelayed();
    }

    /**
     * Receives the becoming-noisy and headset-plug broadcasts registered in activate and passes
     * them to handleIntent, discarding the result.
     */
    private class IntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }

    }
}
