/*
 * Drives the audio split feature end to end under Robolectric, from the home tile through the
 * free-use dialog, the picker, the split screen and the save screen. setUp writes a fresh 9 s 440
 * Hz tone with the host Ffmpeg helper and tells MediaPlayer's shadow that every source lasts 9000
 * ms, so the player agrees with the file. The first two tests call openSplitFromHome, then dragTo
 * and split clicks, then saveAndOpenResult; each helper works on the activity the one before it
 * returned. listedReady is polled until every part on the save screen is written, and the cut
 * files are then checked with ffmpeg for count, length and streams.
 */
package com.torsavia.videotomp3.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AudioSplitActivity;
import com.torsavia.videotomp3.NewMainActivity;
import com.torsavia.videotomp3.host.AppFlow;
import com.torsavia.videotomp3.host.Ffmpeg;
import com.torsavia.videotomp3.picker.PickerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.CacheDirs;
import unnamed.Prefs;
import unnamed.WaveformCache;

/** Home "split" tile (free-use window) → picker → split screen → queued cuts → save screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioSplitTest {

    /**
     * Recreated for each test; its base name tone9 is why the expected parts are tone9_1.mp3,
     * tone9_2.mp3 and tone9_3.mp3.
     */
    private File source;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("split").toFile();
        // Nine seconds, so cuts at 3 s and 6 s leave three parts of 3 s each.
        source = Ffmpeg.tone(new File(dir, "tone9.mp3"), 9, 440);
        // Every data source reports a 9000 ms duration and a preparation delay of 0, matching the
        // generated tone.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(9000, 0));
    }

    @Test
    public void splitAtThreeAndSixGivesThreePartsListedOnTheSaveScreen() throws Exception {
        AudioSplitActivity split = openSplitFromHome();
        dragTo(split, 3000);
        split.findViewById(R.id.btn_split).performClick();
        dragTo(split, 6000);
        split.findViewById(R.id.btn_split).performClick();
        // Two cut points, at 3000 and 6000 ms, make three parts: 0–3 s, 3–6 s and 6–9 s.
        assertEquals(3, split.splitBean.splitItems.size());
        // Polls the waveform cache for this exact absolute path; the test fails if no entry
        // appears within the wait.
        assertTrue("no waveform", AppFlow.waitFor(() -> WaveformCache.getInstance().get(source.getAbsolutePath()) != null, 20));

        AudioSplitSaveActivity save = saveAndOpenResult(split);
        // The folder path is built by string concatenation of the output dir and the split folder
        // name.
        File folder = new File(CacheDirs.getOutputDir() + AudioSplitActivity.OUTPUT_FOLDER);
        // listedReady gives -1 while any row is still waiting, so this passes only once all three
        // rows are written, not merely once three rows exist.
        assertTrue("parts were not all cut and listed", AppFlow.waitFor(() -> listedReady(save) == 3, 60));
        for (int i = 1; i <= 3; i++) {
            File part = new File(folder, "tone9_" + i + ".mp3");
            assertTrue(part + " missing", part.isFile());
            // Each part must measure 3.0 s, within 0.15 s either side.
            assertEquals(part.getName(), 3.0, Ffmpeg.duration(part), 0.15);
        }
        RecyclerView list = save.findViewById(R.id.recycler_view);
        // A RecyclerView has no child views until it is measured and laid out; 720 px is the 360
        // dp width at xhdpi (2x), and 2000 px is tall enough for getChildAt(2) below to exist.
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows follow cut order, so the first child shows part 1.
        assertEquals("tone9_1.mp3", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // "Cover" on the last row, a picture picked: it is written into that part's mp3
        list.getChildAt(2).findViewById(R.id.btn_cover).performClick();
        // The cover button starts a chooser for a result; the test takes that intent so it can
        // answer it itself.
        Intent chooser = shadowOf(save).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        File picture = new File(source.getParentFile(), "cover.png");
        // Has ffmpeg's lavfi colour source write a single 64 by 64 red frame as the PNG that gets
        // picked.
        Process png = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=red:s=64x64",
                "-frames:v", "1", picture.getAbsolutePath()).start();
        // Exit code 0 means the picture was written; the ffmpeg binary must be on the PATH.
        assertEquals(0, png.waitFor());
        // Returns the picture's file URI as the chooser's result, as a system picker would.
        shadowOf(save).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        File third = new File(folder, "tone9_3.mp3");
        // The third item's coverPath is set only once the picture has been written into its file.
        assertTrue("cover not written", AppFlow.waitFor(() -> save.splitItems.get(2).coverPath != null, 30));
        // Two streams mean audio plus the attached picture, and the unchanged 3 s length shows the
        // audio was kept whole.
        assertEquals("2", Ffmpeg.probe(third, "format=nb_streams"));
        assertEquals(3.0, Ffmpeg.duration(third), 0.15);
    }

    @Test
    public void droppedPartIsNotSavedAndTooCloseSplitIsRefused() throws Exception {
        AudioSplitActivity split = openSplitFromHome();
        dragTo(split, 3000);
        split.findViewById(R.id.btn_split).performClick();
        // under a second from the split point: refused
        dragTo(split, 3500);
        split.findViewById(R.id.btn_split).performClick();
        // The 3500 ms split lies only 500 ms from the 3000 ms cut, so it is refused, leaving two
        // parts: 0–3 s and 3–9 s.
        assertEquals(2, split.splitBean.splitItems.size());
        // a tap left of the centre playhead (at 3.5 s) selects the first part; drop it: only the
        // second (6 s) is cut
        long t = SystemClock.uptimeMillis();
        // On the 720 px wide screen the centre is at x = 360, so x = 300 falls left of the
        // playhead at 3.5 s, inside the 0–3 s part.
        split.splitView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        assertTrue(split.splitBean.splitItems.get(0).selected);
        assertTrue(split.findViewById(R.id.btn_delete).isEnabled());
        split.findViewById(R.id.btn_delete).performClick();
        // Deleting marks the part as removed; it stays in the list, which still holds two items.
        assertTrue(split.splitBean.splitItems.get(0).removed);
        // playing from inside the dropped part jumps to the kept one
        dragTo(split, 1000);
        split.findViewById(R.id.play_btn).performClick();
        AppFlow.idle(1);
        assertTrue(split.player.isPlaying());
        // Play started at 1000 ms, inside the dropped 0–3 s part, so the position must already be
        // at 3000 ms or later.
        assertTrue("played through a dropped part", split.seekController.seekPosition >= 3000);
        AudioSplitSaveActivity save = saveAndOpenResult(split);
        assertTrue(AppFlow.waitFor(() -> listedReady(save) == 1, 60));
        assertEquals(1, save.splitItems.size());
        // The only saved file is the kept 3–9 s part, 6 s long.
        assertEquals(6.0, Ffmpeg.duration(new File(save.splitItems.get(0).path)), 0.15);
    }

    @Test
    public void freeUseWindowOpensThePickerDirectlyWithinADayAndTheProPrefSendsToPremium() {
        NewMainActivity home = AppFlow.startHome();
        home.findViewById(R.id.ll_split).performClick();
        AppFlow.idle(0);
        // On first use the tile shows the free-use dialog and starts no activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no free-use dialog", dialog);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        dialog.dismiss();
        // dismissed, yet within 24 h the tile opens the picker at once
        Intent pick = AppFlow.click(home, R.id.ll_split, PickerActivity.class);
        // The picker intent carries AudioSplitActivity's class name as a string extra.
        assertEquals(AudioSplitActivity.class.getName(), pick.getStringExtra("r6hXyxYb"));
        // With this boolean pref set to true, the tile leads to PremiumActivity instead of the
        // picker.
        Prefs.putBoolean("bthN4nmq", true);
        AppFlow.click(home, R.id.ll_split, com.torsavia.videotomp3.PremiumActivity.class);
    }

    /** Home tile, first use: the free-use dialog's start button, the picker, the picked file. */
    private AudioSplitActivity openSplitFromHome() throws Exception {
        NewMainActivity home = AppFlow.startHome();
        home.findViewById(R.id.ll_split).performClick();
        AppFlow.idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no free-use dialog", dialog);
        // Pressing the dialog's start button is what makes home start the picker here.
        dialog.findViewById(R.id.start).performClick();
        AppFlow.idle(0);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), pick.getComponent().getClassName());
        PickerActivity picker = (PickerActivity) AppFlow.open(pick);
        picker.openSelectedPath(source.getAbsolutePath());
        Intent[] next = new Intent[1];
        // The next screen may start some time after the path is chosen, so the started intent is
        // polled; the one-element array lets the lambda keep the intent it found.
        assertTrue("picker opened nothing", AppFlow.waitFor(() -> (next[0] = shadowOf(picker).getNextStartedActivity()) != null, 30));
        assertEquals(AudioSplitActivity.class.getName(), next[0].getComponent().getClassName());
        return (AudioSplitActivity) AppFlow.open(next[0]);
    }

    /** A finger drag of the strip until positionMs is under the centre playhead. */
    private static void dragTo(AudioSplitActivity split, int positionMs) {
        AudioSplitSeekBar bar = split.findViewById(R.id.seek_bar);
        long t = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Scrolls to positionMs times scrollRatio pixels, rounded up; the assert below requires
        // the controller to read back exactly positionMs after the touch up.
        bar.scrollTo((int) Math.ceil(positionMs * split.seekController.scrollRatio), 0);
        bar.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        AppFlow.idle(0);
        assertEquals(positionMs, split.seekController.seekPosition);
    }

    private static AudioSplitSaveActivity saveAndOpenResult(AudioSplitActivity split) {
        split.findViewById(R.id.tv_save).performClick();
        AppFlow.idle(0);
        // tv_save starts the save screen itself; its intent is opened through AppFlow to get the
        // live activity.
        Intent result = shadowOf(split).getNextStartedActivity();
        assertEquals(AudioSplitSaveActivity.class.getName(), result.getComponent().getClassName());
        return (AudioSplitSaveActivity) AppFlow.open(result);
    }

    /** Rows on the save screen whose part is written. */
    private static int listedReady(AudioSplitSaveActivity save) {
        ArrayList<unnamed.AudioSegment> items = save.splitItems;
        // While the save screen has not yet filled its items, that counts as none ready.
        if (items == null) {
            return 0;
        }
        int n = 0;
        for (unnamed.AudioSegment s : items) {
            n += s.waiting ? 0 : 1;
        }
        // Returns the count only when every row is ready, otherwise -1; for example, 2 ready of 3
        // gives -1, not 2, so an equality check can never pass on a partial count.
        return n == items.size() ? n : -1;
    }
}
