/*
 * Runs the download-by-link screens against a local server started by SiteData. A link is pasted
 * on the download page, and the processing screen is told its page finished, or is handed page
 * data through its JavaScript bridge. The app then fetches the post, downloads its media and
 * converts it, and the resulting mp3's folder, name and ffmpeg-probed format are checked. Further
 * tests cover the error dialog when the bridge finds no sound, the one-time offer of a copied
 * link, and the storage permission that the tiles ask for. Each test gets its own server over a
 * new temporary folder.
 */
package com.torsavia.videotomp3.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.NewMainActivity;
import com.torsavia.videotomp3.host.AppFlow;
import com.torsavia.videotomp3.host.Ffmpeg;
import com.torsavia.videotomp3.host.SiteData;
import com.torsavia.videotomp3.localserver.LocalServer;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.CacheDirs;
import unnamed.Prefs;

/**
 * TikTok / Instagram audio from a link, against the (local stand-in) sites. Robolectric's WebView
 * loads no page, so the test reports the page as loaded, as the host's WebView would; the app then
 * fetches and parses the post over HTTP, downloads its media and converts it to mp3.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkAudioTest {
    /**
     * The folder the server serves from; a new one for each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // SiteData.start returns the running server, which stopServer stops after each test.
        server = SiteData.start(tmp.newFolder("site"));
    }

    @After
    public void stopServer() {
        SiteData.stop(server);
    }

    @Test
    public void tiktokLinkGivesAnMp3InTheTiktokFolderListedByTheDownloadPage() throws Exception {
        NewMainActivity home = AppFlow.startHome();
        DownloadAudioActivity page = (DownloadAudioActivity) AppFlow.open(AppFlow.click(home, R.id.tv_tiktok, DownloadAudioActivity.class));
        // Here the link and the URL reported as loaded are the same: the post page loaded with no
        // redirect.
        File mp3 = download(page, SiteData.TIKTOK_POST, SiteData.TIKTOK_POST);

        assertEquals(new File(CacheDirs.getTiktokDirectory()), mp3.getParentFile());
        assertTrue(mp3.getName(), mp3.getName().startsWith("tiktok_"));
        // The duration must be within 0.15 s of the media the server serves.
        assertEquals(SiteData.MEDIA_SECONDS, Ffmpeg.duration(mp3), 0.15);
        assertEquals("mp3", Ffmpeg.probe(mp3, "stream=codec_name"));
        assertEquals("44100", Ffmpeg.probe(mp3, "stream=sample_rate"));
        assertEquals("2", Ffmpeg.probe(mp3, "stream=channels"));
        // The bit rate must be 128000 within 2000, so small encoder variation still passes.
        assertEquals(128000, Integer.parseInt(Ffmpeg.probe(mp3, "stream=bit_rate")), 2000);
        // The new file must be the first row of the page's list right after the result is
        // delivered.
        assertEquals(mp3.getName(), firstRowTitle(page));
        // the page opened again lists it from the TikTok folder
        DownloadAudioActivity again = (DownloadAudioActivity) AppFlow.open(AppFlow.click(home, R.id.tv_tiktok, DownloadAudioActivity.class));
        // On the reopened page the title is polled for up to 10 s instead of being read once.
        assertTrue(AppFlow.waitFor(() -> mp3.getName().equals(firstRowTitle(again)), 10));
    }

    @Test
    public void instagramLinkGivesAnMp3FromTheEmbedPageOrFromGraphql() throws Exception {
        NewMainActivity home = AppFlow.startHome();
        DownloadAudioActivity page = (DownloadAudioActivity) AppFlow.open(AppFlow.click(home, R.id.tv_ins, DownloadAudioActivity.class));
        File fromEmbed = download(page, SiteData.INSTAGRAM_POST, SiteData.INSTAGRAM_POST);
        assertEquals(new File(CacheDirs.getInsDirectory()), fromEmbed.getParentFile());
        assertTrue(fromEmbed.getName(), fromEmbed.getName().startsWith("ins_"));
        assertEquals(SiteData.MEDIA_SECONDS, Ffmpeg.duration(fromEmbed), 0.15);

        // the site sends the WebView to its login page: the post code goes to GraphQL instead
        File fromGraphql = download(page, SiteData.INSTAGRAM_POST.replaceAll("/$", ""),
                "https://www.instagram.com/accounts/login/?next=%2Fp%2FCx7Tone1%2F");
        // The URL reported as loaded is the login page, whose next parameter is the
        // percent-encoded post path /p/Cx7Tone1/, and the link itself has lost its trailing slash;
        // the file must still land in the Instagram folder at full length.
        assertEquals(new File(CacheDirs.getInsDirectory()), fromGraphql.getParentFile());
        assertEquals(SiteData.MEDIA_SECONDS, Ffmpeg.duration(fromGraphql), 0.15);
    }

    @Test
    public void tiktokPageDataHandedToTheWebViewBridgeGivesTheSound() throws Exception {
        DownloadingActivity processing = openTiktokPost();
        // The WebView the processing screen loads pages in; its shadow holds the JavaScript
        // interface registered as JsObje.
        WebView web = processing.findViewById(R.id.a53);
        // the page's script hands its data to the bridge before the page counts as loaded
        Object bridge = shadowOf(web).getJavascriptInterface("JsObje");
        // tk is looked up by name and made accessible, then called with the JSON a page script
        // would pass.
        Method tk = bridge.getClass().getDeclaredMethod("tk", String.class);
        tk.setAccessible(true);
        // The sound URL is built from TIKTOK_POST by swapping the post part for a music path, so
        // it keeps the post link's prefix and is served by the same server.
        String music = SiteData.TIKTOK_POST.replace("www.tiktok.com/@tonemaker/video/7301", "sf16-ies-music.tiktokcdn.com/obj/music/7301.mp3");
        // Only author.uniqueId and music.playUrl under itemInfo.itemStruct are given, and
        // onPageFinished is never called in this test.
        tk.invoke(bridge, "{\"itemInfo\":{\"itemStruct\":{\"author\":{\"uniqueId\":\"tonemaker\"},\"music\":{\"playUrl\":\"" + music + "\"}}}}");
        // The processing screen finishes once it has a result; 60 s covers the download and the
        // conversion.
        assertTrue("no result", AppFlow.waitFor(processing::isFinishing, 60));
        assertEquals(Activity.RESULT_OK, shadowOf(processing).getResultCode());
        File mp3 = new File(shadowOf(processing).getResultIntent().getStringExtra(DownloadingActivity.KEY_ORIGINAL_FILE_PATH));
        assertEquals(new File(CacheDirs.getTiktokDirectory()), mp3.getParentFile());
        assertEquals(SiteData.MEDIA_SECONDS, Ffmpeg.duration(mp3), 0.15);
    }

    /** The TikTok tile, the post's link pasted, Download: the processing screen it opens. */
    private static DownloadingActivity openTiktokPost() {
        NewMainActivity home = AppFlow.startHome();
        DownloadAudioActivity page = (DownloadAudioActivity) AppFlow.open(AppFlow.click(home, R.id.tv_tiktok, DownloadAudioActivity.class));
        ((EditText) page.findViewById(R.id.h7)).setText(SiteData.TIKTOK_POST);
        page.findViewById(R.id.a1a).performClick();
        AppFlow.idle(0);
        // The page starts the processing screen for a result; its intent is opened as a new
        // activity, and nothing receives that result here.
        return (DownloadingActivity) AppFlow.open(shadowOf(page).getNextStartedActivityForResult().intent);
    }

    /** The bridge runs on the WebView's own thread: a page with no known sound shows the error dialog, it does not crash. */
    @Test
    public void tiktokPageWithNoKnownSoundShowsTheErrorDialog() throws Exception {
        DownloadingActivity processing = openTiktokPost();
        Object bridge = shadowOf((WebView) processing.findViewById(R.id.a53)).getJavascriptInterface("JsObje");
        Method getTk = bridge.getClass().getDeclaredMethod("getTk", String.class);
        getTk.setAccessible(true);
        // A one-element array lets the lambda hand back what it caught; Method.invoke wraps
        // anything getTk throws in an InvocationTargetException, which is caught as well.
        Throwable[] failed = new Throwable[1];
        // getTk is called from a thread other than the main one, as a WebView calls its bridge.
        Thread js = new Thread(() -> {
            try {
                getTk.invoke(bridge, "<div class=\"ezyffqw0\">no sound</div>");
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        js.start();
        // join ensures the thread has finished, and its outcome is visible, before the check.
        js.join();
        // String.valueOf puts the throwable's text in the failure message; null means no exception
        // was thrown.
        assertNull(String.valueOf(failed[0]), failed[0]);
        // The main thread is idled before the dialog is looked up, because the bridge ran on
        // another thread.
        AppFlow.idle(0);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue("no error dialog", error != null && error.isShowing() && error.findViewById(R.id.a1i) != null);
    }

    /** A copied share text (words and the link) is offered once, not again on the next return to the page. */
    @Test
    public void copiedShareTextIsOfferedOnlyOnce() {
        NewMainActivity home = AppFlow.startHome();
        ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("share", "Look at this sound! " + SiteData.TIKTOK_POST));
        DownloadAudioActivity page = (DownloadAudioActivity) AppFlow.open(AppFlow.click(home, R.id.tv_tiktok, DownloadAudioActivity.class));
        // One second of idle time gives the newly opened page its chance to read the clipboard.
        AppFlow.idle(1);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue("the copied link was not offered", offer != null && offer.isShowing());
        // Only the link is shown; the words before it in the clipboard text are dropped.
        assertEquals(SiteData.TIKTOK_POST, ((TextView) offer.findViewById(R.id.a0s)).getText().toString());
        offer.findViewById(R.id.ku).performClick();

        // Sending the page to the background and back is where a second offer would appear.
        AppFlow.background(page);
        AppFlow.foreground(page);
        AppFlow.idle(1);
        // The same dialog must not be showing again after the return.
        assertFalse("offered again", offer.isShowing());
    }

    @Test
    public void grantingTheStoragePermissionAskedByATileOpensItsDownloadPage() {
        // Both tiles go through the same steps, each from a new home screen.
        for (int tile : new int[]{R.id.tv_tiktok, R.id.tv_ins}) {
            NewMainActivity home = AppFlow.startHome();
            // a user never asked yet, without the permission: the tile asks for it first
            Prefs.putInt(0, "firstRequestStoragePermission");
            // READ_MEDIA_AUDIO is denied on the application shadow, so the tile cannot go straight
            // to its page.
            shadowOf(home.getApplication()).denyPermissions("android.permission.READ_MEDIA_AUDIO");
            home.findViewById(tile).performClick();
            AppFlow.idle(0);
            // The request shows up as a started activity carrying the platform's
            // permission-request action.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
            ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
            shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
            // The permissions are granted on the shadow first, so later checks agree; then the
            // result callback is called by hand with a single PERMISSION_GRANTED entry, however
            // many permissions were asked for.
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            AppFlow.idle(0);
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertNotNull("the grant opened nothing", opened);
            assertEquals(DownloadAudioActivity.class.getName(), opened.getComponent().getClassName());
            // 7 for the TikTok tile and 8 for the other, as in the tiles' own intents.
            assertEquals(tile == R.id.tv_tiktok ? 7 : 8, opened.getByteExtra("fu8o0l4D", (byte) 0));
        }
    }

    /** Pastes the link, taps Download, lets the processing page work and hands its result back. */
    private static File download(DownloadAudioActivity page, String link, String loadedUrl) throws Exception {
        ((EditText) page.findViewById(R.id.h7)).setText(link);
        page.findViewById(R.id.a1a).performClick();
        AppFlow.idle(0);
        // The request is kept so that the result can later be returned against it.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull("Download opened nothing", started);
        assertEquals(DownloadingActivity.class.getName(), started.intent.getComponent().getClassName());
        DownloadingActivity processing = (DownloadingActivity) AppFlow.open(started.intent);
        WebView web = processing.findViewById(R.id.a53);
        // The app's own WebViewClient is told that loadedUrl finished; the app acts on that URL,
        // which the Instagram test uses for its login redirect.
        shadowOf(web).getWebViewClient().onPageFinished(web, loadedUrl);
        assertTrue("no result", AppFlow.waitFor(processing::isFinishing, 60));
        assertEquals(Activity.RESULT_OK, shadowOf(processing).getResultCode());
        Intent result = shadowOf(processing).getResultIntent();
        // receiveResult hands the result back to the download page as its onActivityResult would
        // receive it, and the page is idled before the file is checked.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, result);
        AppFlow.idle(0);
        File mp3 = new File(result.getStringExtra(DownloadingActivity.KEY_ORIGINAL_FILE_PATH));
        // isFile fails on a missing path or on a folder; the path is used as the failure message.
        assertTrue(mp3.getPath(), mp3.isFile());
        return mp3;
    }

    private static String firstRowTitle(Activity page) {
        RecyclerView list = page.findViewById(R.id.u9);
        // A 720x1280 layout gives the list room, so its first row gets a view.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // Null when the list has no row 0; the callers' waitFor keeps polling in that case.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.a21)).getText().toString();
    }
}
