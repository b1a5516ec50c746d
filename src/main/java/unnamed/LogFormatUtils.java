package unnamed;

/** Builds log lines of the form prefix + value + suffix. */
public class LogFormatUtils {

    /** Returns a builder holding prefix, value and suffix, ready for more appends. */
    public static StringBuilder newBuilder(String prefix, String suffix, long value) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(value);
        sb.append(suffix);
        return sb;
    }
}
