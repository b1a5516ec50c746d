/*
 * Tests setting sounds as ringtone, alarm or contact ringtone, starting from OutputActivity rows
 * and from the contacts screens. Media files are made by Ffmpeg.tone, each with a distinct freq
 * value, and HostMediaProvider and HostContactsProvider are installed before the app starts. The
 * tests read results back through RingtoneManager defaults, media store columns queried by id, and
 * the contacts provider. Media ids follow install order starting at 1, so the tests hard-code
 * them. The helpers find views by walking the window's view tree, tap a row by climbing to the
 * RecyclerView's direct child, and pick popup entries by the id of each row's tag.
 */
package com.torsavia.videotomp3.ringtone;

import static com.torsavia.videotomp3.host.AppFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AudioActivity;
import com.torsavia.videotomp3.ContactsActivity;
import com.torsavia.videotomp3.NewMainActivity;
import com.torsavia.videotomp3.OutputActivity;
import com.torsavia.videotomp3.host.AppFlow;
import com.torsavia.videotomp3.host.Ffmpeg;
import com.torsavia.videotomp3.host.HostContactsProvider;
import com.torsavia.videotomp3.host.HostMediaProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.MenuItem2;

/** Set as ringtone / alarm / notification from an output row, and a contact's ringtone from home and from an output row. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    /**
     * This is the current test's Robolectric application. Settings, app ops, permissions and
     * provider queries all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private File output(String name, int freq) throws Exception {
        // Files are written under the public Music directory in RingtoneMaker/MP3, where the
        // output screen lists the rows these tests tap.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "RingtoneMaker/MP3");
        dir.mkdirs();
        return Ffmpeg.tone(new File(dir, name), 1, freq);
    }

    private static Uri audioUri(long id) {
        // Every expected URI is built from EXTERNAL_CONTENT_URI plus the id, so that it equals
        // what RingtoneManager returns for the same row.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    private void writeSettings(int mode) {
        // The shadow AppOpsManager sets what the app sees for OP_WRITE_SETTINGS under this uid and
        // package. MODE_ERRORED models a denied grant and MODE_ALLOWED a granted one.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void outputSetAsRingtoneBecomesDefaultAndUndoRestoresThePrevious() throws Exception {
        File old = output("old.mp3", 300);
        File song = output("song.mp3", 600);
        File bell = output("bell.mp3", 900);
        HostMediaProvider.install(old, song);
        // The ids follow install order, so old is 1 and song is 2. bell is not installed and has
        // no media row until the app inserts one.
        long oldId = 1, songId = 2;
        // Writing the setting directly seeds the earlier default that the undo step must restore.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, audioUri(oldId).toString());
        NewMainActivity home = AppFlow.startHome();
        OutputActivity outputs = (OutputActivity) AppFlow.open(click(home, R.id.iv_output, OutputActivity.class));

        // without WRITE_SETTINGS the app sends the user to grant it and sets nothing
        writeSettings(AppOpsManager.MODE_ERRORED);
        menu(outputs, "song.mp3", 1001);
        // The denied case shows up as a started Intent with the manage-write-settings action. The
        // unchanged default proves nothing was written.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(outputs).getNextStartedActivity().getAction());
        assertEquals(audioUri(oldId), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // granted: the chooser (-1) opens, ringtone is checked, OK sets it
        writeSettings(AppOpsManager.MODE_ALLOWED);
        menu(outputs, "song.mp3", 1001);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) chooser.findViewById(R.id.u1)).isChecked());
        chooser.findViewById(R.id.dl).performClick();
        // The default changes asynchronously, so the test polls until it equals song's media URI.
        assertTrue(AppFlow.waitFor(() -> audioUri(songId).equals(
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)), 10));
        // The media row's IS_RINGTONE column reads back as the string "1", so the app flags the
        // row as well as the setting.
        assertEquals("1", column(songId, MediaStore.Audio.Media.IS_RINGTONE));

        // the confirm dialog's undo puts the previous sound back
        assertTrue(AppFlow.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.a17) != null, 10));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Only a non-empty message is required; its wording is not checked.
        assertTrue(((TextView) confirm.findViewById(R.id.a17)).getText().length() > 0);
        confirm.findViewById(R.id.a3w).performClick();
        assertTrue(AppFlow.waitFor(() -> audioUri(oldId).equals(
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)), 10));

        // a file the media store has no row for gets one, flagged as the type chosen (alarm here)
        menu(outputs, "bell.mp3", 1001);
        chooser = ShadowDialog.getLatestDialog();
        ((RadioButton) chooser.findViewById(R.id.tw)).setChecked(true);
        // Checking tw unchecks u1, so the radios behave as one group.
        assertFalse(((RadioButton) chooser.findViewById(R.id.u1)).isChecked());
        chooser.findViewById(R.id.dl).performClick();
        assertTrue(AppFlow.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM) != null, 10));
        // The inserted row's id is not known in advance, so it is parsed from the alarm default's
        // URI.
        long bellId = ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        assertEquals(bell.getAbsolutePath(), column(bellId, MediaStore.Audio.Media.DATA));
        assertEquals("1", column(bellId, MediaStore.Audio.Media.IS_ALARM));
        // The new row has IS_ALARM "1" and IS_RINGTONE "0", and the ringtone default is still old
        // from the undo, so choosing alarm changes only the alarm.
        assertEquals("0", column(bellId, MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals(audioUri(oldId), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void homeContactsPickASoundWithSortAndSearchSetsTheContactsRingtone() throws Exception {
        File zedFile = output("Zed bell.mp3", 300), alarmFile = output("alarm.mp3", 500), beepFile = output("Beep Tone.mp3", 700);
        // The timestamps are 100 seconds apart, so the order by age is alarm, then Beep Tone, then
        // Zed bell as the newest.
        alarmFile.setLastModified(1_600_000_000_000L);
        beepFile.setLastModified(1_600_000_100_000L);
        zedFile.setLastModified(1_600_000_200_000L);
        HostMediaProvider media = HostMediaProvider.install(zedFile, alarmFile, beepFile);
        File system = new File(app.getFilesDir(), "system/ringtones");
        system.mkdirs();
        // Chime is registered as a system ringtone, not as an output file, and appears only in the
        // chooser's second tab.
        media.addSystemRingtone(Ffmpeg.tone(new File(system, "Chime.mp3"), 1, 900));
        // The ids follow the install order: zed 1, alarm 2, beep 3.
        long zed = 1, alarm = 2, beep = 3;
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, audioUri(zed).toString());
        // the host's media player opens these files, as a device's would (Ringtone reads titles through it)
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        HostContactsProvider contacts = HostContactsProvider.install();
        contacts.add("Bob");
        long ann = contacts.add("Ann");
        long ben = contacts.add("ben");
        // Only Ann gets a custom_ringtone, which points at alarm's media URI. Bob and ben have
        // none, so they show the phone default, Zed bell.
        contacts.update(ContactsContract.Contacts.CONTENT_URI, values("custom_ringtone", audioUri(alarm).toString()),
                "_id = " + ann, null);
        // Both contacts permissions are granted up front, so the list loads without a request,
        // unlike in the denied test.
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");

        NewMainActivity home = AppFlow.startHome();
        ContactsActivity list = (ContactsActivity) AppFlow.open(click(home, R.id.tv_ringtone, ContactsActivity.class));
        // grouped by index letter, sorted within the group
        assertTrue(AppFlow.waitFor(() -> texts(list, R.id.contact_letter, R.id.contact_name).size() == 5, 10));
        // Letters and names interleave because collect walks views in tree order. "ben" comes
        // before "Bob" because within a letter the sort ignores case: "be" comes before "bo".
        assertEquals(Arrays.asList("A", "Ann", "B", "ben", "Bob"), texts(list, R.id.contact_letter, R.id.contact_name));
        // each with the sound it rings with: its own, else the phone's
        assertEquals(Arrays.asList("alarm", "Zed bell", "Zed bell"), texts(list, R.id.contact_ringtone));

        tapText(list, R.id.contact_name, "Ann");
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), pick.getComponent().getClassName());
        AudioActivity sounds = (AudioActivity) AppFlow.open(pick);
        assertTrue(AppFlow.waitFor(() -> titles(sounds).size() == 3, 10));
        // newest first, the phone's current ringtone on top; Ann's own sound is the one checked
        assertEquals(Arrays.asList("Zed bell", "Beep Tone", "alarm"), titles(sounds));
        assertEquals("alarm", checked(sounds));
        // Tab index 1 lists only the system Chime.
        assertEquals(Arrays.asList("Chime"), titles(sounds, 1));

        // sorted by name, ascending: the current ringtone stays on top, the rest by name
        sounds.findViewById(R.id.ow).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioButton) sort.findViewById(R.id.rd)).setChecked(true);
        ((RadioButton) sort.findViewById(R.id.c_)).setChecked(true);
        sort.findViewById(R.id.s7).performClick();
        AppFlow.idle(0);
        // Zed bell stays first as the current ringtone. "alarm" then comes before "Beep Tone", so
        // the name sort ignores case: "a" before "b".
        assertEquals(Arrays.asList("Zed bell", "alarm", "Beep Tone"), titles(sounds));

        // search ignores case and spaces
        ((Toolbar) sounds.findViewById(R.id.zv)).getMenu().performIdentifierAction(R.id.vl, 0);
        ((TextView) sounds.findViewById(R.id.h_)).setText("BEEP t");
        AppFlow.idle(0);
        // Lowercased and without spaces, "BEEP t" becomes "beept", which "beeptone" starts with
        // and which neither other title contains.
        assertEquals(Arrays.asList("Beep Tone"), titles(sounds));

        tapText(sounds, R.id.sound_title, "Beep Tone");
        // The lookup is scoped to the vn container so that it finds the s7 view there, an id the
        // sort dialog also uses.
        sounds.findViewById(R.id.vn).findViewById(R.id.s7).performClick();
        AppFlow.idle(0);
        // Ann's custom ringtone becomes beep's media URI, beep's media row is flagged as a
        // ringtone, and the chooser closes.
        assertEquals(audioUri(beep).toString(), contacts.ringtoneOf(ann));
        assertEquals("1", column(beep, MediaStore.Audio.Media.IS_RINGTONE));
        assertTrue(sounds.isFinishing());
        // the other contacts keep theirs, and the phone's default is untouched
        assertNull(contacts.ringtoneOf(ben));
        assertEquals(audioUri(zed), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void outputRowContactsSetsThatFileForTheTappedContact() throws Exception {
        File song = output("song.mp3", 600);
        HostMediaProvider.install(song);
        HostContactsProvider contacts = HostContactsProvider.install();
        long ann = contacts.add("Ann");
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        NewMainActivity home = AppFlow.startHome();
        OutputActivity outputs = (OutputActivity) AppFlow.open(click(home, R.id.iv_output, OutputActivity.class));
        // Here the popup entry with id 1003 is tapped, not 1001 as in the first test.
        menu(outputs, "song.mp3", 1003);
        Intent next = shadowOf(outputs).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), next.getComponent().getClassName());
        ContactsActivity list = (ContactsActivity) AppFlow.open(next);
        assertTrue(AppFlow.waitFor(() -> texts(list, R.id.contact_name).contains("Ann"), 10));
        tapText(list, R.id.contact_name, "Ann");
        // song is the only installed file, so its id is 1. Tapping Ann sets it directly, with no
        // sound chooser in between.
        assertEquals(audioUri(1).toString(), contacts.ringtoneOf(ann));
        assertTrue(list.isFinishing());
    }

    @Test
    public void deniedContactsShowTheEmptyStateWithoutAskingAgain() throws Exception {
        NewMainActivity home = AppFlow.startHome();
        ContactsActivity list = (ContactsActivity) AppFlow.open(click(home, R.id.tv_ringtone, ContactsActivity.class));
        // No permissions were granted in this test, so opening the screen must have recorded a
        // request.
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        assertNotNull("contacts were not asked for", asked);
        // the user denies; the system dialog closing pauses and resumes the screen
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppFlow.background(list);
        AppFlow.foreground(list);
        // A new request would replace the recorded object, so sameness shows that resuming did not
        // ask again.
        assertSame("asked again", asked, shadowOf(list).getLastRequestedPermission());
        assertEquals(View.VISIBLE, list.findViewById(R.id.contacts_empty).getVisibility());
    }

    private static ContentValues values(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    /** Texts of the shown views with these ids, in screen order. */
    private static List<String> texts(Activity activity, int... ids) {
        List<String> out = new ArrayList<>();
        // Starting from the decor view covers the activity's whole window. Dialogs and popups have
        // their own windows and are not searched.
        collect(activity.getWindow().getDecorView(), ids, out);
        return out;
    }

    private static void collect(View view, int[] ids, List<String> out) {
        for (int id : ids) {
            // isShown is false for any view with a hidden ancestor, so gone rows are skipped. A
            // matching view that is not a TextView makes the cast throw ClassCastException.
            if (view.getId() == id && view.isShown()) {
                out.add(((TextView) view).getText().toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), ids, out);
            }
        }
    }

    /** Sound titles of the chooser's file tab, in list order. */
    private static List<String> titles(AudioActivity sounds) {
        return titles(sounds, 0);
    }

    private static List<String> titles(AudioActivity sounds, int tab) {
        List<String> out = new ArrayList<>();
        // The fragment's position in the manager's list is taken as the tab index. getChildCount
        // counts only attached rows, so only rows laid out on screen are read.
        RecyclerView list = sounds.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.u9);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.sound_title)).getText().toString());
        }
        return out;
    }

    /** Title of the file tab's checked row. */
    private static String checked(AudioActivity sounds) {
        for (View radio : find(sounds.getSupportFragmentManager().getFragments().get(0).getView(), R.id.sound_radio)) {
            if (((RadioButton) radio).isChecked()) {
                // The title is looked up under the radio's direct parent, so the radio and the
                // title must share one.
                return ((TextView) ((View) radio.getParent()).findViewById(R.id.sound_title)).getText().toString();
            }
        }
        return null;
    }

    /** Taps the list row holding the shown text view with this id and text. */
    private static void tapText(Activity activity, int id, String text) {
        for (View view : find(activity.getWindow().getDecorView(), id)) {
            if (view.isShown() && text.equals(((TextView) view).getText().toString())) {
                View row = view;
                // The loop climbs to the RecyclerView's direct child, which is the row to click.
                // Outside a RecyclerView the climb reaches a parent that is not a View, and the
                // cast throws.
                while (!(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                row.performClick();
                AppFlow.idle(0);
                return;
            }
        }
        // This is reached only when no shown view with that id has exactly this text.
        throw new AssertionError("no " + text);
    }

    private String column(long id, String name) {
        // try-with-resources closes the cursor. A missing row fails moveToFirst, and getString
        // returns flags as text, hence the "1" and "0" comparisons.
        try (Cursor c = app.getContentResolver().query(audioUri(id), new String[]{name}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /** Taps the "more" button of the output row showing the name, then the popup entry with the id. */
    private void menu(Activity outputs, String name, int itemId) throws Exception {
        // A one-element array lets the lambda hand out the found view, because captured locals
        // must be effectively final.
        final View[] more = new View[1];
        assertTrue("no row " + name, AppFlow.waitFor(() -> {
            for (View row : find(outputs.getWindow().getDecorView(), R.id.rd)) {
                if (row.isShown() && name.equals(((TextView) row).getText().toString())) {
                    View parent = (View) row.getParent();
                    // From the name view's parent the loop climbs until an ancestor contains di,
                    // the row's more button, which may sit outside the name's direct parent.
                    while (parent.findViewById(R.id.di) == null) {
                        parent = (View) parent.getParent();
                    }
                    more[0] = parent.findViewById(R.id.di);
                    return true;
                }
            }
            return false;
        }, 10));
        more[0].performClick();
        AppFlow.idle(0);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        View content = popup.getContentView();
        // The popup is never laid out by itself here, so its content is measured within AT_MOST
        // 1000 by 3000 and then laid out. Without that, its list has no children and no entry is
        // found.
        content.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        RecyclerView list = content.findViewById(R.id.u9);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Entries are matched by their tag's id, not by position, so reordering the menu does
            // not change which entry is tapped.
            if (row.getTag() instanceof MenuItem2 && ((MenuItem2) row.getTag()).getId() == itemId) {
                row.performClick();
                AppFlow.idle(0);
                return;
            }
        }
        throw new AssertionError("no menu entry " + itemId);
    }

    private static List<View> find(View root, int id) {
        List<View> found = new ArrayList<>();
        // The search is a recursive pre-order walk, so matches come back in tree order, with root
        // first when it matches.
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }
}
