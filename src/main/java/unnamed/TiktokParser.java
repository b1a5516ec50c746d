package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Finds the media urls in a TikTok / Douyin video page, from the page's embedded JSON data: first
 * the post's sound, as the download page's JsObje bridge reads it (itemInfo.itemStruct.music
 * "playUrl", or item_info...music_play "play_url"[0]), then the video ("playAddr",
 * "downloadAddr"), then the src of video / source tags.
 */
public class TiktokParser {
    private static final Pattern MUSIC_PLAY_URL = Pattern.compile("\\\\*\"playUrl\\\\*\"\\s*:\\s*\\\\*\"((?:[^\"\\\\]|\\\\.)*?)\\\\*\"");
    private static final Pattern MUSIC_PLAY_URL_LIST = Pattern.compile("\\\\*\"play_url\\\\*\"\\s*:\\s*\\[\\s*\\\\*\"((?:[^\"\\\\]|\\\\.)*?)\\\\*\"");
    private static final Pattern PLAY_ADDR = Pattern.compile("\\\\*\"playAddr\\\\*\"\\s*:\\s*\\\\*\"((?:[^\"\\\\]|\\\\.)*?)\\\\*\"");
    private static final Pattern DOWNLOAD_ADDR = Pattern.compile("\\\\*\"downloadAddr\\\\*\"\\s*:\\s*\\\\*\"((?:[^\"\\\\]|\\\\.)*?)\\\\*\"");
    private static final Pattern VIDEO_SRC = Pattern.compile("<(?:video|source)[^>]*?\\ssrc=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);

    /** The urls found, best first; empty when there are none, null for an empty page. */
    public static ArrayList<String> parse(String html) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        ArrayList<String> urls = new ArrayList<>();
        MediaUrlParser.collect(html, MUSIC_PLAY_URL, urls);
        MediaUrlParser.collect(html, MUSIC_PLAY_URL_LIST, urls);
        MediaUrlParser.collect(html, PLAY_ADDR, urls);
        MediaUrlParser.collect(html, DOWNLOAD_ADDR, urls);
        MediaUrlParser.collect(html, VIDEO_SRC, urls);
        return urls;
    }
}
