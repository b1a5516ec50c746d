package unnamed;

/**
 * Listener of the cutter's range seek bar. handle is 1 for the left thumb, 2 for the right thumb
 * and 0 when no thumb was pressed.
 */
public interface OnSeekBarChangeListener {
    void onProgressChanged(float progress, int handle);

    void onStartTrackingTouch(int handle);

    void onStopTrackingTouch(int handle);

    /** A thumb or a floating jump button was touched while playing and zoomed in. */
    void onHandleTouched();
}
