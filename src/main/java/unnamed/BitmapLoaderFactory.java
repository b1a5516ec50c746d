/*
 * Lets Glide turn a BitmapSource into a Bitmap taken from the cover art stored in an audio file's
 * tags. build gives Glide a loader whose load data is keyed by the model itself, so the cache key
 * follows BitmapSource.equals and hashCode, which compare only the path. The fetcher opens the
 * file with MediaMetadataRetriever and decodes the embedded bytes on the calling thread. It then
 * hands either the bitmap or a failure to Glide's callback and releases the retriever on both
 * paths.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.FileNotFoundException;

/**
 * Glide loader factory for BitmapSource: reads the picture embedded in the audio file's tags
 * (MediaMetadataRetriever) and decodes it; files without a picture fail to load, so the request
 * shows its placeholder or error drawable. The constructor number is the build's factory id.
 */
public class BitmapLoaderFactory implements ModelLoaderFactory<BitmapSource, Bitmap> {

    private final int id;

    public BitmapLoaderFactory(int id) {
        this.id = id;
    }

    @NonNull
    @Override
    public ModelLoader<BitmapSource, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new ModelLoader<BitmapSource, Bitmap>() {
            @Override
            public LoadData<Bitmap> buildLoadData(@NonNull BitmapSource model, int width, int height, @NonNull Options options) {
                // Width, height and options are not used, so the embedded picture is decoded at
                // its stored size. Two requests for the same path share one cache key whatever
                // size they ask for.
                return new LoadData<>(new ObjectKey(model), new EmbeddedCoverFetcher(model));
            }

            @Override
            public boolean handles(@NonNull BitmapSource model) {
                // A source with a null path is refused here, so Glide reaches buildLoadData and
                // loadData only with a non-null path.
                return model.path != null;
            }
        };
    }

    @Override
    public void teardown() {
    }

    static class EmbeddedCoverFetcher implements DataFetcher<Bitmap> {
        private final BitmapSource source;

        EmbeddedCoverFetcher(BitmapSource source) {
            this.source = source;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(source.path);
                byte[] picture = retriever.getEmbeddedPicture();
                // A file with no picture and bytes that BitmapFactory cannot decode both leave
                // bitmap null. Both end in the same FileNotFoundException below.
                Bitmap bitmap = picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
                if (bitmap == null) {
                    callback.onLoadFailed(new FileNotFoundException("no embedded picture: " + source.path));
                } else {
                    callback.onDataReady(bitmap);
                }
            } catch (Exception e) {
                callback.onLoadFailed(e);
            } finally {
                try {
                    // release has its own try so that an error while releasing cannot escape after
                    // the callback has already been given its result.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
