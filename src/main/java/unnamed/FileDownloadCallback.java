package unnamed;

import java.io.File;

/**
 * Receives a file download (saved as outputPath/outputFileId) on the main thread: progress as a
 * fraction 0..1 with the total length, then the saved file or the failure. method is the
 * request's HTTP method.
 */
public abstract class FileDownloadCallback {
    private final String outputPath;
    private final String outputFileId;

    /**
     * @param outputPath   the directory to save the file in.
     * @param outputFileId the name of the saved file.
     */
    public FileDownloadCallback(String outputPath, String outputFileId) {
        this.outputPath = outputPath;
        this.outputFileId = outputFileId;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getOutputFileId() {
        return outputFileId;
    }

    public void onProgress(float progress, long total, String method) {
    }

    public abstract void onSuccess(File file, String method);

    public abstract void onFailure(NetRequest request, Exception e, String method);
}
