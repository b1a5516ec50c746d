/*
 * Supplies the pieces for turning a ParcelFileDescriptor or a File into a Bitmap: two decoders
 * that share one bitmap pool and one byte-array pool, a Bitmap encoder, and a data fetcher, all
 * built once in the constructor and returned unchanged by the getters.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.File;

public class AudioDecoderFactory implements DecoderProvider<ParcelFileDescriptor, Bitmap> {

    private final ResourceDecoder<File, Bitmap> fileDecoder;
    private final FileDescriptorDecoder descriptorDecoder;
    private final BitmapEncoder encoder;
    private final DataFetcher<ParcelFileDescriptor> dataFetcher;

    public AudioDecoderFactory(BitmapPool bitmapPool, ArrayPool byteArrayPool) {
        // The File decoder is a ResourceLoader around a StreamBitmapDecoder, so File input goes
        // through stream decoding, while descriptors get their own FileDescriptorDecoder.
        fileDecoder = new ResourceLoader<>(new StreamBitmapDecoder(bitmapPool, byteArrayPool));
        descriptorDecoder = new FileDescriptorDecoder(bitmapPool, byteArrayPool);
        encoder = new BitmapEncoder();
        // The fetcher comes from Executors2.instance() instead of being created for this factory.
        dataFetcher = Executors2.instance();
    }

    @Override
    public DataFetcher<ParcelFileDescriptor> getDataFetcher() {
        return this.dataFetcher;
    }

    @Override
    public ResourceEncoder<Bitmap> getEncoder() {
        return this.encoder;
    }

    @Override
    public ResourceDecoder<ParcelFileDescriptor, Bitmap> getDescriptorDecoder() {
        return descriptorDecoder;
    }

    @Override
    public ResourceDecoder<File, Bitmap> getFileDecoder() {
        return this.fileDecoder;
    }
}
