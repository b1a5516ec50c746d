/*
 * Decodes a WebVTT payload into a list of cues. Once wn2.d accepts the reader, the remaining
 * header lines are skipped and the code loops over blocks: NOTE blocks are skipped, STYLE blocks
 * add their rules to the style list, and every other block goes to tn2.m with the styles collected
 * so far. nextBlockType only peeks, saving and restoring the reader position, so each branch reads
 * its block from the first line. A style block after the first kept cue aborts decoding.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class WebvttSubtitleDecoder extends p02 {

    private final kh1 lineReader;
    private final qn2 cssParser;
    public WebvttSubtitleDecoder() {
        super("WebvttDecoder");
        lineReader = new kh1();
        cssParser = new qn2();
    }
    /**
     * A failure from wn2.d is rethrown wrapped in SubtitleDecodeException, so callers see a single
     * exception type.
     */
    @Override
    protected CueSource z(byte[] bytes, int length, boolean reset)
            throws SubtitleDecodeException {
        lineReader.N(bytes, length);
        List<WebvttStyle> styles = new ArrayList<>();
        try {
            wn2.d(lineReader);
        } catch (TrackLoadException e) {
            throw new SubtitleDecodeException(e);
        }
        // Consumes the rest of the header: the loop stops at the first line that is empty or null.
        while (!TextUtils.isEmpty(lineReader.p())) {}

        List<sn2> subtitles = new ArrayList<>();

        int nextType;
        while((nextType = nextBlockType(lineReader)) != 0) {
            if (nextType == 1) {
                skipBlock(lineReader);
            } else if (nextType == 2) {
                // The check counts only kept cues, so a block for which tn2.m returned null does
                // not prevent a later style block.
                if (!subtitles.isEmpty()) {
                    throw new SubtitleDecodeException(
                            "A style block was found after the first cue.");
                }
                lineReader.p(); // Consume the "STYLE" header.
                styles.addAll(cssParser.d(lineReader));
            } else if (nextType == 3) {
                sn2 cue = tn2.m(lineReader, styles);
                // A null result is skipped and the loop moves on to the next block.
                if (cue != null) {
                    subtitles.add(cue);
                }
            }
        }
        return new yn2(subtitles);
    }
    
    // Classifies the next block without consuming it: 0 end of input, 1 note, 2 style, 3 cue.
    private static int nextBlockType(kh1 data) {
        // The loop body always runs exactly once, since every branch sets blockType. For example,
        // a line NOTE about timing gives 1, a line exactly STYLE gives 2, and STYLE followed by a
        // space gives 3. The position is restored in every case, including end of input.
        int blockType = -1;
        int originalPosition = 0;

        while (blockType == -1) {
            originalPosition = data.e();
            String line = data.p();
            if (line == null) {
                blockType = 0;
            } else if ("STYLE".equals(line)) {
                blockType = 2;
            } else if (line.startsWith("NOTE")) {
                blockType = 1;
            } else  {
                blockType = 3;
            }
        }

        data.P(originalPosition);
        return blockType;
    }

    // Reads lines up to and including the next empty one.
    private static void skipBlock(kh1 data) {
        // TextUtils.isEmpty treats null as empty, so the loop also stops at end of input.
        do {
            String line = data.p();
            if (!TextUtils.isEmpty(line)) {

            } else {
                break;
            }
        } while (true);
    }
}
