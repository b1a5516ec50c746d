package unnamed;

/**
 * Accessors for the current index, last-modified time, volume and duration.
 */
public interface PlaybackController {
  int getCurrentIndex();
  void setCurrentIndex(int index);
  long getLastModified();
  void setLastModified(long lastModified);
  int getVolume();
  void setVolume(int vol);
  long getDuration();
}
