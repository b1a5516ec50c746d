package unnamed;

/**
 * Choices of the format converter: the formats (the same list and order as CutterOptions.formats,
 * index 3 = m4a) and the sample rates, where "0" means the source rate (Auto).
 */
public class FormatConstants {
    public static final String[] formats = CutterOptions.formats;
    public static final String[] sampleRates = {"0", "96000", "88200", "48000", "44100", "32000", "22050", "16000", "8000"};
}
