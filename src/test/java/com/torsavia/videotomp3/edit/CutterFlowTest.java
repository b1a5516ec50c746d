/*
 * Drives the audio cutter end to end on a generated tone. openCutter goes from home through the
 * cut tile and the file's picker row to the cutter. select drags the range handles and chooses
 * clip or remove and a fade, and the save helpers fill the save dialog, open the result page and
 * wait until TaskManager has no task left. Outputs are checked with ffmpeg for duration, codec,
 * sample rate, bit rate, tags and a fade-out. Other tests cover preview playback, in-editor cuts
 * with undo and redo, the speed panel, paid-only speed and m4a, and queued saves.
 */
package com.torsavia.videotomp3.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torsavia.videotomp3.AudioCutterNewActivity;
import com.torsavia.videotomp3.FinishActivity;
import com.torsavia.videotomp3.NewMainActivity;
import com.torsavia.videotomp3.OutputActivity;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.MediaFileInfo;
import com.torsavia.videotomp3.edit.widget.AudioCutSeekBarNew;
import com.torsavia.videotomp3.host.AppFlow;
import com.torsavia.videotomp3.host.Ffmpeg;
import com.torsavia.videotomp3.host.HostMediaProvider;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.utils.widget.SpeedSeekBar;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.CacheDirs;
import unnamed.ClickGuard;
import unnamed.OutputFileBean;
import unnamed.OutputFragment;
import unnamed.Prefs;
import unnamed.TaskManager;

/** Issue 5: home "cut" tile → picker → cutter → save dialog → task queue → result page, on a 10 s tone. */
@RunWith(RobolectricTestRunner.class)
public class CutterFlowTest {

    /**
     * Holds the generated audio; a new folder for each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The file the picker must list and the cutter opens; a test replaces it before calling
     * openCutter to work on another file.
     */
    private File source;

    @Before
    public void setUp() throws Exception {
        // The tags are set so that the clip test can check they are carried into the output.
        source = Ffmpeg.tag(Ffmpeg.tone(new File(tmp.getRoot(), "tone10.mp3"), 10, 440),
                "title=Tone", "date=2020", "track=3", "comment=made by ffmpeg");
        // Installed with HostMediaProvider so that the picker has a row for this path.
        HostMediaProvider.install(source);
        // Robolectric's MediaPlayer plays nothing; it only needs the length of the data source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // A new process starts with no tap remembered (the test clock starts anew for each test).
        Field last = ClickGuard.class.getDeclaredField("lastClick");
        last.setAccessible(true);
        // lastClick is static, hence the null target; -10 s puts the last tap well before the
        // start of the test clock.
        last.setLong(null, -10_000L);
    }

    @Test
    public void clipKeepsTheRangeAndRemoveDropsIt() throws Exception {
        // Keeps the 2 s to 5 s range with a 1000 ms fade-out: 5 − 2 = 3 s expected.
        File clip = save(select(openCutter(), 2000, 5000, R.id.ll_trim, 1000), true);
        assertEquals(3.0, Ffmpeg.duration(clip), 0.15);
        assertFadesOut(clip, 3.0);
        // the source's tags go along: its comment is not replaced by its year
        assertEquals("made by ffmpeg", Ffmpeg.probe(clip, "format_tags=comment"));
        // The year tag must come through separately from the comment.
        assertEquals("2020", Ffmpeg.probe(clip, "format_tags=date"));

        // Removing the same 3 s range leaves 10 − 3 = 7 s.
        File rest = save(select(openCutter(), 2000, 5000, R.id.ll_cut, 1000), true);
        assertEquals(7.0, Ffmpeg.duration(rest), 0.15);
        assertFadesOut(rest, 7.0);
    }

