package unnamed;

/** One saved split part as listed on the split result page. */
public class AudioSegment {
    public String path;
    public String name;
    public String coverPath;
    public String title;
    public String artist;
    public String album;
    public String genre;
    public String year;
    /** Length in ms, 0 when unknown. */
    public long duration;
    public long size;
    /** True while the part is still queued or being cut. */
    public boolean waiting;
}
