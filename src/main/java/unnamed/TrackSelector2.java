/*
 * Base class for track selection: subclasses implement selectTracks and onSelectionActivated. init
 * must run first so that getBandwidthMeter has a meter to return.
 */
package unnamed;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector2 {

  /** Stores the listener and the bandwidth meter. */
  public final void init(InvalidationListener listener, BandwidthMeter bandwidthMeter) {
    this.listener = listener;
    this.bandwidthMeter = bandwidthMeter;
  }

  public abstract void onSelectionActivated(Object info);

  /**
   * Subclasses pick tracks from the renderers and track groups for the given timeline, and may
   * throw SelectionException.
   */
  public abstract TrackSelection selectTracks(
      Renderer[] rendererCapabilities,
      TrackGroupArray trackGroups,
      SelectionSource.SelectionCallback selectionCallback,
      Timeline timeline)
      throws SelectionException;

  /** Returns the bandwidth meter set by {@link #init}. */
  protected final BandwidthMeter getBandwidthMeter() {
    // The field is null until init stores a meter, and it passes through Assertions.checkNotNull
    // before being returned.
    return Assertions.checkNotNull(bandwidthMeter);
  }

  private InvalidationListener listener;
  private BandwidthMeter bandwidthMeter;

  public interface InvalidationListener {}
}
