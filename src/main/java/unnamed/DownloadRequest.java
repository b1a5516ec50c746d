package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a GET request: url, query parameters, headers and a tag for cancelling. The url's site
 * address goes through HostRequest.mapUrl, so a configured server can stand in for it.
 */
public class DownloadRequest {
    private String url;
    private String tag;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public DownloadRequest url(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest tag(String tag) {
        this.tag = tag;
        return this;
    }

    /** Adds a query parameter (URL-encoded when the request is sent). */
    public DownloadRequest param(String key, String value) {
        params.put(key, value);
        return this;
    }

    public DownloadRequest headers(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    public NetRequest build() {
        return new NetRequest(HostRequest.mapUrl(url), tag, params, headers);
    }
}
