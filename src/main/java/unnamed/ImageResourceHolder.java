/*
 * Holds exactly one of two resources, a Bitmap or a GifDrawable. The constructor throws
 * IllegalArgumentException when both or neither are passed, so exactly one getter returns
 * non-null. getSize reports the size of whichever resource is present.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public class ImageResourceHolder {
    private final Resource<Bitmap> bitmapResource;
    private final Resource<GifDrawable> gifResource;

    public ImageResourceHolder(Resource<Bitmap> bitmapResource, Resource<GifDrawable> gifResource) {
        if (bitmapResource != null && gifResource != null) {
            throw new IllegalArgumentException("Can only contain either a bitmap resource or a gif resource, not both");
        }
        if (bitmapResource == null && gifResource == null) {
            throw new IllegalArgumentException("Must contain either a bitmap resource or a gif resource");
        }
        this.bitmapResource = bitmapResource;
        this.gifResource = gifResource;
    }

    public Resource<Bitmap> getBitmapResource() {
        return this.bitmapResource;
    }

    public Resource<GifDrawable> getGifResource() {
        return this.gifResource;
    }

    public int getSize() {
        Resource<Bitmap> resource = this.bitmapResource;
        // The bitmap is checked first. When it is null, the constructor rule guarantees the GIF
        // resource is set.
        return resource != null ? resource.getSize() : this.gifResource.getSize();
    }
}
