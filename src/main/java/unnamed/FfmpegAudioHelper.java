/*
 * Wraps native VideoLib calls for audio jobs: cutting, format conversion, merging, mixing,
 * video-to-audio extraction, batched command lists, tag and cover writing, waveform data and
 * media-info queries. Most job methods first run prepareOutput or prepareOutputs, which check the
 * inputs, the output folder and whether the library is loaded, and return any non-zero code early.
 * They then turn their bean into argument strings or an FFmpeg filter text and make one native
 * call. On a non-zero native result they remove a zero-length output, replace the code with 834050
 * when the output is under 10 bytes, and append a diagnostic line to a numbered SlotLog slot. On
 * success some jobs embed cover art into MP3 output by rewriting through a temp file. Cancellation
 * is a shared native flag that cancelTask sets and clearCancel resets.
 */
package unnamed;

import android.text.TextUtils;

import com.torsavia.videotomp3.VideoLib;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.AudioFormatBean;
import com.torsavia.videotomp3.bean.AudioMergerBean;
import com.torsavia.videotomp3.bean.AudioMixBean;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.CommandBean;
import com.torsavia.videotomp3.bean.MultiCommandBean;
import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;
import com.torsavia.videotomp3.bean.V2MBean;
import com.torsavia.videotomp3.utils.Logs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JNI Helper Class for Audio operations using FFmpeg.
 */
public class FfmpegAudioHelper extends VideoLib {
    /**
     * Sets the shared native cancel flag; does nothing when the native library is not loaded.
     */
    public static void cancelTask() {
        if (!isLibraryReady()) {
            return;
        }
        // Non-zero flag asks the native side to abort the running task
        setCancelFlag(9527);
    }

    /**
     * Resets the shared cancel flag to 0 so that native work started later does not still see the
     * abort request left by cancelTask; skipped when the library is not loaded.
     */
    public static void clearCancel() {
        if (!isLibraryReady()) {
            return;
        }
        setCancelFlag(0);
    }

    /**
     * Precheck for jobs with several inputs. Checks run in this order and the first failure wins:
     * a null array or any missing input gives 834053, an output parent folder that neither exists
     * nor can be created gives 834051, and an unloaded library gives 834049; otherwise the result
     * is 0. An empty array passes the input check.
     */
    private static int prepareOutputs(BaseMediaBean baseMediaBean, String[] inPaths) {
        if (inPaths != null) {
            for (String inPath : inPaths) {
                if (!FileNameUtils.exists(inPath, false)) {
                    return 834053;
                }
            }
            // Only the parent folder of the output path is created here; the output file itself is
            // left for the native call to write.
            File convertPath = new File(baseMediaBean.getOutPath()).getParentFile();
            if (!(convertPath.exists() || convertPath.mkdirs())) {
                return 834051;
            }
            if (!isLibraryReady()) {
                return 834049;
            }
            return 0;
        }
        return 834053;
    }

    /**
     * Single-input form of prepareOutputs, with the same codes and order, checking the bean's file
     * path instead of an array.
     */
    private static int prepareOutput(BaseMediaBean baseMediaBean) {
        if (!FileNameUtils.exists(baseMediaBean.getFilePath(), false)) {
            return 834053;
        }
        File convertPath = new File(baseMediaBean.getOutPath()).getParentFile();
        if (!(convertPath.exists() || convertPath.mkdirs())) {
            return 834051;
        }
        if (!isLibraryReady()) {
            return 834049;
        }
        return 0;
    }

