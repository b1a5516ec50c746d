package unnamed;

/** Posted on the EventBus once the waveform of a file is in WaveformCache. */
public class WaveDataLoadedEvent {
    public final String path;

    public WaveDataLoadedEvent(String path) {
        this.path = path;
    }
}
