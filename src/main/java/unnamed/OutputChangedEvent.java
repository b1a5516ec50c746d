package unnamed;

/**
 * Posted when files of the output folders were deleted or renamed, so other lists reload.
 */
public class OutputChangedEvent {
}
