package unnamed;

/** Posted on the EventBus when the cutter's views should redraw. */
public class RefreshEvent {
}
