/*
 * Loads the phone's contacts in onResume each time READ_CONTACTS is granted; otherwise it asks for
 * read and write contact permission once per activity instance. loadContacts reads the contacts
 * grouped by letter on a background thread, then flattens them on the main thread into rows: a
 * String row is a letter header and a ContactBean row is a contact. ContactAdapter picks the row
 * layout from that type and sends a contact tap to onContactClick. That method either opens
 * AudioActivity or resolves a content Uri for path and calls applyRingtone, which finishes only on
 * success.
 */
package com.torsavia.videotomp3;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.ContactBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.ContactRingtones;
import unnamed.PermissionUtils;
import unnamed.Prefs;
import unnamed.RingtoneSettings;
import unnamed.RingtoneUtils;
import unnamed.ToastUtils;

/**
 * The phone's contacts, grouped under their index letter, each with the ringtone it rings with.
 * Opened with a file path, a tap makes that file the contact's ringtone; opened without one, a tap
 * opens AudioActivity to choose the contact's sound.
 */
public class ContactsActivity extends BaseActivity {
    private static final String EXTRA_PATH = "path";
    private static final int REQUEST_CONTACTS = 2;

    /**
     * Null or empty means choose mode: a tap opens AudioActivity instead of setting a ringtone.
     */
    private String path;
    /**
     * Letter headers and contacts in one list, in display order.
     */
    private final List<Object> rows = new ArrayList<>();
    private ContactAdapter adapter;
    private TextView emptyView;
    /**
     * Set on the main thread before the background read and cleared on the main thread after it,
     * so repeated onResume calls never start a second load.
     */
    private boolean loading;
    /**
     * onResume runs again once the permission dialog closes; this flag keeps a denial from
     * prompting again and again.
     */
    private boolean permissionRequested;

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, ContactsActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        path = getIntent().getStringExtra(EXTRA_PATH);

        Toolbar toolbar = findViewById(R.id.contacts_toolbar);
        toolbar.setTitle(R.string.c2);
        toolbar.setNavigationIcon(R.drawable.contacts_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = findViewById(R.id.contacts_empty);
        RecyclerView list = findViewById(R.id.contacts_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactAdapter();
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, since a sound chosen in AudioActivity changes the rows.
        if (PermissionUtils.isGranted(this, Manifest.permission.READ_CONTACTS)) {
            loadContacts();
        } else if (!permissionRequested) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, REQUEST_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CONTACTS) {
            Prefs.putInt("firstRequestReadContactsPermission", 1);
            // On a grant nothing is loaded here; the next onResume passes the permission check and
            // loads.
            if (!PermissionUtils.allGranted(grantResults)) {
                showEmpty();
            }
        }
    }

    private void loadContacts() {
        if (loading) {
            return;
        }
        loading = true;
        final Context context = getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                final Map<String, List<ContactBean>> groups = ContactRingtones.loadContactsByLetter(context);
                MyApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the finishing check, so the flag is reset even when the
                        // result is thrown away.
                        loading = false;
                        if (isFinishing()) {
                            return;
                        }
                        rows.clear();
                        // Follows the map's iteration order. For example, {"A": [Ann, Al], "B":
                        // [Bob]} becomes "A", Ann, Al, "B", Bob.
                        for (Map.Entry<String, List<ContactBean>> group : groups.entrySet()) {
                            rows.add(group.getKey());
                            rows.addAll(group.getValue());
                        }
                        adapter.notifyDataSetChanged();
                        if (rows.isEmpty()) {
                            showEmpty();
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Also used after a permission denial, so any rows from an earlier load are dropped there too.
     */
    private void showEmpty() {
        rows.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.VISIBLE);
    }

    private void onContactClick(final ContactBean contact) {
        if (TextUtils.isEmpty(path)) {
            AudioActivity.start(this, contact);
            return;
        }
        // The file gets its media-store entry first (scanning it if it has none), so the contact
        // points at a content URI other apps can open.
        Uri uri = RingtoneUtils.getMediaStoreUri(this, path);
        // A file already in the media store is applied at once, with no scan.
        if (uri != null) {
            applyRingtone(contact, uri);
            return;
        }
        // The scan callback is not on the main thread, so applying is posted to it. A null scan
        // result falls back to a file Uri for the path.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, final Uri scannedUri) {
                        MyApplication.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    applyRingtone(contact, scannedUri != null ? scannedUri : Uri.fromFile(new File(path)));
                                }
                            }
                        });
                    }
                });
    }

    private void applyRingtone(ContactBean contact, Uri uri) {
        // On success it also updates the default-ringtone settings and increments the
        // "setRingtoneSuccess" count in Prefs. On failure the list stays open for another try.
        if (ContactRingtones.setCustomRingtone(this, contact.getContactId(), uri)) {
            RingtoneSettings.setDefault(3, false);
            Prefs.putInt("setRingtoneSuccess", Prefs.getInt("setRingtoneSuccess", 0) + 1);
            ToastUtils.show(R.string.oc);
            finish();
        } else {
            ToastUtils.show(R.string.o_);
        }
    }

    /**
     * The adapter is one click listener shared by every contact row; each row carries its contact
     * in the view tag.
     */
    private class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private static final int TYPE_LETTER = 0;
        private static final int TYPE_CONTACT = 1;

        @Override
        public int getItemViewType(int position) {
            // A String row is a letter header; any other row is treated as a contact.
            return rows.get(position) instanceof String ? TYPE_LETTER : TYPE_CONTACT;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_LETTER) {
                return new LetterHolder(inflater.inflate(R.layout.item_contact_letter, parent, false));
            }
            return new ContactHolder(inflater.inflate(R.layout.item_contact, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (holder instanceof LetterHolder) {
                ((LetterHolder) holder).letter.setText((String) row);
                return;
            }
            ContactBean contact = (ContactBean) row;
            ContactHolder h = (ContactHolder) holder;
            h.name.setText(contact.getDisplayName());
            h.ringtone.setText(contact.getRingtoneName());
            // Without a photo Uri, the default drawable is shown. Otherwise Glide loads the photo,
            // circle-cropped, with that drawable as placeholder.
            if (TextUtils.isEmpty(contact.getPhotoUri())) {
                h.photo.setImageResource(R.drawable.contact_photo);
            } else {
                Glide.with(ContactsActivity.this).load(Uri.parse(contact.getPhotoUri()))
                        .placeholder(R.drawable.contact_photo).circleCrop().into(h.photo);
            }
            // The tag is reset on every bind, so a recycled row always opens the contact it now
            // shows.
            h.itemView.setTag(contact);
            h.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Letter rows never get this listener, and taps that arrive while finishing are
            // dropped.
            if (!isFinishing() && v.getTag() instanceof ContactBean) {
                onContactClick((ContactBean) v.getTag());
            }
        }
    }

    private static class LetterHolder extends RecyclerView.ViewHolder {
        final TextView letter;

        LetterHolder(View view) {
            super(view);
            letter = view.findViewById(R.id.contact_letter);
        }
    }

    private static class ContactHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;
        final TextView ringtone;

        ContactHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.contact_photo);
            name = view.findViewById(R.id.contact_name);
            ringtone = view.findViewById(R.id.contact_ringtone);
        }
    }
}
