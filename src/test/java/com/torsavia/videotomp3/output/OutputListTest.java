/*
 * Robolectric tests that open the output page from the home screen's output tile and check what
 * its All and MP3 tabs list: files already in the output folder, conversion tasks that are running
 * or waiting in the TaskManager queue, and files left behind when a task ends. Each test first
 * puts files or tasks in place, then opens the page and polls the tab adapters until the lists
 * settle, and only then checks the laid-out rows. Through a row's menu it renames and deletes
 * files. A long press enters selection mode and the selection is shared, and a waiting task is
 * cancelled from its row. TaskManager is a process-wide singleton, so emptyTheQueue clears it
 * after every test, and convert drives the real converter screen to fill the queue.
 */
package com.torsavia.videotomp3.output;

import static com.torsavia.videotomp3.output.OutputScreens.allTab;
import static com.torsavia.videotomp3.output.OutputScreens.choosePopupItem;
import static com.torsavia.videotomp3.output.OutputScreens.mp3Tab;
import static com.torsavia.videotomp3.output.OutputScreens.names;
import static com.torsavia.videotomp3.output.OutputScreens.row;
import static com.torsavia.videotomp3.output.OutputScreens.rowTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AudioFormatActivity;
import com.torsavia.videotomp3.NewMainActivity;
import com.torsavia.videotomp3.OutputActivity;
import com.torsavia.videotomp3.StartApp;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.host.AppFlow;
import com.torsavia.videotomp3.host.Ffmpeg;
import com.torsavia.videotomp3.host.HostMediaProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.CacheDirs;
import unnamed.OutputFragment;
import unnamed.TaskManager;

