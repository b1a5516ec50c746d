package unnamed;

/**
 * Posted after a file from the output list was set as ringtone (0), alarm (1) or notification
 * (2).
 */
public class RingtoneSetEvent {
    private final int category;

    public RingtoneSetEvent(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }
}
