/*
 * Robolectric tests that start the player from the output page and check the shared
 * BackgroundPlayer singleton, covering playlist order, current track, play mode, speed, the sleep
 * timer and the playlist dialog. Also covered are tag editing, checked by reading the file back
 * with Ffmpeg.probe, and the media session titles recorded by the HostMediaSession shadow. play
 * taps a row of the All tab, opens the player activity and then starts PlayerService, keeping its
 * controller in the service field. stopPlayer destroys that service and releases the singleton
 * after each test. Output files are ordered newest first by modification time, so each test's
 * track order comes from how it backdates its files.
 */
package com.torsavia.videotomp3.output;

import static com.torsavia.videotomp3.output.OutputScreens.allTab;
import static com.torsavia.videotomp3.output.OutputScreens.choosePopupItem;
import static com.torsavia.videotomp3.output.OutputScreens.names;
import static com.torsavia.videotomp3.output.OutputScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.torsavia.videotomp3.NewMainActivity;
import com.torsavia.videotomp3.OutputActivity;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.host.AppFlow;
import com.torsavia.videotomp3.host.Ffmpeg;
import com.torsavia.videotomp3.host.HostMediaProvider;
import com.torsavia.videotomp3.host.HostMediaSession;
import com.torsavia.videotomp3.player.AudioPlayerActivity;
import com.torsavia.videotomp3.player.BackgroundPlayer;
import com.torsavia.videotomp3.player.PlayerEditTagActivity;
import com.torsavia.videotomp3.service.PlayerService;
import com.torsavia.videotomp3.utils.widget.SpeedSeekBar;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.CacheDirs;
import unnamed.Prefs;

