package unnamed;

/**
 * Posted (EventBus) when a saved file's cover image changed; lists reload their items.
 */
public class CoverEvent {
    public String path;
}
