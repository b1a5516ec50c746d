/*
 * Drives the voice changer from the home tile through the picker into AudioChangerActivity, then
 * checks preset preview, the pro gate on saving, and cancelling an export at two stages.
 * openFromHome writes a 440 Hz tone with the host Ffmpeg helper, opens the changer, waits until it
 * is ready and stores it in the changer field, which tapPreset and tearDown then use. tearDown
 * releases the audio editor after each test that created one. Exported files are checked with
 * ffmpeg for codec and duration, and through frequency for their main pitch, measured from zero
 * crossings.
 */
package com.torsavia.videotomp3.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.NewMainActivity;
import com.torsavia.videotomp3.host.AppFlow;
import com.torsavia.videotomp3.host.Ffmpeg;
import com.torsavia.videotomp3.picker.PickerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.OutputFileUtils;
import unnamed.Prefs;
import unnamed.VoicePreset;

/** Home "voice" tile → picker → preset grid → preview → export of "<Preset>_<name>.mp3". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioChangerTest {

    /**
     * Set by openFromHome; stays null if a test fails before the activity opens, and tearDown
     * checks for that.
     */
    private AudioChangerActivity changer;

    @After
    public void tearDown() {
        if (changer != null && changer.audioEditor != null) {
            changer.audioEditor.release();
        }
    }

    @Test
    public void pitchRaisingPresetIsGatedThenExportsAHigherToneOfTheSameLength() throws Exception {
        File source = openFromHome("tone3.mp3", 3);

        // choosing "Child" (pitch x1.5) selects it and plays the file through it
        tapPreset(VoicePreset.SIXTH);
        assertEquals(VoicePreset.SIXTH, changer.currentPreset);
        assertTrue(changer.audioEditor.isPlaying);
        // A position rising past 200 shows that the preview clock really advances, not only that
        // isPlaying was set.
        assertTrue("preview clock does not run", AppFlow.waitFor(() -> changer.audioEditor.getCurrentPosition() > 200, 10));

        // a pro preset is not saved for a free user: the unlock ad is asked for instead
        changer.findViewById(R.id.btn_save).performClick();
        AppFlow.idle(0);
        // With pro unset, pressing save leaves isExporting false.
        assertFalse(changer.isExporting);

        // pro set by test code alone
        Prefs.putBoolean("kmgJSgyY", true);
        changer.findViewById(R.id.btn_save).performClick();
        assertTrue(changer.isExporting);
        assertTrue("export did not end", AppFlow.waitFor(() -> !changer.isExporting, 60));
        // The output name is the preset's name, an underscore and the source's base name, which
        // gives Child_tone3.mp3.
        File out = new File(OutputFileUtils.getOutputFolder((byte) 11), "Child_tone3.mp3");
        assertTrue(out + " missing", out.isFile());
        assertEquals("mp3", Ffmpeg.probe(out, "stream=codec_name"));
        // The pitch change keeps the length: 3.0 s, within 0.2 s.
        assertEquals(3.0, Ffmpeg.duration(out), 0.2);
        double in = frequency(source);
        double changed = frequency(out);
        assertEquals(440, in, 15);
        // The source measures near 440 Hz, and a factor of 1.5 would give about 660 Hz; the check
        // only asks for more than 1.3 times the input, above about 572 Hz.
        assertTrue("main frequency " + changed + " not raised from " + in, changed > in * 1.3);
    }

    @Test
    public void cancelledExportLeavesNoFiles() throws Exception {
        openFromHome("tone.mp3", 20);
        changer.findViewById(R.id.btn_save).performClick();
        assertTrue(changer.isExporting);
        changer.cancelButton.performClick();
        assertTrue("export did not stop", AppFlow.waitFor(() -> !changer.isExporting, 30));
        // After cancelling, neither the mp3 under the Original preset name nor the cache wav named
        // vc_ plus the source's base name may remain.
        assertFalse(new File(OutputFileUtils.getOutputFolder((byte) 11), "Original_tone.mp3").exists());
        assertFalse(new File(changer.getCacheDir(), "vc_tone.wav").exists());
        assertFalse(changer.progressDialog.isShowing());
    }

    @Test
    public void exportCancelledWhileEncodingLeavesNoFile() throws Exception {
        openFromHome("long.mp3", 240);
        File out = new File(OutputFileUtils.getOutputFolder((byte) 11), "Original_long.mp3");
        changer.findViewById(R.id.btn_save).performClick();
        // Waits until the output holds more than 10 bytes, so the cancel lands while encoding is
        // under way rather than before it starts.
        assertTrue("encoding never wrote", AppFlow.waitFor(() -> out.length() > 10, 120));
        changer.cancelButton.performClick();
        assertTrue("export did not stop", AppFlow.waitFor(() -> !changer.isExporting, 30));
        assertFalse(out + " kept", out.exists());
    }

    /** Home tile, picker, a picked 440 Hz tone of the given name and length; waits until the editor is ready. */
    private File openFromHome(String name, int seconds) throws Exception {
        File source = Ffmpeg.tone(new File(Files.createTempDirectory("voice").toFile(), name), seconds, 440);
        NewMainActivity home = AppFlow.startHome();
        Intent pick = AppFlow.click(home, R.id.ll_voice_changer, PickerActivity.class);
        PickerActivity picker = (PickerActivity) AppFlow.open(pick);
        picker.openSelectedPath(source.getAbsolutePath());
        Intent[] next = new Intent[1];
        assertTrue(AppFlow.waitFor(() -> (next[0] = shadowOf(picker).getNextStartedActivity()) != null, 30));
        assertEquals(AudioChangerActivity.class.getName(), next[0].getComponent().getClassName());
        changer = (AudioChangerActivity) AppFlow.open(next[0]);
        // isReady must be true before any test taps a preset or presses save.
        assertTrue("editor never got ready", AppFlow.waitFor(() -> changer.isReady, 30));
        return source;
    }

    private void tapPreset(VoicePreset preset) {
        RecyclerView grid = changer.findViewById(R.id.recycler_view);
        int position = changer.presetList.indexOf(preset);
        // Scrolling first brings the preset's row into the laid-out window; the grid has no view
        // holders until it is measured and laid out, and 720 by 1280 px is the 360 by 640 dp
        // screen at xhdpi.
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("preset not shown", holder);
        holder.itemView.performClick();
        AppFlow.idle(0);
    }

    /** Main frequency from the zero crossings of the decoded mono PCM (middle second). */
    private static double frequency(File file) throws Exception {
        // Decodes one second, starting at the 1 s mark, to mono signed 16-bit little-endian PCM at
        // 44100 Hz on stdout.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", file.getAbsolutePath(), "-ss", "1", "-t", "1",
                "-ac", "1", "-ar", "44100", "-f", "s16le", "-").start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            // Reads until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
        }
        p.waitFor();
        ByteBuffer pcm = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // Two bytes per sample, so one full second gives 44100 samples.
        int samples = pcm.remaining() / 2;
        int crossings = 0;
        short last = pcm.getShort();
        for (int i = 1; i < samples; i++) {
            short s = pcm.getShort();
            // Each sign change counts as one crossing; a zero sample counts as non-negative.
            if ((last < 0) != (s < 0)) {
                crossings++;
            }
            last = s;
        }
        // A sine crosses zero twice per cycle, so the cycles are crossings / 2, divided by the
        // seconds decoded; for example, 880 crossings in 44100 samples give 440 Hz.
        return crossings / 2.0 / (samples / 44100.0);
    }
}
