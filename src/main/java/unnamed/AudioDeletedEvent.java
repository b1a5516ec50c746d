package unnamed;

/**
 * EventBus event: the player deleted the file it was playing. It is a ReloadEvent, so the output
 * page, which reloads its lists on ReloadEvent, drops the deleted row.
 */
public class AudioDeletedEvent extends ReloadEvent {
}
