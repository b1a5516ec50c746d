/*
 * The host activity starts the flow with pickImage and must forward its onActivityResult here. The
 * copy then runs on a thread named cover-pick, and the listener is called on the UI thread unless
 * the activity is finishing. Decoding takes two passes: the first reads only the size to choose a
 * power-of-two sample size, and the second decodes the pixels, which are scaled down further if
 * still too large.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image for a cover with the system picker. The picked image is copied as
 * a JPEG (at most MAX_SIZE px a side) into the app's cache, and that file's path is handed to the
 * listener on the main thread.
 */
public class CoverPicker {

    public interface OnCoverPickedListener {
        /** Path of the cover copy in the cache; null when the image could not be read. */
        void onCoverPicked(String path);
    }

    /**
     * Hosts must not reuse this code for another request, since onActivityResult acts on any
     * successful result that carries it.
     */
    public static final int REQUEST_PICK_IMAGE = 1004;
    private static final int MAX_SIZE = 1000;

    private final Activity activity;
    private final OnCoverPickedListener listener;

    public CoverPicker(Activity activity, OnCoverPickedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            // When no app handles GET_CONTENT, the gallery pick is tried; if that fails too the
            // request is dropped and the listener is never called.
            try {
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        REQUEST_PICK_IMAGE);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }

    /** Takes the picker's answer; results of other requests are ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty pick returns without calling the listener, so a null path means an
        // image that could not be read or written.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = copyToCache(uri);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the activity is already finishing the listener is skipped, but any
                        // cache file already written remains.
                        if (!activity.isFinishing()) {
                            listener.onCoverPicked(path);
                        }
                    }
                });
            }
        }, "cover-pick").start();
    }

    private String copyToCache(Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the dimensions are read here, so no pixel memory is used before the sample size
            // is known.
            bounds.inJustDecodeBounds = true;
            in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            // The first decode consumed the stream, so it is closed and the URI opened again for
            // the real decode.
            FileNameUtils.closeQuietly(in);
            // Non-positive dimensions mean the data could not be decoded as an image.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while the halved result still reaches MAX_SIZE: a 4000 px
            // side tries 4000/2=2000 and 4000/4=1000, both at least 1000, then 4000/8=500 stops,
            // so it decodes at 1/4, 1000 px.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            in = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                return null;
            }
            int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Sampling only halves, so a 1500 px side decodes at full size and is scaled by
            // 1000/1500 to 1000 px.
            if (longest > MAX_SIZE) {
                float scale = MAX_SIZE / (float) longest;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                // createScaledBitmap may hand back the same bitmap, so the source is recycled only
                // when a new one was made.
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
            // The timestamp gives each picked cover its own file name.
            File file = new File(CacheDirs.getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            bitmap.recycle();
            return written ? file.getAbsolutePath() : null;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            FileNameUtils.closeQuietly(in);
            FileNameUtils.closeQuietly(out);
        }
    }
}
