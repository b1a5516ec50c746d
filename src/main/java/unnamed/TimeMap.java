/*
 * Maps a position in microseconds to a seek position and reports a duration; the nested
 * implementation answers 0 for every seek and a fixed constant for duration.
 */
package unnamed;

interface TimeMap extends Timeline2 {

    long getSeekPositionUs(long positionUs);

    long getDurationUs();

    /** Implementation that always seeks to position 0. */
    class UnseekableTimeMap extends TimelineWindow implements TimeMap {

        public UnseekableTimeMap() {
            super(-9223372036854775807L);
        }

        @Override
        public long getSeekPositionUs(long positionUs) {
            return 0;
        }

        @Override
        public long getDurationUs() {
            return -9223372036854775807L;
        }
    }
}
