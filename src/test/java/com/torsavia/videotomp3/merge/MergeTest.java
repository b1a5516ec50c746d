/*
 * Robolectric tests drive the merge flow from the home tile through the picker into
 * MultiConvertActivity. Each test makes its own ffmpeg tones in the temporary folder and installs
 * them with HostMediaProvider before openMerger. A click on f4 starts the next activity, whose
 * intent AppFlow.awaitOutput turns into the written file. Each result is checked by its length in
 * seconds within 0.3 s. openTrim works a row's popup menu, setFade works the advanced dialog, and
 * findText searches a view tree for the outputs list.
 */
package com.torsavia.videotomp3.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AudioCutterNewActivity;
import com.torsavia.videotomp3.MultiConvertActivity;
import com.torsavia.videotomp3.OutputActivity;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.host.AppFlow;
import com.torsavia.videotomp3.host.Ffmpeg;
import com.torsavia.videotomp3.host.HostMediaProvider;
import com.torsavia.videotomp3.merge.CustomTextProgress;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.CacheDirs;
import unnamed.MenuItem2;

/** Issue 7: merging several files from the home "merge" tile. */
@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    /**
     * A fresh folder for each test, deleted afterwards, so tone files never carry from one test to
     * the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Home tile → picker → editor → merge: the joined file is in the output folder and in the outputs list. */
    @Test
    public void mergeFromHomeTileLandsInOutputs() throws Exception {
        File a = Ffmpeg.tone(new File(tmp.getRoot(), "a3.mp3"), 3, 440);
        // Different frequencies keep the two tones apart; their lengths add up to the 3 + 4 = 7 s
        // checked below.
        File b = Ffmpeg.tone(new File(tmp.getRoot(), "b4.mp3"), 4, 880);
        HostMediaProvider.install(a, b);
        MultiConvertActivity merger = openMerger(a, b);
        merger.findViewById(R.id.f4).performClick();
        // getNextStartedActivity also consumes the intent, so each output is read from the intent
        // its own click started.
        Intent finish = shadowOf(merger).getNextStartedActivity();
        File out = AppFlow.awaitOutput(finish);
        // Two inputs give the "2FilesMerged_" prefix.
        assertTrue(out.getName(), out.getName().startsWith("2FilesMerged_"));
        assertEquals(new File(CacheDirs.getOutputDir(), "MP3"), out.getParentFile());
        assertEquals(7.0, Ffmpeg.duration(out), 0.3);

        // The same intent opens the result screen, whose btn_finish_outputs leads to
        // OutputActivity.
        Activity result = AppFlow.open(finish);
        Activity outputs = AppFlow.open(AppFlow.click(result, R.id.btn_finish_outputs, OutputActivity.class));
        // The list may fill in after the activity opens, so findText is polled over the whole
        // decor view until the output's name shows up.
        assertTrue("not in the outputs list", AppFlow.waitFor(() -> findText(outputs.getWindow().getDecorView(), out.getName()), 20));
    }

    /** A trim made in the cutter comes back to the row and reaches the graph; reopening the cutter shows it again. */
    @Test
    public void trimInCutterReachesMerge() throws Exception {
        File a = Ffmpeg.tone(new File(tmp.getRoot(), "a3.mp3"), 3, 440);
        File b = Ffmpeg.tone(new File(tmp.getRoot(), "b4.mp3"), 4, 880);
        HostMediaProvider.install(a, b);
        MultiConvertActivity merger = openMerger(a, b);
        Intent trim = openTrim(merger, 0);
        AudioCutterNewActivity cutter = (AudioCutterNewActivity) AppFlow.open(trim);
        assertTrue(AppFlow.waitFor(() -> cutter.cutController != null, 20));
        // 500 to 2500 ms keeps 2 s of the 3 s track.
        cutter.cutController.setRange(500, 2500);
        cutter.findViewById(R.id.tv_continue).performClick();
        assertTrue(cutter.isFinishing());
        // The merger sees the cutter's result only when it is delivered as the result of the trim
        // intent; without this the row keeps its untrimmed range.
        shadowOf(merger).receiveResult(trim, Activity.RESULT_OK, shadowOf(cutter).getResultIntent());
        AppFlow.idle(0);

        AudioCutterNewActivity again = (AudioCutterNewActivity) AppFlow.open(openTrim(merger, 0));
        assertTrue(AppFlow.waitFor(() -> again.cutController != null, 20));
        AppFlow.idle(1);
        AudioCutterBean restored = again.cutController.bean;
        // The reopened cutter must start from the stored range, not from the whole file.
        assertEquals(500, restored.startTime);
        assertEquals(2500, restored.endTime);

        merger.findViewById(R.id.f4).performClick();
        File out = AppFlow.awaitOutput(shadowOf(merger).getNextStartedActivity());
        // The trimmed 2 s plus the untouched 4 s make 6 s.
        assertEquals(6.0, Ffmpeg.duration(out), 0.3);
    }

    /** Fade 101 keeps the length; overlap 102 shortens it by the overlap at the join. */
    @Test
    public void fadeAndOverlap() throws Exception {
        File a = Ffmpeg.tone(new File(tmp.getRoot(), "a3.mp3"), 3, 440);
        File b = Ffmpeg.tone(new File(tmp.getRoot(), "b4.mp3"), 4, 880);
        HostMediaProvider.install(a, b);
        MultiConvertActivity merger = openMerger(a, b);

        // 10 tenths is a 1 s crossfade; the length stays 3 + 4 = 7 s.
        setFade(merger, R.id.rb_merge_fade_crossfade, 10);
        merger.findViewById(R.id.f4).performClick();
        assertEquals(7.0, Ffmpeg.duration(AppFlow.awaitOutput(shadowOf(merger).getNextStartedActivity())), 0.3);

        // A 1 s overlap takes that second off the join: 7 - 1 = 6 s.
        setFade(merger, R.id.rb_merge_fade_overlap, 10);
        merger.findViewById(R.id.f4).performClick();
        assertEquals(6.0, Ffmpeg.duration(AppFlow.awaitOutput(shadowOf(merger).getNextStartedActivity())), 0.3);
    }

    /** A row the probe can't read is shown as an error and left out; the graph still joins the rest. */
    @Test
    public void unreadableRowIsLeftOut() throws Exception {
        File a = Ffmpeg.tone(new File(tmp.getRoot(), "a3.mp3"), 3, 440);
        File broken = Ffmpeg.tone(new File(tmp.getRoot(), "broken.mp3"), 2, 660);
        File c = Ffmpeg.tone(new File(tmp.getRoot(), "c4.mp3"), 4, 550);
        HostMediaProvider.install(a, broken, c);
        // The file is overwritten with 4096 zero bytes only after install, so its provider row is
        // made from the readable tone.
        java.nio.file.Files.write(broken.toPath(), new byte[4096]);
        // broken is picked before a, and c is installed but not picked, so the only readable input
        // is the 3 s file.
        MultiConvertActivity merger = openMerger(broken, a);
        merger.findViewById(R.id.f4).performClick();
        assertEquals(3.0, Ffmpeg.duration(AppFlow.awaitOutput(shadowOf(merger).getNextStartedActivity())), 0.3);
    }

    /** Home tile, picker rows in order, Next: the merge editor with the files. */
    static MultiConvertActivity openMerger(File... files) throws Exception {
        MultiConvertActivity merger = (MultiConvertActivity) AppFlow.pickAndNext(AppFlow.startHome(), R.id.ll_merge, files);
        // The u9 adapter must have one row for each picked file, in the order given.
        assertEquals(files.length, ((RecyclerView) merger.findViewById(R.id.u9)).getAdapter().getItemCount());
        return merger;
    }


    /** The row's menu, then its trim entry (1002): the cutter intent it started. */
    private static Intent openTrim(MultiConvertActivity merger, int position) {
        RecyclerView list = merger.findViewById(R.id.u9);
        // The di view of the row opens a popup window; idling lets it show before it is read.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.di).performClick();
        AppFlow.idle(0);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView items = menu.findViewById(R.id.u9);
        // A RecyclerView creates its child views only in a layout pass, and the popup gets none
        // here. Without measure and layout the loop below finds no items.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Each item's tag holds its MenuItem2; every item whose id matches is clicked.
            if (((MenuItem2) item.getTag()).getId() == 1002) {
                item.performClick();
            }
        }
        AppFlow.idle(0);
        Intent trim = shadowOf(merger).getNextStartedActivity();
        assertNotNull("no trim entry", trim);
        // The menu entry must start AudioCutterNewActivity, or the intent returned is not the trim
        // one.
        assertEquals(AudioCutterNewActivity.class.getName(), trim.getComponent().getClassName());
        return trim;
    }

    /** The "Advanced" dialog: picks the type and the slider (tenths of a second), then OK. */
    private static void setFade(MultiConvertActivity merger, int radio, int tenths) {
        // The m3 click opens the dialog; ShadowDialog.getLatestDialog returns it.
        merger.findViewById(R.id.m3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.rg_merge_fade)).check(radio);
        ((CustomTextProgress) dialog.findViewById(R.id.sb_merge_fade)).setProgress(tenths);
        // The values apply only through the positive button, and idling runs any work it posts
        // before the next merge.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(0);
    }


    /**
     * Depth-first search with a substring match, so a row whose text has more than the file name
     * still counts.
     */
    static boolean findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search stops at the first matching child.
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
