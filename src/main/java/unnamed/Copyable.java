package unnamed;

/**
 @param <T> the implementing type
 */
public interface Copyable<T extends Copyable<T>> {

    <U> T withListener(Class<U> listenerClass, ConsumerFunction<? super U> listener);
}
