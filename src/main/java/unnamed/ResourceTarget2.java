/*
 * Base ResourceTarget that stores the Request given to setRequest and returns it from getRequest,
 * null until then; every lifecycle and load callback is empty, so subclasses override only those
 * they need.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class ResourceTarget2<Z> implements ResourceTarget<Z> {
    private Request request;
    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {

    }

    @Override
    public void onLoadStarted(Drawable placeholderDrawable) {
    }

    @Override
    public void onLoadCleared(Drawable placeholderDrawable) {
    }
}