/** Issue 11: the home "output" tile lists the output folder; a row's menu renames and deletes files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OutputListTest {

    /**
     * Holds the conversion sources, which stay outside the output folder the page lists.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void outputTileListsRenamesAndDeletes() throws Exception {
        File dir = new File(CacheDirs.getOutputDir(), "MP3");
        // Both files go into the MP3 subfolder of the output directory, which the All tab must
        // gather alongside its own folder.
        File older = Ffmpeg.tone(new File(dir, "first.mp3"), 2, 440);
        File newer = Ffmpeg.tone(new File(dir, "second.mp3"), 3, 660);
        // Backdating first.mp3 by one minute makes second.mp3 the newer file, which is why the
        // assertion below expects second.mp3 at the top.
        older.setLastModified(System.currentTimeMillis() - 60_000);
        // Registers both files with the test host's media store before home starts, so they are in
        // place when the output page builds its lists.
        HostMediaProvider.install(older, newer);

        NewMainActivity home = AppFlow.startHome();
        // The tile tap must start OutputActivity, and the intent it started is then brought up as
        // a live activity.
        OutputActivity output = (OutputActivity) AppFlow.open(AppFlow.click(home, R.id.iv_output, OutputActivity.class));
        OutputFragment all = allTab(output);
        // each file once, though the All tab gathers the typed tabs and its own folder
        assertTrue("the list never showed both files", AppFlow.waitFor(() -> names(all).size() == 2, 30));
        RecyclerView list = all.getView().findViewById(R.id.u9);
        // Lets pending main-thread work run, because rowTitles reads laid-out child views and not
        // the adapter.
        AppFlow.idle(1);
        // Newest first, as the modification times set above give.
        assertEquals(Arrays.asList("second.mp3", "first.mp3"), rowTitles(list));
        StartApp.screenshot(output);

        // rename the newer file through its row menu
        row(list, "second.mp3").findViewById(R.id.di).performClick();
        // The entry chosen must open the rename dialog that the next lines read as the latest
        // dialog.
        choosePopupItem(1007);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the base name is typed, and the check below expects renamed.mp3, so the rename
        // keeps the .mp3 extension.
        OutputScreens.findEditText(rename.getWindow().getDecorView()).setText("renamed");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(1);
        File renamed = new File(dir, "renamed.mp3");
        assertTrue(renamed.isFile());
        // The old file must be gone, not copied, and the renamed row must keep the top place.
        assertFalse(newer.exists());
        assertEquals(Arrays.asList("renamed.mp3", "first.mp3"), rowTitles(list));

        // delete the other one
        row(list, "first.mp3").findViewById(R.id.di).performClick();
        // This entry leads to a confirmation dialog, and only its positive button deletes the
        // file.
        choosePopupItem(1009);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row goes away some time after the confirmation, so the test waits on the adapter
        // before checking the disk and the laid-out rows.
        assertTrue("the deleted row stayed", AppFlow.waitFor(() -> names(all).equals(Arrays.asList("renamed.mp3")), 30));
        AppFlow.idle(1);
        assertFalse(older.exists());
        assertTrue(renamed.exists());
        assertEquals(Arrays.asList("renamed.mp3"), rowTitles(list));
    }

    /**
     * Selection counter and share. Two files are listed, a long press selects one, and a further
     * tap selects both, which the share then sends as two streams.
     */
    @Test
    public void longPressSelectsAllAndSharesTheSelection() throws Exception {
        File dir = new File(CacheDirs.getOutputDir(), "MP3");
        HostMediaProvider.install(Ffmpeg.tone(new File(dir, "one.mp3"), 2, 440), Ffmpeg.tone(new File(dir, "two.mp3"), 2, 550));
        NewMainActivity home = AppFlow.startHome();
        OutputActivity output = (OutputActivity) AppFlow.open(AppFlow.click(home, R.id.iv_output, OutputActivity.class));
        OutputFragment all = allTab(output);
        assertTrue(AppFlow.waitFor(() -> names(all).size() == 2, 30));
        AppFlow.idle(1);
        RecyclerView list = all.getView().findViewById(R.id.u9);

        // A long press on the row's R.id.ki view is expected to switch the adapter into selection
        // mode with that single row selected.
        row(list, "one.mp3").findViewById(R.id.ki).performLongClick();
        AppFlow.idle(0);
        assertTrue(all.adapter.isSelectionMode());
        // Re-lays out the list so child 0 reflects the adapter's new selection state before its
        // R.id.zq text is read as selected/total, here 1 of 2.
        rowTitles(list);
        assertEquals("1/2", ((TextView) list.getChildAt(0).findViewById(R.id.zq)).getText().toString());
        // Clicking child 0's R.id.e_ view must raise the count to 2/2, meaning both rows are
        // selected.
        list.getChildAt(0).findViewById(R.id.e_).performClick();
        AppFlow.idle(0);
        rowTitles(list);
        assertEquals("2/2", ((TextView) list.getChildAt(0).findViewById(R.id.zq)).getText().toString());

        // As on a device, Music lies in shared storage (Robolectric puts them in two folders), and
        // FileProvider reads its roots afresh (its static cache may hold an earlier test's folders)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC).getParentFile().toPath());
        // sCache is FileProvider's private static map of path strategies, read here by reflection.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // Clearing the map in place lets the next URI lookup rebuild its roots from the storage
        // directory set just above.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The share menu item must start a chooser whose EXTRA_INTENT is the actual send intent.
        shadowOf(output).clickMenuItem(R.id.w8);
        Intent chooser = shadowOf(output).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Two selected files give ACTION_SEND_MULTIPLE with one stream per file.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // back leaves select mode first
        output.onBackPressed();
        // The first back press only leaves selection mode, and the page must stay open.
        assertFalse(all.adapter.isSelectionMode());
        assertFalse(output.isFinishing());
    }

    /**
     * Tasks placed straight into the queue must show above finished files, and a waiting one can
     * be cancelled from its row.
     */
    @Test
    public void runningConversionComesFirstAndAWaitingOneCancels() throws Exception {
        File dir = new File(CacheDirs.getOutputDir(), "MP3");
        HostMediaProvider.install(Ffmpeg.tone(new File(dir, "done.mp3"), 2, 440));
        TaskManager queue = TaskManager.getInstance();
        AudioCutterBean running = new AudioCutterBean();
        // Distinct ids let the adapter tell the two tasks apart, and each out path names the row
        // the task shows.
        running.id = 11;
        running.setOutPath(new File(dir, "running.mp3").getAbsolutePath());
        AudioCutterBean waiting = new AudioCutterBean();
        waiting.id = 12;
        waiting.setOutPath(new File(dir, "waiting.mp3").getAbsolutePath());
        // one conversion runs, another waits in the queue
        synchronized (queue) {
            // The TaskManager instance is the lock used here for both current and queue, the same
            // lock emptyTheQueue takes.
            queue.current = running;
            queue.queue.add(waiting);
        }
        try {
            NewMainActivity home = AppFlow.startHome();
            OutputActivity output = (OutputActivity) AppFlow.open(AppFlow.click(home, R.id.iv_output, OutputActivity.class));
            OutputFragment all = allTab(output);
            // One file plus two tasks makes three items.
            assertTrue(AppFlow.waitFor(() -> names(all).size() == 3, 30));
            AppFlow.idle(1);
            RecyclerView list = all.getView().findViewById(R.id.u9);
            // The running task comes first, then the waiting one, then the finished file.
            assertEquals(Arrays.asList("running.mp3", "waiting.mp3", "done.mp3"), rowTitles(list));
            assertEquals(View.VISIBLE, row(list, "running.mp3").findViewById(R.id.v6).getVisibility());
            // A waiting task's row shows R.string.qr in its R.id.wi text.
            assertEquals(output.getString(R.string.qr),
                    ((TextView) row(list, "waiting.mp3").findViewById(R.id.wi)).getText().toString());

            // Clicking the waiting row's R.id.v5 view asks for confirmation, and the positive
            // button removes the task from both the list and the queue.
            row(list, "waiting.mp3").findViewById(R.id.v5).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppFlow.idle(0);
            assertEquals(Arrays.asList("running.mp3", "done.mp3"), names(all));
            assertTrue(queue.queue.isEmpty());
        } finally {
            // Resets the singleton even when an assertion fails, so a later test never sees these
            // fake tasks.
            synchronized (queue) {
                queue.current = null;
                queue.queue.clear();
            }
        }
    }

    /**
     * Tasks queued through the converter show in the MP3 tab and in All, and cancelling one there
     * updates both tabs and the queue.
     */
    @Test
    public void queuedConversionsWaitInTheirTabAndAllAndCancelThere() throws Exception {
        NewMainActivity home = AppFlow.startHome();
        File wav = Ffmpeg.tone(tmp.newFile("short.wav"), 2, 660);
        // two sources of one name wait for outputs of their own; an OGG output goes to the root folder (All)
        convert(home, 0, Ffmpeg.tone(tmp.newFile("long.flac"), 2700, 440), wav, Ffmpeg.tone(tmp.newFile("short.mp3"), 2, 550));
        // Grid cell 5 converts the WAV source once more, this time to OGG, so four tasks exist in
        // all and only All lists Convert_short.ogg.
        convert(home, 5, wav);
        OutputActivity output = (OutputActivity) AppFlow.open(AppFlow.click(home, R.id.iv_output, OutputActivity.class));
        OutputFragment all = allTab(output);
        OutputFragment mp3 = mp3Tab(output);
        // The two sources named short both map to Convert_short, and the second of them is listed
        // as Convert_short_1.mp3.
        List<String> queued = Arrays.asList("Convert_long.mp3", "Convert_short.mp3", "Convert_short_1.mp3");
        assertTrue("the waiting conversions have no rows", AppFlow.waitFor(() -> names(mp3).equals(queued)
                && names(all).equals(Arrays.asList("Convert_long.mp3", "Convert_short.mp3", "Convert_short_1.mp3", "Convert_short.ogg")), 30));
        // Rows are read from the MP3 tab, which mp3Tab has already selected and laid out.
        RecyclerView list = mp3.getView().findViewById(R.id.u9);
        // The cancelled row must be one that is still waiting, shown by its R.string.qr text.
        assertEquals(output.getString(R.string.qr),
                ((TextView) row(list, "Convert_short.mp3").findViewById(R.id.wi)).getText().toString());

        row(list, "Convert_short.mp3").findViewById(R.id.v5).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(0);
        // Cancelling Convert_short.mp3 drops it from both tabs, and the OGG task is untouched.
        assertEquals(Arrays.asList("Convert_long.mp3", "Convert_short_1.mp3"), names(mp3));
        assertEquals(Arrays.asList("Convert_long.mp3", "Convert_short_1.mp3", "Convert_short.ogg"), names(all));
        // Four tasks minus one cancelled leaves two waiting besides the one that is current, so
        // three were queued before the cancel.
        assertEquals(2, TaskManager.getInstance().queue.size());
    }

    @Test
    public void cancelledConversionLeavesNoFileAndTheNextIsListedWhenItEnds() throws Exception {
        File dir = new File(CacheDirs.getOutputDir(), "MP3");
        // done.mp3 is written to disk but not given to the media store, and the checks below still
        // expect it in both tabs.
        Ffmpeg.tone(new File(dir, "done.mp3"), 2, 440);
        NewMainActivity home = AppFlow.startHome();
        // Two MP3 tasks are queued, and the first of them starts writing Convert_long.mp3.
        convert(home, 0, Ffmpeg.tone(tmp.newFile("long.flac"), 2700, 440), Ffmpeg.tone(tmp.newFile("short.wav"), 2, 660));
        File partial = new File(dir, "Convert_long.mp3");
        // Waits until the running task has written bytes, so the output folder holds a partial
        // file while the page opens.
        assertTrue(AppFlow.waitFor(() -> partial.length() > 0, 30));
        OutputActivity output = (OutputActivity) AppFlow.open(AppFlow.click(home, R.id.iv_output, OutputActivity.class));
        OutputFragment all = allTab(output);
        OutputFragment mp3 = mp3Tab(output);
        // the file being written shows only as its task's row
        List<String> shown = Arrays.asList("Convert_long.mp3", "Convert_short.mp3", "done.mp3");
        // The partial file and its task share one name, and exactly three items are expected, so
        // the name appears once rather than twice.
        assertTrue(names(all).toString(), AppFlow.waitFor(() -> names(mp3).equals(shown) && names(all).equals(shown), 30));

        RecyclerView list = mp3.getView().findViewById(R.id.u9);
        row(list, "Convert_long.mp3").findViewById(R.id.v5).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the cancelled file is dropped; the next conversion ends while the page is open and is listed at once
        TaskManager queue = TaskManager.getInstance();
        // After the cancel, Convert_short.mp3 must end up as a file row and not a task row, ahead
        // of done.mp3.
        List<String> ended = Arrays.asList("Convert_short.mp3", "done.mp3");
        // The limit is 60 here because the wait covers the next conversion running to its end, not
        // just a list refresh.
        assertTrue(names(mp3) + " " + names(all), AppFlow.waitFor(() -> queue.current == null && queue.queue.isEmpty()
                && names(mp3).equals(ended) && !mp3.adapter.getItems().get(0).isTask()
                && names(all).equals(ended) && !all.adapter.getItems().get(0).isTask(), 60));
        // The cancelled task's partial output is removed from disk.
        assertFalse(partial.exists());
        assertEquals(ended, rowTitles(list));
        // The R.id.v5 view is visible on task rows and must be GONE once the row is a finished
        // file.
        assertEquals(View.GONE, row(list, "Convert_short.mp3").findViewById(R.id.v5).getVisibility());
    }

    @After
    public void emptyTheQueue() throws InterruptedException {
        // TaskManager is a singleton shared by every test in the process, so each test ends with
        // it idle.
        TaskManager queue = TaskManager.getInstance();
        synchronized (queue) {
            // Empties the waiting list first, so that cancelling the current task leaves nothing
            // to move up and start.
            queue.queue.clear();
        }
        queue.cancelCurrent();
        // Cancelling takes effect asynchronously, so the method waits until no task is current.
        AppFlow.waitFor(() -> queue.current == null, 30);
    }

    /** From the home screen's converter tile: the files picked in order, converted to the format of the grid's cell (0 MP3, 5 OGG). */
    private static void convert(NewMainActivity home, int format, File... files) throws Exception {
        // The sources must be in the media store before the picker shown from the R.id.ll_format
        // tile can choose them.
        HostMediaProvider.install(files);
        AudioFormatActivity converter = (AudioFormatActivity) AppFlow.pickAndNext(home, R.id.ll_format, files);
        ((ViewGroup) converter.findViewById(R.id.format_grid)).getChildAt(format).performClick();
        // Tapping R.id.ll_convert must start a further activity, which is then brought up so the
        // conversions are queued from there.
        converter.findViewById(R.id.ll_convert).performClick();
        AppFlow.open(shadowOf(converter).getNextStartedActivity());
    }
}
