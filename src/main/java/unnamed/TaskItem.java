package unnamed;

/**
 * A bean the task queue (TaskManager) runs: its type selects the FfmpegAudioHelper call, the
 * labels describe the output in the task lists. (Also known as MediaTask.)
 */
public interface TaskItem {
    /** Task kind: 1 convert, 3 cut, 4 merge, 5 mix, 7/8 video to mp3, 10 format convert. */
    byte getType();

    /** Output shown for the task. */
    String getOutputLabel();

    /** Output format shown for the task. */
    String getFormatLabel();

    /** True when the output keeps only part of the input. */
    default boolean isTrimmed() {
        return false;
    }

    /** True when the task runs several commands. */
    default boolean isMultiple() {
        return false;
    }

    /** True when several inputs are merged. */
    default boolean isMerge() {
        return false;
    }
}
