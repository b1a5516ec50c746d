package unnamed;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Glide transformation that crops thumbnails to a circle.
 */
public class CircleTransform extends CircleCrop {
    public CircleTransform(Context context) {
        super();
    }
}
