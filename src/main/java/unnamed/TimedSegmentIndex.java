/*
 * Serves cue timing from a SegmentSource. Its event times are read once in the constructor,
 * segment lookups binary-search that cached array, and cue queries go back to the source along
 * with the stored groups, styles and attributes.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class TimedSegmentIndex implements CueSource {
    private final SegmentSource source;
    private final long[] timesUs;
    private final Map<String, StyleSpan2> styles;
    private final Map<String, String> attributes;
    private final Map<String, StyleGroup> cueGroups;

    public TimedSegmentIndex(SegmentSource source, Map<String, StyleGroup> cueGroups,
                            Map<String, StyleSpan2> styles, Map<String, String> attributes) {
        this.source = source;
        this.styles = styles;
        this.attributes = attributes;
        // A null group map becomes an empty map, so getCues never passes null for it.
        this.cueGroups = cueGroups != null ? Collections.unmodifiableMap(cueGroups) : Collections.emptyMap();
        this.timesUs = source.getEventTimesUs();
    }

    @Override
    public int findSegment(long timeUs) {
        int index = BinarySearch.binarySearchCeil(this.timesUs, timeUs, false, false);
        // A search result past the last event time is reported as -1.
        return index < this.timesUs.length ? index : -1;
    }

    @Override
    public long getTimeUs(int segmentIndex) {
        return this.timesUs[segmentIndex];
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return this.source.getCues(timeUs, this.cueGroups, this.styles, this.attributes);
    }

    @Override
    public int getSegmentCount() {
        return this.timesUs.length;
    }
}
