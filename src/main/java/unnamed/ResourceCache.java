/*
 * Holds at most one ManagedResource, made by the subclass's create with this cache as its
 * listener. load drops an expired resource, then creates and preloads a new one and posts a task
 * that destroys it after 120 seconds unless onResourceReady cancels the task first. Recycle and
 * destroy callbacks clear the field only when they concern the held resource. get also drops an
 * expired resource, so it can return null.
 */
package unnamed;

public abstract class ResourceCache<T extends ManagedResource> implements ResourceListener<T> {

    protected T resource;

    // Destroys the resource if it has not finished loading when this runs.
    private final Runnable destroyTask = new Runnable() {
        @Override
        public void run() {
            if (resource != null && !resource.isLoaded()) {
                resource.destroy();
            }
        }
    };
    private void releaseIfIdle() {
        if (null != resource && resource.isExpired()) {
            T old = resource;
            // The field is cleared before destroy so the cache no longer refers to the old
            // resource whatever destroy triggers.
            resource = null;
            old.destroy();
        }
    }
    @Override
    public void onResourceReady(T res) {
        if (res == resource) {
            AdThreadUtils.getInstance().removeCallbacks(destroyTask);
        }
    }

    @Override
    public void onResourceReleased(T res) {
        if (res == resource) {
            AdThreadUtils.getInstance().removeCallbacks(destroyTask);
        }
        // Any released resource is destroyed, whether or not it is the held one.
        if (res != null) res.destroy();
    }

    protected abstract T create(ResourceListener<T> listener);

    public T get() {
        releaseIfIdle();
        return resource;
    }



    public void onResourceRecycled(T res) {
        if (res == resource) {
            resource = null;
        }
    }


    public void onResourceDestroyed(T res) {
        if (res == resource) {
            resource = null;
        }
    }


    public void load() {
        // When disabled, load leaves any held resource as it is.
        if (AdThreadUtils.isDisabled()) {
            return;
        }
        releaseIfIdle();
        // An unexpired resource is kept as is and no new timer is posted.
        if (null == resource) {
            // Give the new resource 120 seconds to load before it is destroyed.
            AdThreadUtils.getInstance().removeCallbacks(destroyTask);
            AdThreadUtils.getInstance().postDelayed(destroyTask, 120000L);
            resource = create(this);
            resource.preload();
        }
    }

}
