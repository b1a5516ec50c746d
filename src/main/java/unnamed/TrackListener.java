/*
 * Callback for changes in a track's state and for actions taken on a track.
 */
package unnamed;

import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

public interface TrackListener {
    void onTrackChanged(TrackInfo track, int state);

    void onTrackAction(TrackInfo track, DownloadState action);
}
