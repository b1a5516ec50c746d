package unnamed;

/**
 * States a ringtone download reports to its TrackListener.
 */
public enum DownloadState {
    DOWNLOADING,
    DOWNLOADED,
    DOWNLOAD_FAILED
}
