package unnamed;

/** Posted on the EventBus each second while the player's sleep timer counts down. */
public class CountdownEvent {
    public final long remaining;
    public final boolean finished;

    public CountdownEvent(long remaining, boolean finished) {
        this.remaining = remaining;
        this.finished = finished;
    }
}
