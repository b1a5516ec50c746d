package unnamed;

/** Told when the cutter's seek bar zoom changes. */
public interface OnZoomChangeListener {
    void onZoomChanged(float scale);
}
