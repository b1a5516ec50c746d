/*
 * Robolectric tests that drive the app from the home tiles through the media picker into the
 * cutter, the format converter, the save page and the output list. Every test first writes short
 * tone files into a temporary folder with Ffmpeg.tone and registers them with HostMediaProvider so
 * the picker lists them. It then starts the home screen, opens a picker by clicking a tile and
 * waits until the first tab's list shows the expected row count. The shared helpers allTabRows,
 * rowOf and waitForStarted find that list, lay it out to reach a row by title, and poll for the
 * intent an activity started. Converted outputs are checked with Ffmpeg.probe for codec, sample
 * rate and duration.
 */
package com.torsavia.videotomp3;

import static com.torsavia.videotomp3.host.AppFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;
import com.torsavia.videotomp3.format.AudioFormatSaveActivity;
import com.torsavia.videotomp3.host.AppFlow;
import com.torsavia.videotomp3.host.Ffmpeg;
import com.torsavia.videotomp3.host.HostMediaProvider;
import com.torsavia.videotomp3.picker.PickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.FfmpegAudioHelper;
import unnamed.MediaPickerFragment;
import unnamed.OutputFileBean;

/** Picking audio from the home tiles (issue 4) and converting several files (issue 6). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PickAndConvertTest {

    /**
     * Holds the generated tones; JUnit deletes the folder after each test, so no file carries over
     * to the next one.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two files are listed, a row's preview button changes its drawable on each tap, and a row tap
     * starts the cutter with the file's Uri and a key=value info string.
     */
    @Test
    public void cutTilePickerListsAudioAndOpensCutterWithItsDuration() throws Exception {
        // The second argument is the length in seconds: the duration checks below expect 0.7 to
        // give 700 ms.
        File a = Ffmpeg.tone(tmp.newFile("alpha.mp3"), 3.5, 440);
        File b = Ffmpeg.tone(tmp.newFile("beta.wav"), 1.2, 880);
        HostMediaProvider.install(a, b);
        NewMainActivity home = AppFlow.startHome();
        PickerActivity picker = (PickerActivity) AppFlow.open(click(home, R.id.ll_cut, PickerActivity.class));
        RecyclerView rows = allTabRows(picker);
        // waitFor returns false when the row count never reaches 2 within its limit, and that
        // fails the assertion with this message.
        assertTrue("the picker lists no rows", AppFlow.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2, 10));
        AppFlow.idle(1);
        StartApp.screenshot(picker);

        // the row's play button previews the file through AudioPreviewController, a second tap pauses
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3500, 0));
        // The player may be handed either the plain path or the file Uri, so both forms are
        // registered; MediaInfo(3500, 0) gives a 3500 ms duration, which matches the 3.5 s tone,
        // and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(picker, Uri.fromFile(a)), new ShadowMediaPlayer.MediaInfo(3500, 0));
        ImageView play = rowOf(rows, "alpha").findViewById(R.id.sz);
        play.performClick();
        // the playing row's BarView redraws itself in an endless post loop: run single tasks only
        for (int i = 0; i < 20; i++) {
            // A fixed count of single tasks replaces an idle call, which would never return.
            // Twenty tasks are enough for the first tap to take effect before the drawable is
            // read.
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // The row is looked up again because rowOf lays the list out again and the adapter may
        // have rebound it, so the earlier ImageView could be stale.
        play = rowOf(rows, "alpha").findViewById(R.id.sz);
        // The check compares the resource id the drawable was created from, so it passes only
        // while the preview button shows R.drawable.mi.
        assertEquals(R.drawable.mi, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        AppFlow.idle(0);
        assertEquals(R.drawable.lq, shadowOf(rowOf(rows, "alpha").<ImageView>findViewById(R.id.sz).getDrawable()).getCreatedFromResId());

        View row = rowOf(rows, "alpha");
        // In the cut picker a row tap starts the cutter straight away; it does not add the row to
        // a selection.
        row.performClick();
        Intent cutter = waitForStarted(picker);
        assertEquals(AudioCutterNewActivity.class.getName(), cutter.getComponent().getClassName());
        assertEquals(Uri.fromFile(a), cutter.getParcelableExtra("pWkNRbys"));
        // The info extra is a key=value text that FfmpegAudioHelper.parseKeyValues turns into a
        // map.
        Map<String, String> info = FfmpegAudioHelper.parseKeyValues(cutter.getStringExtra("2dbpsxys"));
        // The duration in the info is in milliseconds and is compared with ffmpeg's seconds times
        // 1000, with 30 ms of tolerance: a 3.5 s tone must read between 3470 and 3530.
        assertEquals(Ffmpeg.duration(a) * 1000, Double.parseDouble(info.get("1UgQUfkN")), 30);
        assertEquals("mp3", info.get("wszr2sAQ"));
        // Opening the intent shows that the cutter starts with exactly these extras.
        AppFlow.open(cutter);
    }

    /**
     * Two files are picked in the converter picker and converted to 22050 Hz OGG; the saved files
     * then appear both on the save page and on the output page.
     */
    @Test
    public void formatTileConvertsTwoFilesAndListsThemInOutput() throws Exception {
        File a = Ffmpeg.tone(tmp.newFile("one.mp3"), 2, 440);
        File b = Ffmpeg.tone(tmp.newFile("two.wav"), 1.5, 660);
        HostMediaProvider.install(a, b);
        NewMainActivity home = AppFlow.startHome();
        PickerActivity picker = (PickerActivity) AppFlow.open(click(home, R.id.ll_format, PickerActivity.class));
        RecyclerView rows = allTabRows(picker);
        assertTrue(AppFlow.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2, 10));
        AppFlow.idle(1);
        View next = picker.findViewById(R.id.rp);
        rowOf(rows, "one").performClick();
        rowOf(rows, "two").performClick();
        AppFlow.idle(0);
        // Despite its wording, the message appears only when the view is still disabled after two
        // files are ticked.
        assertTrue("Next stays disabled with two files", next.isEnabled());
        next.performClick();
        Intent edit = waitForStarted(picker);
        assertEquals(AudioFormatActivity.class.getName(), edit.getComponent().getClassName());
        // The picker hands on one MultiSelectMediaInfo per ticked row, so two taps give two
        // entries.
        ArrayList<MultiSelectMediaInfo> files = edit.getParcelableArrayListExtra("WQ1EM9bJwu");
        assertEquals(2, files.size());

        AudioFormatActivity format = (AudioFormatActivity) AppFlow.open(edit);
        RecyclerView list = format.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // M4A stays behind the premium page
        ((ViewGroup) format.findViewById(R.id.format_grid)).getChildAt(3).performClick();
        format.findViewById(R.id.ll_convert).performClick();
        // getNextStartedActivity removes the intent from the queue, so the next call sees only the
        // save page.
        assertEquals(PremiumActivity.class.getName(), shadowOf(format).getNextStartedActivity().getComponent().getClassName());
        // OGG at 22050 Hz is free
        ((ViewGroup) format.findViewById(R.id.format_grid)).getChildAt(5).performClick();
        // The sample rate is also chosen by button position; the probe below expects index 6 to
        // give 22050.
        format.sampleRateButtons.get(6).performClick();
        format.findViewById(R.id.ll_convert).performClick();
        Intent save = shadowOf(format).getNextStartedActivity();
        assertEquals(AudioFormatSaveActivity.class.getName(), save.getComponent().getClassName());

        AudioFormatSaveActivity saving = (AudioFormatSaveActivity) AppFlow.open(save);
        // The page converts in the background, so the test polls its finished flag for up to 60
        // before reading the title.
        assertTrue("conversion did not finish", AppFlow.waitFor(() -> saving.finished, 60));
        assertEquals(saving.getString(R.string.audio_saved), saving.getSupportActionBar().getTitle().toString());
        List<File> outputs = new ArrayList<>();
        for (String name : new String[]{"Convert_one.ogg", "Convert_two.ogg"}) {
            // Each output goes to CacheDirs.getOutputDir() as "Convert_" plus the source's base
            // name plus the new extension.
            File out = new File(unnamed.CacheDirs.getOutputDir(), name);
            assertTrue(name + " missing", out.isFile());
            assertEquals("vorbis", Ffmpeg.probe(out, "stream=codec_name"));
            assertEquals("22050", Ffmpeg.probe(out, "stream=sample_rate"));
            outputs.add(out);
        }
        // Only the first output's length is compared, within 0.1 s of its 2 s source.
        assertEquals(Ffmpeg.duration(a), Ffmpeg.duration(outputs.get(0)), 0.1);
        // the page's rows now show the saved files
        List<String> rowPaths = new ArrayList<>();
        for (Object item : saving.items) {
            rowPaths.add(((unnamed.AudioItem) item).path);
        }
        // containsAll allows extra rows and ignores order; the list is printed if the check fails.
        assertTrue(rowPaths.toString(), rowPaths.containsAll(paths(outputs)));

        // The menu handler is called directly with a RoboMenuItem carrying the id, without opening
        // a menu.
        saving.onOptionsItemSelected(new RoboMenuItem(R.id.go_output));
        Intent output = shadowOf(saving).getNextStartedActivity();
        assertEquals(OutputActivity.class.getName(), output.getComponent().getClassName());
        OutputActivity shown = (OutputActivity) AppFlow.open(output);
        // The output fragments fill their adapters later, so the check polls until every saved
        // path is listed.
        assertTrue("outputs not listed", AppFlow.waitFor(() -> listed(shown).containsAll(paths(outputs)), 20));
    }

    /**
     * A long press on a picker row is consumed and opens an "Audio Info" dialog whose message
     * names the stream's codec.
     */
    @Test
    public void longPressOnAPickerRowShowsTheFileInfo() throws Exception {
        File a = Ffmpeg.tone(tmp.newFile("gamma.wav"), 1.5, 440);
        HostMediaProvider.install(a);
        NewMainActivity home = AppFlow.startHome();
        PickerActivity picker = (PickerActivity) AppFlow.open(click(home, R.id.ll_cut, PickerActivity.class));
        RecyclerView rows = allTabRows(picker);
        assertTrue(AppFlow.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1, 10));
        AppFlow.idle(1);
        assertTrue("the long press is not taken", rowOf(rows, "gamma").performLongClick());
        assertTrue("no info dialog", AppFlow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20));
        ShadowAlertDialog info = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Audio Info", info.getTitle().toString());
        // Ffmpeg writes a .wav tone as 16-bit PCM by default, so the message must contain
        // pcm_s16le.
        assertTrue(info.getMessage().toString(), info.getMessage().toString().contains("pcm_s16le"));
    }

    /**
     * When every conversion has ended before the save page opens, the page starts in its finished
     * state and lists all four outputs in selection order.
     */
    @Test
    public void savePageShowsConversionsThatEndedBeforeItOpened() throws Exception {
        File wav = Ffmpeg.tone(tmp.newFile("wave.wav"), 0.6, 440);
        File flac = Ffmpeg.tone(tmp.newFile("lossless.flac"), 0.6, 550);
        File m4a = Ffmpeg.tone(tmp.newFile("aac.m4a"), 0.6, 660);
        HostMediaProvider provider = HostMediaProvider.install(wav, flac, m4a);
        NewMainActivity home = AppFlow.startHome();
        PickerActivity picker = (PickerActivity) AppFlow.open(click(home, R.id.ll_format, PickerActivity.class));
        RecyclerView rows = allTabRows(picker);
        assertTrue(AppFlow.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3, 10));
        AppFlow.idle(1);
        for (String name : new String[]{"wave", "lossless", "aac"}) {
            rowOf(rows, name).performClick();
        }
        // a fourth file from the system picker
        File other = Ffmpeg.tone(tmp.newFile("picked.mp3"), 0.6, 770);
        // provider.add registers the file and returns its id, which is appended to the MediaStore
        // audio Uri to form the content Uri.
        Uri picked = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, provider.add(other));
        picker.findViewById(R.id.dj).performClick();
        // receiveResult hands the result to the picker as the answer to the intent it started,
        // which adds the picked file to the selection.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // The three ticked rows plus the returned file make four.
        assertEquals(4, picker.getSelectedFiles().size());
        picker.findViewById(R.id.rp).performClick();
        AudioFormatActivity format = (AudioFormatActivity) AppFlow.open(waitForStarted(picker));
        format.findViewById(R.id.ll_convert).performClick();
        // The tap starts the conversions, so they run while the save page has not yet been opened.
        Intent save = shadowOf(format).getNextStartedActivity();
        // the short conversions end before the save page shows
        unnamed.TaskManager tasks = unnamed.TaskManager.getInstance();
        // All four are done only when the TaskManager has no current task and an empty queue.
        assertTrue(AppFlow.waitFor(() -> tasks.current == null && tasks.queue.isEmpty(), 60));

        AudioFormatSaveActivity saving = (AudioFormatSaveActivity) AppFlow.open(save);
        // finished must already be true as the page opens, without any wait.
        assertTrue("the page stays on converting", saving.finished);
        assertEquals(saving.getString(R.string.audio_saved), saving.getSupportActionBar().getTitle().toString());
        RecyclerView list = saving.findViewById(R.id.recycler_view);
        // The list gains child views only once it is measured and laid out, and the four expected
        // names need all four rows to fit in 720 by 1000.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(list.getChildAt(i).<android.widget.TextView>findViewById(R.id.tv_name).getText().toString());
        }
        // The order is the selection order: the three ticked rows first, then the file from the
        // system picker.
        assertEquals("[Convert_wave.mp3, Convert_lossless.mp3, Convert_aac.mp3, Convert_picked.mp3]", shown.toString());
        for (Object item : saving.items) {
            assertEquals("mp3", Ffmpeg.probe(new File(((unnamed.AudioItem) item).path), "stream=codec_name"));
        }
    }

    /**
     * The mix picker keeps at most 4 ticked rows, the merge picker keeps at most 10 entries and
     * counts repeats, and in the converter and cutter pickers the file returned by the system
     * picker is used.
     */
    @Test
    public void selectionLimitsOfEachEditTypeAndTheSystemPickerFallback() throws Exception {
        List<File> files = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            files.add(Ffmpeg.tone(tmp.newFile("t" + i + ".mp3"), 0.5, 300 + 100 * i));
        }
        HostMediaProvider provider = HostMediaProvider.install(files.toArray(new File[0]));
        NewMainActivity home = AppFlow.startHome();

        // mix (11): check boxes, at most 4
        PickerActivity mix = (PickerActivity) AppFlow.open(click(home, R.id.ll_mix, PickerActivity.class));
        RecyclerView mixRows = allTabRows(mix);
        assertTrue(AppFlow.waitFor(() -> mixRows.getAdapter() != null && mixRows.getAdapter().getItemCount() == 5, 10));
        for (int i = 1; i <= 5; i++) {
            rowOf(mixRows, "t" + i).performClick();
        }
        // Five different rows are tapped, but the fifth tap adds nothing.
        assertEquals(4, mix.getSelectedPaths().size());
        assertTrue(mix.findViewById(R.id.rp).isEnabled());

        // merge (12): each tap adds, duplicates included, at most 10
        PickerActivity merge = (PickerActivity) AppFlow.open(click(home, R.id.ll_merge, PickerActivity.class));
        RecyclerView mergeRows = allTabRows(merge);
        assertTrue(AppFlow.waitFor(() -> mergeRows.getAdapter() != null && mergeRows.getAdapter().getItemCount() == 5, 10));
        View first = rowOf(mergeRows, "t1");
        // Eleven taps on the same row leave ten entries, so repeats are counted and the eleventh
        // is dropped.
        for (int i = 0; i < 11; i++) {
            first.performClick();
        }
        assertEquals(10, merge.getSelectedFiles().size());

        // converter (16): the folder icon's system picker adds its file to the selection
        PickerActivity convert = (PickerActivity) AppFlow.open(click(home, R.id.ll_format, PickerActivity.class));
        assertTrue(AppFlow.waitFor(() -> allTabRows(convert).getAdapter() != null && allTabRows(convert).getAdapter().getItemCount() == 5, 10));
        File extra = Ffmpeg.tone(tmp.newFile("picked.wav"), 0.7, 550);
        Uri picked = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, provider.add(extra));
        convert.findViewById(R.id.dj).performClick();
        Intent system = shadowOf(convert).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        shadowOf(convert).receiveResult(system, Activity.RESULT_OK, new Intent().setData(picked));
        // A new picker starts with an empty selection, so its only entry is the returned file.
        assertEquals(1, convert.getSelectedFiles().size());
        // The content Uri is resolved back to the file's path on disk.
        assertEquals(extra.getAbsolutePath(), convert.getSelectedFiles().get(0).getPath());
        convert.findViewById(R.id.rp).performClick();
        ArrayList<MultiSelectMediaInfo> handed = waitForStarted(convert).getParcelableArrayListExtra("WQ1EM9bJwu");
        // The handed duration is in milliseconds: the 0.7 s tone must read 700 ± 30.
        assertEquals(700, handed.get(0).getDuration(), 30);

        // cutter (10): the system picker's file opens the cutter
        PickerActivity cut = (PickerActivity) AppFlow.open(click(home, R.id.ll_cut, PickerActivity.class));
        // Six rows are expected because picked.wav was added to the provider above; the result of
        // this wait is not asserted.
        AppFlow.waitFor(() -> allTabRows(cut).getAdapter() != null && allTabRows(cut).getAdapter().getItemCount() == 6, 10);
        cut.findViewById(R.id.dj).performClick();
        shadowOf(cut).receiveResult(shadowOf(cut).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        Intent cutter = waitForStarted(cut);
        assertEquals(AudioCutterNewActivity.class.getName(), cutter.getComponent().getClassName());
        // The cutter receives the returned file as a Uri whose path is the file on disk.
        assertEquals(extra.getAbsolutePath(), ((Uri) cutter.getParcelableExtra("pWkNRbys")).getPath());
    }

    private static List<String> paths(List<File> files) {
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /**
     * Collects the paths shown by every OutputFragment; a fragment whose adapter is still null
     * adds nothing.
     */
    private static List<String> listed(OutputActivity output) {
        List<String> paths = new ArrayList<>();
        for (Fragment fragment : output.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof unnamed.OutputFragment && ((unnamed.OutputFragment) fragment).adapter != null) {
                for (OutputFileBean item : ((unnamed.OutputFragment) fragment).adapter.getItems()) {
                    paths.add(item.getPath());
                }
            }
        }
        return paths;
    }

    /** The list of the picker's first tab ("All"). */
    static RecyclerView allTabRows(PickerActivity picker) {
        // The first MediaPickerFragment that already has a view is taken as the first tab.
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MediaPickerFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.u9);
            }
        }
        throw new AssertionError("no media tab");
    }

    /** The shown row whose title contains the text. */
    static View rowOf(RecyclerView rows, String title) {
        // Only laid-out children exist as views, so the list is laid out at a fixed 720 by 1000
        // and a row outside that area is never found.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            android.widget.TextView text = row.findViewById(R.id.a21);
            // A substring match: the first laid-out row whose title contains the text wins.
            if (text != null && text.getText().toString().contains(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static Intent waitForStarted(Activity activity) throws InterruptedException {
        // A lambda cannot assign a local variable, so the one-element array holds the intent;
        // getNextStartedActivity removes what it returns, so the polled value must be kept.
        Intent[] started = new Intent[1];
        AppFlow.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 20);
        // The wait's own result is ignored, so this assertion reports which activity started
        // nothing.
        assertNotNull(activity.getClass().getSimpleName() + " opened nothing", started[0]);
        return started[0];
    }
}
