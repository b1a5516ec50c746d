package com.torsavia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.torsavia.videotomp3.download.DownloadAudioActivity;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.voicechanger.AudioChangerActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.HomeFragment;
import unnamed.RingtoneFragment;

/** The launcher's splash leads to the two-tab home screen, whose tiles open their screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private NewMainActivity startHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened nothing", next);
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void splashOpensHomeWithBothTabs() {
        NewMainActivity home = startHome();
        ViewPager pager = home.findViewById(R.id.view_page);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        home.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.getSupportFragmentManager().getFragments().get(1) instanceof RingtoneFragment);
        // back on the ringtone tab returns home, back on home closes the app (no exit ad is loaded)
        home.handleBackPressed();
        assertEquals(0, pager.getCurrentItem());
        home.handleBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachTileOpensItsScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        NewMainActivity home = startHome();
        assertPicker(home, R.id.ll_cut, AudioCutterNewActivity.class, 10);
        assertPicker(home, R.id.ll_merge, MultiConvertActivity.class, 12);
        assertPicker(home, R.id.ll_mix, MultiConvertActivity.class, 11);
        assertPicker(home, R.id.ll_format, AudioFormatActivity.class, 16);
        assertPicker(home, R.id.ll_voice_changer, AudioChangerActivity.class, 17);
        Intent tiktok = click(home, R.id.tv_tiktok, DownloadAudioActivity.class);
        assertEquals(7, tiktok.getByteExtra("fu8o0l4D", (byte) 0));
        Intent ins = click(home, R.id.tv_ins, DownloadAudioActivity.class);
        assertEquals(8, ins.getByteExtra("fu8o0l4D", (byte) 0));
        click(home, R.id.tv_ringtone, ContactsActivity.class);
        click(home, R.id.iv_output, OutputActivity.class);
        click(home, R.id.iab, PremiumActivity.class);
        click(home, R.id.iv_setting, SettingsActivity.class);
    }

    private static void assertPicker(Activity home, int tile, Class<?> editor, int editType) {
        Intent pick = click(home, tile, PickerActivity.class);
        assertEquals(editor.getName(), pick.getStringExtra("r6hXyxYb"));
        assertEquals(editType, pick.getIntExtra("KeyMediaEditType", -1));
    }

    private static Intent click(Activity home, int tile, Class<?> screen) {
        View view = home.findViewById(tile);
        assertNotNull("no tile " + home.getResources().getResourceEntryName(tile), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(home.getResources().getResourceEntryName(tile) + " opened nothing", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
