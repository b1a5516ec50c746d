package unnamed;

/** Hears that the pool has a newly loaded ad. */
public interface AdLoadCallback<T> {
    void onAdLoaded(T ad);
}
