/*
 * Robolectric tests of the Pro purchase and the ad unlock. BillingClient.setTestPaid chooses
 * whether the store answers a purchase as paid, and the BillingManager singleton is reset through
 * reflection before and after each test. The purchase tests tap through the premium page and then
 * check the stored boolean pref, the visibility of views and whether the split tile starts the
 * picker or shows a dialog. The unlock test builds three tone entries, starts a merge and expects
 * the watch-ad choice to end in a load-failed dialog with no activity started.
 */
package com.torsavia.videotomp3;

import static com.torsavia.videotomp3.host.AppFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.torsavia.videotomp3.bean.MultiSelectMediaInfo;
import com.torsavia.videotomp3.host.AppFlow;
import com.torsavia.videotomp3.host.Ffmpeg;
import com.torsavia.videotomp3.picker.PickerActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.BillingManager;
import unnamed.Prefs;

/** Issue 16: the Pro page, the billing stand-in's answers, and the watch-an-ad unlock. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Holds the tones that the unlock test creates in its root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Running both before and after stops a paid store or a cached billing instance from leaking
     * into the next test in either direction.
     */
    @Before
    @After
    public void unpaidStoreAndFreshBilling() throws Exception {
        BillingClient.setTestPaid(false);
        // The billing singleton outlives one test's application; each test starts with a new one.
        Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The receiver is null because the field is static.
        instance.set(null, null);
    }

    @Test
    public void planTappedWithUnpaidStoreLeavesProOffAndSplitGated() {
        NewMainActivity home = AppFlow.startHome();
        PremiumActivity premium = (PremiumActivity) AppFlow.open(click(home, R.id.iab, PremiumActivity.class));
        premium.findViewById(R.id.of).performClick();
        premium.findViewById(R.id.dm).performClick();
        AppFlow.idle(1);

        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue("no purchase-failed dialog", failed != null && failed.isShowing());
        // The boolean pref stays false when the store does not report a paid purchase.
        assertFalse(Prefs.getBoolean("kmgJSgyY", false));
        assertEquals(View.VISIBLE, premium.findViewById(R.id.dm).getVisibility());

        // split: a non-Pro user gets the free-use dialog, not the picker
        failed.dismiss();
        home.findViewById(R.id.ll_split).performClick();
        AppFlow.idle(0);
        // A null next intent shows that the split tap started no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        // The dialog is recognised by containing a view with id start.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.start));
    }

    @Test
    public void paidStoreSetsProAndRemovesBanners() {
        // The store is set to paid before the home screen starts, so every later purchase reads
        // it.
        BillingClient.setTestPaid(true);
        NewMainActivity home = AppFlow.startHome();
        OutputActivity output = (OutputActivity) AppFlow.open(click(home, R.id.iv_output, OutputActivity.class));
        // This output page is opened before the purchase and stays open, so the GONE check below
        // shows that an open page reacts to the purchase.
        assertEquals(View.VISIBLE, output.findViewById(R.id.bc).getVisibility());

        PremiumActivity premium = (PremiumActivity) AppFlow.open(click(home, R.id.iab, PremiumActivity.class));
        premium.findViewById(R.id.of).performClick();
        premium.findViewById(R.id.dm).performClick();
        AppFlow.idle(1);

        assertTrue(Prefs.getBoolean("kmgJSgyY", false));
        assertEquals(View.GONE, premium.findViewById(R.id.dm).getVisibility());
        assertEquals(View.GONE, output.findViewById(R.id.bc).getVisibility());
        // A page opened after the purchase starts with the view already GONE.
        OutputActivity again = (OutputActivity) AppFlow.open(click(home, R.id.iv_output, OutputActivity.class));
        assertEquals(View.GONE, again.findViewById(R.id.bc).getVisibility());
        // split opens the picker straight away
        click(home, R.id.ll_split, PickerActivity.class);
    }

    @Test
    public void unlockByAdReportsNoAdAvailable() throws Exception {
        ArrayList<MultiSelectMediaInfo> files = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MultiSelectMediaInfo info = new MultiSelectMediaInfo();
            // Each tone is 2 s, which matches the 2000 ms set on its entry.
            File tone = Ffmpeg.tone(new File(tmp.getRoot(), "t" + i + ".mp3"), 2, 440 + 100 * i);
            info.setFilePath(tone.getAbsolutePath());
            info.setFileName(tone.getName());
            info.setDuration(2000);
            files.add(info);
        }
        AppFlow.startHome();
        MultiConvertActivity merger = (MultiConvertActivity) AppFlow.open(new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), MultiConvertActivity.class).putParcelableArrayListExtra("WQEMbJwu", files));

        // merging three files is gated: watch an ad or go Pro
        merger.findViewById(R.id.f4).performClick();
        AppFlow.idle(0);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(unlock.isShowing());
        unlock.findViewById(R.id.unlock_watch).performClick();
        // Idling this long lets the ad request run its course before the latest dialog is read.
        AppFlow.idle(61);

        Dialog noAd = ShadowDialog.getLatestDialog();
        assertTrue(noAd.isShowing());
        // The result dialog is recognised by a view id it contains, since its title is not
        // checked.
        assertNotNull("not the load-failed dialog", noAd.findViewById(R.id.dp));
        assertFalse(unlock.isShowing());
        // With no ad watched, the merge must not have started any activity.
        assertNull("the merge ran without an ad", shadowOf(merger).getNextStartedActivity());
    }
}
