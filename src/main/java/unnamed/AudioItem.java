package unnamed;

import java.util.HashMap;

/**
 * One row of the converter's result page: a waiting or converting task (id, path, name) and, once
 * done, the saved file with its tags.
 */
public class AudioItem {
    public long id;
    public String path;
    public String name;
    /** Media info of the source, when the task carried it. */
    public HashMap<String, String> info;
    public boolean waiting;
    public boolean converting;
    /** Replaced by the saved file's info. */
    public boolean loaded;
    public long duration;
    public long size;
    public long modified;
    public String title;
    public String artist;
    public String album;
    public String genre;
    public String year;
    public String track;

    /** Still waiting or converting. */
    public boolean isProcessing() {
        return waiting || converting;
    }
}
