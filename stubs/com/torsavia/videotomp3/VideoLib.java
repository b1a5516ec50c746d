/*
 * Replacement for the native FFmpeg library (libVideoLib, JNI) that the app shipped and that cannot
 * be had. The Java front keeps the members the code calls, and does the real work by running
 * Debian's ffmpeg / ffprobe (/usr/bin/ffmpeg, /usr/bin/ffprobe) through ProcessBuilder.
 * Every int call returns 0 on success and a failure code otherwise; all calls are synchronous and
 * are made from worker threads.
 */
package com.torsavia.videotomp3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class VideoLib {

    /** Receives the output time (ms) of the running ffmpeg command. */
    public interface ProgressListener {
        void onProgress(long outTimeMs);
    }

    /** Progress sink of the running command; set by the task runner, cleared by screens. */
    public static volatile ProgressListener progressListener;

    /** Returned when a command was stopped through {@link #setCancelFlag(int)}. */
    public static final int RESULT_CANCELLED = 9527;
    /** Returned when ffmpeg/ffprobe cannot be started. */
    public static final int RESULT_NOT_LOADED = 834049;

    private static final String[] FFMPEG_PATHS = {"/usr/bin/ffmpeg", "/usr/local/bin/ffmpeg"};
    private static final String[] FFPROBE_PATHS = {"/usr/bin/ffprobe", "/usr/local/bin/ffprobe"};

    private static final Object RUN_LOCK = new Object();
    private static volatile int cancelFlag;
    private static volatile Process runningProcess;
    private static volatile String lastError;
    private static Set<String> encodableCodecs;

    public VideoLib() {
    }

    // ---------------------------------------------------------------- library state

    /** True when the ffmpeg and ffprobe executables are present. */
    public static boolean isLoaded() {
        return findExecutable(FFMPEG_PATHS, "ffmpeg") != null && findExecutable(FFPROBE_PATHS, "ffprobe") != null;
    }

    /**
     * A non-zero flag stops the running ffmpeg and makes later commands return
     * {@link #RESULT_CANCELLED} until the flag is cleared with 0.
     */
    public static void setCancelFlag(int flag) {
        cancelFlag = flag;
        if (flag != 0) {
            Process p = runningProcess;
            if (p != null) {
                p.destroy();
            }
        }
    }

    /** Text for a failure code; for ffmpeg's own exit codes the last lines it printed. */
    public static String nativeErrorMessage(int code) {
        switch (code) {
            case 0:
                return "success";
            case RESULT_CANCELLED:
                return "cancelled";
            case 834049:
                return "ffmpeg is not available";
            case 834050:
                return "output file is missing or empty";
            case 834051:
                return "cannot create the output directory";
            case 834052:
                return "cannot open the input file";
            case 834053:
                return "invalid input path";
            default:
                String err = lastError;
                return err != null ? err : "ffmpeg failed (" + code + ")";
        }
    }

    // ---------------------------------------------------------------- media info

    /**
     * "k=v,k=v,..." description of the first audio stream: duration (ms), codec, whether the codec
     * can be encoded, stream and overall bitrate, sample rate, channels and the tags; null when the
     * file has no audio stream or cannot be read.
     */
    public static String nativeGetAudioInfo(String path) {
        JsonObject probe = probe(path);
        if (probe == null) {
            return null;
        }
        JsonObject audio = firstStream(probe, "audio");
        if (audio == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        appendAudioInfo(sb, probe, audio);
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * Same keys as {@link #nativeGetAudioInfo(String)} for the video's audio stream; the duration
     * key is left out when the video has no audio stream. Null when nothing can be read.
     */
    public static String nativeGetVideoInfo(String path) {
        JsonObject probe = probe(path);
        if (probe == null) {
            return null;
        }
        JsonObject audio = firstStream(probe, "audio");
        JsonObject video = firstStream(probe, "video");
        if (audio == null && video == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (audio != null) {
            appendAudioInfo(sb, probe, audio);
        } else {
            JsonObject format = probe.getAsJsonObject("format");
            append(sb, "wOw1nNcL", format != null ? str(format, "bit_rate") : null);
        }
        return sb.toString();
    }

    private static void appendAudioInfo(StringBuilder sb, JsonObject probe, JsonObject audio) {
        JsonObject format = probe.has("format") ? probe.getAsJsonObject("format") : null;
        String dur = str(audio, "duration");
        if (dur == null && format != null) {
            dur = str(format, "duration");
        }
        if (dur != null) {
            try {
                append(sb, "1UgQUfkN", String.valueOf(Math.round(Double.parseDouble(dur) * 1000d)));
            } catch (NumberFormatException ignored) {
            }
        }
        String codec = str(audio, "codec_name");
        append(sb, "wszr2sAQ", codec);
        append(sb, "0SdJw2cS", codec != null && canEncode(codec) ? "1" : "0");
        String streamBitrate = str(audio, "bit_rate");
        append(sb, "wOwYbNVc", streamBitrate != null ? streamBitrate : "0");
        append(sb, "wOw1nNcL", format != null ? str(format, "bit_rate") : null);
        append(sb, "BPvnLrNG", str(audio, "sample_rate"));
        append(sb, "taUcSkao", str(audio, "channels"));
        append(sb, "JwX2n3bF", tag(format, audio, "title"));
        append(sb, "aGR1Bsgw", tag(format, audio, "artist"));
        append(sb, "n8jOmT4r", tag(format, audio, "genre"));
        append(sb, "xyQ0hlM0", tag(format, audio, "album"));
        append(sb, "nb0OmT4N", tag(format, audio, "track"));
        String year = tag(format, audio, "date");
        append(sb, "bh4OmT5C", year != null ? year : tag(format, audio, "year"));
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (value == null) {
            return;
        }
        // Readers split on ',' and on line breaks, so neither may appear in a value.
        value = value.replace(',', ' ').replace('\n', ' ').replace('\r', ' ').trim();
        if (sb.length() > 0) {
            sb.append(',');
        }
        sb.append(key).append('=').append(value);
    }

    private static JsonObject probe(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        String ffprobe = findExecutable(FFPROBE_PATHS, "ffprobe");
        if (ffprobe == null) {
            return null;
        }
        try {
            Process p = new ProcessBuilder(ffprobe, "-v", "error", "-print_format", "json",
                    "-show_format", "-show_streams", path).redirectErrorStream(false).start();
            StreamDrain err = new StreamDrain(p.getErrorStream());
            err.start();
            byte[] out = readAll(p.getInputStream());
            int code = p.waitFor();
            err.join();
            if (code != 0) {
                lastError = err.tail();
                return null;
            }
            JsonElement root = new JsonParser().parse(new String(out, StandardCharsets.UTF_8));
            return root != null && root.isJsonObject() ? root.getAsJsonObject() : null;
        } catch (Exception e) {
            lastError = String.valueOf(e.getMessage());
            return null;
        }
    }

    private static JsonObject firstStream(JsonObject probe, String type) {
        JsonArray streams = probe.has("streams") ? probe.getAsJsonArray("streams") : null;
        if (streams == null) {
            return null;
        }
        for (JsonElement e : streams) {
            if (e.isJsonObject() && type.equals(str(e.getAsJsonObject(), "codec_type"))) {
                JsonObject s = e.getAsJsonObject();
                // A cover picture shows up as a video stream; it is not the video.
                JsonObject disp = s.has("disposition") ? s.getAsJsonObject("disposition") : null;
                if ("video".equals(type) && disp != null && "1".equals(str(disp, "attached_pic"))) {
                    continue;
                }
                return s;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String tag(JsonObject format, JsonObject stream, String name) {
        String v = tagOf(format, name);
        return v != null ? v : tagOf(stream, name);
    }

    private static String tagOf(JsonObject o, String name) {
        if (o == null || !o.has("tags") || !o.get("tags").isJsonObject()) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("tags").entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && e.getValue().isJsonPrimitive()) {
                return e.getValue().getAsString();
            }
        }
        return null;
    }

    private static synchronized boolean canEncode(String codec) {
        if (encodableCodecs == null) {
            Set<String> set = new HashSet<>();
            String ffmpeg = findExecutable(FFMPEG_PATHS, "ffmpeg");
            if (ffmpeg != null) {
                try {
                    Process p = new ProcessBuilder(ffmpeg, "-hide_banner", "-encoders").redirectErrorStream(true).start();
                    BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = r.readLine()) != null) {
                        // " A....D aac   AAC (Advanced Audio Coding)", "(codec mp3)" names the codec
                        String t = line.trim();
                        if (t.length() < 8 || t.charAt(0) != 'A' || t.charAt(6) != ' ') {
                            continue;
                        }
                        String[] parts = t.substring(7).trim().split("\\s+", 2);
                        set.add(parts[0]);
                        int i = t.indexOf("(codec ");
                        if (i >= 0 && t.indexOf(')', i) > i) {
                            set.add(t.substring(i + 7, t.indexOf(')', i)).trim());
                        }
                    }
                    p.waitFor();
                } catch (Exception ignored) {
                }
            }
            encodableCodecs = set;
        }
        return encodableCodecs.contains(codec);
    }

    // ---------------------------------------------------------------- waveform

    /**
     * targetLength unsigned 8-bit mono samples centred on 128: the file is decoded to 8 kHz mono
     * and each of targetLength equal slices keeps its sample of largest swing. Null on failure.
     */
    public static byte[] nativeGenerateWaveformData(String path, int targetLength) {
        if (targetLength <= 0 || path == null || !new File(path).isFile()) {
            return null;
        }
        String ffmpeg = findExecutable(FFMPEG_PATHS, "ffmpeg");
        if (ffmpeg == null) {
            return null;
        }
        try {
            Process p = new ProcessBuilder(ffmpeg, "-hide_banner", "-nostdin", "-v", "error", "-i", path,
                    "-vn", "-sn", "-dn", "-ac", "1", "-ar", "8000", "-f", "u8", "-").start();
            StreamDrain err = new StreamDrain(p.getErrorStream());
            err.start();
            byte[] pcm = readAll(p.getInputStream());
            int code = p.waitFor();
            err.join();
            if (pcm.length == 0) {
                lastError = err.tail();
                return null;
            }
            if (code != 0) {
                lastError = err.tail();
            }
            byte[] out = new byte[targetLength];
            double step = pcm.length / (double) targetLength;
            for (int i = 0; i < targetLength; i++) {
                int from = (int) (i * step);
                int to = Math.max(from + 1, (int) ((i + 1) * step));
                int best = 128;
                int bestSwing = -1;
                for (int j = from; j < to && j < pcm.length; j++) {
                    int v = pcm[j] & 0xFF;
                    int swing = Math.abs(v - 128);
                    if (swing > bestSwing) {
                        bestSwing = swing;
                        best = v;
                    }
                }
                out[i] = (byte) best;
            }
            return out;
        } catch (Exception e) {
            lastError = String.valueOf(e.getMessage());
            return null;
        }
    }

    // ---------------------------------------------------------------- editing calls

    /**
     * Keeps durSec seconds from startSec (seeking on the filtered output, so a tempo filter's
     * rescaled times fit) and encodes to the format; empty arguments are left out. The cover is
     * embedded when it names an image file and the output is mp3.
     */
    public static int cutAudio(String in, String out, String startSec, String durSec, String bitrate,
                               String sampleRate, String format, String channels, String filter,
                               String title, String artist, String album, String cover,
                               String genre, String comment) {
        String enc = encoderFor(format, out);
        List<String> a = new ArrayList<>();
        a.add("-i");
        a.add(in);
        boolean withCover = isFile(cover) && "libmp3lame".equals(enc);
        if (withCover) {
            a.addAll(Arrays.asList("-i", cover, "-map", "0:a:0", "-map", "1:v:0", "-c:v", "copy",
                    "-id3v2_version", "3", "-disposition:v", "attached_pic"));
        } else {
            a.addAll(Arrays.asList("-map", "0:a:0"));
        }
        if (!isEmpty(filter)) {
            a.add("-af");
            a.add(filter);
        }
        if (!isEmpty(startSec)) {
            a.add("-ss");
            a.add(startSec);
        }
        if (!isEmpty(durSec) && parseDouble(durSec) > 0) {
            a.add("-t");
            a.add(durSec);
        }
        addEncoding(a, enc, bitrate, sampleRate, channels);
        addTag(a, "title", title);
        addTag(a, "artist", artist);
        addTag(a, "album", album);
        addTag(a, "genre", genre);
        addTag(a, "comment", comment);
        a.add(out);
        return runFfmpeg(a);
    }

    /**
     * Removes [startSec, endSec] and joins the rest, then applies volume (null = unchanged), the
     * fade filters and the speed; cover and tags as in cutAudio.
     */
    public static int cutMiddleAudio(String in, String out, String startSec, String endSec, String bitrate,
                                     String sampleRate, String format, String channels, String volume,
                                     String speed, String fadeIn, String fadeOut, String title,
                                     String artist, String album, String cover, String genre,
                                     String comment) {
        String enc = encoderFor(format, out);
        StringBuilder chain = new StringBuilder();
        if (!isEmpty(volume)) {
            chain.append("volume=").append(volume);
        }
        for (String f : new String[]{fadeIn, fadeOut}) {
            if (!isEmpty(f)) {
                chain.append(chain.length() > 0 ? "," : "").append(f);
            }
        }
        double sp = parseDouble(speed);
        if (sp > 0 && sp != 1d) {
            chain.append(chain.length() > 0 ? "," : "").append("atempo=").append(speed);
        }
        if (chain.length() == 0) {
            chain.append("anull");
        }
        String graph = "[0:a]atrim=end=" + startSec + ",asetpts=N/SR/TB[p0];"
                + "[0:a]atrim=start=" + endSec + ",asetpts=N/SR/TB[p1];"
                + "[p0][p1]concat=n=2:v=0:a=1[c];[c]" + chain + "[o]";
        List<String> a = new ArrayList<>();
        a.add("-i");
        a.add(in);
        boolean withCover = isFile(cover) && "libmp3lame".equals(enc);
        if (withCover) {
            a.addAll(Arrays.asList("-i", cover));
        }
        a.addAll(Arrays.asList("-filter_complex", graph, "-map", "[o]"));
        if (withCover) {
            a.addAll(Arrays.asList("-map", "1:v:0", "-c:v", "copy", "-id3v2_version", "3", "-disposition:v", "attached_pic"));
        }
        addEncoding(a, enc, bitrate, sampleRate, channels);
        addTag(a, "title", title);
        addTag(a, "artist", artist);
        addTag(a, "album", album);
        addTag(a, "genre", genre);
        addTag(a, "comment", comment);
        a.add(out);
        return runFfmpeg(a);
    }

    /** Joins the inputs through the given filter graph; its last (unlabelled) output is encoded. */
    public static int mergerToMp3(String[] inputs, String out, String filterComplex, String inputCount,
                                  String sampleRate, String bitrate) {
        return runGraph(inputs, out, filterComplex, sampleRate, bitrate);
    }

    /** Mixes the inputs through the given amix graph. */
    public static int mixToMp3(String[] inputs, String out, String filterComplex, String sampleRate, String bitrate) {
        return runGraph(inputs, out, filterComplex, sampleRate, bitrate);
    }

    private static int runGraph(String[] inputs, String out, String filterComplex, String sampleRate, String bitrate) {
        if (inputs == null || inputs.length == 0) {
            return 834053;
        }
        List<String> a = new ArrayList<>();
        for (String in : inputs) {
            a.add("-i");
            a.add(in);
        }
        if (!isEmpty(filterComplex)) {
            a.add("-filter_complex");
            a.add(filterComplex);
        }
        a.add("-vn");
        addEncoding(a, encoderFor(null, out), bitrate, sampleRate, null);
        a.add(out);
        return runFfmpeg(a);
    }

    /** Runs one ffmpeg command given without the program name and without -y. */
    public static int runMultiCommands(String[] args) {
        if (args == null || args.length == 0) {
            return 834053;
        }
        return runFfmpeg(new ArrayList<>(Arrays.asList(args)));
    }

    /** Extracts the first audio stream; codec "copy" keeps it as it is. */
    public static int toMP3(String in, String out, String codec, String bitrate, String sampleRate, String channels) {
        List<String> a = new ArrayList<>(Arrays.asList("-i", in, "-vn", "-sn", "-dn", "-map", "0:a:0"));
        if ("copy".equals(codec)) {
            a.add("-c:a");
            a.add("copy");
        } else {
            addEncoding(a, isEmpty(codec) ? encoderFor(null, out) : codec, bitrate, sampleRate, channels);
        }
        a.add(out);
        return runFfmpeg(a);
    }

    /** Copies the mp3 into out with the image as its front cover. */
    public static int addMp3Thumbnail(String mp3In, String out, String image) {
        if (!isFile(image)) {
            return 834053;
        }
        List<String> a = new ArrayList<>(Arrays.asList("-i", mp3In, "-i", image, "-map", "0:a", "-map", "1:v",
                "-c", "copy", "-id3v2_version", "3", "-metadata:s:v", "title=Album cover",
                "-metadata:s:v", "comment=Cover (front)", "-disposition:v", "attached_pic", out));
        return runFfmpeg(a);
    }

    /**
     * Copies the file into out with new tags (null leaves a tag as it is, "" clears it) and, when
     * cover names an image, that image as the front cover.
     */
    public static int addThumbnailAndTag(String in, String out, String cover, String title, String album,
                                         String artist, String genre, String track, String year) {
        List<String> a = new ArrayList<>(Arrays.asList("-i", in));
        if (isFile(cover)) {
            a.addAll(Arrays.asList("-i", cover, "-map", "0:a", "-map", "1:v", "-disposition:v:0", "attached_pic"));
        } else {
            a.addAll(Arrays.asList("-map", "0"));
        }
        a.addAll(Arrays.asList("-c", "copy", "-map_metadata", "0"));
        if (out != null && out.toLowerCase(Locale.US).endsWith(".mp3")) {
            a.add("-id3v2_version");
            a.add("3");
        }
        setTag(a, "title", title);
        setTag(a, "album", album);
        setTag(a, "artist", artist);
        setTag(a, "genre", genre);
        setTag(a, "track", track);
        setTag(a, "date", year);
        a.add(out);
        return runFfmpeg(a);
    }

    // ---------------------------------------------------------------- running ffmpeg

    /**
     * Runs ffmpeg with the common prefix, reports progress from "-progress pipe:1", keeps the
     * tail of its log for {@link #nativeErrorMessage(int)} and stops it on cancel. Returns 0,
     * ffmpeg's exit code, {@link #RESULT_CANCELLED} or {@link #RESULT_NOT_LOADED}.
     */
    private static int runFfmpeg(List<String> args) {
        int code = runFfmpegOnce(args);
        int b = args.indexOf("-b:a");
        // An encoder with no mode for the asked bitrate at this rate and channel count refuses to
        // open (libvorbis takes at most 160k at 22050 Hz stereo, while a WAV source brings 1411k):
        // the job is run once more at the encoder's own bitrate.
        if (code != 0 && code != RESULT_CANCELLED && code != RESULT_NOT_LOADED && b >= 0
                && lastError != null && lastError.contains("opening encoder")) {
            List<String> retry = new ArrayList<>(args);
            retry.remove(b + 1);
            retry.remove(b);
            code = runFfmpegOnce(retry);
        }
        return code;
    }

    private static int runFfmpegOnce(List<String> args) {
        String ffmpeg = findExecutable(FFMPEG_PATHS, "ffmpeg");
        if (ffmpeg == null) {
            lastError = "ffmpeg is not available";
            return RESULT_NOT_LOADED;
        }
        List<String> cmd = new ArrayList<>(Arrays.asList(ffmpeg, "-hide_banner", "-nostdin", "-y",
                "-progress", "pipe:1", "-nostats"));
        cmd.addAll(args);
        synchronized (RUN_LOCK) {
            if (cancelFlag != 0) {
                return RESULT_CANCELLED;
            }
            Process p;
            try {
                p = new ProcessBuilder(cmd).start();
            } catch (IOException e) {
                lastError = String.valueOf(e.getMessage());
                return RESULT_NOT_LOADED;
            }
            runningProcess = p;
            StreamDrain err = new StreamDrain(p.getErrorStream());
            err.start();
            try {
                if (cancelFlag != 0) {
                    p.destroy();
                }
                BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = r.readLine()) != null) {
                    // out_time_ms is in microseconds too
                    if (line.startsWith("out_time_us=") || line.startsWith("out_time_ms=")) {
                        long us = parseLong(line.substring(12));
                        ProgressListener l = progressListener;
                        if (us >= 0 && l != null) {
                            l.onProgress(us / 1000L);
                        }
                    }
                }
                int code = p.waitFor();
                err.join();
                if (cancelFlag != 0) {
                    lastError = "cancelled";
                    return RESULT_CANCELLED;
                }
                if (code != 0) {
                    lastError = err.tail();
                }
                return code;
            } catch (InterruptedException e) {
                p.destroy();
                Thread.currentThread().interrupt();
                lastError = "interrupted";
                return RESULT_CANCELLED;
            } catch (IOException e) {
                p.destroy();
                lastError = String.valueOf(e.getMessage());
                return cancelFlag != 0 ? RESULT_CANCELLED : 1;
            } finally {
                runningProcess = null;
            }
        }
    }

    private static void addEncoding(List<String> a, String enc, String bitrate, String sampleRate, String channels) {
        if (enc != null) {
            a.add("-c:a");
            a.add(enc);
        }
        boolean lossless = enc != null && (enc.startsWith("pcm_") || "flac".equals(enc) || "alac".equals(enc));
        String br = bitrateArg(bitrate);
        if (br != null && !lossless) {
            a.add("-b:a");
            a.add(br);
        }
        if (parseLong(sampleRate) > 0) {
            a.add("-ar");
            a.add(String.valueOf(parseLong(sampleRate)));
        }
        if (parseLong(channels) > 0) {
            a.add("-ac");
            a.add(String.valueOf(parseLong(channels)));
        }
    }

    /** "128" and "128k" mean kbit/s, "128000" bit/s. */
    private static String bitrateArg(String bitrate) {
        if (isEmpty(bitrate)) {
            return null;
        }
        String b = bitrate.trim().toLowerCase(Locale.US);
        if (b.endsWith("k")) {
            return parseLong(b.substring(0, b.length() - 1)) > 0 ? b : null;
        }
        long v = parseLong(b);
        if (v <= 0) {
            return null;
        }
        return v < 10000 ? v + "k" : String.valueOf(v);
    }

    /** Encoder for a format name, else for the output file's extension; null lets ffmpeg choose. */
    private static String encoderFor(String format, String out) {
        String f = format == null ? "" : format.trim().toLowerCase(Locale.US);
        if (f.startsWith(".")) {
            f = f.substring(1);
        }
        String enc = encoderForName(f);
        if (enc == null && out != null && out.lastIndexOf('.') > out.lastIndexOf('/')) {
            enc = encoderForName(out.substring(out.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        }
        return enc;
    }

    private static String encoderForName(String f) {
        switch (f) {
            case "mp3":
                return "libmp3lame";
            case "aac":
            case "m4a":
            case "mp4":
            case "m4r":
                return "aac";
            case "wav":
                return "pcm_s16le";
            case "flac":
                return "flac";
            case "ogg":
                return "libvorbis";
            case "opus":
                return "libopus";
            case "wma":
                return "wmav2";
            case "amr":
                return "libopencore_amrnb";
            case "ac3":
                return "ac3";
            default:
                return null;
        }
    }

    private static void addTag(List<String> a, String key, String value) {
        if (!isEmpty(value)) {
            a.add("-metadata");
            a.add(key + "=" + value);
        }
    }

    private static void setTag(List<String> a, String key, String value) {
        if (value != null) {
            a.add("-metadata");
            a.add(key + "=" + value);
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static String findExecutable(String[] candidates, String name) {
        for (String c : candidates) {
            if (new File(c).canExecute()) {
                return c;
            }
        }
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File f = new File(dir, name);
                if (f.canExecute()) {
                    return f.getAbsolutePath();
                }
            }
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean isFile(String s) {
        return !isEmpty(s) && new File(s).isFile();
    }

    private static long parseLong(String s) {
        if (s == null) {
            return -1;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            double d = parseDouble(s);
            return d >= 0 ? (long) d : -1;
        }
    }

    private static double parseDouble(String s) {
        if (s == null) {
            return -1;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** Reads a process stream on its own thread and keeps its last lines. */
    private static final class StreamDrain extends Thread {
        private final InputStream in;
        private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

        StreamDrain(InputStream in) {
            this.in = in;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = r.readLine()) != null) {
                    lines.add(line);
                    if (lines.size() > 8) {
                        lines.remove(0);
                    }
                }
            } catch (IOException ignored) {
            }
        }

        String tail() {
            synchronized (lines) {
                StringBuilder sb = new StringBuilder();
                for (String l : lines) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(l);
                }
                return sb.toString();
            }
        }
    }
}
