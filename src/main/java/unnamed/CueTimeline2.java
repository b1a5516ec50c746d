/*
 * Holds at most one cue, starting at time 0 and never ending. Before 0 there is one pending event
 * at index 0 and no cues. From 0 on, the cue list is returned and getNextEventIndex gives -1.
 * EMPTY carries an empty list.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

final class CueTimeline2 implements CueSource {

    public static final CueTimeline2 EMPTY = new CueTimeline2();

    private final List<cw> cues;

    private CueTimeline2() {
        cues = Collections.emptyList();
    }

    public CueTimeline2(cw cue) {
        this.cues = Collections.singletonList(cue);
    }

    @Override
    public int getNextEventIndex(long timeUs) {
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public long getEventTime(int index) {
        ya.a(index == 0);
        return 0;
    }

    @Override
    public List<cw> getCues(long timeUs) {
        return timeUs >= 0 ? cues : Collections.emptyList();
    }

    @Override
    public int getEventCount() {
        return 1;
    }

}
