package unnamed;

/**
 * A span of the mixer timeline in milliseconds, [start, end].
 */
public class DurationRange {
    public int start;
    public int end;

    public DurationRange() {
    }

    public DurationRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return "DurationRange{start=" + start + ", end=" + end + "}";
    }
}
