/*
 * Turns a Bitmap resource into a DrawableResource holding a ResourceDrawable built from the given
 * Resources and the bitmap, and hands the bitmap pool to the result.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, ResourceDrawable> {

    private final Resources resources;
    private final BitmapPool bitmapPool;

    public BitmapDrawableTranscoder(Resources resources, BitmapPool pool) {
        this.resources = resources;
        this.bitmapPool = pool;
    }

    @Override
    public Resource<ResourceDrawable> transcode(Resource<Bitmap> resource) {
        ResourceDrawable resultDrawable = new ResourceDrawable(this.resources, resource.get());
        return new DrawableResource(resultDrawable, this.bitmapPool);
    }

    @Override
    public String getId() {
        // getId returns this fixed string for every instance, so all instances report the same id.
        return "GlideBitmapDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }

}
