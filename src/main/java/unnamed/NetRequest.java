/*
 * Runs a single GET on a background executor and hands the body, as text or as a saved file, back
 * on the main thread. enqueue first registers the request with NetManager so cancelByTag can find
 * it. The worker then opens the connection, treats a status of 400 or more as an error and reads
 * or writes the body. Every callback goes through post, which drops it once the request was
 * canceled. The finally block closes the stream, disconnects and unregisters the request on both
 * success and failure.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One GET request run on AppExecutors.networkExecutor; results come back on the main thread.
 * Redirects are followed. A response code of 400 or more counts as failure.
 */
public class NetRequest {
    private static final String METHOD = "GET";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String tag;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    /**
     * Written by cancel on the caller's thread and read on the worker and in posted runnables,
     * hence volatile.
     */
    private volatile boolean canceled;
    /**
     * Published by open so that cancel, running on another thread, can disconnect a connection
     * that is blocked reading.
     */
    private volatile HttpURLConnection connection;

    NetRequest(String url, String tag, Map<String, String> params, Map<String, String> headers) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public void cancel() {
        canceled = true;
        // A local copy is taken so the null check and disconnect act on the same object even if
        // open replaces the field.
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private String fullUrl() throws IOException {
        // params must not be null; an empty map returns the URL unchanged.
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(fullUrl()).openConnection();
        c.setRequestMethod(METHOD);
        c.setConnectTimeout(30 * 1000);
        c.setReadTimeout(30 * 1000);
        c.setInstanceFollowRedirects(true);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getValue() != null) {
                c.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        // Stored only after setup, so a cancel before this point relies on the canceled flag
        // alone.
        connection = c;
        return c;
    }

    private void post(Runnable r) {
        MAIN.post(() -> {
            // The flag is checked when the runnable executes, so a cancel after the result was
            // queued still suppresses the callback.
            if (!canceled) {
                r.run();
            }
        });
    }

    /** Reads the response body as text. */
    public void enqueue(final RequestCallback callback) {
        NetManager.manager().add(this);
        AppExecutors.networkExecutor.execute(() -> {
            InputStream in = null;
            // Stays "" when the failure happens before a response code was read, such as an empty
            // URL or a connect error.
            String code = "";
            try {
                if (TextUtils.isEmpty(url)) {
                    throw new IOException("empty url");
                }
                HttpURLConnection c = open();
                int status = c.getResponseCode();
                code = String.valueOf(status);
                if (status >= 400) {
                    throw new IOException("HTTP " + status);
                }
                in = c.getInputStream();
                final String body = StreamUtils.readString(in);
                post(() -> callback.onSuccess(body, METHOD));
            } catch (final Exception e) {
                final String statusCode = code;
                // A cancel that disconnects mid-read lands here too, but post then drops the
                // failure.
                post(() -> callback.onFailure(NetRequest.this, e, statusCode));
            } finally {
                FileNameUtils.closeQuietly(in);
                if (connection != null) {
                    connection.disconnect();
                }
                NetManager.manager().remove(this);
            }
        });
    }

    /** Saves the response body into the callback's folder and name (folders are made). */
    public void enqueue(final FileDownloadCallback callback) {
        NetManager.manager().add(this);
        AppExecutors.networkExecutor.execute(() -> {
            InputStream in = null;
            // Built before the try so the catch can delete a partly written file.
            final File file = new File(callback.getOutputPath(), callback.getOutputFileId());
            try {
                if (TextUtils.isEmpty(url)) {
                    throw new IOException("empty url");
                }
                HttpURLConnection c = open();
                int status = c.getResponseCode();
                if (status >= 400) {
                    throw new IOException("HTTP " + status);
                }
                // -1 when the server sends no length; progress is then never reported, only the
                // final result.
                final long total = c.getContentLength();
                in = c.getInputStream();
                FileNameUtils.writeStream(in, file, new FileNameUtils.ProgressListener() {
                    int lastPercent = -1;

                    @Override
                    public void onProgress(final long written) {
                        if (total <= 0 || canceled) {
                            return;
                        }
                        // Progress is posted only when the whole percent changes: for total
                        // 2,000,000, written 10,000 is 0%, and the next post comes at 20,000 (1%),
                        // so there are at most 101 posts.
                        int percent = (int) (written * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            post(() -> callback.onProgress(written * 1.0F / total, total, METHOD));
                        }
                    }
                });
                // A cancel during the write removes the partial file and returns without any
                // callback.
                if (canceled) {
                    file.delete();
                    return;
                }
                post(() -> callback.onSuccess(file, METHOD));
            } catch (final Exception e) {
                // Any failure deletes whatever was written so far, so no truncated file stays
                // under the output name.
                file.delete();
                post(() -> callback.onFailure(NetRequest.this, e, METHOD));
            } finally {
                FileNameUtils.closeQuietly(in);
                if (connection != null) {
                    connection.disconnect();
                }
                NetManager.manager().remove(this);
            }
        });
    }
}
