package unnamed;

/**
 * A task bean that carries its source's media-info string ("k=v,...").
 */
public interface AudioPathProvider {
    String getAudioPath();
}
