/*
 * Decodes a bitmap from a source that may offer an input stream, a file descriptor or both, trying
 * the stream decoder first and the descriptor decoder only when the stream gave no result.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ImageVideoBitmapDecoder implements ResourceDecoder<ImageVideoSource, Bitmap> {

    private final ResourceDecoder<InputStream, Bitmap> streamDecoder;
    private final ResourceDecoder<ParcelFileDescriptor, Bitmap> fileDecoder;

    public ImageVideoBitmapDecoder(ResourceDecoder<InputStream, Bitmap> streamDecoder,
                                   ResourceDecoder<ParcelFileDescriptor, Bitmap> fileDecoder) {
        this.streamDecoder = streamDecoder;
        this.fileDecoder = fileDecoder;
    }

    @Override
    public Resource<Bitmap> decode(ImageVideoSource source, int width, int height) throws IOException {
        Resource<Bitmap> result = null;
        InputStream is = source.getStream();
        if (is != null) {
            try {
                result = streamDecoder.decode(is, width, height);
            } catch (IOException e) {
                Log.isLoggable("ImageVideoDecoder", Log.VERBOSE);
            }
        }
        // Reached when the stream was null, its decoder threw IOException, or it returned null; an
        // IOException from the descriptor decoder is not caught and reaches the caller.
        if (result == null) {
            ParcelFileDescriptor parcelFileDescriptor = source.getFileDescriptor();
            if (parcelFileDescriptor != null) {
                result = fileDecoder.decode(parcelFileDescriptor, width, height);
            }
        }
        // Null when neither source yields a bitmap.
        return result;
    }

    @Override
    public String getId() {
        return "ImageVideoBitmapDecoder.com.bumptech.glide.load.resource.bitmap";
    }
}