    /**
     * Cuts the span from start to end of the source into a new file, with optional volume, tempo
     * and fades joined into one comma-separated filter string, then passes everything to
     * VideoLib.cutAudio. Returns the prepareOutput code, the native code, or 834050 for a failed
     * run with a tiny output.
     */
    public static int cutAudioClip(AudioCutterBean cutterBean) {
        int p = prepareOutput(cutterBean);
        if (p != 0) {
            return p;
        }
        int trueFrequency = clampSampleRate(cutterBean.getFrequency(), cutterBean.getExtension());
        // getOutputFormat() is passed as the channel count, and the extension of the chosen format
        // index decides whether it is forced to stereo.
        int trueChannels = normalizeChannels(cutterBean.getOutputFormat(), CutterOptions.formatExtensions[cutterBean.getFormatIndex()]);
        // The start is floored at 100 ms before being converted to seconds: a start of 40 gives
        // 0.1 and a start of 2500 gives 2.5.
        float startTime = Math.max(cutterBean.getStartTime(), 100) / 1000f;
        // The length uses the raw start, not the floored one, rounded to three decimals: an end of
        // 12500 and a start of 2500 give 10.0.
        float duration = MathUtils2.divide(cutterBean.getEndTime() * 1f - cutterBean.getStartTime(), 1000f, 3);
        StringBuilder filterBuilder = new StringBuilder();
        // A comma is appended only when the condition of a later filter holds, so the pieces join
        // into one chain such as volume=1.5,atempo=2.0,afade=in:st=5.0:d=2.0.
        if (cutterBean.getVolume() != 1) {
            filterBuilder.append("volume=").append(cutterBean.getVolume());
            if (cutterBean.getFadeInDuration() > 0 || cutterBean.getFadeOutDuration() > 0 || cutterBean.getSpeed() != 1) {
                filterBuilder.append(",");
            }
        }
        // With a tempo change, start and length are divided by the speed so they are measured on
        // the sped-up timeline: a start of 10.0 and a length of 20.0 at speed 2 become 5.0 and
        // 10.0.
        if (cutterBean.getSpeed() > 0 && cutterBean.getSpeed() != 1) {
            startTime = MathUtils2.divide(startTime, cutterBean.getSpeed(), 3);
            duration = MathUtils2.divide(duration, cutterBean.getSpeed(), 3);
            filterBuilder.append("atempo=").append(cutterBean.getSpeed());
            if (cutterBean.getFadeInDuration() > 0 || cutterBean.getFadeOutDuration() > 0) {
                filterBuilder.append(",");
            }
        }
        // getFadeInDuration() is the fade-in length in milliseconds, and the fade begins at
        // the clip start.
        if (cutterBean.getFadeInDuration() > 0) {
            // The fade-in start uses startTime after any speed scaling above.
            filterBuilder.append("afade=in:st=").append(startTime).append(":d=").append(cutterBean.getFadeInDuration() / 1000f);
            if (cutterBean.getFadeOutDuration() > 0) {
                filterBuilder.append(",");
            }
        }
        // getFadeOutDuration() is the fade-out length in milliseconds. Its start comes from the
        // end position rescaled by speed, offset by that length.
        if (cutterBean.getFadeOutDuration() > 0) {
            float fadeOutSeconds = cutterBean.getFadeOutDuration() / 1000f;
            // Example: an end of 30000 ms at speed 2 with a 3000 ms fade-out gives an end of 15.0,
            // so the fade starts at 12.0 and lasts 3.0; at speed 1 the end is used unchanged.
            float convertRatioTime = MathUtils2.divide(cutterBean.getEndTime() / 1000f, cutterBean.getSpeed(), 3);
            filterBuilder.append("afade=out:st=").append(MathUtils2.add(convertRatioTime, -fadeOutSeconds, 3)).append(":d=").append(fadeOutSeconds);
        }
        String filter = filterBuilder.toString();
        // Start and length go in as second values in text form; the output label sits in the
        // position the failure log records as bitrate, followed by the sample rate, format name,
        // channels, filter and then the tag fields and cover path.
        int sideResult = VideoLib.cutAudio(cutterBean.getFilePath(),
                cutterBean.getOutPath(),
                String.valueOf(startTime),
                String.valueOf(duration),
                cutterBean.getOutputLabel(),
                String.valueOf(trueFrequency),
                CutterOptions.formatNames[cutterBean.getFormatIndex()],
                String.valueOf(trueChannels),
                filter,
                cutterBean.getTitle(),
                cutterBean.getArtist(),
                cutterBean.getAlbum(),
                cutterBean.getCoverPath(),
                cutterBean.getGenre(),
                cutterBean.comment);
        // Failure path: a zero-length output is removed first, then the size check may replace the
        // native code, and a line with the cut parameters goes to SlotLog slot 2.
        if (sideResult != 0) {
            deleteIfEmpty(cutterBean.getOutPath());
            // A missing or nearly empty output is reported as its own error
            if (FileNameUtils.getFileSize(cutterBean.getOutPath()) < 10) {
                sideResult = 834050;
            }
            SlotLog.appendSlot(FileNameUtils.getFileName(cutterBean.getFilePath()) + ",type=cutSide" + ",result=" + sideResult +
                            ",aCodec=" + cutterBean.getAudioCodec() + ",startTime=" +
                            startTime + ",length=" + duration + ",bitrate=" + cutterBean.getOutputLabel() +
                            ",frequency=" + trueFrequency + ",format=" +
                            CutterOptions.formatNames[cutterBean.getFormatIndex()] + ",filter=" + filter,
                    2);
        } else {
            // On success an MP3 output gets the source's thumbnail embedded when RingtoneUtils
            // finds one; the boolean from embedCoverArt is ignored, so the cut still returns 0.
            if ("mp3".equals(cutterBean.getExtension())) {
                String thumbnailPath = RingtoneUtils.getThumbnailPath(cutterBean.getFilePath());
                if (!TextUtils.isEmpty(thumbnailPath)) {
                    embedCoverArt(cutterBean.getOutPath(), thumbnailPath);
                }
            }
        }
        return sideResult;
    }

