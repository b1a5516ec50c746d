/*
 * Splits a table of chunks made of equal-size frames into smaller read units of at most 8 KiB
 * each. For every unit it records the byte offset, byte size, start time and a flag, and for the
 * whole plan the largest unit size and the total duration. buildPlan first counts the units so
 * that the parallel arrays can be sized exactly, then fills them in a second pass.
 */
package unnamed;

final class ChunkPlanner {
    private static final int MAX_READ_SIZE = 8 * 1024;

    public static final class ChunkPlan {
        public final long[] offsets;
        public final int[] sizes;
        public final int maxSize;
        public final long[] timesUs;
        public final int[] flags;
        public final long durationUs;

        private ChunkPlan(long[] offsets, int[] sizes, int maxSize, long[] timesUs, int[] flags, long durationUs) {
            this.offsets = offsets;
            this.sizes = sizes;
            this.maxSize = maxSize;
            this.timesUs = timesUs;
            this.flags = flags;
            this.durationUs = durationUs;
        }
    }

    /**
     * baseOffsets and baseSamplesPerChunk are read in parallel by index, and frameSize must be
     * positive or the integer division throws. Example: a frameSize of 4 gives a limit of 2048
     * frames, so a base chunk of 5000 frames becomes three units of 8192, 8192 and 3616 bytes, and
     * each offset moves on by the size of the unit before it.
     */
    public static ChunkPlan buildPlan(int frameSize, long[] baseOffsets, int[] baseSamplesPerChunk, long frameDurationUs) {
        int samplesPerChunkLimit = MAX_READ_SIZE / frameSize;
        int newSamplesPerChunkLength = 0;
        for (int baseSamplesPerChunkElement : baseSamplesPerChunk) {
            newSamplesPerChunkLength += BinarySearch.ceilDivide(baseSamplesPerChunkElement, samplesPerChunkLimit);
        }
        long[] offsets = new long[newSamplesPerChunkLength];
        int[] sizes = new int[newSamplesPerChunkLength];
        int maxSize = 0;
        long[] times = new long[newSamplesPerChunkLength];
        int[] flags = new int[newSamplesPerChunkLength];

        int sampleCount = 0;
        int chunkIndex = 0;
        for (int i = 0; i < baseSamplesPerChunk.length; i++) {
            int chunkSamplesRemaining = baseSamplesPerChunk[i];
            long dataOffset = baseOffsets[i];
            while (chunkSamplesRemaining > 0) {
                int thisChunkSize = Math.min(samplesPerChunkLimit, chunkSamplesRemaining);
                offsets[chunkIndex] = dataOffset;
                sizes[chunkIndex] = frameSize * thisChunkSize;
                maxSize = Math.max(maxSize, sizes[chunkIndex]);
                // The start time comes from the running frame count across all base chunks, not
                // from the byte offset, so it keeps rising from one base chunk to the next.
                times[chunkIndex] = frameDurationUs * sampleCount;
                flags[chunkIndex] = 1;
                dataOffset += sizes[chunkIndex];
                sampleCount += thisChunkSize;
                chunkSamplesRemaining -= thisChunkSize;
                chunkIndex++;
            }
        }

        long durationUs = frameDurationUs * sampleCount;
        return new ChunkPlan(offsets, sizes, maxSize, times, flags, durationUs);
    }
}
