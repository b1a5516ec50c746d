/*
 * Binds rows straight from the page's splitItems list, which SplitLoadTask replaces before calling
 * refresh. Each bind sets the row text and the button visibility from the part's waiting flag and
 * file extension. The cover and contact clicks store their target on the page (selectedIndex,
 * pendingPath) before starting the picker or the permission checks.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.ContactsActivity;
import com.torsavia.videotomp3.split.AudioSplitSaveActivity;

import java.util.Locale;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Rows of the split result page: name, length and size (or "waiting" while the part is still
 * being cut), a cover button for mp3 parts (picks an image, then the page saves it as the
 * cover) and a contact button (sets the part as a contact's ringtone).
 */
public class SplitSaveAdapter extends RecyclerView.Adapter<SplitSaveAdapter.Holder> {
    private final AudioSplitSaveActivity activity;
    private final SegmentExportListener listener;

    public SplitSaveAdapter(AudioSplitSaveActivity activity, SegmentExportListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before the first load there is no list yet, so the page shows empty.
        return activity.splitItems == null ? 0 : activity.splitItems.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_split_save, parent, false));
    }

    private static String formatDuration(long ms) {
        // Minutes do not roll into hours: 125000 ms shows "02:05" and 3725000 ms shows "62:05".
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    private static String formatSize(long bytes) {
        // 1572864 bytes shows "1.50 MB", and 512000 bytes shows "500.0 KB".
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.2f MB", bytes / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.1f KB", bytes / 1024f);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AudioSegment segment = activity.splitItems.get(position);
        holder.name.setText(segment.name);
        if (segment.waiting) {
            holder.info.setText(R.string.split_waiting);
        } else {
            holder.info.setText(formatDuration(segment.duration) + " | " + formatSize(segment.size));
        }
        boolean mp3 = "mp3".equals(CacheDirs.getExtension(segment.path));
        // Only finished mp3 parts get the cover button, and waiting parts get neither button.
        holder.cover.setVisibility(mp3 && !segment.waiting ? View.VISIBLE : View.GONE);
        holder.contact.setVisibility(segment.waiting ? View.GONE : View.VISIBLE);
        // The position is read at click time, so a row that has moved since binding still picks
        // the right part; a removed row gives -1, which pickCover ignores.
        holder.cover.setOnClickListener(v -> pickCover(holder.getAdapterPosition()));
        holder.contact.setOnClickListener(v -> openContacts(segment.path));
    }

    /** Picks an image; the page then hears its cached copy through exportSegment. */
    private void pickCover(final int position) {
        if (position < 0) {
            return;
        }
        activity.selectedIndex = position;
        // The picker's result goes to the listener's exportSegment, and the page's activity
        // results are routed to this picker through activityResultHandler.
        final PickerHelper picker = new PickerHelper(activity, listener::exportSegment);
        activity.activityResultHandler = picker::onActivityResult;
        picker.show();
    }

    /** Contacts open once both the contacts and the storage permission are held. */
    private void openContacts(String path) {
        activity.pendingPath = path;
        // Because of the &&, storage is requested only once contacts are granted, and contacts
        // open only when both checks return true.
        if (activity.requestPermissionIfNeeded(2, "android.permission.READ_CONTACTS", "firstRequestReadContactsPermission")
                && activity.requestPermissionIfNeeded(1, PermissionUtils.getStoragePermission(), "firstRequestStoragePermission")) {
            ContactsActivity.start(activity, path);
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView info;
        final TextView cover;
        final TextView contact;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            info = itemView.findViewById(R.id.tv_info);
            cover = itemView.findViewById(R.id.btn_cover);
            contact = itemView.findViewById(R.id.btn_contact);
        }
    }
}
