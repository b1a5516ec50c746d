/*
 * Checks the home screen reached from the launcher. Its pager has two tabs, backed by HomeFragment
 * and RingtoneFragment. The back key steps from the second tab to the first and then finishes the
 * activity. Every tile sends the expected intent: tiles that lead through the picker are checked
 * by the editor class name and edit type they hand to it, and the download tiles by a byte extra.
 */
package com.torsavia.videotomp3;

import static com.torsavia.videotomp3.host.AppFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.torsavia.videotomp3.download.DownloadAudioActivity;
import com.torsavia.videotomp3.host.AppFlow;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.voicechanger.AudioChangerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.HomeFragment;
import unnamed.RingtoneFragment;

/** The launcher's splash leads to the two-tab home screen, whose tiles open their screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeWithBothTabs() {
        NewMainActivity home = AppFlow.startHome();
        ViewPager pager = home.findViewById(R.id.view_page);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        home.selectTab(1);
        AppFlow.idle(0);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.getSupportFragmentManager().getFragments().get(1) instanceof RingtoneFragment);
        // back on the ringtone tab returns home, back on home closes the app (no exit ad is loaded)
        home.handleBackPressed();
        assertEquals(0, pager.getCurrentItem());
        // A second back press, now on tab 0, finishes the activity.
        home.handleBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachTileOpensItsScreen() {
        NewMainActivity home = AppFlow.startHome();
        // The edit type tells the picker which flow to run; merge (12) and mix (11) open the same
        // MultiConvertActivity and differ only in this number.
        assertPicker(home, R.id.ll_cut, AudioCutterNewActivity.class, 10);
        assertPicker(home, R.id.ll_merge, MultiConvertActivity.class, 12);
        assertPicker(home, R.id.ll_mix, MultiConvertActivity.class, 11);
        assertPicker(home, R.id.ll_format, AudioFormatActivity.class, 16);
        assertPicker(home, R.id.ll_voice_changer, AudioChangerActivity.class, 17);
        // Both download tiles open DownloadAudioActivity and are told apart by the byte extra
        // fu8o0l4D, 7 for one tile and 8 for the other; the default 0 makes a missing extra fail.
        assertEquals(7, click(home, R.id.tv_tiktok, DownloadAudioActivity.class).getByteExtra("fu8o0l4D", (byte) 0));
        assertEquals(8, click(home, R.id.tv_ins, DownloadAudioActivity.class).getByteExtra("fu8o0l4D", (byte) 0));
        click(home, R.id.tv_ringtone, ContactsActivity.class);
        click(home, R.id.iv_output, OutputActivity.class);
        click(home, R.id.iab, PremiumActivity.class);
        click(home, R.id.iv_setting, SettingsActivity.class);
    }

    private static void assertPicker(NewMainActivity home, int tile, Class<?> editor, int editType) {
        Intent pick = click(home, tile, PickerActivity.class);
        assertEquals(editor.getName(), pick.getStringExtra("r6hXyxYb"));
        // The default of -1 makes a missing edit type fail the comparison.
        assertEquals(editType, pick.getIntExtra("KeyMediaEditType", -1));
    }
}