    /**
     * Calls VideoLib.cutMiddleAudio with start and end times instead of a length, and passes
     * volume, speed and the two fades as separate arguments rather than as one filter chain.
     */
    public static int cutAudioRange(AudioCutterBean cutterBean) {
        int p = prepareOutput(cutterBean);
        if (p != 0) {
            return p;
        }
        long duration = cutterBean.getDuration();
        float startTime = cutterBean.getStartTime() / 1000f;
        float endTime = cutterBean.getEndTime() / 1000f;
        // A selection covering the whole file starts at 0.5 s
        if (endTime - startTime == duration / 1000f && duration > 500) {
            startTime = 0.5f;
        }

        int trueFrequency = clampSampleRate(cutterBean.getFrequency(), cutterBean.getExtension());
        int trueChannels = normalizeChannels(cutterBean.getOutputFormat(), CutterOptions.formatExtensions[cutterBean.getFormatIndex()]);

        // The volume stays null at the default of 1, so the native call receives null; otherwise
        // it gets the text form, for example "1.5".
        String volume = null;
        if (cutterBean.getVolume() != 1) {
            volume = String.valueOf(cutterBean.getVolume());
        }
        StringBuilder fadeInBuilder = new StringBuilder();
        StringBuilder fadeOutBuilder = new StringBuilder();
        // Fade-out start in seconds: a duration of 60000 with getLastModified() 20000 and
        // getFadeOutDuration() 3000 gives 37.0.
        float outStartTime = (duration - cutterBean.getLastModified() - cutterBean.getFadeOutDuration()) / 1000f;
        if (cutterBean.getFadeInDuration() > 0) {
            // The fade-in starts at 0.0 whatever the selection start is.
            fadeInBuilder.append("afade=t=in:st=").append(0.0f).append(":d=").append(cutterBean.getFadeInDuration() / 1000f);
        }
        if (cutterBean.getFadeOutDuration() > 0) {
            fadeOutBuilder.append("afade=t=out:st=").append(outStartTime).append(":d=").append(cutterBean.getFadeOutDuration() / 1000f);
        }
        String fadeIn = fadeInBuilder.toString();
        String fadeOut = fadeOutBuilder.toString();
        // The speed is passed as text even when it is 1, and an empty fade string is passed when
        // that fade length is 0.
        int middleResult = VideoLib.cutMiddleAudio(cutterBean.getFilePath(),
                cutterBean.getOutPath(),
                String.valueOf(startTime),
                String.valueOf(endTime),
                cutterBean.getOutputLabel(),
                String.valueOf(trueFrequency),
                CutterOptions.formatNames[cutterBean.getFormatIndex()],
                String.valueOf(trueChannels),
                volume,
                String.valueOf(cutterBean.getSpeed()),
                fadeIn,
                fadeOut,
                cutterBean.getTitle(),
                cutterBean.getArtist(),
                cutterBean.getAlbum(),
                cutterBean.getCoverPath(),
                cutterBean.getGenre(),
                cutterBean.comment);
        // Same failure handling as cutAudioClip, logged in slot 1 with the volume, speed and both
        // fade strings.
        if (middleResult != 0) {
            deleteIfEmpty(cutterBean.getOutPath());
            if (FileNameUtils.getFileSize(cutterBean.getOutPath()) < 10) {
                middleResult = 834050;
            }
            SlotLog.appendSlot(FileNameUtils.getFileName(cutterBean.getFilePath()) + ",type=cutMiddle" + ",result=" + middleResult +
                            ",aCodec=" + cutterBean.getAudioCodec() + ",startTime=" + startTime +
                            ",endTime=" + endTime + ",bitrate=" + cutterBean.getOutputLabel() +
                            ",frequency=" + trueFrequency + ",format=" +
                            CutterOptions.formatNames[cutterBean.getFormatIndex()] + ",volume=" +
                            volume +
                            ",speed=" + cutterBean.getSpeed() + ",fadeIn=" + fadeIn +
                            ",fadeOut=" + fadeOut,
                    1);
        } else {

            if ("mp3".equals(cutterBean.getExtension())) {
                String thumbnailPath = RingtoneUtils.getThumbnailPath(cutterBean.getFilePath());
                if (!TextUtils.isEmpty(thumbnailPath)) {
                    embedCoverArt(cutterBean.getOutPath(), thumbnailPath);
                }
            }
        }
        return middleResult;
    }

