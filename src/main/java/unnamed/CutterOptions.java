package unnamed;

/**
 * Output options of the audio tools: formats (label, ffmpeg format name, file extension and
 * encoder share one index), bitrate labels and sample rates in ascending order.
 */
public class CutterOptions {
    /** Format labels; index 3 is m4a. */
    public static final String[] formats = {"mp3", "wav", "aac", "m4a", "flac", "ogg"};
    /** Format names handed to VideoLib. */
    public static final String[] formatNames = {"mp3", "wav", "aac", "m4a", "flac", "ogg"};
    /** Output file extensions. */
    public static final String[] formatExtensions = {"mp3", "wav", "aac", "m4a", "flac", "ogg"};
    /** ffmpeg encoders. */
    public static final String[] CODECS = {"libmp3lame", "pcm_s16le", "aac", "aac", "flac", "libvorbis"};
    /** Bitrate labels; entry 1 is the default. */
    public static final String[] bitrates = {"64k", "128k", "192k", "256k", "320k"};
    /** Sample rates, ascending; entry 3 is the default and the last one the mp3 maximum. */
    public static final int[] sampleRates = {8000, 22050, 32000, 44100, 48000};
}
