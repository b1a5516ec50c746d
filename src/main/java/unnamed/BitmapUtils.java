package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes image files at a reduced size. */
public class BitmapUtils {

    /**
     * Decodes the file at the largest power-of-two reduction that still covers width x height;
     * null when it can't be decoded.
     */
    public static Bitmap decodeSampledBitmap(int width, int height, String path, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, options);
    }
}
