package unnamed;

/**
 * EventBus event: the cover and/or tags of the audio file at path were rewritten. Screens that
 * list the file copy the new values; refresh asks them to redraw their list at once.
 */
public class CoverTagEvent {
    public String path;
    public String coverPath;
    public String title;
    public String artist;
    public String album;
    public String genre;
    public String year;
    public String track;
    public boolean refresh;

    public CoverTagEvent() {
    }

    public CoverTagEvent(String path, String coverPath, boolean refresh) {
        this.path = path;
        this.coverPath = coverPath;
        this.refresh = refresh;
    }
}
