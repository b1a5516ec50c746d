/*
 * Handles the end of a CoverSaveTask started from the split result page. On success it looks up
 * the saved file among the activity's splitItems by path, copies that segment's tags into a
 * CoverTagEvent and posts it on the default EventBus, then shows a toast. On failure it only shows
 * a message.
 */
package unnamed;

import com.torsavia.videotomp3.split.AudioSplitSaveActivity;

import org.greenrobot.eventbus.EventBus;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Ends a cover save started from the split result page: on success the new cover is announced
 * with CoverTagEvent (refresh as given), on failure a message is shown.
 */
public class ExportCallback implements CoverSaveTask.Callback {
    private final AudioSplitSaveActivity activity;
    private final String coverPath;
    private final boolean refresh;

    public ExportCallback(AudioSplitSaveActivity activity, String coverPath, boolean refresh) {
        this.activity = activity;
        this.coverPath = coverPath;
        this.refresh = refresh;
    }

    @Override
    public void onCoverSaved(String path) {
        // segment stays null when splitItems is null or no path matches. The event then carries
        // only the path, the cover and the refresh flag.
        AudioSegment segment = null;
        if (activity.splitItems != null) {
            for (AudioSegment s : activity.splitItems) {
                if (path.equals(s.path)) {
                    segment = s;
                    break;
                }
            }
        }
        CoverTagEvent event = new CoverTagEvent(path, coverPath, refresh);
        if (segment != null) {
            event.title = segment.title;
            event.artist = segment.artist;
            event.album = segment.album;
            event.genre = segment.genre;
            event.year = segment.year;
        }
        EventBus.getDefault().post(event);
        ToastUtils.show(R.string.split_cover_saved);
    }

    @Override
    public void onCoverFailed(String path) {
        ToastUtils.show(R.string.split_cover_failed);
    }
}
