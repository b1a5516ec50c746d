package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Finds the video urls in a TikTok / Douyin video page: the "playAddr" and "downloadAddr" values
 * of the page's embedded JSON data, then the src of video / source tags.
 */
public class TiktokParser {
    private static final Pattern PLAY_ADDR = Pattern.compile("\\\\*\"playAddr\\\\*\"\\s*:\\s*\\\\*\"((?:[^\"\\\\]|\\\\.)*?)\\\\*\"");
    private static final Pattern DOWNLOAD_ADDR = Pattern.compile("\\\\*\"downloadAddr\\\\*\"\\s*:\\s*\\\\*\"((?:[^\"\\\\]|\\\\.)*?)\\\\*\"");
    private static final Pattern VIDEO_SRC = Pattern.compile("<(?:video|source)[^>]*?\\ssrc=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);

    /** The urls found, best first; empty when there are none, null for an empty page. */
    public static ArrayList<String> parse(String html) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        ArrayList<String> urls = new ArrayList<>();
        MediaUrlParser.collect(html, PLAY_ADDR, urls);
        MediaUrlParser.collect(html, DOWNLOAD_ADDR, urls);
        MediaUrlParser.collect(html, VIDEO_SRC, urls);
        return urls;
    }
}