/**
 * Issue 12: an output row opens the player on the outputs; the mini player on home; tag editing.
 * Issue 20: the player service running beside it (as the app starts it), the media session, speed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaSession.class)
public class PlayerTest {

    /**
     * The MP3 subfolder of the output directory, where most tests write their tones.
     */
    private final File dir = new File(CacheDirs.getOutputDir(), "MP3");
    /**
     * Set by play and read by stopPlayer; stays null in a test that never plays.
     */
    private ServiceController<PlayerService> service;

    @After
    public void stopPlayer() {
        // Null when the test never reached play.
        if (service != null) {
            // ended as the host ends it; ServiceController.destroy would also run the main looper, which
            // never empties while a playing row's BarView re-posts its redraw
            service.get().onDestroy();
        }
        // the player is a process-wide singleton; the next test starts without one
        BackgroundPlayer.getInstance().release(RuntimeEnvironment.getApplication());
    }

    /** Three outputs a, b, c, newest first, in the host's media store. */
    private File[] newestFirst() throws Exception {
        long now = System.currentTimeMillis();
        File a = Ffmpeg.tone(new File(dir, "a.mp3"), 2, 440);
        File b = Ffmpeg.tone(new File(dir, "b.mp3"), 2, 550);
        File c = Ffmpeg.tone(new File(dir, "c.mp3"), 2, 660);
        // a keeps the current time, b is one minute older and c is two minutes older, giving the
        // order a, b, c.
        b.setLastModified(now - 60_000);
        c.setLastModified(now - 120_000);
        HostMediaProvider.install(a, b, c);
        return new File[]{a, b, c};
    }

    @Test
    public void outputRowPlaysTheOutputsInOrderAndHomeShowsTheMiniPlayer() throws Exception {
        File[] outputs = newestFirst();
        File a = outputs[0], b = outputs[1], c = outputs[2];

        NewMainActivity home = AppFlow.startHome();
        OutputActivity output = openOutputs(home, 3);
        AudioPlayerActivity player = play(output, "a.mp3");

        BackgroundPlayer background = BackgroundPlayer.getInstance();
        // The player is given every listed output as its playlist, and the tapped row becomes the
        // current track.
        assertEquals(3, background.getPlaylist().size());
        assertEquals(a.getAbsolutePath(), background.getCurrentTrack().getPath());

        // the mode button cycles shuffle -> repeat one -> loop -> sequential, kept in the settings
        for (int i = 0; i < 3; i++) {
            // From mode 0 (shuffle), three clicks give mode 3, which the next line reads back from
            // Prefs.
            player.findViewById(R.id.lk).performClick();
        }
        assertEquals(3, Prefs.getInt("q4b0lbRt", 0));
        // In sequential mode R.id.lv moves from a to b, and R.id.ln below returns to a.
        player.findViewById(R.id.lv).performClick();
        AppFlow.idle(0);
        assertEquals(b.getAbsolutePath(), background.getCurrentTrack().getPath());
        assertEquals("b.mp3", ((TextView) player.findViewById(R.id.a21)).getText().toString());
        player.findViewById(R.id.ln).performClick();
        AppFlow.idle(0);
        assertEquals(a.getAbsolutePath(), background.getCurrentTrack().getPath());

        // back on the output page its mini player strip names the track; back on home the floating one shows
        player.onBackPressed();
        // The player finishes on back, and the output page must then show the current track's name
        // in its R.id.mini_title.
        AppFlow.foreground(output);
        assertEquals("a.mp3", ((TextView) output.findViewById(R.id.mini_title)).getText().toString());
        output.onBackPressed();
        AppFlow.foreground(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.mini_player).getVisibility());
    }

    @Test
    public void editTagsFromThePlayerRewritesTheFile() throws Exception {
        // Writes title, artist, album and track tags into the file so the editor has values to
        // load.
        File song = Ffmpeg.tag(Ffmpeg.tone(new File(dir, "song.mp3"), 2, 440),
                "title=Old title", "artist=Old artist", "album=Old album", "track=3");
        HostMediaProvider.install(song);
        OutputActivity output = openOutputs(AppFlow.startHome(), 1);
        AudioPlayerActivity player = play(output, "song.mp3");

        player.findViewById(R.id.lg).performClick();
        // The entry chosen must start PlayerEditTagActivity for a result from the player.
        choosePopupItem(1012);
        ShadowActivity.IntentForResult edit = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(PlayerEditTagActivity.class.getName(), edit.intent.getComponent().getClassName());
        PlayerEditTagActivity editor = (PlayerEditTagActivity) AppFlow.open(edit.intent);
        EditText title = editor.findViewById(R.id.hc);
        // The editor loads the tags after it opens, so the test waits for a non-empty title.
        assertTrue("the tags were not read", AppFlow.waitFor(() -> title.getText().length() > 0, 20));
        assertEquals("Old title", title.getText().toString());
        assertEquals("Old artist", ((EditText) editor.findViewById(R.id.h3)).getText().toString());
        assertEquals("Old album", ((EditText) editor.findViewById(R.id.h4)).getText().toString());

        // Changes title, artist, album and the R.id.he field, whose 7 later shows up as the track
        // number.
        title.setText("New title");
        ((EditText) editor.findViewById(R.id.h3)).setText("New artist");
        ((EditText) editor.findViewById(R.id.h4)).setText("New album");
        ((EditText) editor.findViewById(R.id.he)).setText("7");
        editor.findViewById(R.id.a2l).performClick();
        // Saving is confirmed by the R.string.b_ toast, which is shown once the save has finished.
        assertTrue("the tags were not saved", AppFlow.waitFor(() -> ShadowToast.showedToast(editor.getString(R.string.b_)), 20));
        AppFlow.idle(1);
        // Reads the tags back from the file itself, not from the editor.
        assertEquals("New title", Ffmpeg.probe(song, "format_tags=title"));
        assertEquals("New artist", Ffmpeg.probe(song, "format_tags=artist"));
        assertEquals("New album", Ffmpeg.probe(song, "format_tags=album"));
        // RESULT_OK is what the player receives for the edit it started.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // back on the output list, the row's info shows what the editor saved, the track number too
        player.onBackPressed();
        AppFlow.foreground(output);
        // The row menu on the output page must open an info dialog that reads the tags saved
        // above.
        row(allTab(output).getView().findViewById(R.id.u9), "song.mp3").findViewById(R.id.di).performClick();
        choosePopupItem(1008);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("New artist", ((TextView) info.findViewById(R.id.a43)).getText().toString());
        assertEquals("7", ((TextView) info.findViewById(R.id.a4j)).getText().toString());
    }

    @Test
    public void nextPreviousAndHeadsetNextMoveThroughFourFormatsAndNameTheSession() throws Exception {
        long now = System.currentTimeMillis();
        File a = Ffmpeg.tag(Ffmpeg.tone(new File(dir, "a.mp3"), 2, 440), "title=First song");
        // Outputs in AAC, WAV and MP3 subfolders and in the output root all count as outputs and
        // join one playlist.
        File b = Ffmpeg.tone(new File(CacheDirs.getOutputDir(), "AAC/b.m4a"), 2, 550);
        File c = Ffmpeg.tone(new File(CacheDirs.getOutputDir(), "WAV/c.wav"), 2, 660);
        File d = Ffmpeg.tone(new File(CacheDirs.getOutputDir(), "d.flac"), 2, 770);
        b.setLastModified(now - 60_000);
        c.setLastModified(now - 120_000);
        // With one-minute steps the order is a, b, c, d.
        d.setLastModified(now - 180_000);
        HostMediaProvider.install(a, b, c, d);
        AudioPlayerActivity player = play(openOutputs(AppFlow.startHome(), 4), "a.mp3");
        BackgroundPlayer background = BackgroundPlayer.getInstance();
        HostMediaSession session = HostMediaSession.latest();
        assertEquals(4, background.getPlaylist().size());
        // Three clicks on R.id.lk set sequential mode, so next and previous are predictable.
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.lk).performClick();
        }

        // next and previous with the service running; the session names the track (or its file)
        player.findViewById(R.id.lv).performClick();
        AppFlow.idle(0);
        assertEquals(b.getAbsolutePath(), background.getCurrentTrack().getPath());
        // b has no title tag, so the session falls back to its file name, b.m4a.
        assertEquals("b.m4a", session.title());
        player.findViewById(R.id.ln).performClick();
        AppFlow.idle(0);
        assertEquals(a.getAbsolutePath(), background.getCurrentTrack().getPath());
        // a carries a title tag, so the session shows First song instead of a.mp3.
        assertEquals("First song", session.title());

        // a headset's "next" through the media session
        session.skipToNext();
        // Two skips from a move through b to c, and the looper runs only after both.
        session.skipToNext();
        AppFlow.idle(0);
        assertEquals(c.getAbsolutePath(), background.getCurrentTrack().getPath());
        // The player screen and the session must agree on the new track.
        assertEquals("c.wav", ((TextView) player.findViewById(R.id.a21)).getText().toString());
        assertEquals("c.wav", session.title());
    }

    @Test
    public void speedDialogOpensOnTheCurrentSpeedAndSetsTheChosenOne() throws Exception {
        HostMediaProvider.install(Ffmpeg.tone(new File(dir, "song.mp3"), 2, 440));
        AudioPlayerActivity player = play(openOutputs(AppFlow.startHome(), 1), "song.mp3");
        BackgroundPlayer background = BackgroundPlayer.getInstance();

        player.findViewById(R.id.m6).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A fresh player starts at 1.0x, and the dialog's bar reports the same value.
        assertEquals(1.0f, background.getSpeed(), 0);
        assertEquals(1.0f, ((SpeedSeekBar) dialog.findViewById(R.id.wy)).getCustomProgress(), 0);
        // The R.id.a31 view sets 1.5x on the player at once.
        dialog.findViewById(R.id.a31).performClick();
        assertEquals(1.5f, background.getSpeed(), 0);
        dialog.dismiss();

        // opened again it shows 1.5x and keeps it until another speed is chosen
        player.findViewById(R.id.m6).performClick();
        // Reopening the dialog must not reset the speed set before.
        assertEquals(1.5f, background.getSpeed(), 0);
        assertEquals(1.5f, ((SpeedSeekBar) dialog.findViewById(R.id.wy)).getCustomProgress(), 0);
        // the bar runs over its ticks, 0.5x to 2.0x
        SpeedSeekBar bar = (SpeedSeekBar) dialog.findViewById(R.id.wy);
        // The bar's maximum progress maps to 2.0x.
        bar.setProgress(bar.getMax());
        assertEquals(2.0f, bar.getCustomProgress(), 0);
        // The R.id.a2y view sets 0.5x, shown on the player as 0.50x with two decimals.
        dialog.findViewById(R.id.a2y).performClick();
        assertEquals(0.5f, background.getSpeed(), 0);
        assertEquals("0.50x", ((TextView) player.findViewById(R.id.a2x)).getText().toString());
    }

    @Test
    public void shuffleBackStepsBackAndEndOfTrackTimerStopsPlayback() throws Exception {
        File a = Ffmpeg.tone(new File(dir, "a.mp3"), 2, 440);
        File b = Ffmpeg.tone(new File(dir, "b.mp3"), 2, 550);
        File c = Ffmpeg.tone(new File(dir, "c.mp3"), 2, 660);
        HostMediaProvider.install(a, b, c);
        AudioPlayerActivity player = play(openOutputs(AppFlow.startHome(), 3), "b.mp3");
        BackgroundPlayer background = BackgroundPlayer.getInstance();

        // shuffle (the first mode): previous goes back to the track next came from
        assertEquals(0, background.getPlayMode());
        // In shuffle the next track differs from b, and previous must return to b rather than pick
        // another at random.
        player.findViewById(R.id.lv).performClick();
        String afterNext = background.getCurrentTrack().getPath();
        assertNotEquals(b.getAbsolutePath(), afterNext);
        player.findViewById(R.id.ln).performClick();
        assertEquals(b.getAbsolutePath(), background.getCurrentTrack().getPath());

        // sequential: the end of a track plays the next one
        for (int i = 0; i < 3; i++) {
            // Three clicks from shuffle set sequential mode.
            player.findViewById(R.id.lk).performClick();
        }
        int index = background.getCurrentIndex();
        // Calls the player's state callback directly to stand in for a track reaching its end,
        // which should move the index up by one.
        background.getPlayer().onPlaybackStateChanged(Player.STATE_ENDED);
        assertEquals(index + 1, background.getCurrentIndex());

        // sleep timer "end of current track": the end of this track stops everything
        player.findViewById(R.id.ma).performClick();
        // The R.id.o6 entry of the timer dialog sets the stop-at-track-end flag on the
        // application.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.o6).performClick();
        assertTrue(MyApplication.getInstance().isStopAtTrackEnd());
        background.getPlayer().onPlaybackStateChanged(Player.STATE_ENDED);
        AppFlow.idle(0);
        // At the end of that track the player is released, so getPlayer returns null, and the
        // player screen finishes.
        assertNull("the player went on after the timer's track", background.getPlayer());
        assertTrue(player.isFinishing());
    }

    @Test
    public void playlistDialogJumpsAndDeletesKeepingTheTrack() throws Exception {
        File[] outputs = newestFirst();
        File a = outputs[0], b = outputs[1], c = outputs[2];
        AudioPlayerActivity player = play(openOutputs(AppFlow.startHome(), 3), "a.mp3");
        BackgroundPlayer background = BackgroundPlayer.getInstance();

        player.findViewById(R.id.lt).performClick();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.u9);
        // Rows are a, b and c, so child 2 jumps straight to c.
        layOut(rows).getChildAt(2).performClick();
        assertEquals(c.getAbsolutePath(), background.getCurrentTrack().getPath());
        assertEquals("c.mp3", ((TextView) player.findViewById(R.id.a21)).getText().toString());

        // deleting an entry above the playing one leaves the same track playing
        layOut(rows).getChildAt(0).findViewById(R.id.l3).performClick();
        // Deleting a at index 0 while c plays at index 2 leaves two entries, with c now at index
        // 1.
        assertEquals(2, background.getPlaylist().size());
        assertEquals(c.getAbsolutePath(), background.getCurrentTrack().getPath());
        assertEquals(1, background.getCurrentIndex());
    }

    @Test
    public void playlistDialogDeletingAnEntryBelowKeepsTheTrack() throws Exception {
        File a = newestFirst()[0];
        AudioPlayerActivity player = play(openOutputs(AppFlow.startHome(), 3), "a.mp3");
        BackgroundPlayer background = BackgroundPlayer.getInstance();

        player.findViewById(R.id.lt).performClick();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.u9);
        // Deleting b at index 1 while a plays at index 0 leaves two entries, with a still at index
        // 0.
        layOut(rows).getChildAt(1).findViewById(R.id.l3).performClick();
        assertEquals(2, background.getPlaylist().size());
        assertEquals(a.getAbsolutePath(), background.getCurrentTrack().getPath());
        assertEquals(0, background.getCurrentIndex());
    }

    @Test
    public void deletingFromTheMenuRemovesTheDeletedFileWhenTheTrackMovesOnMeanwhile() throws Exception {
        File a = newestFirst()[0];
        AudioPlayerActivity player = play(openOutputs(AppFlow.startHome(), 3), "a.mp3");
        BackgroundPlayer background = BackgroundPlayer.getInstance();

        player.findViewById(R.id.lg).performClick();
        choosePopupItem(1009);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // the dialog hands the click on through the looper; then the next track starts before the delete reports back
        shadowOf(Looper.getMainLooper()).runOneTask();
        player.findViewById(R.id.lv).performClick();
        String next = background.getCurrentTrack().getPath();
        // The delete reports back asynchronously, so the test waits for the playlist to shrink.
        assertTrue(AppFlow.waitFor(() -> background.getPlaylist().size() == 2, 30));
        assertEquals(next, background.getCurrentTrack().getPath());
        // The deleted entry must be the file a, not whichever track became current, and the new
        // current track must stay playing.
        assertNotEquals(a.getAbsolutePath(), background.getPlaylist().get(0).getPath());
    }

    private static RecyclerView layOut(RecyclerView list) {
        // The dialog list is given a fixed 720 width and at most 1200 height, then laid out so its
        // children exist to be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list;
    }

    /** From home, the output tile; returns the output page once its All tab lists count files. */
    private static OutputActivity openOutputs(NewMainActivity home, int count) throws Exception {
        OutputActivity output = (OutputActivity) AppFlow.open(AppFlow.click(home, R.id.iv_output, OutputActivity.class));
        // Moves home to the background, as it would be once the output page covers it.
        AppFlow.background(home);
        // Waits until the All tab lists the expected count of files, then lets layout run before
        // rows are read.
        assertTrue(AppFlow.waitFor(() -> names(allTab(output)).size() == count, 30));
        AppFlow.idle(1);
        return output;
    }

    /** Taps the named row of the All tab; returns the player it opened, with the player service it started. */
    private AudioPlayerActivity play(OutputActivity output, String name) {
        RecyclerView list = allTab(output).getView().findViewById(R.id.u9);
        // Tapping the row's R.id.ki view must start AudioPlayerActivity from the output page.
        row(list, name).findViewById(R.id.ki).performClick();
        Intent play = shadowOf(output).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
        // the output page goes to the background as the player comes up
        AppFlow.background(output);
        AudioPlayerActivity player = (AudioPlayerActivity) AppFlow.open(play);
        // The service is started after the player opens, and the controller is kept so stopPlayer
        // can destroy it.
        service = AppFlow.startService(PlayerService.class);
        return player;
    }
}
