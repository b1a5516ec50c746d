package unnamed;

/**
 * What a list is sorted by (DATE, NAME, DURATION, COUNT) and in which order (ASC, DESC).
 */
public enum SortKey {
    DATE, NAME, DURATION, COUNT, ASC, DESC
}
