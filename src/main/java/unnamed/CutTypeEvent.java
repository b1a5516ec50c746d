package unnamed;

/** Posted on the EventBus when the cutter switches between keep (0) and delete (1) selected. */
public class CutTypeEvent {
    public final int cutType;

    public CutTypeEvent(int cutType) {
        this.cutType = cutType;
    }
}
