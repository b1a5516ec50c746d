/*
 * Decodes one video frame from a file descriptor into a Bitmap using MediaMetadataRetriever. The
 * default constructor passes -1, which makes the retriever pick its own frame; any non-negative
 * value requests the frame at that time in microseconds. The retriever comes from a factory so
 * another one can be supplied through the package-private constructor.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class VideoFrameDecoder implements BitmapDecoder<ParcelFileDescriptor> {
    private static final RetrieverFactory DEFAULT_FACTORY = new RetrieverFactory();
    private RetrieverFactory factory;
    private int frameTimeMicros;

    static class RetrieverFactory {
        public MediaMetadataRetriever create() {
            return new MediaMetadataRetriever();
        }
    }

    public VideoFrameDecoder() {
        this(DEFAULT_FACTORY, -1);
    }

    VideoFrameDecoder(RetrieverFactory retrieverFactory, int frameTimeMicros) {
        this.factory = retrieverFactory;
        this.frameTimeMicros = frameTimeMicros;
    }

    public Bitmap decode(ParcelFileDescriptor parcelFileDescriptor, BitmapPool bitmapPool, int width, int height, ArrayPool arrayPool) throws IOException {
        MediaMetadataRetriever retriever = this.factory.create();
        Bitmap result;
        try {
            retriever.setDataSource(parcelFileDescriptor.getFileDescriptor());
            result = this.frameTimeMicros >= 0 ? retriever.getFrameAtTime(this.frameTimeMicros) : retriever.getFrameAtTime();
        } finally {
            // The finally block releases the retriever and closes the caller's descriptor on both
            // success and failure, so the descriptor is closed after every decode.
            retriever.release();
            parcelFileDescriptor.close();
        }
        return result;
    }

}
