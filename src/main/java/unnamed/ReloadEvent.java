package unnamed;

/**
 * Asks the output page to reload its lists.
 */
public class ReloadEvent {
}
