package unnamed;

/**
 * EventBus event: the tag editor rewrote the tags (and maybe the cover) of the file at path. It
 * is a CoverTagEvent, so the pages that list the file copy the new values and redraw.
 */
public class TagEditedEvent extends CoverTagEvent {
    /** True when a new cover was embedded; its thumbnail then sits at RingtoneUtils.getThumbnailPath(path). */
    public final boolean coverChanged;

    public TagEditedEvent(String path, boolean coverChanged, String title, String album, String artist,
                          String genre, String year, String track) {
        super(path, coverChanged ? RingtoneUtils.getThumbnailPath(path) : null, true);
        this.coverChanged = coverChanged;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.genre = genre;
        this.year = year;
        this.track = track;
    }
}
