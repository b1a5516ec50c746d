/*
 * Drives the ringtone feature end to end under Robolectric against a catalogue server that
 * SiteData starts for each test from a temporary folder. The first test goes from the home
 * screen's category grid into a category, downloads a track, sets it as a ringtone, and then
 * checks that the home's own track list and the merge picker both use the downloaded copy. The
 * second test points the app at other host lists through the "videotomp3.ringtone.hosts" system
 * property before each start of the home screen. It checks the message shown when no host serves a
 * usable catalogue, and that covers load from the host that did serve it.
 */
package com.torsavia.videotomp3.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torsavia.videotomp3.NewMainActivity;
import com.torsavia.videotomp3.host.AppFlow;
import com.torsavia.videotomp3.host.SiteData;
import com.torsavia.videotomp3.localserver.LocalServer;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;
import com.torsavia.videotomp3.ringtone.category.CategoryDetailActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.CacheDirs;
import unnamed.CategoryListFragment;
import unnamed.TrackListFragment;

/** Online ringtones from the (local stand-in) catalogue server, from home tab 2 and from the picker. */
@RunWith(RobolectricTestRunner.class)
public class OnlineRingtoneTest {
    /**
     * TemporaryFolder makes a fresh directory before each test and deletes it afterwards, so the
     * site tree and the "down", "bad" and "empty" folders never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // The server serves the folder it is given; the first test compares the stored download
        // with the file under server.root() at website/RingtoneMaker.
        server = SiteData.start(tmp.newFolder("site"));
        // the catalogue singleton outlives one test's application; each test starts without one
        Field instance = RingtoneDataManager.class.getDeclaredField("instance");
        // setAccessible lets the reflective write go through whatever access modifier the field
        // has. If the field is renamed, getDeclaredField throws NoSuchFieldException and every
        // test fails in setup.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        // JUnit runs @After even when the test failed, so the shared server is always stopped.
        SiteData.stop(server);
    }

    @Test
    public void ringtoneTabListsCategoriesDownloadsATrackAndThePickerUsesIt() throws Exception {
        NewMainActivity home = AppFlow.startHome();
        home.selectTab(1);
        AppFlow.idle(0);
        CategoryListFragment categories = home.ringtoneFragment.getCategoryFragment();
        // The catalogue arrives asynchronously, so the test polls until exactly two categories
        // exist and gives up at the limit of 20 passed to waitFor.
        assertTrue("the catalogue never arrived", AppFlow.waitFor(() -> categories.getCategories().size() == 2, 20));
        RecyclerView grid = categories.getView().findViewById(R.id.ringtone_category_list);
        // row() lays the grid out first, because the RecyclerView only creates view holders during
        // layout.
        View classic = row(grid, 0);
        assertEquals("Classic ringtones", ((TextView) classic.findViewById(R.id.category_name)).getText().toString());
        assertEquals("2 ringtones", ((TextView) classic.findViewById(R.id.category_count)).getText().toString());

        // open the category and tap its first track: not on the device yet, so it downloads
        classic.performClick();
        AppFlow.idle(0);
        // Robolectric records the started Intent instead of launching the screen, so the test
        // takes the Intent and opens the detail screen itself.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), open.getComponent().getClassName());
        CategoryDetailActivity detail = (CategoryDetailActivity) AppFlow.open(open);
        // The wait below reads isDownloaded on this object. It only succeeds if the download
        // updates the same TrackInfo that the singleton catalogue hands out.
        TrackInfo bell = RingtoneDataManager.getInstance().getCategory("Classic").trackInfoList.get(0);
        row(detail.findViewById(R.id.u9), 0).performClick();
        assertTrue("the track never downloaded", AppFlow.waitFor(() -> bell.isDownloaded, 20));
        File stored = new File(detail.getFilesDir(), "classic_bell.mp3");
        // Equal byte lengths show the whole served file was stored in the app's files directory,
        // not a partial download.
        assertEquals(new File(server.root(), "website/RingtoneMaker/classic_bell.mp3").length(), stored.length());
        assertEquals(stored.getPath(), bell.localFilePath);
        // set it as ringtone: a copy goes to the output folder and the ringtone / alarm / notification choice opens
        row(detail.findViewById(R.id.u9), 0).findViewById(R.id.ol).performClick();
        AppFlow.idle(0);
        assertTrue(new File(CacheDirs.getOutputDir(), "classic_bell.mp3").isFile());
        assertTrue("no set-as choice", ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // the home tab's own list (tab 0) now holds it (one row + footer)
        home.ringtoneFragment.selectTab(0);
        AppFlow.idle(0);
        RecyclerView mine = home.ringtoneFragment.getTracksFragment().getView().findViewById(R.id.u9);
        // The adapter count is read straight after re-selecting tab 0, so it already reflects the
        // download.
        assertEquals(2, mine.getAdapter().getItemCount());

        // the merger's picker, online tab: the downloaded track is picked for the merge
        PickerActivity picker = (PickerActivity) AppFlow.open(AppFlow.click(home, R.id.ll_merge, PickerActivity.class));
        ((ViewPager) picker.findViewById(R.id.a4w)).setCurrentItem(2);
        AppFlow.idle(0);
        TrackListFragment online = null;
        // The loop keeps the last TrackListFragment found. If there is none, online stays null and
        // the tap below throws NullPointerException, failing the test.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof TrackListFragment) {
                online = (TrackListFragment) f;
            }
        }
        row(online.getView().findViewById(R.id.u9), 0).performClick();
        AppFlow.idle(0);
        assertEquals(1, picker.getSelectedFiles().size());
        // The picked file's path equals the app-private download path, so the picker hands over
        // the local copy.
        assertEquals(stored.getPath(), picker.getSelectedFiles().get(0).getPath());
    }

    /**
     * No host answers (one down, one serving a bad catalogue): the tab says the catalogue could
     * not be loaded. With a host lacking the catalogue first and a good one after it, the covers
     * come from the good one.
     */
    @Test
    public void catalogueNotLoadedIsSaidAndCoversComeFromTheHostThatServedIt() throws Exception {
        // Starting a server and stopping it at once gives an origin that no longer answers, which
        // is the first failing host.
        LocalServer down = LocalServer.start(tmp.newFolder("down"));
        down.stop();
        File badData = tmp.newFolder("bad");
        new File(badData, "website/RingtoneMaker").mkdirs();
        // This host answers the catalogue request, but with HTML that is not a catalogue, which is
        // the second way of failing.
        Files.write(new File(badData, "website/RingtoneMaker/dataV1").toPath(), "<html>not a catalogue</html>".getBytes(StandardCharsets.UTF_8));
        LocalServer badHost = LocalServer.start(badData);
        // A host with an empty folder has no catalogue file at all.
        LocalServer emptyHost = LocalServer.start(tmp.newFolder("empty"));
        try {
            // The property is a comma-separated list of origins, set before startHome so the new
            // home screen uses it. Both hosts here fail, so the tab must show the not-loaded text.
            System.setProperty("videotomp3.ringtone.hosts", down.origin() + "," + badHost.origin());
            NewMainActivity home = AppFlow.startHome();
            home.selectTab(1);
            AppFlow.idle(0);
            TextView empty = home.ringtoneFragment.getCategoryFragment().getView().findViewById(R.id.ringtone_category_empty);
            assertTrue("still " + empty.getText(), AppFlow.waitFor(
                    () -> "The ringtone catalogue could not be loaded.".equals(empty.getText().toString()), 20));
            assertEquals(View.VISIBLE, empty.getVisibility());

            // The empty host comes first and fails, so the catalogue comes from server. The cover
            // check then proves covers are fetched from that same host, not from the first one in
            // the list.
            System.setProperty("videotomp3.ringtone.hosts", emptyHost.origin() + "," + server.origin());
            NewMainActivity again = AppFlow.startHome();
            again.selectTab(1);
            AppFlow.idle(0);
            CategoryListFragment categories = again.ringtoneFragment.getCategoryFragment();
            assertTrue("the catalogue never arrived", AppFlow.waitFor(() -> categories.getCategories().size() == 2, 20));
            RecyclerView grid = categories.getView().findViewById(R.id.ringtone_category_list);
            assertTrue("no cover from the catalogue's host", AppFlow.waitFor(() -> coverDownloaded(row(grid, 0)), 20));
        } finally {
            // Only the two servers started here are stopped. down was stopped at creation, and
            // @After stops server.
            badHost.stop();
            emptyHost.stop();
        }
    }

    /** Whether the row's cover is a downloaded picture: not the placeholder / error picture (fc). */
    private static boolean coverDownloaded(View row) {
        Drawable cover = ((ImageView) row.findViewById(R.id.category_cover)).getDrawable();
        // A picture built from a resource can also be a BitmapDrawable, so the resource id check
        // is what excludes fc.
        return cover instanceof BitmapDrawable && shadowOf(cover).getCreatedFromResId() != R.drawable.fc;
    }

    private static View row(RecyclerView list, int position) {
        AppFlow.idle(0);
        // EXACTLY specs fix the size at 720 by 1280 pixels. Only positions that fit in that area
        // get a holder; any other position returns null and holder.itemView throws
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }
}
