/*
 * LifecycleObserver whose pause, resume and destroy callbacks all do nothing, for callers that
 * need an observer but want no reaction.
 */
package unnamed;

class NoOpLifecycle implements LifecycleObserver {
    @Override
    public void onPause() {
        // Ignored
    }

    @Override
    public void onResume() {
        // Ignored
    }

    @Override
    public void onDestroy() {
        // Ignored
    }
}
