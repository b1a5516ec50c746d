package unnamed;

/**
 * Accessors for the current index, last-modified time, play state and duration.
 */
public interface PlaybackController {
  int getCurrentIndex();
  void setCurrentIndex(int index);
  long getLastModified();
  void setLastModified(long lastModified);
  int getPlayState();
  void setPlayState(int state);
  long getDuration();
}
