package unnamed;

/** Told by AudioSplitView when a tap changes which part is selected. */
public interface SplitManageListener {
    void onSelectionChanged(boolean anySelected);
}
