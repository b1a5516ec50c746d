/*
 * Holds one audio-cut task: the trim range, output settings (format and bitrate indices, volume,
 * speed, fades, normalize flag), tag fields and probe results, on top of the path, duration and id
 * kept by BaseMediaBean. It is passed around as a Parcelable. writeToParcel lets BaseMediaBean
 * write its fields first, then writes this class's fields in a fixed order, and the private Parcel
 * constructor reads them back in the same order, so the two lists must change together. copy()
 * builds a new bean field by field through the copy constructor. getFormatLabel and getOutputLabel
 * turn the stored indices into labels from the CutterOptions tables.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.CutterOptions;
import unnamed.PlaybackController;
import unnamed.TaskItem;

public class AudioCutterBean extends BaseMediaBean implements PlaybackController, TaskItem {
    /**
     * Android requires this for Parcelable types; it hands each parcel to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AudioCutterBean> CREATOR = new Parcelable.Creator<AudioCutterBean>() {
        @Override
        public AudioCutterBean createFromParcel(Parcel parcel) {
            return new AudioCutterBean(parcel);
        }

        @Override
        public AudioCutterBean[] newArray(int i) {
            return new AudioCutterBean[i];
        }
    };

    private int playState;

    private int currentIndex;

    private String audioCodec;

    private boolean extraFlag;

    /**
     * Index into CutterOptions.formats, which getFormatLabel reads without a bounds check, so it
     * must stay within that table; it starts at 0.
     */
    private int formatIndex;

    /**
     * Index into CutterOptions.bitrates. The value -1, which every constructor sets first, means
     * no bitrate was chosen, and getOutputLabel then falls back to originalBitrate.
     */
    private int bitrateIndex;

    /**
     * Multiplier returned as-is by getVolume; every constructor sets it to 1.0 before any copied
     * or parcelled value replaces it.
     */
    public float volume;

    /** Fade-in length in ms. */
    public long fadeIn;

    /** Fade-out length in ms. */
    public long fadeOut;

    private boolean fadeEnabled;

    private boolean selected;

    private String originalBitrate;

    private String frequency;

    public int cutType;

    public float speed;

    private boolean normalized;

    public int startTime;

    public int endTime;

    private String outputName;

    public String title;

    public String artist;

    public String album;

    private String coverPath;

    public String genre;

    /**
     * Zero means not set; getOutputFormat reports that case as 2.
     */
    private int outputFormat;

    // Fields the newer cutter screen (AudioCutterNewActivity) reads and writes directly.
    /** Source audio codec from the probe. */
    public String format;
    /** Source bitrate from the probe. */
    public String bitrate;
    /** Probe value the cutter keeps as codec (the frequency key). */
    public String codec;
    /** Length of the saved result in ms. */
    public long cutDuration;
    /** Probe value the cutter keeps as sampleRate (the channel key). */
    public int sampleRate = -1;
    public String sourcePath;
    public String year;
    public String comment;
    /** Size of the source file in bytes. */
    public long fileSize;
    public String effects;
    public int effectState;
    public boolean thirdParty;
    /** Trim range chosen when the cutter was opened from the merger. */
    public int mergeStart;
    public int mergeEnd;

    /**
     * Returns false like isCancellable, so task code sees this task as neither pausable nor
     * cancellable.
     */
    @Override
    public boolean isPausable() {
        return false;
    }

    /**
     * Sets the defaults other methods rely on: bitrateIndex -1 (no chosen bitrate) and volume and
     * speed of 1.0.
     */
    public AudioCutterBean() {
        this.bitrateIndex = -1;
        this.volume = 1.0f;
        this.speed = 1.0f;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after super(parcel) has
     * consumed BaseMediaBean's fields; any mismatch shifts every later value. The parcel values
     * overwrite the defaults set first.
     */
    private AudioCutterBean(Parcel parcel) {
        super(parcel);
        this.bitrateIndex = -1;
        this.volume = 1.0f;
        this.speed = 1.0f;
        this.playState = parcel.readInt();
        this.currentIndex = parcel.readInt();
        this.audioCodec = parcel.readString();
        // Each boolean comes back from a single byte, and any nonzero byte reads as true.
        this.extraFlag = parcel.readByte() != 0;
        this.formatIndex = parcel.readInt();
        this.bitrateIndex = parcel.readInt();
        this.volume = parcel.readFloat();
        this.fadeIn = parcel.readLong();
        this.fadeOut = parcel.readLong();
        this.fadeEnabled = parcel.readByte() != 0;
        this.selected = parcel.readByte() != 0;
        this.originalBitrate = parcel.readString();
        this.frequency = parcel.readString();
        this.cutType = parcel.readInt();
        this.speed = parcel.readFloat();
        this.normalized = parcel.readByte() != 0;
        this.startTime = parcel.readInt();
        this.endTime = parcel.readInt();
        this.outputName = parcel.readString();
        this.title = parcel.readString();
        this.artist = parcel.readString();
        this.album = parcel.readString();
        this.coverPath = parcel.readString();
        this.genre = parcel.readString();
        this.outputFormat = parcel.readInt();
        this.format = parcel.readString();
        this.bitrate = parcel.readString();
        this.codec = parcel.readString();
        this.cutDuration = parcel.readLong();
        this.sampleRate = parcel.readInt();
        this.sourcePath = parcel.readString();
        this.year = parcel.readString();
        this.comment = parcel.readString();
        this.fileSize = parcel.readLong();
        this.effects = parcel.readString();
        this.effectState = parcel.readInt();
        this.thirdParty = parcel.readByte() != 0;
        this.mergeStart = parcel.readInt();
        this.mergeEnd = parcel.readInt();
    }

    /**
     * Copies every field of this class one by one after BaseMediaBean has copied its own. A field
     * added to the class must also be added here, or copy() leaves it at its default.
     */
    private AudioCutterBean(AudioCutterBean audioCutterBean) {
        super(audioCutterBean);
        this.bitrateIndex = -1;
        this.volume = 1.0f;
        this.speed = 1.0f;
        this.playState = audioCutterBean.playState;
        this.currentIndex = audioCutterBean.currentIndex;
        this.audioCodec = audioCutterBean.audioCodec;
        this.extraFlag = audioCutterBean.extraFlag;
        this.formatIndex = audioCutterBean.formatIndex;
        this.bitrateIndex = audioCutterBean.bitrateIndex;
        this.volume = audioCutterBean.volume;
        this.fadeIn = audioCutterBean.fadeIn;
        this.fadeOut = audioCutterBean.fadeOut;
        this.fadeEnabled = audioCutterBean.fadeEnabled;
        this.selected = audioCutterBean.selected;
        this.originalBitrate = audioCutterBean.originalBitrate;
        this.frequency = audioCutterBean.frequency;
        this.cutType = audioCutterBean.cutType;
        this.speed = audioCutterBean.speed;
        this.normalized = audioCutterBean.normalized;
        this.startTime = audioCutterBean.startTime;
        this.endTime = audioCutterBean.endTime;
        this.outputName = audioCutterBean.outputName;
        this.title = audioCutterBean.title;
        this.artist = audioCutterBean.artist;
        this.album = audioCutterBean.album;
        this.coverPath = audioCutterBean.coverPath;
        this.genre = audioCutterBean.genre;
        this.outputFormat = audioCutterBean.outputFormat;
        this.format = audioCutterBean.format;
        this.bitrate = audioCutterBean.bitrate;
        this.codec = audioCutterBean.codec;
        this.cutDuration = audioCutterBean.cutDuration;
        this.sampleRate = audioCutterBean.sampleRate;
        this.sourcePath = audioCutterBean.sourcePath;
        this.year = audioCutterBean.year;
        this.comment = audioCutterBean.comment;
        this.fileSize = audioCutterBean.fileSize;
        this.effects = audioCutterBean.effects;
        this.effectState = audioCutterBean.effectState;
        this.thirdParty = audioCutterBean.thirdParty;
        this.mergeStart = audioCutterBean.mergeStart;
        this.mergeEnd = audioCutterBean.mergeEnd;
    }

    /**
     * Type code 3, which differs from ConvertBean (1), AudioMergerBean (4) and AudioMixBean (5);
     * getOutputFolder passes it on to choose the folder name.
     */
    @Override
    public byte getType() {
        return 3;
    }

    @Override
    public int getCurrentIndex() {
        return this.currentIndex;
    }

    @Override
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public int getPlayState() {
        return this.playState;
    }

    @Override
    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return this.volume;
    }

    /**
     * Reports the flag stored through setNormalized, while the merger, mix and convert beans
     * always return false.
     */
    @Override
    public boolean isNormalized() {
        return this.normalized;
    }

    public void setNormalized(boolean normalized) {
        this.normalized = normalized;
    }

    /**
     * Returns a new bean built by the copy constructor, so changing the copy's settings leaves
     * this bean untouched; every copied field is a primitive or an immutable string.
     */
    @Override
    public AudioCutterBean copy() {
        return new AudioCutterBean(this);
    }

    @Override
    public String getFormatLabel() {
        // Indexes CutterOptions.formats with formatIndex, so an index outside the table throws
        // ArrayIndexOutOfBoundsException.
        return CutterOptions.formats[getFormatIndex()];
    }

    /**
     * Label of the chosen bitrate, else the source bitrate, else the default entry.
     */
    @Override
    public String getOutputLabel() {
        // Example: with bitrateIndex -1 and originalBitrate null, neither check passes and the
        // label is CutterOptions.bitrates[1].
        if (this.bitrateIndex >= 0) {
            return CutterOptions.bitrates[this.bitrateIndex];
        }
        if (this.originalBitrate != null) {
            return this.originalBitrate;
        }
        return CutterOptions.bitrates[1];
    }

    public String getOutputName() {
        return this.outputName;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public long getFadeOutDuration() {
        return this.fadeOut;
    }

    public void setFadeOutDuration(long fadeOut) {
        this.fadeOut = fadeOut;
    }

    public long getFadeInDuration() {
        return this.fadeIn;
    }

    public void setFadeInDuration(long fadeIn) {
        this.fadeIn = fadeIn;
    }

    public String getOriginalBitrate() {
        return this.originalBitrate;
    }

    public void setOriginalBitrate(String originalBitrate) {
        this.originalBitrate = originalBitrate;
    }

    public int getBitrateIndex() {
        return this.bitrateIndex;
    }

    public void setBitrateIndex(int bitrateIndex) {
        // Clamps only from above: with a table of 5 entries, 7 becomes 4. Negative values pass
        // through unchanged, and -1 makes getOutputLabel skip the table.
        if (bitrateIndex >= CutterOptions.bitrates.length) {
            bitrateIndex = CutterOptions.bitrates.length - 1;
        }
        this.bitrateIndex = bitrateIndex;
    }

    public int getFormatIndex() {
        return this.formatIndex;
    }

    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
    }

    public String getFrequency() {
        return this.frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public int getCutType() {
        return this.cutType;
    }

    public void setCutType(int cutType) {
        this.cutType = cutType;
    }

    public int getOutputFormat() {
        // Maps the unset value 0 to 2, so a bean whose output format was never set reports format
        // 2; any other value passes through.
        return this.outputFormat == 0 ? 2 : this.outputFormat;
    }

    public void setOutputFormat(int outputFormat) {
        // Stores the raw value; passing 0 puts the bean back to the default that getOutputFormat
        // reports as 2.
        this.outputFormat = outputFormat;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getStartTime() {
        return this.startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getGenre() {
        return this.genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFadeEnabled() {
        return this.fadeEnabled;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    @Override
    public boolean isCancellable() {
        return false;
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Whether this bean was saved once already. */
    public boolean hasConverted() {
        // Returns extraFlag, which is parcelled and copied along with the rest of the bean.
        return this.extraFlag;
    }

    /** Folder the cutter's results go to. */
    public String getOutputFolder() {
        // Builds the path from the output directory, a slash and the folder name CacheDirs gives
        // for getType(), so every cutter bean gets the same folder whatever its own outPath.
        return unnamed.CacheDirs.getOutputDir() + "/" + unnamed.CacheDirs.getFolderName(getType());
    }

    /** Takes the effects chosen on the effect page. */
    public void applyEffects(String effects) {
        // Only stores the string; effectState keeps its previous value.
        this.effects = effects;
    }

    public String getAudioCodec() {
        return this.audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The base fields go first because the Parcel constructor calls super(parcel) before
        // reading these. Each boolean is written as one byte, 1 for true and 0 for false, which
        // matches the != 0 checks on read.
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.playState);
        parcel.writeInt(this.currentIndex);
        parcel.writeString(this.audioCodec);
        parcel.writeByte(this.extraFlag ? (byte) 1 : 0);
        parcel.writeInt(this.formatIndex);
        parcel.writeInt(this.bitrateIndex);
        parcel.writeFloat(this.volume);
        parcel.writeLong(this.fadeIn);
        parcel.writeLong(this.fadeOut);
        parcel.writeByte(this.fadeEnabled ? (byte) 1 : 0);
        parcel.writeByte(this.selected ? (byte) 1 : 0);
        parcel.writeString(this.originalBitrate);
        parcel.writeString(this.frequency);
        parcel.writeInt(this.cutType);
        parcel.writeFloat(this.speed);
        parcel.writeByte(this.normalized ? (byte) 1 : 0);
        parcel.writeInt(this.startTime);
        parcel.writeInt(this.endTime);
        parcel.writeString(this.outputName);
        parcel.writeString(this.title);
        parcel.writeString(this.artist);
        parcel.writeString(this.album);
        parcel.writeString(this.coverPath);
        parcel.writeString(this.genre);
        parcel.writeInt(this.outputFormat);
        parcel.writeString(this.format);
        parcel.writeString(this.bitrate);
        parcel.writeString(this.codec);
        parcel.writeLong(this.cutDuration);
        parcel.writeInt(this.sampleRate);
        parcel.writeString(this.sourcePath);
        parcel.writeString(this.year);
        parcel.writeString(this.comment);
        parcel.writeLong(this.fileSize);
        parcel.writeString(this.effects);
        parcel.writeInt(this.effectState);
        parcel.writeByte(this.thirdParty ? (byte) 1 : 0);
        parcel.writeInt(this.mergeStart);
        parcel.writeInt(this.mergeEnd);
    }

    public int getEndTime() {
        return this.endTime;
    }

    @Override
    public String toString() {
        // Text for logging; duration, inPath and outPath come from BaseMediaBean's getters.
        return "AudioCutterBean{startTime=" + this.startTime + ", endTime=" + this.endTime + ", duration=" + getDuration() + ", audioCodec='" + this.audioCodec + '\'' + ", originalBitrate='" + this.originalBitrate + '\'' + ", frequency='" + this.frequency + '\'' + ", formatIndex=" + this.formatIndex + ", bitrateIndex=" + this.bitrateIndex + ", volume=" + this.volume + ", cutType=" + this.cutType + ", inPath=" + getFilePath() + ", outPath=" + getOutPath() + '}';
    }
}
