package com.torsavia.videotomp3.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Test data made and measured with Debian's ffmpeg / ffprobe. */
public final class Ffmpeg {

    private Ffmpeg() {
    }

    /** Writes a sine tone of the given length and frequency; the format follows the file's extension. */
    public static File tone(File file, double seconds, int frequency) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=" + frequency + ":sample_rate=44100:duration=" + seconds,
                "-ac", "2", file.getAbsolutePath());
        return file;
    }

    /** Seconds, as ffprobe reads them. */
    public static double duration(File file) throws Exception {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** One stream or format field of the first audio stream, e.g. "stream=codec_name" or "stream=sample_rate". */
    public static String probe(File file, String entry) throws Exception {
        String select = entry.startsWith("stream") ? "a:0" : null;
        return select == null
                ? run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1", file.getAbsolutePath()).trim()
                : run("ffprobe", "-v", "error", "-select_streams", select, "-show_entries", entry, "-of", "default=nw=1:nk=1", file.getAbsolutePath()).trim();
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + ": " + out);
        }
        return out.toString();
    }
}
