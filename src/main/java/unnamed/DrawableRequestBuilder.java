package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class DrawableRequestBuilder<ModelType>
    extends RequestBuilderBase<ModelType, ImageVideoSource, ImageResourceHolder, LoadedDrawable> {

  DrawableRequestBuilder(
      Context context,
      Class<ModelType> modelClass,
      LoadPipeline<ModelType, ImageVideoSource, ImageResourceHolder, LoadedDrawable> loadProvider,
      ImageLoader glide,
      RequestRegistry requestTracker,
      LoadLifecycle lifecycle) {
    super(
        context,
        modelClass,
        loadProvider,
        LoadedDrawable.class,
        glide,
        requestTracker,
        lifecycle);

    // Default
    crossFade();
  }

  /**
   * Applies the loader's center-crop transformation.
   */
  public DrawableRequestBuilder<ModelType> centerCrop() {
    return transform(imageLoader.getCenterCropTransformation());
  }

  /**
   * Applies the loader's fit-center transformation.
   */
  public DrawableRequestBuilder<ModelType> fitCenter() {
    return transform(imageLoader.getFitCenterTransformation());
  }

  /**
   * Sets a cross-fade animation used to display the loaded resource.
   */
  public final DrawableRequestBuilder<ModelType> crossFade() {
    super.animate(new FadeAnimationFactory<>());
    return this;
  }

  /**
   * Set a decoder to use to decode the source data.
   *
   * @return {@code this}
   */
  @Override
  public DrawableRequestBuilder<ModelType> decoder(
      DataDecoder<ImageVideoSource, ImageResourceHolder> decoder) {
    super.decoder(decoder);
    return this;
  }

  @Override
  public DrawableRequestBuilder<ModelType> listener(LoadListener requestListener) {
    super.listener(requestListener);
    return this;
  }

  @Override
  public DrawableRequestBuilder<ModelType> clone() {
    return (DrawableRequestBuilder<ModelType>) super.clone();
  }

  public DrawableRequestBuilder<ModelType> placeholder(int resourceId) {
    super.setPlaceholder(resourceId);
    return this;
  }

  @Override
  public DrawableRequestBuilder<ModelType> transform(ResourceTransformation<ImageResourceHolder>... transformation) {
    super.transform(transformation);
    return this;
  }

  /**
   * Wraps each bitmap transformation so that it applies to the loaded resource.
   */
  public DrawableRequestBuilder<ModelType> bitmapTransform(
      ResourceTransformation<Bitmap>... bitmapTransformations) {
    // One wrapper per input, in the same order, each sharing the loader's bitmap pool; an empty
    // argument produces an empty transform call.
    WrappedBitmapTransformation[] drawableTransformations =
        new WrappedBitmapTransformation[bitmapTransformations.length];
    for (int i = 0; i < bitmapTransformations.length; i++) {
      drawableTransformations[i] =
          new WrappedBitmapTransformation(imageLoader.getBitmapPool(), bitmapTransformations[i]);
    }
    return transform(drawableTransformations);
  }

  @Override
  public DrawableRequestBuilder<ModelType> signature(CacheKey strategy) {
    super.signature(strategy);
    return this;
  }

  /**
   * @param skip True to skip the memory cache.
   * @return {@code this}
   */
  @Override
  public DrawableRequestBuilder<ModelType> skipMemoryCache(boolean skip) {
    super.skipMemoryCache(skip);
    return this;
  }

  /**
   * @param width The desired width in pixels.
   * @param height The desired height in pixels.
   * @return {@code this}
   */
  @Override
  public DrawableRequestBuilder<ModelType> override(int width, int height) {
    super.override(width, height);
    return this;
  }

  /**
   * Hooks for the base class; they route to this builder's own fitCenter and centerCrop.
   */
  @Override
  void applyFitCenter() {
    fitCenter();
  }

  @Override
  void applyCenterCrop() {
    centerCrop();
  }

  /**
   * Sets the model only; the load starts when into is called.
   */
  public DrawableRequestBuilder<ModelType> load(ModelType model) {
    super.setModel(model);
    return this;
  }

  @Override
  public ImageTarget<LoadedDrawable> into(ImageView view) {
    return super.into(view);
  }
}
