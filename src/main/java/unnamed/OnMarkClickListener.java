package unnamed;

import java.util.List;

/** What the cutter's mark list and mark popup ask of the cutter screen. */
public interface OnMarkClickListener {
    /** Removes mark pos from list (the list shared by the seek bar and the mark adapter). */
    void removeMark(int pos, List list);

    /** Moves the start (isStart) or end of the selection to time. */
    void adjustTrimBound(long time, boolean isStart);
}
