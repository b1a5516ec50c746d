package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torsavia.videotomp3.AudioCutterNewActivity;
import com.torsavia.videotomp3.player.AudioPlayerActivity;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Actions of an expanded online-ringtone row, implemented by the activity that hosts the list
 * (TrackListAdapter casts its context to this). Each action first copies the track into the
 * output folder (RingtoneUtils.prepareTrackFile) and then works on that copy. mode is the list's
 * mode, used as the analytics source.
 */
public interface TrackActions {

    /** Path of the track's copy in the output folder, or "" when it could not be made. */
    default String prepare(TrackInfo track) {
        Activity activity = (Activity) this;
        String path = RingtoneUtils.prepareTrackFile(activity, track);
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(R.string.da);
        }
        return path;
    }

    /** Saves the track into the output folder. */
    default void download(TrackInfo track, int mode) {
        String path = prepare(track);
        if (!TextUtils.isEmpty(path)) {
            ToastUtils.show(path);
            AnalyticsLogger.logEvent("OnlineRingtone", "Save_" + mode);
        }
    }

    /** Sends the track to another app. */
    default void share(TrackInfo track, int mode) {
        Activity activity = (Activity) this;
        String path = prepare(track);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Uri uri = RingtoneUtils.getMediaStoreUri(activity, path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, track.name));
            AnalyticsLogger.logEvent("OnlineRingtone", "Share_" + mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Plays the track in the background player. */
    default void addToPlaylist(TrackInfo track, int mode) {
        String path = prepare(track);
        if (!TextUtils.isEmpty(path)) {
            AudioPlayerActivity.startWithPath((Activity) this, path);
        }
    }

    /** Asks which default sound (ringtone, alarm, notification) the track becomes. */
    default void setAsRingtone(TrackInfo track, int mode) {
        String path = prepare(track);
        if (!TextUtils.isEmpty(path)) {
            RingtoneUtils.setRingtone((Activity) this, path, -1);
        }
    }

    /** Opens the track in the audio cutter. */
    default void openDetail(TrackInfo track, int mode) {
        String path = prepare(track);
        if (!TextUtils.isEmpty(path)) {
            AudioCutterNewActivity.start((Activity) this, path, true, false, "OnlineRingtone");
        }
    }
}