    /**
     * Removes each existing file listed by getTargetPaths. A null or empty list does nothing, and
     * any exception is printed and swallowed, so cleanup cannot change the batch result.
     */
    private static void deleteTempInputs(MultiCommandBean bean) {
        try {
            String[] targets = bean.getTargetPaths();
            if (targets == null || targets.length <= 0) {
                return;
            }
            for (String path : targets) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the output only when it exists with length 0. A partly written, non-empty file
     * stays, and callers then decide by its size whether to report 834050. A null or empty path
     * does nothing.
     */
    public static void deleteIfEmpty(String outPath) {
        if (TextUtils.isEmpty(outPath)) {
            return;
        }

        try {
            File file = new File(outPath);
            if (!file.exists()) {
                return;
            }
            if (file.length() == 0L) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the native library is not loaded; otherwise returns the byte array the
     * native waveform routine produces for the given targetLength.
     */
    public static byte[] getWaveform(String sourcePath, int targetLength) {
        if (!isLibraryReady()) {
            return null;
        }
        return nativeGenerateWaveformData(sourcePath, targetLength);
    }

    /**
     * Forces 2 channels for ogg and mp3, matching either name regardless of case. Other formats
     * keep even counts unchanged and round an odd count down with a floor of 2: 6 stays 6, 5
     * becomes 4 and 1 becomes 2.
     */
    private static int normalizeChannels(int inputChannels, String codec) {
        int outputChannels;
        if ("ogg".equalsIgnoreCase(codec) || "mp3".equalsIgnoreCase(codec)) {
            outputChannels = 2;
        } else {
            outputChannels = inputChannels;
            if (outputChannels % 2 == 1) {
                outputChannels -= 1;
                outputChannels = Math.max(outputChannels, 2);
            }
        }
        return outputChannels;
    }

    /**
     * Returns null whenever queryMediaInfo yields no text, so callers must check for null before
     * reading keys.
     */
    public static Map<String, String> getAudioInfo(String sourcePath) {
        return parseInfo(sourcePath, true);
    }

    /**
     * Returns null when the library is not loaded; otherwise returns the native message text for
     * ret.
     */
    public static String getErrorMessage(int ret) {
        if (!isLibraryReady()) {
            return null;
        }
        return nativeErrorMessage(ret);
    }

    /**
     * Parses frequency with sampleRates[3] as the default, caps it at the last sampleRates entry
     * for mp3 or at 96000 for any other extension, then raises it to at least sampleRates[0]. For
     * example, "192000" for a wav gives 96000. The mp3 test is case-sensitive, unlike the one in
     * normalizeChannels.
     */
    private static int clampSampleRate(String frequency, String extension) {
        int defaultFreq = CutterOptions.sampleRates[3];
        int sourceFrequency = NumberUtils2.parseInt(frequency, defaultFreq);
        int trueFrequency;
        if ("mp3".equals(extension)) {
            trueFrequency = Math.min(sourceFrequency, CutterOptions.sampleRates[CutterOptions.sampleRates.length - 1]);
        } else {
            trueFrequency = Math.min(sourceFrequency, 96000);
        }
        return Math.max(trueFrequency, CutterOptions.sampleRates[0]);
    }

    private static Map<String, String> parseInfo(String path, boolean checkAudio) {
        return parseKeyValues(queryMediaInfo(path, checkAudio));
    }

    /**
     * Returns null for a null path, a missing or empty file, an unloaded library, or any Throwable
     * from the native call, errors included. checkAudio picks the audio query or the video query.
     */
    public static String queryMediaInfo(String path, boolean checkAudio) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            if (!isLibraryReady()) {
                return null;
            }
            try {
                if (checkAudio) {
                    return nativeGetAudioInfo(path);
                }
                return nativeGetVideoInfo(path);
            } catch (Throwable th) {
                th.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Video counterpart of getAudioInfo, parsed the same way.
     */
    public static Map<String, String> getVideoInfo(String sourcePath) {
        return parseInfo(sourcePath, false);
    }

    /**
     * Guard used before native calls.
     */
    private static boolean isLibraryReady() {
        return VideoLib.isLoaded();
    }

    /**
     * Joins getInputFiles in order into getOutPath through VideoLib.mergerToMp3, passing the input
     * count as text along with the temp path, output folder and label. Past prepareOutputs the
     * array is non-null, so reading its length cannot fail.
     */
    public static int mergeAudio(AudioMergerBean audioMergerBean) {
        String[] paths = audioMergerBean.getInputFiles();
        int p = prepareOutputs(audioMergerBean, paths);
        if (p != 0) {
            return p;
        }
        int outPaths = paths.length;
        int sideResult = VideoLib.mergerToMp3(audioMergerBean.getInputFiles(), audioMergerBean.getOutPath(), audioMergerBean.getTempPath(), Integer.toString(outPaths), audioMergerBean.getOutputDir(), audioMergerBean.getOutputLabel());
        // The failure log, in slot 3, starts with each input file name followed by a comma, and
        // records getTempPath under fade and getOutputDir under frequency.
        if (sideResult != 0) {
            deleteIfEmpty(audioMergerBean.getOutPath());
            if (FileNameUtils.getFileSize(audioMergerBean.getOutPath()) < 10) {
                sideResult = 834050;
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < outPaths; i++) {
                builder.append(FileNameUtils.getFileName(audioMergerBean.getInputFiles()[i])).append(",");
            }
            SlotLog.appendSlot((((((((((builder + ",type=merge") + ",result=" + sideResult) + ",size=" + outPaths)
                    + ",fade=" + audioMergerBean.getTempPath()) + ",bitrate=" + audioMergerBean.getOutputLabel())
                    + ",frequency=" + audioMergerBean.getOutputDir())))), 3);
        } else {
            // Cover art comes from getFirstFile and is embedded only when the format name at index
            // getStatus() is mp3.
            if (audioMergerBean.getFirstFile() != null && "mp3".equals(CutterOptions.formatNames[audioMergerBean.getStatus()])) {
                embedCoverArt(audioMergerBean.getOutPath(), audioMergerBean.getFirstFile());
            }
        }
        return sideResult;
    }

    /**
     * Builds an FFmpeg filter graph over the selected items, then checks the paths and runs
     * VideoLib.mixToMp3. The graph is built before prepareOutputs, so an invalid input still
     * returns the precheck code without any native call.
     */
    public static int mixAudio(AudioMixBean audioMixBean) {
        List<MultiSelectMediaInfo> significantDifferenceAmongTheSceneItems = audioMixBean.getSelectedItems();
        int size = significantDifferenceAmongTheSceneItems.size();
        String[] paths = new String[size];
        StringBuilder annotation = new StringBuilder();
        StringBuilder label = new StringBuilder();

        // Two-item mode: each volume is doubled, and the longer input is trimmed to a window as
        // long as the shorter one, starting at the shorter one's delay; equal durations take the
        // first branch.
        if (audioMixBean.isEnabled() && significantDifferenceAmongTheSceneItems.size() == 2) {
            MultiSelectMediaInfo info_1 = significantDifferenceAmongTheSceneItems.get(0);
            MultiSelectMediaInfo info_2 = significantDifferenceAmongTheSceneItems.get(1);
            paths[0] = info_1.getFilePath();
            paths[1] = info_2.getFilePath();
            String dropoutTransitionTime;
            // Example: a first item of 10000 ms with delay 2000 and a second of 30000 ms, both at
            // volume 0.5, give
            // [0]volume=1.0[a1];[1]atrim=2.0:12.0,volume=1.0[a2];[a1][a2]amix=inputs=2:duration=shortest:dropout_transition=10.0.
            if (info_1.getDuration() <= info_2.getDuration()) {
                dropoutTransitionTime = String.valueOf(MathUtils2.divide(info_1.getDuration() * 1f, 1000f, 3));
                annotation.append("[0]volume=").append(info_1.getVolume() * 2f).append("[a1];");
                annotation.append("[1]");
                if (info_1.getDelay() > 0) {
                    annotation.append("atrim=").append(MathUtils2.divide(info_1.getDelay() * 1f, 1000f, 3)).append(":").append(MathUtils2.divide(info_1.getDelay() * 1f + info_1.getDuration(), 1000f, 3)).append(",");
                }
                annotation.append("volume=").append(info_2.getVolume() * 2f).append("[a2];");
            } else {
                dropoutTransitionTime = String.valueOf(MathUtils2.divide(info_2.getDuration() * 1f, 1000f, 3));
                annotation.append("[0]");
                if (info_2.getDelay() > 0) {
                    annotation.append("atrim=").append(MathUtils2.divide(info_2.getDelay() * 1f, 1000f, 3)).append(":").append(MathUtils2.divide(info_2.getDelay() * 1f + info_2.getDuration(), 1000f, 3)).append(",");
                }
                annotation.append("volume=").append(info_1.getVolume() * 2f).append("[a1];");
                annotation.append("[1]volume=").append(info_2.getVolume() * 2f).append("[a2];");
            }
            annotation.append("[a1][a2]amix=inputs=").append(significantDifferenceAmongTheSceneItems.size());
            annotation.append(":duration=shortest");
            annotation.append(":dropout_transition=").append(dropoutTransitionTime);
        } else {
            // General mode, used for any count when isEnabled is false or when the count is not 2.
            // Input i gets an optional adelay in milliseconds, given twice for two channels, and
            // its volume multiplied by the item count, labelled [a1] to [aN]; the labels then feed
            // amix. Three items at volume 0.5 each get volume=1.5, and dropout_transition takes
            // getLastModified() as it is.
            int maxRatio = significantDifferenceAmongTheSceneItems.size();
            for (int i = 0; i < significantDifferenceAmongTheSceneItems.size(); i++) {
                MultiSelectMediaInfo info = significantDifferenceAmongTheSceneItems.get(i);
                paths[i] = info.getFilePath();
                int item = i + 1;
                String outLabel = "[a" + item + "]";
                label.append(outLabel);
                annotation.append("[").append(i).append("]");
                if (info.getDelay() > 0) {
                    annotation.append("adelay=").append(info.getDelay()).append("|").append(info.getDelay()).append(",");
                }
                float rated = info.getVolume() * maxRatio;
                annotation.append("volume=").append(rated).append(outLabel);
                annotation.append(";");
            }
            annotation.append(label.toString());
            annotation.append("amix=inputs=").append(significantDifferenceAmongTheSceneItems.size());
            annotation.append(":dropout_transition=").append(audioMixBean.getLastModified());
        }
        int p = prepareOutputs(audioMixBean, paths);
        if (p != 0) {
            return p;
        }
        // mixToMp3 receives the paths, the output path, the filter graph, getTempPath and the
        // label.
        int sideResult = VideoLib.mixToMp3(paths, audioMixBean.getOutPath(), annotation.toString(), audioMixBean.getTempPath(), audioMixBean.getOutputLabel());

        // The failure log goes to slot 4, with the file names each followed by a comma, then
        // type=mix with no leading comma.
        if (sideResult != 0) {
            deleteIfEmpty(audioMixBean.getOutPath());
            if (FileNameUtils.getFileSize(audioMixBean.getOutPath()) < 10) {
                sideResult = 834050;
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < size; i++) {
                builder.append(FileNameUtils.getFileName(paths[i])).append(",");
            }
            SlotLog.appendSlot((((((builder + "type=mix") + ",result=" + sideResult) + ",filter=" + annotation))
                    + ",bitrate=" + audioMixBean.getOutputLabel()) + ",frequency=" + audioMixBean.getTempPath(), 4);
        } else {
            // Cover art is taken from getOutputDir when the format name at index getMixMode() is
            // mp3.
            if (audioMixBean.getOutputDir() != null && "mp3".equals(CutterOptions.formatNames[audioMixBean.getMixMode()])) {
                embedCoverArt(audioMixBean.getOutPath(), audioMixBean.getOutputDir());
            }
        }
        return sideResult;
    }

    /**
     * Splits on commas, then splits each piece at its first '=': "a=1,b=x=y,c" gives a mapped to 1
     * and b mapped to x=y, and drops c. A repeated key keeps its last value. Null or empty input
     * returns null rather than an empty map.
     */
    public static HashMap<String, String> parseKeyValues(String info) {
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        String[] split = info.split(",");
        for (int i = 0; i < split.length; i++) {
            String[] kv = split[i].split("=", 2);
            if (kv.length == 2) {
                map.put(kv[0], kv[1]);
            }
        }
        return map;
    }

    /**
     * Writes the audio plus thumbnail into a temp .mp3 in the cache folder through
     * addMp3Thumbnail, then replaces the original. It tries a rename first and, if the rename
     * fails or throws, copies the file and deletes the temp. Returns false for missing audio, an
     * unloaded library, a failed temp creation or a non-zero native result; in that last case the
     * temp file is deleted.
     */
    public static boolean embedCoverArt(String audioPath, String thumbnailPath) {
        if (!FileNameUtils.exists(audioPath, false)) {
            return false;
        }
        if (!isLibraryReady()) {
            return false;
        }
        File tempFile;
        try {
            File cacheDir = new File(CacheDirs.getCacheDir());
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            tempFile = File.createTempFile("thumb", ".mp3", cacheDir);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        int result = addMp3Thumbnail(audioPath, tempFile.getAbsolutePath(), thumbnailPath);
        if (result == 0) {
            boolean success;
            File outFile = new File(audioPath);
            try {
                success = tempFile.renameTo(outFile);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            if (!success) {
                success = FileNameUtils.copyFile(tempFile, outFile);
                tempFile.delete();
            }
            return success;
        }
        tempFile.delete();
        return false;
    }

    /**
     * Uses the same temp-then-replace scheme as embedCoverArt, but with addThumbnailAndTag. The
     * temp file keeps the source's extension, and the native call receives album before singer.
     * Any exception during the rename or copy returns false.
     */
    public static boolean writeTags(String path, String coverPath, String title, String singer, String album, String genre, String data, String comment) {
        if (!FileNameUtils.exists(path, false)) {
            return false;
        }
        if (!isLibraryReady()) {
            return false;
        }
        File tempFile;
        try {
            File cacheDir = new File(CacheDirs.getCacheDir());
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            tempFile = File.createTempFile("editTag", "." + FileNameUtils.getExtension(path), cacheDir);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }


        int result = addThumbnailAndTag(path, tempFile.getAbsolutePath(), coverPath, title, album, singer, genre, data, comment);
        Logs.printInfo("FFLib", "result ret=" + result);
        if (result == 0) {
            try {
                File outFile = new File(path);
                boolean success;
                success = tempFile.renameTo(outFile);
                Logs.printInfo("FFLib", "rename result=" + success);
                if (!success) {
                    success = FileNameUtils.copyFile(tempFile, outFile);
                    tempFile.delete();
                }
                return success;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        tempFile.delete();
        return false;
    }

    /**
     * Runs each command in order through VideoLib.runMultiCommands and stops at the first non-zero
     * result. Before each run, TaskManager is given that command's timeout, ratio and offset. An
     * empty command list leaves the result at 0.
     */
    public static int runBatch(MultiCommandBean multiCommandBean) {
        String[] paths = multiCommandBean.getSourcePaths();
        int p = prepareOutputs(multiCommandBean, paths);
        if (p != 0) {
            return p;
        }
        int result = 0;
        // The offset is the sum of the ratios of earlier commands: ratios 0.3, 0.5 and 0.2 give
        // offsets 0, 0.3 and 0.8.
        float offset = 0;
        for (CommandBean commandBean : multiCommandBean.getCommands()) {
            // The cast truncates a fractional timeout toward zero.
            TaskManager.getInstance().setTimeout((int) commandBean.getTimeout());
            TaskManager.getInstance().setRatio(commandBean.getRatio());
            TaskManager.getInstance().setOffset(offset);
            offset += commandBean.getRatio();
            result = VideoLib.runMultiCommands(commandBean.getCommand());
            if (result != 0) {
                break;
            }
        }
        // Temp inputs are deleted whether the batch succeeded or not. Unlike the other jobs, this
        // one writes no log line and does not remove a zero-length output; only the size check
        // applies.
        deleteTempInputs(multiCommandBean);
        if (result != 0 && FileNameUtils.getFileSize(multiCommandBean.getOutPath()) < 10) {
            result = 834050;
        }
        return result;
    }

    /**
     * Format converter (type 10): cutAudio over the whole file with the chosen format and sample
     * rate ("0" keeps the source rate), the source bitrate and channels, and the source tags. An
     * empty output path becomes &lt;output folder&gt;/&lt;type folder&gt;/&lt;name&gt;.&lt;ext&gt;, numbered when taken
     * by a file or another task (the converter screen sets it so when it queues the task).
     * Codes as in cutAudioClip; failures are logged in slot 2.
     */
    public static int convertFormat(AudioFormatBean bean) {
        // formatExtensions and formatNames are both indexed by outputFormat, and the extension
        // drives the default path, the rate cap, the channel rule and the cover-art step.
        String extension = CutterOptions.formatExtensions[bean.outputFormat];
        if (TextUtils.isEmpty(bean.getOutPath())) {
            // The generated path is stored on the bean, so prepareOutput, the native call and the
            // log all use it.
            bean.setOutPath(buildFormatOutputPath(bean.name, extension));
        }
        int p = prepareOutput(bean);
        if (p != 0) {
            return p;
        }
        String rate = FormatConstants.sampleRates[bean.sampleRate];
        // A rate option of "0" sends bean.fileSize as the frequency text, so that value is clamped
        // by the same rules as a chosen rate.
        int trueFrequency = clampSampleRate("0".equals(rate) ? bean.fileSize : rate, extension);
        // The channel count is parsed from bean.startTime with 2 as the default, then adjusted for
        // the target extension.
        int trueChannels = normalizeChannels(NumberUtils2.parseInt(bean.startTime, 2), extension);
        // An empty bean.title falls back to bitrates[1] as the bitrate.
        String bitrate = TextUtils.isEmpty(bean.title) ? CutterOptions.bitrates[1] : bean.title;
        // clipDuration is converted from milliseconds to seconds, so 185500 gives 185.5; the start
        // is fixed at "0" and the filter is empty.
        String length = String.valueOf(MathUtils2.divide(bean.clipDuration * 1f, 1000f, 3));
        // endTime, createTime and displayName fill the positions cutAudioClip uses for title,
        // artist and album, and fileInfo fills the genre position; the cover path and comment are
        // null.
        int result = VideoLib.cutAudio(bean.getFilePath(),
                bean.getOutPath(),
                "0",
                length,
                bitrate,
                String.valueOf(trueFrequency),
                CutterOptions.formatNames[bean.outputFormat],
                String.valueOf(trueChannels),
                "",
                bean.endTime,
                bean.createTime,
                bean.displayName,
                null,
                bean.fileInfo,
                null);
        // The failure is logged in slot 2, tagged type=format, with bean.resolution recorded as
        // aCodec.
        if (result != 0) {
            deleteIfEmpty(bean.getOutPath());
            if (FileNameUtils.getFileSize(bean.getOutPath()) < 10) {
                result = 834050;
            }
            SlotLog.appendSlot(FileNameUtils.getFileName(bean.getFilePath()) + ",type=format" + ",result=" + result
                    + ",aCodec=" + bean.resolution + ",bitrate=" + bitrate + ",frequency=" + trueFrequency
                    + ",format=" + CutterOptions.formatNames[bean.outputFormat], 2);
        } else if ("mp3".equals(extension)) {
            String thumbnailPath = RingtoneUtils.getThumbnailPath(bean.getFilePath());
            if (!TextUtils.isEmpty(thumbnailPath)) {
                embedCoverArt(bean.getOutPath(), thumbnailPath);
            }
        }
        return result;
    }

    public static String buildFormatOutputPath(String name, String extension) {
        // The folder type is chosen from the extension: 3 for mp3, 5 for wav, 4 for aac or m4a,
        // and 6 for anything else, with case-sensitive matching.
        byte type = "mp3".equals(extension) ? (byte) 3 : "wav".equals(extension) ? (byte) 5
                : ("aac".equals(extension) || "m4a".equals(extension)) ? (byte) 4 : (byte) 6;
        String dir = CacheDirs.getOutputDir();
        String folder = CacheDirs.getFolderName(type);
        if (!TextUtils.isEmpty(folder)) {
            dir = dir + "/" + folder;
        }
        String base = TextUtils.isEmpty(name) ? "Convert" : name;
        File out = new File(dir, base + "." + extension);
        // Example: the name Song with Song.mp3 already present gives Song_1.mp3, then _2 and so
        // on, while a file exists or TaskManager reports the path as another task's output.
        for (int i = 1; out.exists() || TaskManager.getInstance().isTaskOutput(out.getAbsolutePath()); i++) {
            out = new File(dir, base + "_" + i + "." + extension);
        }
        return out.getAbsolutePath();
    }

    /**
     * Runs VideoLib.toMP3 on the bean's file, using getSourcePath as the mode unless isEnabled
     * forces "copy". No cover art is embedded on success.
     */
    public static int videoToMp3(V2MBean v2MBean) {
        int p = prepareOutput(v2MBean);
        if (p != 0) {
            return p;
        }
        String mode = v2MBean.getSourcePath();
        if (v2MBean.isEnabled()) {
            mode = "copy";
        }
        int sideResult = VideoLib.toMP3(v2MBean.getFilePath(), v2MBean.getOutPath(), mode, v2MBean.getOutputLabel(), v2MBean.getTitle(), v2MBean.getAlbum());
        if (sideResult != 0) {
            deleteIfEmpty(v2MBean.getOutPath());
            if (FileNameUtils.getFileSize(v2MBean.getOutPath()) < 10) {
                sideResult = 834050;
            }
            // The failure log goes to slot 5 and records getSourcePath under aCodec, getTitle
            // under frequency and getAlbum under format.
            SlotLog.appendSlot((((((FileNameUtils.getFileName(v2MBean.getFilePath()) + ",type=V2M") + ",result=" + sideResult) + ",aCodec=" + v2MBean.getSourcePath()) + ",bitrate=" + v2MBean.getOutputLabel()) + ",frequency=" + v2MBean.getTitle()) + ",format=" + v2MBean.getAlbum(), 5);
        }
        return sideResult;
    }
}
