package unnamed;

/**
 * A result page that applies a cover image to a saved file and follows settings changes.
 */
public interface OutputPathListener {
    /** The user picked an image (path) to use as the cover of the selected file. */
    void onOutputPathSelected(String path);

    void onSettingsChanged(SettingsChangedEvent event);
}
