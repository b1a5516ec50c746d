/*
 * Receives the lifecycle of a load of an R resource: size request, stored sq1 request, and start,
 * ready, failure and clear events.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface ResourceTarget<R> extends ly0 {
  void getSize(a12 callback);

  void onResourceReady(R resource, jk0<? super R> transition);

  void setRequest(sq1 request);

  void onLoadFailed(Exception e, Drawable errorDrawable);

  void onLoadCleared(Drawable placeholder);

  sq1 getRequest();

  void onLoadStarted(Drawable placeholder);
}
