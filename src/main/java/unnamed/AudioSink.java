/*
 * Track consumer contract: configure from a buffer, set output format, record sample metadata,
 * flush or reset.
 */
package unnamed;

public interface AudioSink {
  void configure(ParsableBuffer data) throws TrackLoadException;

  void flush();

  void reset();

  void setFormat(ExtractorOutput output, PayloadReader.TrackIdGenerator idGenerator);

  void writeSampleMetadata(long timeUs, int flags);
}
