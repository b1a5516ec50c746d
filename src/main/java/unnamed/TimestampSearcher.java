/*
 * Measures the duration of an MPEG transport stream from PCR values for a given PID. It scans one
 * window of up to packetSize bytes at the end of the input for the last PCR, then one window at
 * the start for the first, and stores their difference after both pass through the same
 * TimestampAdjuster. extract is called repeatedly and does one step per call. RESULT_SEEK means
 * the caller must move the input to the position placed in the PositionHolder and call again. Once
 * isFinished is true, getDurationUs holds the result, or TIME_UNSET if the PID was invalid or a
 * PCR was missing.
 */
package unnamed;

import java.io.EOFException;
import java.io.InterruptedIOException;

/* package */ final class TimestampSearcher {

  /**
   * Sentinel for an unknown time or a PCR that was not found; it is also the starting value of all
   * three time fields.
   */
  private static final long TIME_UNSET = -9223372036854775807L;
  private static final int RESULT_CONTINUE = 0;
  private static final int RESULT_SEEK = 1;
  private static final int TS_SYNC_BYTE = 71;
  private static final int TS_PACKET_SIZE = 188;

  private final TimestampAdjuster timestampAdjuster;
  /**
   * Size of the window scanned at each end, capped at the input length.
   */
  private final int packetSize;
  /**
   * Reused window buffer, emptied by finish.
   */
  private final AudioFormat buffer;

  private boolean finished;
  /**
   * These record that a window was scanned even when it held no PCR, and they decide which step
   * extract takes next.
   */
  private boolean headRead;
  private boolean tailRead;
  private long firstPcrUs;
  private long lastPcrUs;
  private long durationUs;

  /* package */ TimestampSearcher(int packetSize) {
    this.packetSize = packetSize;
    this.timestampAdjuster = new TimestampAdjuster(0);
    this.firstPcrUs = TIME_UNSET;
    this.lastPcrUs = TIME_UNSET;
    this.durationUs = TIME_UNSET;
    this.buffer = new AudioFormat();
  }

  public long getDurationUs() {
    return durationUs;
  }

  /**
   * Returns the {@link TimestampAdjuster} that will convert raw PCR values into media timestamps.
   */
  public TimestampAdjuster getTimestampAdjuster() {
    return timestampAdjuster;
  }

  /**
   * Returns whether the search has finished.
   */
  public boolean isFinished() {
    return finished;
  }

  /**
   * Resumes searching for TS duration using input, optionally setting position when seeking is
   * needed.
   *
   * @param input The {@link ExtractorInput} to read from.
   * @param seekPosition The PositionHolder to set when seeking is required.
   * @param pcrPid The PID of the packets that contain PCR data.
   * @return {@link #RESULT_SEEK} if {@code input} needs to seek to the position set in {@code
   *     seekPosition}, otherwise {@link #RESULT_CONTINUE}.
   */
  public int extract(ExtractorInput input, PositionHolder seekPosition, int pcrPid)
          throws EOFException, InterruptedIOException, ChunkParser.ChunkParseException, FrameReader.FrameException, ParseState.SampleReadException, TagParser.TagParseException, ScriptReader.ScriptDataException, ContainerParser.ContainerParseException {
    // Order of steps: tail first, then head. An invalid PID, or a missing PCR at either end, ends
    // the search with the duration left unset.
    if (pcrPid <= 0) {
      return finish(input);
    }
    if (!tailRead) {
      return readLastPcr(input, seekPosition, pcrPid);
    }
    if (lastPcrUs == TIME_UNSET) {
      // No PCRs found.
      return finish(input);
    }
    if (!headRead) {
      return readFirstPcr(input, seekPosition, pcrPid);
    }
    if (firstPcrUs == TIME_UNSET) {
      // No PCR found at the start of the data.
      return finish(input);
    }
    // Both raw PCRs go through the same adjuster before subtracting. Example: adjusted values of
    // 1,000,000 first and 61,000,000 last give a duration of 60,000,000.
    long durationUs = timestampAdjuster.adjustTsTimestamp(firstPcrUs);
    long lastPcrTimeUs = timestampAdjuster.adjustTsTimestamp(lastPcrUs);
    this.durationUs = lastPcrTimeUs - durationUs;
    return finish(input);
  }

  private int finish(ExtractorInput input) {
    // Drops the window data and clears the peek state before the input is handed back, and marks
    // the search finished.
    buffer.reset(BinarySearch.EMPTY_BYTE_ARRAY);
    finished = true;
    input.resetPeekPosition();
    return RESULT_CONTINUE;
  }

  private int readFirstPcr(ExtractorInput input, PositionHolder seekPosition, int pcrPid)
          throws EOFException, InterruptedIOException, ChunkParser.ChunkParseException, FrameReader.FrameException, ParseState.SampleReadException, TagParser.TagParseException, ScriptReader.ScriptDataException, ContainerParser.ContainerParseException {
    // The head window is the first packetSize bytes, or the whole input if it is shorter; if the
    // input is not at 0, the caller is asked to seek there first.
    int bytesToRead = (int) Math.min(packetSize, input.getLength());
    long nextPosition = 0;
    if (input.getPosition() != nextPosition) {
      seekPosition.position = nextPosition;
      return RESULT_SEEK;
    }
    buffer.reset(bytesToRead);
    input.resetPeekPosition();
    input.peekFully(buffer.getData(), 0, bytesToRead);
    firstPcrUs = findFirstPcr(buffer, pcrPid);
    headRead = true;
    return RESULT_CONTINUE;
  }

  private long findFirstPcr(AudioFormat packetBuffer, int pcrPid) {
    // Every byte equal to the sync value is tried as a packet start, moving forward, and the first
    // PCR found for pcrPid wins.
    int startOfPacket = packetBuffer.getPosition();
    int endOfPacket = packetBuffer.getLimit();
    for (int i = startOfPacket; i < endOfPacket; i++) {
      if (packetBuffer.getData()[i] == TS_SYNC_BYTE) {
        long pcr = TsPacketUtil.readPcrFromPacket(packetBuffer, i, pcrPid);
        if (pcr != TIME_UNSET) {
          return pcr;
        }
      }
    }
    return TIME_UNSET;
  }

  private int readLastPcr(ExtractorInput input, PositionHolder seekPosition, int pcrPid)
          throws EOFException, InterruptedIOException, ChunkParser.ChunkParseException, FrameReader.FrameException, ParseState.SampleReadException, TagParser.TagParseException, ScriptReader.ScriptDataException, ContainerParser.ContainerParseException {
    long inputLength = input.getLength();
    // Example: a length of 10,000 and a packetSize of 600 give a window from 9,400 to 10,000; with
    // a length of 400, the whole input from 0 is read.
    int bytesToRead = (int) Math.min(packetSize, inputLength);
    long nextPosition = inputLength - bytesToRead;
    if (input.getPosition() != nextPosition) {
      seekPosition.position = nextPosition;
      return RESULT_SEEK;
    }
    buffer.reset(bytesToRead);
    input.resetPeekPosition();
    input.peekFully(buffer.getData(), 0, bytesToRead);
    lastPcrUs = findLastPcr(buffer, pcrPid);
    tailRead = true;
    return RESULT_CONTINUE;
  }


  private long findLastPcr(AudioFormat packetBuffer, int pcrPid) {
    int startOfPacket = packetBuffer.getPosition();
    int endOfPacket = packetBuffer.getLimit();
    // Scans backward from one packet length before the end, so a full packet fits. Unlike the head
    // scan, a candidate must pass isStartOfTsPacket, and the latest PCR found for pcrPid wins.
    for (int i = endOfPacket - TS_PACKET_SIZE; i >= startOfPacket; i--) {
      if (TsPacketUtil.isStartOfTsPacket(packetBuffer.getData(), startOfPacket, endOfPacket, i)) {
        long pcr = TsPacketUtil.readPcrFromPacket(packetBuffer, i, pcrPid);
        if (pcr != TIME_UNSET) {
          return pcr;
        }
      }
    }
    return TIME_UNSET;
  }



}
