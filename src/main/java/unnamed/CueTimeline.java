/*
 * Serves cues by time from two parallel arrays, where cues[i] starts at timesUs[i]; both lookups
 * binary-search timesUs, so the times are expected in ascending order.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * A {@link CueSource} backed by an array of cues and an array of their times.
 */
final class CueTimeline implements CueSource {
    private final Cue[] cues;
    private final long[] timesUs;

    public CueTimeline(Cue[] cues, long[] timesUs) {
        this.cues = cues;
        this.timesUs = timesUs;
    }

    @Override
    public int getNextCueIndex(long timeUs) {
        int index = BinarySearch.searchCeil(timesUs, timeUs, false, false);
        // An index at or past the array end means no cue starts at or after timeUs, reported as
        // -1.
        return index >= timesUs.length ? -1 : index;
    }

    @Override
    public long getCueTimeUs(int i) {
        Assertions.checkArgument(i >= 0);
        Assertions.checkArgument(i < timesUs.length);
        return timesUs[i];
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        int index = BinarySearch.searchFloor(timesUs, timeUs, true, false);
        // -1 means no cue time at or before timeUs, so nothing is showing yet.
        if (index != -1) {
            Cue cue = cues[index];
            // Cue.EMPTY entries mark gaps and yield an empty list instead of a singleton.
            if (cue != Cue.EMPTY) {
                return Collections.singletonList(cue);
            }
        }
        return Collections.emptyList();
    }

    @Override
    public int getCueCount() {
        return timesUs.length;
    }
}
