package com.torsavia.videotomp3.host;

import com.torsavia.videotomp3.localserver.LocalServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The outside servers' data, made with ffmpeg into a folder and served by the local server
 * (stubs/.../localserver/LocalServer); the app's addresses are pointed at it through its settings:
 * the ringtone host list (system property videotomp3.ringtone.hosts) and the site origins
 * (videotomp3.site.&lt;host name&gt;, read by HostRequest.mapUrl).
 * <ul>
 * <li>Ringtone catalogue: {@code /website/RingtoneMaker/dataV1} with two categories ("Classic": 2
 * tracks, "Funny": 1 track), their tracks (mp3 tones) and covers (png).</li>
 * <li>TikTok: the post page {@link #TIKTOK_POST}, whose page data names the sound
 * (itemInfo.itemStruct.music.playUrl) on the music host; the sound lasts {@link #MEDIA_SECONDS}.</li>
 * <li>Instagram: the post {@link #INSTAGRAM_POST}'s embed page and the GraphQL answer
 * (data.xdt_shortcode_media.video_url), both naming an mp4 on the media host, of the same length.</li>
 * </ul>
 */
public final class SiteData {
    public static final String TIKTOK_POST = "https://www.tiktok.com/@tonemaker/video/7301";
    public static final String INSTAGRAM_POST = "https://www.instagram.com/p/Cx7Tone1/";
    public static final double MEDIA_SECONDS = 3.0;
    private static final String[] SITES = {"www.tiktok.com", "sf16-ies-music.tiktokcdn.com", "www.instagram.com",
            "scontent.cdninstagram.com"};

    private SiteData() {
    }

    /** Makes the data in the folder, starts the server and points the app's settings at it. */
    public static LocalServer start(File dir) throws Exception {
        File ringtones = new File(dir, "website/RingtoneMaker");
        Ffmpeg.tone(new File(ringtones, "classic_bell.mp3"), 2, 660);
        Ffmpeg.tone(new File(ringtones, "classic_phone.mp3"), 3, 440);
        Ffmpeg.tone(new File(ringtones, "funny_beep.mp3"), 1, 880);
        Ffmpeg.image(new File(ringtones, "classic_cover.png"), "red");
        Ffmpeg.image(new File(ringtones, "funny_cover.png"), "blue");
        write(new File(ringtones, "dataV1"), "["
                + category("Classic", "Classic ringtones", "classic_cover.png",
                        track("Bell", "classic_bell.mp3", 2000) + "," + track("Old phone", "classic_phone.mp3", 3000))
                + "," + category("Funny", "Funny sounds", "funny_cover.png", track("Beep", "funny_beep.mp3", 1000))
                + "]");

        Ffmpeg.tone(new File(dir, "obj/music/7301.mp3"), MEDIA_SECONDS, 523);
        write(new File(dir, "@tonemaker/video/7301/index.html"), "<html><head><title>TikTok</title></head><body>"
                + "<script id=\"__UNIVERSAL_DATA_FOR_REHYDRATION__\" type=\"application/json\">"
                + "{\"itemInfo\":{\"itemStruct\":{\"id\":\"7301\",\"author\":{\"uniqueId\":\"tonemaker\"},"
                + "\"music\":{\"title\":\"original sound\","
                + "\"playUrl\":\"https:\\u002F\\u002Fsf16-ies-music.tiktokcdn.com\\u002Fobj\\u002Fmusic\\u002F7301.mp3\"}}}}"
                + "</script></body></html>");

        Ffmpeg.tone(new File(dir, "v/cx7tone1.mp4"), MEDIA_SECONDS, 587);
        String video = "https:\\/\\/scontent.cdninstagram.com\\/v\\/cx7tone1.mp4";
        write(new File(dir, "p/Cx7Tone1/embed/index.html"), "<html><body><script>window.__additionalData("
                + "{\"shortcode_media\":{\"shortcode\":\"Cx7Tone1\",\"is_video\":true,\"video_url\":\"" + video + "\"}});"
                + "</script></body></html>");
        write(new File(dir, "graphql/query"), "{\"data\":{\"xdt_shortcode_media\":{\"shortcode\":\"Cx7Tone1\","
                + "\"video_url\":\"" + video + "\"}},\"status\":\"ok\"}");

        LocalServer server = LocalServer.start(dir);
        System.setProperty("videotomp3.ringtone.hosts", server.origin());
        for (String site : SITES) {
            System.setProperty("videotomp3.site." + site, server.origin());
        }
        return server;
    }

    /** Stops the server and clears the settings pointed at it. */
    public static void stop(LocalServer server) {
        server.stop();
        System.clearProperty("videotomp3.ringtone.hosts");
        for (String site : SITES) {
            System.clearProperty("videotomp3.site." + site);
        }
    }

    private static String category(String id, String name, String cover, String tracks) {
        return "{\"a\":\"" + id + "\",\"c\":0,\"g\":{\"en\":\"" + name + "\"},\"i\":\"" + cover + "\",\"j\":[" + tracks + "]}";
    }

    private static String track(String name, String file, long ms) {
        return "{\"a1\":\"" + name + "\",\"b1\":\"Tone maker\",\"d1\":\"CC0\",\"f1\":\"" + file + "\",\"g1\":false,\"h1\":" + ms
                + ",\"j1\":\"" + file + "\"}";
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
