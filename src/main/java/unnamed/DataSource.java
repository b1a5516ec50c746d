/*
 * Declares a source that opens from the details of a failed load, seeks to a position and reads a
 * given length; LoadError bundles those details with an error code.
 */
package unnamed;

import java.io.IOException;

public interface DataSource {

    /**
     * Details of a failed load.
     */
    final class LoadError {

        public final LoadEventInfo format;

        public final MediaLoadData trackGroup;

        /**
         * The error.
         */
        public final IOException exception;

        public final int errorCode;

        public LoadError(
                LoadEventInfo loadEventInfo,
                MediaLoadData mediaLoadData,
                IOException exception,
                int errorCode) {
            // format receives the LoadEventInfo and trackGroup the MediaLoadData.
            this.format = loadEventInfo;
            this.trackGroup = mediaLoadData;
            this.exception = exception;
            this.errorCode = errorCode;
        }
    }

    long open(LoadError loadError);

    void seekTo(long position);

    int read(int length);

}
