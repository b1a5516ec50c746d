/*
 * Drives whole app screens under Robolectric and checks four things. A language picked in settings
 * is used by the next Application instance. An audio file sent from another app reaches the
 * cutter. The rate dialog appears on the second home start and not again. Help and terms pages
 * open from their buttons. Each test starts home through AppFlow and moves from screen to screen
 * by clicking views and opening the intents those clicks start, and the process default locale,
 * which the app changes, is saved before every test and put back after it.
 */
package com.torsavia.videotomp3;

import static com.torsavia.videotomp3.host.AppFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.LocaleList;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.download.DownloadAudioActivity;
import com.torsavia.videotomp3.download.DownloadAudioFAQActivity;
import com.torsavia.videotomp3.faq.FAQActivity;
import com.torsavia.videotomp3.host.AppFlow;
import com.torsavia.videotomp3.feedback.FeedBackActivity;
import com.torsavia.videotomp3.host.Ffmpeg;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.utils.LanguagePrefs;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ringtone.maker.mp3.cutter.audio.R;

/** Issue 17: settings (language), a file shared into the app from another app, the rate prompt, help pages (FAQ list). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A new folder for each test, holding the tone file that the share test sends in.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The JVM's default locale as it stood before the test; restoreLocale writes it back.
     */
    private Locale jvmLocale;

    @Before
    public void keepLocale() {
        jvmLocale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        // the app sets the process default locale; later tests expect the host's
        Locale.setDefault(jvmLocale);
        // The LocaleList default is set from the same locale, so the two defaults agree again.
        LocaleList.setDefault(new LocaleList(jvmLocale));
    }

    @Test
    public void languageChosenInSettingsIsAppliedOnNextStart() throws Exception {
        NewMainActivity home = AppFlow.startHome();
        // The settings page is reached the way a user would reach it, from the home screen's
        // settings button.
        SettingsActivity settings = (SettingsActivity) AppFlow.open(click(home, R.id.iv_setting, SettingsActivity.class));
        ListView languages = settings.findViewById(R.id.settings_language_list);
        // Stays -1 until a row reads "Deutsch"; the loop does not stop at a match, so with
        // duplicate rows the last one wins.
        int german = -1;
        for (int i = 0; i < languages.getCount(); i++) {
            if ("Deutsch".equals(languages.getItemAtPosition(i))) {
                german = i;
            }
        }
        // Clicking through the ListView shadow fires the list's item-click listener as a tap
        // would.
        shadowOf(languages).performItemClick(german);
        AppFlow.idle(0);
        // The choice is read back from the prefs helper, so it must have been stored and not just
        // applied to this screen.
        assertEquals("de", LanguagePrefs.getLanguage(settings));

        // next start: a new Application attached to the same base context
        MyApplication next = new MyApplication();
        // attachBaseContext is protected on ContextWrapper, so it is looked up there and made
        // accessible; passing it the running app's base context gives the new Application the same
        // storage, as a new start of the process would.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(next, ((Application) RuntimeEnvironment.getApplication()).getBaseContext());
        // Both the locale the app reports and the first locale of its resource configuration have
        // to come out as "de", so a stored preference that is never applied would fail.
        assertEquals("de", next.getLocale().getLanguage());
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void sharedAudioOpensTheCutterWithItsInfo() throws Exception {
        // A 3-second tone file; the duration check below expects it as 3000 ms.
        File song = Ffmpeg.tone(new File(tmp.getRoot(), "shared.mp3"), 3, 440);
        Uri uri = Uri.parse("content://com.example.files/audio/shared.mp3");
        Application app = RuntimeEnvironment.getApplication();
        // registerInputStream makes the content resolver answer this URI with the file's bytes, so
        // the app reads the tone through the URI with no provider behind it.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(song));
        // ACTION_SEND with type audio/mpeg and the URI in EXTRA_STREAM is the shape of a share of
        // one audio file.
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, uri);

        // the system finds the app's receiver from its manifest
        ResolveInfo receiver = app.getPackageManager().resolveActivity(send, 0);
        assertNotNull("no activity takes a shared audio file", receiver);
        // Makes the intent explicit, naming the activity that the manifest lookup found.
        send.setClassName(app, receiver.activityInfo.name);
        ShareEntryActivity entry = (ShareEntryActivity) AppFlow.open(send);
        // The entry activity passes the file on by starting another activity and then finishes;
        // that started intent is what the test follows.
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertNotNull("the share opened nothing", next);
        assertTrue(entry.isFinishing());

        // The cutter opened from the forwarded intent has to know that it came from a share.
        AudioCutterNewActivity cutter = (AudioCutterNewActivity) AppFlow.open(next);
        assertTrue(cutter.fromShare);
        // The duration stays 0 until the cutter has read the file, so it is polled for up to 30 s
        // rather than read once.
        assertTrue("the cutter never read the file", AppFlow.waitFor(() -> ((AudioCutterBean) cutter.media).getDuration() > 0, 30));
        AudioCutterBean media = (AudioCutterBean) cutter.media;
        assertEquals(3000, media.getDuration(), 100);
        // The file the cutter works on has the shared file's size, so the whole stream came
        // through.
        assertEquals(song.length(), new File(media.getFilePath()).length());
        assertTrue(!cutter.isFinishing());
    }

    @Test
    public void ratePromptOnSecondLaunchSendsLowRatingsToFeedback() {
        AppFlow.startHome();
        // On the first start no dialog may be showing; a dialog that exists but is hidden also
        // passes.
        assertTrue("asked on the first launch", ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        NewMainActivity home = AppFlow.startHome();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue("no rate prompt on the second launch", rate != null && rate.isShowing());
        // The two dialog views are tapped in this order and then idled; the next activity the home
        // screen starts must be FeedBackActivity.
        rate.findViewById(R.id.j).performClick();
        rate.findViewById(R.id.a).performClick();
        AppFlow.idle(0);
        assertEquals(FeedBackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // asked once only
        AppFlow.startHome();
        // The same object as before means that the third start created no new dialog.
        assertTrue(ShadowDialog.getLatestDialog() == rate);
    }

    @Test
    public void helpPagesAndSisterAppTileOpenFromTheApp() {
        NewMainActivity home = AppFlow.startHome();
        // the sister app is not installed: its install dialog
        home.findViewById(R.id.tv_v2a).performClick();
        AppFlow.idle(0);
        // The latest dialog must hold tv_install; nothing else has opened since the tap, so it is
        // the dialog the tile produced.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_install));

        PremiumActivity premium = (PremiumActivity) AppFlow.open(click(home, R.id.iab, PremiumActivity.class));
        TextView terms = premium.findViewById(R.id.a2d);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        Intent termsPage = shadowOf(premium).getNextStartedActivity();
        assertEquals(TermConditionsActivity.class.getName(), termsPage.getComponent().getClassName());
        // The terms page is also opened, so a crash in its setup fails the test.
        AppFlow.open(termsPage);

        DownloadAudioActivity download = (DownloadAudioActivity) AppFlow.open(click(home, R.id.tv_tiktok, DownloadAudioActivity.class));
        // The FAQ reached from the download page is a separate activity, and its text has to name
        // TikTok.
        Activity faq = AppFlow.open(click(download, R.id.l9, DownloadAudioFAQActivity.class));
        assertTrue(((TextView) faq.findViewById(R.id.faq_text)).getText().toString().contains("TikTok"));
    }

    @Test
    public void faqFromThePickerListsTheTopicsAndExpandsAQuestion() {
        NewMainActivity home = AppFlow.startHome();
        PickerActivity picker = (PickerActivity) AppFlow.open(click(home, R.id.ll_cut, PickerActivity.class));
        Activity faq = AppFlow.open(click(picker, R.id.dg, FAQActivity.class));
        RecyclerView list = faq.findViewById(R.id.faq_list);

        // opened at the picker's topic (rows 6-8): its header on screen, its questions with their answers shown
        View header = row(list, 6);
        assertEquals("Picking files", text(header, R.id.a36));
        assertEquals(View.GONE, header.findViewById(R.id.dw).getVisibility());
        View question = row(list, 7);
        assertEquals(View.GONE, question.findViewById(R.id.a36).getVisibility());
        assertEquals("Why is my audio file not listed?", text(question, R.id.a0j));
        assertEquals(View.VISIBLE, question.findViewById(R.id.uz).getVisibility());
        assertTrue(text(question, R.id.a2e).startsWith("The list shows"));

        // all four topics with their questions, the others closed; a tap opens one
        layOutTall(list);
        // Twelve children are expected: four topics, each with a header row and two question rows,
        // all bound once the list is laid out tall.
        assertEquals(4 * 3, list.getChildCount());
        // Row 9 is the header of the topic that follows the picker's topic.
        assertEquals("Merger and mixer", text(row(list, 9), R.id.a36));
        assertEquals(View.GONE, row(list, 10).findViewById(R.id.uz).getVisibility());
        // A tap inside row 10 opens that question; the list is laid out again so that the rebound
        // row shows it.
        row(list, 10).findViewById(R.id.o4).performClick();
        layOutTall(list);
        assertEquals(View.VISIBLE, row(list, 10).findViewById(R.id.uz).getVisibility());
        assertEquals("Add the files in the order you want; drag to reorder them before saving.", text(row(list, 10), R.id.a2e));
    }

    /** Lays the list out tall enough for every row. */
    private static void layOutTall(RecyclerView list) {
        // An 8000 px height leaves room for all the rows, so the RecyclerView binds every one
        // instead of only those a screen-sized height would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no bound view, and the
        // assertion reports that with the row number.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not on screen", holder);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        // Assumes the view with that id is a TextView; anything else fails with a
        // ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
