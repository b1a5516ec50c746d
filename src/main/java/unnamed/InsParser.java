package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Finds the video urls in an Instagram post's embed page: the "video_url" values of the page's
 * (often escaped) JSON data, then the og:video meta tag and the src of video tags.
 */
public class InsParser {
    private static final Pattern VIDEO_URL = Pattern.compile("\\\\*\"video_url\\\\*\"\\s*:\\s*\\\\*\"((?:[^\"\\\\]|\\\\.)*?)\\\\*\"");
    private static final Pattern OG_VIDEO = Pattern.compile("<meta[^>]*property=\"og:video(?::secure_url)?\"[^>]*content=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern VIDEO_SRC = Pattern.compile("<(?:video|source)[^>]*?\\ssrc=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);

    /** The urls found, best first; empty when there are none, null for an empty page. */
    public static ArrayList<String> parse(String html) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        ArrayList<String> urls = new ArrayList<>();
        MediaUrlParser.collect(html, VIDEO_URL, urls);
        MediaUrlParser.collect(html, OG_VIDEO, urls);
        MediaUrlParser.collect(html, VIDEO_SRC, urls);
        return urls;
    }
}
