package unnamed;

/**
 * One row of the output list: a finished output file, or a queued / running / failed conversion
 * task that will produce one (then path is its output path).
 */
public class OutputFileBean {
    /** Row kinds: a file, or a task waiting, converting or failed. */
    public static final int STATE_FILE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_CONVERTING = 2;
    public static final int STATE_FAILED = 3;

    private long id = -1;
    private String path;
    private String name;
    private long size;
    private long date;
    private long duration;
    private String title;
    private String artist;
    private String album;
    private String albumArtist;
    private String genre;
    private String composer;
    private String year;
    private String track;
    private String formatDetail;
    private String qualityInfo;
    private int bitrate;
    private int channelMode;
    private String coverPath;
    private boolean isNew;
    private boolean checked;
    private int state = STATE_FILE;

    /** Task id for a task row, -1 for a file. */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Size in bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** Last change in milliseconds since the epoch. */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /** Length in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    /** Codec name shown beside the extension in the info dialog. */
    public String getFormatDetail() {
        return formatDetail;
    }

    public void setFormatDetail(String formatDetail) {
        this.formatDetail = formatDetail;
    }

    /** Short quality text for the row and the info dialog, e.g. "44100Hz 128kb/s"; may be null. */
    public String getQualityInfo() {
        return qualityInfo;
    }

    public void setQualityInfo(String qualityInfo) {
        this.qualityInfo = qualityInfo;
    }

    /** Bit rate in bit/s, 0 when unknown. */
    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /** Channel count; read as an index into AudioConstants.CHANNEL_NAMES through &amp; 1. */
    public int getChannelMode() {
        return channelMode;
    }

    public void setChannelMode(int channelMode) {
        this.channelMode = channelMode;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /** True for an output finished during this visit of the output page (shows the "new" badge). */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** True for any task row (waiting, converting or failed). */
    public boolean isTask() {
        return state != STATE_FILE;
    }

    /** True while the task is waiting or converting. */
    public boolean isPending() {
        return state == STATE_WAITING || state == STATE_CONVERTING;
    }

    public boolean isConverting() {
        return state == STATE_CONVERTING;
    }

    /**
     * A task row that is not converting: one waiting in the queue (the queue keeps no failed
     * task, so this is the waiting state in practice). OutputActivity.collectItems puts these
     * with the converting rows above the files.
     */
    public boolean isFailed() {
        return state == STATE_WAITING || state == STATE_FAILED;
    }

    /** Row subtitle: duration and size. */
    public String getSummary() {
        return FormatUtils.formatDuration(duration) + " | " + StringUtils.formatSize(size);
    }
}
