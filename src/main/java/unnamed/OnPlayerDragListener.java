package unnamed;

/** Set on the cutter's seek bar to let the playhead be dragged (see DragListenerHolder). */
public interface OnPlayerDragListener {
}
