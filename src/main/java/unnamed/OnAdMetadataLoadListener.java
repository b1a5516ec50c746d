package unnamed;

import android.graphics.Bitmap;

/** Told when a native banner's metadata (its icon) has loaded, or that it failed. */
public interface OnAdMetadataLoadListener {
    void onLoaded(Bitmap icon);

    void onLoadFailed();
}
