package unnamed;

/** Receives the seeks made by dragging AudioSplitSeekBar; PlayerSeekController is the one kind. */
public interface SeekDragListener {
}
