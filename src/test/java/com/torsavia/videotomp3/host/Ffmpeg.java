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

    /** Writes a one-colour picture (e.g. a cover), 64x64; the format follows the file's extension. */
    public static File image(File file, String color) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=" + color + ":s=64x64", "-frames:v", "1",
                file.getAbsolutePath());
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

    /** Writes the given tags ("date=2020", "comment=x", ...) into the file, keeping its audio as it is. */
    public static File tag(File file, String... tags) throws Exception {
        File tagged = new File(file.getParentFile(), "tagged-" + file.getName());
        java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList("ffmpeg", "-y", "-v", "error",
                "-i", file.getAbsolutePath(), "-c", "copy"));
        for (String tag : tags) {
            command.add("-metadata");
            command.add(tag);
        }
        command.add(tagged.getAbsolutePath());
        run(command.toArray(new String[0]));
        if (!tagged.renameTo(file)) {
            throw new IllegalStateException("cannot replace " + file);
        }
        return file;
    }

    /** Mean loudness in dB (volumedetect) of the given stretch of the file, in seconds. */
    public static double meanVolume(File file, double from, double length) throws Exception {
        String out = run("ffmpeg", "-v", "info", "-ss", String.valueOf(from), "-t", String.valueOf(length),
                "-i", file.getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("mean_volume: (-?[0-9.]+|-inf) dB").matcher(out);
        if (!m.find()) {
            throw new IllegalStateException("no mean_volume in " + out);
        }
        return "-inf".equals(m.group(1)) ? -200 : Double.parseDouble(m.group(1));
    }

    /** Mean loudness in dB of one frequency (a narrow bandpass around it) in the given stretch, in seconds. */
    public static double bandVolume(File file, double from, double length, int frequency) throws Exception {
        File band = File.createTempFile("band", ".wav");
        try {
            run("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(from), "-t", String.valueOf(length), "-i", file.getAbsolutePath(),
                    "-af", "bandpass=f=" + frequency + ":width_type=q:w=20", band.getAbsolutePath());
            return meanVolume(band, 0, length);
        } finally {
            band.delete();
        }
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