    @Test
    public void previewPlaysOnlyTheKeptAudio() throws Exception {
        AudioCutterNewActivity cutter = select(openCutter(), 2000, 5000, R.id.ll_trim, 0);
        cutter.findViewById(R.id.play_btn).performClick();
        // Two seconds from the range start at 2000 put the playhead at 4000 ms.
        AppFlow.idle(2);
        assertTrue(cutter.player.isPlaying());
        assertEquals(4000, cutter.player.getCurrentPosition(), 200);
        // at the end of the range it stops and goes back to its start
        AppFlow.idle(2);
        // Another 2 s would pass the range end at 5000, so playback has stopped and the position
        // is back at 2000.
        assertFalse(cutter.player.isPlaying());
        assertEquals(2000, cutter.player.getCurrentPosition(), 100);

        // with the range removed, playing from the start steps over it
        cutter.findViewById(R.id.ll_cut).performClick();
        cutter.findViewById(R.id.restart_btn).performClick();
        // 50 steps of 100 ms cover 5 s of playback; a position above 2100 and below 5000 means the
        // removed part played, and the extra 100 ms allows one step of lag at the start of the
        // cut.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int at = cutter.player.getCurrentPosition();
            assertFalse("played inside the removed range at " + at, at > 2100 && at < 5000);
        }
        assertTrue(cutter.player.isPlaying());
        // After 5 s from the start, the playhead has jumped over the removed range to past 5000.
        assertTrue(cutter.player.getCurrentPosition() > 5000);
    }

    @Test
    public void confirmCutsInTheEditorWithUndoAndRedo() throws Exception {
        AudioCutterNewActivity cutter = select(openCutter(), 2000, 5000, R.id.ll_trim, 0);
        AudioCutterBean bean = cutter.cutController.bean;
        // tv_confirm cuts inside the editor: the bean is switched to a new file that holds only
        // the kept range.
        cutter.findViewById(R.id.tv_confirm).performClick();
        // cutting stays true until the cut is done; it is polled for up to 20 s.
        assertTrue("the in-editor cut never finished", AppFlow.waitFor(() -> !cutter.cutting, 20));
        String cutPath = bean.getFilePath();
        assertNotEquals(source.getAbsolutePath(), cutPath);
        assertEquals(3000, bean.getDuration());
        assertEquals(3.0, Ffmpeg.duration(new File(cutPath)), 0.15);

        AppFlow.idle(1);
        answerHistory(cutter, R.id.iv_undo);
        assertEquals(source.getAbsolutePath(), bean.getFilePath());
        // Undo restores the source path and its full 10000 ms, within 100 because this value comes
        // from the file rather than from the range.
        assertEquals(10000, bean.getDuration(), 100);
        answerHistory(cutter, R.id.iv_redo);
        assertEquals(cutPath, bean.getFilePath());
        assertEquals(3000, bean.getDuration());

        // saving now saves the cut-down audio
        File out = save(cutter, false);
        assertEquals(3.0, Ffmpeg.duration(out), 0.15);
    }

    @Test
    public void speedNeedsProAndShortensTheClip() throws Exception {
        AudioCutterNewActivity free = openCutter();
        // Five "+" steps from 1.0 ask for 1.5.
        chooseSpeed(free, 5);
        // Without kmgJSgyY set, the speed stays at 1 and a toast is shown.
        assertEquals(1f, free.cutController.bean.speed, 0f);
        assertNotNull("no word about the locked speed", ShadowToast.getTextOfLatestToast());

        // The same steps, on a cutter opened after kmgJSgyY is set.
        Prefs.putBoolean("kmgJSgyY", true);
        AudioCutterNewActivity pro = openCutter();
        chooseSpeed(pro, 5);
        assertEquals(1.5f, pro.cutController.bean.speed, 0.001f);
        File out = save(select(pro, 2000, 5000, R.id.ll_trim, 0), false);
        // A 3 s range at 1.5x lasts 3 / 1.5 = 2 s.
        assertEquals(2.0, Ffmpeg.duration(out), 0.15);
    }

    @Test
    public void saveDialogSetsNameFormatAndBitrate() throws Exception {
        File wav = new File(tmp.getRoot(), "hires.wav");
        // A stereo 96 kHz wav is made with the ffmpeg command-line tool; inheritIO shows its
        // errors in the test output, and exit code 0 is required.
        Process make = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:sample_rate=96000:duration=10", "-ac", "2", wav.getAbsolutePath()).inheritIO().start();
        assertEquals(0, make.waitFor());
        HostMediaProvider.install(wav);
        // source must point at the wav before openCutter, which looks for its picker row and
        // checks its duration.
        source = wav;
        AudioCutterNewActivity cutter = select(openCutter(), 2000, 5000, R.id.ll_trim, 0);
        cutter.findViewById(R.id.take_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("ring");
        ((ViewGroup) dialog.findViewById(R.id.ll_formats)).getChildAt(0).performClick();   // mp3
        ((ViewGroup) dialog.findViewById(R.id.ll_bitrates)).getChildAt(1).performClick();  // 64k
        // The output is named after the typed text, with the format's extension.
        File out = save(cutter, dialog);
        assertEquals("ring.mp3", out.getName());
        assertEquals("mp3", Ffmpeg.probe(out, "stream=codec_name"));
        // mp3 goes no higher than 48 kHz
        assertEquals("48000", Ffmpeg.probe(out, "stream=sample_rate"));
        // 64000 within 2000, matching the 64k bitrate chosen.
        assertEquals(64000, Integer.parseInt(Ffmpeg.probe(out, "stream=bit_rate")), 2000);
        assertEquals(3.0, Ffmpeg.duration(out), 0.15);
    }

    @Test
    public void speedBarRunsOverItsTicksFromHalfToDouble() throws Exception {
        Prefs.putBoolean("kmgJSgyY", true);
        AudioCutterNewActivity cutter = openCutter();
        cutter.findViewById(R.id.ll_set_speed).performClick();
        AppFlow.idle(0);
        Dialog panel = ShadowDialog.getLatestDialog();
        SpeedSeekBar bar = panel.findViewById(R.id.speed_seek_bar);
        // Draws the bar onto a Canvas; the canvas's legacy shadow records the circles drawn, and
        // the tick positions are read from them.
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals("ticks 0.5, 1.0, 1.5, 2.0", 4, drawn.getCirclePaintHistoryCount());
        // opened at 1.0, the thumb stands on the second tick; a tap on a tick gives its speed, the thumb on it
        assertEquals(drawn.getDrawnCircle(1).centerX, thumbX(bar), 1);
        // Tick i gives 0.5 + 0.5·i, that is 0.5, 1.0, 1.5 and 2.0 for i = 0 to 3, and the thumb
        // must then sit on that tick within 1 px.
        for (int i = 0; i < 4; i++) {
            float x = drawn.getDrawnCircle(i).centerX;
            tap(bar, x);
            assertEquals(0.5f + 0.5f * i, bar.getCustomProgress(), 0.001f);
            assertEquals(x, thumbX(bar), 1);
        }
        // past the ends and with + / - it stays within the ticks
        tap(bar, bar.getWidth() - 1);
        // A tap on the last pixel, past the last tick, still gives 2.0.
        assertEquals(2f, bar.getCustomProgress(), 0.001f);
        panel.findViewById(R.id.iv_add).performClick();
        // "+" at 2.0 does not go beyond it.
        assertEquals(2f, bar.getCustomProgress(), 0.001f);
        tap(bar, 0);
        assertEquals(0.5f, bar.getCustomProgress(), 0.001f);
        panel.findViewById(R.id.iv_minus).performClick();
        // "−" at 0.5 does not go below it.
        assertEquals(0.5f, bar.getCustomProgress(), 0.001f);
        panel.findViewById(R.id.img_right).performClick();
        // Confirming hands the bar's value to the editor's bean and to its speed label.
        assertEquals(0.5f, cutter.cutController.bean.speed, 0f);
        assertEquals("0.5X", cutter.speedText.getText().toString());
    }

    @Test
    public void savesInARowWhileTheQueueIsBusyEachWriteTheirOwnFile() throws Exception {
        // an 8-minute wav: its first save keeps the queue busy while two more wait
        source = Ffmpeg.tone(new File(tmp.getRoot(), "long.wav"), 480, 440);
        HostMediaProvider.install(source);
        // The player is given the 480 s length so that the cutter's range covers the whole file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(480000, 0));
        AudioCutterNewActivity cutter = openCutter();
        // g_busy keeps the queue working while the next saves are made; its own page is not
        // checked.
        saveAs(cutter, "g_busy", 0);
        Activity first = saveAs(cutter, "g_first", 0);
        // The first save after g_busy waits behind it.
        assertEquals("Waiting…", ((TextView) first.findViewById(R.id.tv_finish_status)).getText().toString());
        // Format index 1 gives a wav, checked below as pcm_s16le.
        Activity second = saveAs(cutter, "g_second", 1);
        // the name of a save still waiting is not free
        Activity third = saveAs(cutter, "g_first", 0);
        TaskManager queue = TaskManager.getInstance();
        // All four 8-minute saves get up to 120 s to finish.
        assertTrue(AppFlow.waitFor(() -> queue.current == null && queue.queue.isEmpty(), 120));
        // The third save reused g_first while that one was still waiting, so it is written as
        // g_first(1).mp3.
        String[][] expected = {{"g_first.mp3", "mp3"}, {"g_second.wav", "pcm_s16le"}, {"g_first(1).mp3", "mp3"}};
        Activity[] pages = {first, second, third};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], ((TextView) pages[i].findViewById(R.id.tv_finish_name)).getText().toString());
            assertEquals("Done", ((TextView) pages[i].findViewById(R.id.tv_finish_status)).getText().toString());
            // Every output is looked for in the MP3 folder under the output dir, the wav included.
            File out = new File(new File(CacheDirs.getOutputDir(), "MP3"), expected[i][0]);
            assertTrue(out + " not written", out.length() > 0);
            assertEquals(expected[i][1], Ffmpeg.probe(out, "stream=codec_name"));
            // Each file keeps its whole 480 s, within 1 s, since no range was set.
            assertEquals(480, Ffmpeg.duration(out), 1);
        }
    }

    @Test
    public void saveDialogLocksM4aForFreeUsersOnly() throws Exception {
        AudioCutterNewActivity free = openCutter();
        free.findViewById(R.id.take_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup formats = dialog.findViewById(R.id.ll_formats);
        for (int i = 0; i < formats.getChildCount(); i++) {
            // For a free user, only format 3 (m4a) carries an end drawable.
            assertEquals("lock on format " + i, i == 3, ((TextView) formats.getChildAt(i)).getCompoundDrawablesRelative()[2] != null);
        }
        formats.getChildAt(3).performClick();
        AppFlow.idle(0);
        // Tapping the locked format must either show a toast or open another dialog; either one
        // passes.
        assertTrue("no word about the locked format", ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != dialog);
        // The save still produces mp3, because the locked choice was not taken.
        assertEquals("mp3", Ffmpeg.probe(save(free, dialog), "stream=codec_name"));

        Prefs.putBoolean("kmgJSgyY", true);
        AudioCutterNewActivity pro = openCutter();
        pro.findViewById(R.id.take_save).performClick();
        Dialog proDialog = ShadowDialog.getLatestDialog();
        TextView m4a = (TextView) ((ViewGroup) proDialog.findViewById(R.id.ll_formats)).getChildAt(3);
        // The paid user sees no end drawable on m4a.
        assertNull(m4a.getCompoundDrawablesRelative()[2]);
        m4a.performClick();
        File out = save(pro, proDialog);
        assertTrue(out.getName(), out.getName().endsWith(".m4a"));
        // The m4a file holds aac audio.
        assertEquals("aac", Ffmpeg.probe(out, "stream=codec_name"));
    }

    /** Center of the speed bar's thumb, in the bar's coordinates. */
    private static float thumbX(SpeedSeekBar bar) {
        // A SeekBar draws its thumb shifted by paddingLeft − thumbOffset, so adding the center of
        // the thumb's bounds gives x in the bar's own coordinates.
        return bar.getPaddingLeft() - bar.getThumbOffset() + bar.getThumb().getBounds().exactCenterX();
    }

    /** A finger's tap on the speed bar at x. */
    private static void tap(SpeedSeekBar bar, float x) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same x, 50 ms apart, with no move in between.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppFlow.idle(0);
    }

    /** Save, the name and format (index) in the dialog, its save button: the result page it opens, the queue not waited for. */
    private static Activity saveAs(AudioCutterNewActivity cutter, String name, int format) {
        cutter.findViewById(R.id.take_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        ((ViewGroup) dialog.findViewById(R.id.ll_formats)).getChildAt(format).performClick();
        dialog.findViewById(R.id.tv_save).performClick();
        AppFlow.idle(0);
        // The result page is opened but the queue is not waited on, so several saves can pile up.
        return AppFlow.open(shadowOf(cutter).getNextStartedActivity());
    }

    /** Speed panel: "+" pressed the given times (0.1 each), then confirm. */
    private static void chooseSpeed(AudioCutterNewActivity cutter, int steps) {
        cutter.findViewById(R.id.ll_set_speed).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        for (int i = 0; i < steps; i++) {
            panel.findViewById(R.id.iv_add).performClick();
        }
        panel.findViewById(R.id.img_right).performClick();
        // Idled for a second after confirming, before the caller reads the speed or the toast.
        AppFlow.idle(1);
    }

    /** Taps undo or redo and confirms the question. */
    private static void answerHistory(AudioCutterNewActivity cutter, int button) {
        cutter.findViewById(button).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        // The undo and the redo questions are both confirmed through btn_undo.
        question.findViewById(R.id.btn_undo).performClick();
        AppFlow.idle(1);
    }

    /** The 1 s fade-out chosen in the cutter ends the file: its last part is much quieter than its middle. */
    private static void assertFadesOut(File file, double seconds) throws Exception {
        // A 0.5 s window starting 0.5 s before the middle: 1.0 to 1.5 s for a 3 s file.
        double middle = Ffmpeg.meanVolume(file, seconds / 2 - 0.5, 0.5);
        // A 0.2 s window ending 0.05 s before the end: 2.75 to 2.95 s for a 3 s file.
        double fading = Ffmpeg.meanVolume(file, seconds - 0.25, 0.2);
        // The end must be more than 10 dB quieter than the middle.
        assertTrue("no fade-out at the end: " + middle + " dB, then " + fading + " dB", fading < middle - 10);
    }

    /** Home, the "cut" tile, the file's row in the picker: the cutter the picker opens. */
    private AudioCutterNewActivity openCutter() throws Exception {
        NewMainActivity home = AppFlow.startHome();
        PickerActivity picker = (PickerActivity) AppFlow.open(AppFlow.click(home, R.id.ll_cut, PickerActivity.class));
        // Idled for a second so that the picker has listed its files before the row is searched
        // for.
        AppFlow.idle(1);
        // The row is found by its MediaFileInfo tag and path, not by its position.
        View row = find(picker.getWindow().getDecorView(), source.getAbsolutePath());
        assertNotNull("no picker row for the file", row);
        row.performClick();
        Intent[] next = new Intent[1];
        // The started intent is polled for up to 20 s, and the array carries it out of the lambda.
        assertTrue(AppFlow.waitFor(() -> (next[0] = shadowOf(picker).getNextStartedActivity()) != null, 20));
        AudioCutterNewActivity cutter = (AudioCutterNewActivity) AppFlow.open(next[0]);
        AppFlow.idle(2);
        // The cutter's duration must equal the file's ffmpeg duration in ms, within 100.
        assertEquals(Ffmpeg.duration(source) * 1000, cutter.cutController.bean.getDuration(), 100);
        return cutter;
    }

    /** Drags the range to start..end, picks clip or remove, and a fade-out (ms, 0 for none) in the fade panel. */
    private static AudioCutterNewActivity select(AudioCutterNewActivity cutter, int start, int end, int typeButton, int fadeOut) {
        AudioCutSeekBarNew bar = cutter.findViewById(R.id.audio_cut_seek_bar);
        long duration = cutter.cutController.bean.getDuration();
        // Handles take fractions of the track: 2000 / 10000 = 0.2 and 5000 / 10000 = 0.5 on the 10
        // s tone; the start handle is dragged first.
        drag(bar, true, start / (float) duration);
        drag(bar, false, end / (float) duration);
        AudioCutterBean bean = cutter.cutController.bean;
        // 60 ms allows for rounding between pixel positions and time.
        assertEquals(start, bean.startTime, 60);
        assertEquals(end, bean.endTime, 60);
        cutter.findViewById(typeButton).performClick();
        AppFlow.idle(0);
        if (fadeOut > 0) {
            cutter.findViewById(R.id.tv_set_fade).performClick();
            Dialog fade = ShadowDialog.getLatestDialog();
            ((SeekBar) fade.findViewById(R.id.fade_out_seek_bar)).setProgress(fadeOut / 100);
            fade.findViewById(R.id.img_right).performClick();
            AppFlow.idle(0);
        }
        return cutter;
    }

    /** Save, the dialog's save button, the result page; waits for the queue. Returns the output file. */
    private static File save(AudioCutterNewActivity cutter, boolean checkListed) throws Exception {
        cutter.findViewById(R.id.take_save).performClick();
        AppFlow.idle(0);
        // The latest dialog after tapping save is taken as the save dialog.
        return save(cutter, ShadowDialog.getLatestDialog(), checkListed);
    }

    private static File save(AudioCutterNewActivity cutter, Dialog dialog) throws Exception {
        return save(cutter, dialog, false);
    }

    private static File save(AudioCutterNewActivity cutter, Dialog dialog, boolean checkListed) throws Exception {
        dialog.findViewById(R.id.tv_save).performClick();
        AppFlow.idle(0);
        Intent result = shadowOf(cutter).getNextStartedActivity();
        assertNotNull("the result page did not open", result);
        assertEquals(FinishActivity.class.getName(), result.getComponent().getClassName());
        Activity finish = AppFlow.open(result);
        TaskManager queue = TaskManager.getInstance();
        // Up to 30 s for the queue to finish, with no current task and nothing waiting.
        assertTrue(AppFlow.waitFor(() -> queue.current == null && queue.queue.isEmpty(), 30));
        // The bean's out path names the file that was written.
        File out = new File(cutter.cutController.bean.getOutPath());
        // Saved files go to the MP3 folder under the output dir.
        assertEquals(new File(CacheDirs.getOutputDir(), "MP3").getAbsolutePath(), out.getParent());
        assertTrue(out.length() > 0);
        if (checkListed) {
            // With checkListed, the outputs page is opened from the result page and polled for up
            // to 20 s for the file's name.
            finish.findViewById(R.id.btn_finish_outputs).performClick();
            OutputActivity outputs = (OutputActivity) AppFlow.open(shadowOf(finish).getNextStartedActivity());
            assertTrue(out.getName() + " is not listed", AppFlow.waitFor(() -> listed(outputs).contains(out.getName()), 20));
        }
        return out;
    }

    private static List<String> listed(OutputActivity outputs) {
        List<String> names = new ArrayList<>();
        // Names are gathered from every OutputFragment the page holds, not only the one on screen.
        for (Fragment f : outputs.getSupportFragmentManager().getFragments()) {
            if (f instanceof OutputFragment) {
                for (OutputFileBean item : ((OutputFragment) f).adapter.getItems()) {
                    names.add(item.getName());
                }
            }
        }
        return names;
    }

    /** Drags the start (upper) or end (lower) handle of the range bar to the given part of the track, as a finger would. */
    private static void drag(AudioCutSeekBarNew bar, boolean startHandle, float progress) {
        float density = bar.getResources().getDisplayMetrics().density;
        // The start handle is grabbed 40 dp from the top and the end handle 20 dp above the
        // bottom.
        float y = startHandle ? 40 * density : bar.getHeight() - 20 * density;
        // The end handle is taken to be at 1.0, so it can be dragged only once on a given cutter.
        float from = bar.progressToX(startHandle ? bar.getLeftProgress() : 1f);
        float to = bar.progressToX(progress);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Twenty moves, 10 ms apart, then the finger lifts at 300 ms.
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / steps, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, to, y, 0));
        AppFlow.idle(0);
    }

    private static View find(View view, String path) {
        // Searches depth-first: the first view in child order whose tag is a MediaFileInfo with
        // this path is returned, or null if there is none.
        if (view.getTag() instanceof MediaFileInfo && path.equals(((MediaFileInfo) view.getTag()).getFilePath())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), path);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
