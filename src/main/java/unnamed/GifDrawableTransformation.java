/*
 * Lets a Bitmap transformation be applied to a GifDrawable resource. The Bitmap returned by the
 * drawable's e() is wrapped with the pool and passed to the delegate. A changed result is built
 * into a new GifDrawable together with the original drawable and the delegate. The id is the
 * delegate's, so both transformations share one identity.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Applies a bitmap transformation to the first frame of a {@link GifDrawable}.
 */
public class GifDrawableTransformation implements ResourceTransformation<GifDrawable> {
  private final ResourceTransformation<Bitmap> delegate;
  private final BitmapPool bitmapPool;

  public GifDrawableTransformation(ResourceTransformation<Bitmap> wrapped, BitmapPool bitmapPool) {
    delegate = wrapped;
    this.bitmapPool = bitmapPool;
  }

  @Override
  public Resource<GifDrawable> transform(Resource<GifDrawable> resource, int outWidth,
      int outHeight) {
    GifDrawable drawable = resource.get();
    Bitmap firstFrame = resource.get().e();
    Resource<Bitmap> bitmapResource = new yi(firstFrame, bitmapPool);
    Resource<Bitmap> transformed = delegate.transform(bitmapResource, outWidth, outHeight);
    Bitmap transformedFrame = transformed.get();
    // When the delegate gives back a bitmap equal to the input, nothing changed, so the input
    // resource is returned as it is and no new drawable is built.
    if (!transformedFrame.equals(firstFrame)) {
      return new GifDrawableResource(new GifDrawable(drawable, transformedFrame, delegate));
    } else {
      return resource;
    }
  }

  @Override
  public String getId() {
    return delegate.getId();
  }
}
