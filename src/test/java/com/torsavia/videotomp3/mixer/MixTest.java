package com.torsavia.videotomp3.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.torsavia.videotomp3.MultiMixerActivity;
import com.torsavia.videotomp3.PremiumActivity;
import com.torsavia.videotomp3.host.AppFlow;
import com.torsavia.videotomp3.host.Ffmpeg;
import com.torsavia.videotomp3.host.HostMediaProvider;
import com.torsavia.videotomp3.picker.PickerActivity;

import java.io.File;
import java.time.Duration;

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
import unnamed.CacheDirs;
import unnamed.FormatUtils;

/** Issue 8: mixing tracks on a timeline from the home "mix" tile. */
@RunWith(RobolectricTestRunner.class)
public class MixTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    @After
    public void unpaidStoreAndFreshBilling() throws Exception {
        BillingClient.setTestPaid(false);
        java.lang.reflect.Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A 3 s track and a 5 s track moved 1 s later: a 6 s mix in which both are heard. */
    @Test
    public void mixWithMovedTrackFromHomeTile() throws Exception {
        File a = Ffmpeg.tone(new File(tmp.getRoot(), "a3.mp3"), 3, 440);
        File b = Ffmpeg.tone(new File(tmp.getRoot(), "b5.mp3"), 5, 1200);
        HostMediaProvider.install(a, b);
        MultiMixerActivity mixer = openMixer(a, b);
        ViewGroup clips = mixer.findViewById(R.id.ll_mix_clips);
        assertEquals(2, clips.getChildCount());
        View second = clips.getChildAt(1);
        drag(second, second.getWidth() * 1050f / 5000);

        mixer.findViewById(R.id.tv_mix_save).performClick();
        File out = AppFlow.awaitOutput(shadowOf(mixer).getNextStartedActivity());
        assertEquals(new File(CacheDirs.getOutputDir(), "MP3"), out.getParentFile());
        assertEquals(6.0, Ffmpeg.duration(out), 0.3);
        // the 3 s track alone at first, both in the middle, the moved 5 s track alone at the end
        assertTrue(Ffmpeg.bandVolume(out, 0.2, 0.6, 440) > -35);
        assertTrue(Ffmpeg.bandVolume(out, 0.2, 0.6, 1200) < -45);
        assertTrue(Ffmpeg.bandVolume(out, 1.5, 1, 440) > -35);
        assertTrue(Ffmpeg.bandVolume(out, 1.5, 1, 1200) > -35);
        assertTrue(Ffmpeg.bandVolume(out, 4, 1.5, 440) < -45);
        assertTrue(Ffmpeg.bandVolume(out, 4, 1.5, 1200) > -35);
    }

    /** With two tracks, "stop with the shorter track" ends the mix with it. */
    @Test
    public void shortestModeEndsWithShorterTrack() throws Exception {
        File a = Ffmpeg.tone(new File(tmp.getRoot(), "a3.mp3"), 3, 440);
        File b = Ffmpeg.tone(new File(tmp.getRoot(), "b5.mp3"), 5, 1200);
        HostMediaProvider.install(a, b);
        MultiMixerActivity mixer = openMixer(a, b);
        mixer.findViewById(R.id.cb_mix_shortest).performClick();
        mixer.findViewById(R.id.tv_mix_save).performClick();
        File out = AppFlow.awaitOutput(shadowOf(mixer).getNextStartedActivity());
        assertEquals(3.0, Ffmpeg.duration(out), 0.3);
        assertTrue(Ffmpeg.bandVolume(out, 1, 1, 440) > -35);
        assertTrue(Ffmpeg.bandVolume(out, 1, 1, 1200) > -35);
    }

    /**
     * A free user's Add past two tracks asks to unlock ("Add more files") as the picker does, and
     * opens no picker (a Pro user's Add: gapsTimeLabelAndZoom).
     */
    @Test
    public void addPastTwoTracksAsksAFreeUserToUnlock() throws Exception {
        File a = Ffmpeg.tone(new File(tmp.getRoot(), "a3.mp3"), 3, 440);
        File b = Ffmpeg.tone(new File(tmp.getRoot(), "b5.mp3"), 5, 1200);
        HostMediaProvider.install(a, b);
        MultiMixerActivity mixer = openMixer(a, b);
        mixer.findViewById(R.id.btn_mix_add).performClick();
        AppFlow.idle(0);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue("no unlock dialog", unlock != null && unlock.isShowing());
        assertEquals("Add more files", ((TextView) unlock.findViewById(R.id.unlock_title)).getText().toString());
        assertNull("Add opened the picker", shadowOf(mixer).getNextStartedActivity());
    }

    /**
     * Tracks at 0-8 s and 0-5 s, a third file added (picker type 13, as a Pro user) and moved to 10 s: only
     * 8-10 s is a gap the timeline plays through by itself, the time label follows the playhead on
     * the tick it moves, and a zoom keeps the playhead and its label on the same time.
     */
    @Test
    public void gapsTimeLabelAndZoom() throws Exception {
        File a = Ffmpeg.tone(new File(tmp.getRoot(), "a8.mp3"), 8, 440);
        File b = Ffmpeg.tone(new File(tmp.getRoot(), "b5.mp3"), 5, 880);
        File c = Ffmpeg.tone(new File(tmp.getRoot(), "c2.mp3"), 2, 660);
        HostMediaProvider.install(a, b, c);
        BillingClient.setTestPaid(true); // a store that sells: the Pro plan is bought through the unlock dialog
        MultiMixerActivity mixer = openMixer(a, b);

        unlockWithPro(mixer);
        mixer.findViewById(R.id.btn_mix_add).performClick();
        Intent pick = shadowOf(mixer).getNextStartedActivity();
        assertEquals(13, pick.getIntExtra("KeyMediaEditType", 0));
        addFromPicker(mixer, pick, c);
        ViewGroup clips = mixer.findViewById(R.id.ll_mix_clips);
        assertEquals(3, clips.getChildCount());
        float pxPerMs = clips.getChildAt(0).getWidth() / 8000f;
        drag(clips.getChildAt(2), pxPerMs * 10050);

        AudioMixSeekBar seekBar = mixer.findViewById(R.id.mix_seek_bar);
        ImageView play = mixer.findViewById(R.id.iv_mix_play);
        scrub(seekBar, pxPerMs * 6050);
        play.performClick();
        AppFlow.idle(0);
        assertEquals("6 s is under the first track, not a gap", R.drawable.mk, shadowOf(play.getDrawable()).getCreatedFromResId());

        scrub(seekBar, pxPerMs * 8550);
        play.performClick();
        AppFlow.idle(0);
        assertEquals(R.drawable.mi, shadowOf(play.getDrawable()).getCreatedFromResId());
        // each tick of the gap player moves the playhead; the label shows that time on the same tick
        for (int tick = 0; tick < 10; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(37));
            assertEquals(FormatUtils.formatTime(playheadTime(mixer), true), timeLabel(seekBar));
        }
        assertTrue(playheadTime(mixer) > 8800);
        play.performClick();

        scrub(seekBar, pxPerMs * 6050);
        int time = playheadTime(mixer);
        float scroll = seekBar.getScrollX();
        float width = clips.getChildAt(0).getWidth();
        mixer.findViewById(R.id.btn_mix_zoom_in).performClick();
        AppFlow.idle(1);
        assertEquals(FormatUtils.formatTime(time, true), timeLabel(seekBar));
        // the timeline is twice as wide and the playhead is still over the same time (the scrub
        // left it within the 100 ms grid step of that time)
        assertEquals(2 * width, clips.getChildAt(0).getWidth(), 2);
        assertEquals(2 * scroll, seekBar.getScrollX(), 6);
    }

    /** The 2 s track moved to 10 s, then back to 7 s over the 8-10 s gap: 8.5 s is under it, no gap any more. */
    @Test
    public void gapClosedByMovingTrackBack() throws Exception {
        File a = Ffmpeg.tone(new File(tmp.getRoot(), "a8.mp3"), 8, 440);
        File b = Ffmpeg.tone(new File(tmp.getRoot(), "b5.mp3"), 5, 880);
        File c = Ffmpeg.tone(new File(tmp.getRoot(), "c2.mp3"), 2, 660);
        HostMediaProvider.install(a, b, c);
        BillingClient.setTestPaid(true);
        MultiMixerActivity mixer = openMixer(a, b);
        unlockWithPro(mixer);
        mixer.findViewById(R.id.btn_mix_add).performClick();
        Intent pick = shadowOf(mixer).getNextStartedActivity();
        addFromPicker(mixer, pick, c);
        ViewGroup clips = mixer.findViewById(R.id.ll_mix_clips);
        float pxPerMs = clips.getChildAt(0).getWidth() / 8000f;
        drag(clips.getChildAt(2), pxPerMs * 10050);
        drag(clips.getChildAt(2), -pxPerMs * 2950);

        AudioMixSeekBar seekBar = mixer.findViewById(R.id.mix_seek_bar);
        ImageView play = mixer.findViewById(R.id.iv_mix_play);
        scrub(seekBar, pxPerMs * 8550);
        play.performClick();
        AppFlow.idle(0);
        assertEquals("8.5 s is under the moved track, not a gap", R.drawable.mk, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /** Deleting the selected 3 s track of 3 s and 5 s leaves a timeline that ends at 5 s. */
    @Test
    public void deleteShortensTimeline() throws Exception {
        File a = Ffmpeg.tone(new File(tmp.getRoot(), "a3.mp3"), 3, 440);
        File b = Ffmpeg.tone(new File(tmp.getRoot(), "b5.mp3"), 5, 1200);
        HostMediaProvider.install(a, b);
        MultiMixerActivity mixer = openMixer(a, b);
        mixer.findViewById(R.id.btn_mix_delete).performClick();
        AppFlow.idle(1);
        ViewGroup clips = mixer.findViewById(R.id.ll_mix_clips);
        assertEquals(1, clips.getChildCount());
        AudioMixSeekBar seekBar = mixer.findViewById(R.id.mix_seek_bar);
        seekBar.scrollTo(100000, 0);
        // the timeline scrolls as far as the end of the 5 s track, not 3 s further
        assertEquals(clips.getChildAt(0).getWidth(), seekBar.getScrollX(), 2);
    }

    /** The picker that Add opened: c ticked, and the mixer takes the result. */
    static void addFromPicker(MultiMixerActivity mixer, Intent pick, File c) throws Exception {
        PickerActivity picker = (PickerActivity) AppFlow.open(pick);
        assertTrue(AppFlow.waitFor(() -> AppFlow.pickerRow(picker, c) != null, 10));
        AppFlow.pickerRow(picker, c).performClick();
        assertTrue(AppFlow.waitFor(picker::isFinishing, 20));
        shadowOf(mixer).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppFlow.idle(1);
    }

    /** Add, then the unlock dialog's Pro: the Pro page it opens, a plan bought (the store must sell: setTestPaid). */
    static void unlockWithPro(MultiMixerActivity mixer) {
        mixer.findViewById(R.id.btn_mix_add).performClick();
        AppFlow.idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock_pro).performClick();
        AppFlow.idle(0);
        Intent pro = shadowOf(mixer).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), pro.getComponent().getClassName());
        PremiumActivity premium = (PremiumActivity) AppFlow.open(pro);
        premium.findViewById(R.id.of).performClick();
        premium.findViewById(R.id.dm).performClick();
        AppFlow.idle(1);
        premium.finish();
        AppFlow.idle(0);
    }

    /** The timeline time at the playhead (the mixer's own position). */
    static int playheadTime(MultiMixerActivity mixer) throws Exception {
        java.lang.reflect.Field manager = MultiMixerActivity.class.getDeclaredField("mixManager");
        manager.setAccessible(true);
        java.lang.reflect.Field time = AudioMixManager.class.getDeclaredField("currentDuration");
        time.setAccessible(true);
        return (int) time.get(manager.get(mixer));
    }

    /** Moves the playhead as a finger on the timeline does. */
    static void scrub(AudioMixSeekBar seekBar, float x) {
        long down = SystemClock.uptimeMillis();
        seekBar.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        seekBar.scrollTo(Math.round(x), 0);
        seekBar.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 100, 10, 0));
        AppFlow.idle(0);
    }

    /** The time drawn at the playhead. */
    static String timeLabel(AudioMixSeekBar seekBar) throws Exception {
        java.lang.reflect.Field field = AudioMixSeekBar.class.getDeclaredField("timeText");
        field.setAccessible(true);
        return (String) field.get(seekBar);
    }

    /** Home tile, picker rows ticked in order, Next: the mixer with a track per file. */
    static MultiMixerActivity openMixer(File... files) throws Exception {
        MultiMixerActivity mixer = (MultiMixerActivity) AppFlow.pickAndNext(AppFlow.startHome(), R.id.ll_mix, files);
        AppFlow.idle(1);
        return mixer;
    }


    /** Long press on the track, move it by dx pixels, let go. */
    static void drag(View track, float dx) {
        long down = SystemClock.uptimeMillis();
        track.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppFlow.idle(1);
        long now = SystemClock.uptimeMillis();
        track.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, 10 + dx / 2, 10, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
        AppFlow.idle(0);
    }

}
