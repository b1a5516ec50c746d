/*
 * Shows the user's media files on a picker page, either as one list or grid or, when viewType is
 * 2, as a folder list whose rows open into that folder's files. The host activity feeds data
 * through setFolderFiles or onFoldersLoaded, then calls refresh, filter and refreshSelection, and
 * each of these ends in setMediaFiles or setFolders, which swap the list reference held by
 * MediaAdapter or FolderAdapter. Picked files live in PickerActivity, and the adapters change
 * those collections in place and then notify the activity. Setup runs in a fixed order in
 * onViewCreated: views are looked up, then the arguments choose the modes and adapters, then the
 * sort views are built. Previews play through an AudioPreviewController inside MediaAdapter; they
 * are paused on pause, on filter and on list swaps, and released when the view is destroyed.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import com.torsavia.videotomp3.application.MyApplication;
import com.torsavia.videotomp3.bean.MediaFileInfo;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.utils.widget.BarView;
import com.torsavia.videotomp3.utils.widget.ProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Picker page listing media either as a flat list or grid, or as folders when viewType is 2. A
 * tapped folder opens into a file list. Tap behaviour follows editType: 11 is check, 12 (and the
 * multi-select converter, 16) is add-select, 13 is preview and 14 is radio. Any other value hands the file to the activity.
 */
public class MediaPickerFragment extends BaseFragment implements View.OnClickListener, SortDialog.SortListener {

    /**
     * Read from the argument "fo8jkmb6"; 2 selects folder mode and any other value selects flat
     * mode. Most methods branch on it to choose between the folder path and the file path.
     */
    private int viewType;
    /**
     * Set to 1 in folder mode and 0 otherwise by setupFromArguments, and handed to SortDialog, so
     * the dialog must be built after arguments are read.
     */
    private int listMode;
    private MediaAdapter mediaAdapter;
    private FolderAdapter folderAdapter;
    /**
     * Thumbnail size in pixels for grid cells. It is computed only when layoutType isn't 3, and is
     * read both by MediaViewHolder and by the Glide override in binding.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Defaults to 3, which gives a linear list with round thumbnails; any other value gives a
     * three-column grid.
     */
    private int layoutType;
    private boolean multiSelectEnabled;
    /**
     * Defaults to 10 when the argument is absent; the isXxxMode helpers read it to decide what a
     * tap on a row does.
     */
    private int editType;
    /**
     * Never null after setupFromArguments, which turns a missing or empty tag into an empty
     * string; it is used as the prefix of the sort dialog and analytics names.
     */
    private String pageTag;
    /**
     * File chosen in radio mode; binding checks a radio button only when its path equals this
     * file's path.
     */
    private MediaFileInfo selectedFile;
    /**
     * Adapter position whose checkbox is forced on at its next bind, after which it returns to -1,
     * meaning none.
     */
    private int pendingPosition = -1;
    /**
     * Index of the open folder in the full folders list, not in a filtered copy; -1 means the
     * folder list is showing. Back handling and refresh both test it.
     */
    private int selectedFolder = -1;
    private View rootView;
    private View emptyView;
    private View sortButton;
    private RecyclerView mediaList;
    private RecyclerView folderList;
    private View backButton;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The full folder list as loaded. filter never replaces it and only hands filtered copies to
     * the adapter.
     */
    private List<OnlineRingtoneInfo> folders;
    /**
     * Flat file list. In flat mode, refresh and setFolderFiles give the adapter this same list
     * object, so sorting reorders it too.
     */
    private List<MediaFileInfo> mediaFiles;
    private SortDialog sortDialog;
    /**
     * Current sort key and order, starting as DATE and DESC in initSortViews; onSortChanged
     * compares against them to skip needless resorting.
     */
    private SortKey sortKey;
    private SortKey sortOrder;
    private TextView sortLabel;
    private View ascButton;
    private View descButton;
    /**
     * Captured in onAttach and used for Glide, dialogs and layout managers, so those calls need
     * the fragment to have been attached.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Redraws from stored data. If the source for the current mode is null or empty, it shows the
     * non-search empty text and stops. Otherwise it hides an already shown empty view and rebinds.
     * In folder mode that means the open folder's files, or the full folder list when none is
     * open.
     */
    public void refresh() {
        if (viewType == 2) {
            if (folders == null || folders.size() == 0) {
                showEmptyView(true, false);
                return;
            }
        } else {
            if (mediaFiles == null || mediaFiles.size() == 0) {
                showEmptyView(true, false);
                return;
            }
        }
        // The empty view is hidden only if it was already inflated and visible, so this path never
        // inflates the stub just to hide it.
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            showEmptyView(false, false);
        }
        if (viewType == 2) {
            if (selectedFolder >= 0) {
                if (folderList != null) {
                    folderList.setVisibility(View.GONE);
                }
                if (mediaList != null) {
                    mediaList.setVisibility(View.VISIBLE);
                }
                // The open folder is looked up by selectedFolder in the full list, which is why
                // FolderAdapter stores an index into that list rather than into a filtered copy.
                setMediaFiles(folders.get(selectedFolder).mediaList);
            } else {
                if (folderList != null) {
                    folderList.setVisibility(View.VISIBLE);
                }
                setFolders(folders);
            }
        } else {
            if (mediaList != null) {
                mediaList.setVisibility(View.VISIBLE);
            }
            setMediaFiles(mediaFiles);
        }
    }

    /**
     * Returns the stored list itself, so any sort done while the adapter holds it shows up in what
     * the caller gets.
     */
    public List<MediaFileInfo> getMediaFiles() {
        return mediaFiles;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept because onViewCreated and showEmptyView look up their child views from
        // it instead of from the view argument.
        rootView = inflater.inflate(R.layout.cz, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaAdapter != null) {
            // Releases the preview controller once the view is gone; the adapter's thumbLoader
            // becomes null after this.
            mediaAdapter.releaseLoader();
        }
    }

    /**
     * Returns true when the press was used to close an open folder back to the folder list, and
     * false so the activity handles it otherwise.
     */
    public boolean handleBackPress() {
        if (selectedFolder >= 0) {
            showFolderList();
            return true;
        }
        return false;
    }

    public boolean isFolderSelected() { return selectedFolder >= 0; }

    /**
     * Flat-mode entry point that treats the first folder's files as the whole list. A null or
     * empty input, or a first folder with no file list, shows the empty view and keeps the earlier
     * mediaFiles.
     */
    public void setFolderFiles(List<OnlineRingtoneInfo> folders) {
        if (folders == null || folders.isEmpty() || folders.get(0).mediaList == null) {
            showEmptyView(true, false);
        } else {
            mediaFiles = folders.get(0).mediaList;
            setMediaFiles(mediaFiles);
        }
    }

    /**
     * Folder-mode entry point. A leading folder whose name equals string o1, the same text
     * FolderAdapter keeps as allLabel, is removed from the caller's list itself, because
     * this.folders points at that same list.
     */
    public void onFoldersLoaded(List<OnlineRingtoneInfo> folders) {
        if (folders == null || folders.isEmpty() || folders.get(0).mediaList == null) {
            showEmptyView(true, false);
        } else {
            this.folders = folders;
            if (folders.get(0).name.equals(MyApplication.getContext().getString(R.string.o1))) {
                folders.remove(0);
            }
            setFolders(this.folders);
        }
    }

    /**
     * In radio mode the selection is re-read from the activity so bound radio buttons match it.
     * Rows are redrawn only while the file list is visible, so nothing is rebound while the folder
     * list is showing.
     */
    public void refreshSelection() {
        if (isRadioMode() && isAdded()) {
            selectedFile = ((PickerActivity) getActivity()).getSelectedMedia();
        }
        if (mediaAdapter != null && mediaList.getVisibility() == View.VISIBLE) {
            mediaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPreview();
    }

    /**
     * Only pauses the adapter's preview playback. It runs on pause and from showFolderList, and
     * does nothing before the adapter exists.
     */
    public void stopPreview() {
        if (mediaAdapter != null) {
            mediaAdapter.pauseLoading();
        }
    }

    /**
     * Matching is a case-insensitive substring test using Locale.ENGLISH. An empty query matches
     * every item because every string contains "". For example, "Ca" becomes "ca" and matches both
     * "Camera" and "Vacation". Folder mode matches folder names only, and neither stored list is
     * ever changed.
     */
    public void filter(final String text) {
        if (mediaAdapter != null) {
            mediaAdapter.pauseLoading();
        }
        if (viewType == 2) {
            // In folder mode with no folders loaded, the method changes nothing and does not show
            // an empty view.
            if (folders != null && !folders.isEmpty()) {
                List<OnlineRingtoneInfo> filtered = new ArrayList<>();
                String query = text.toLowerCase(Locale.ENGLISH);
                for (OnlineRingtoneInfo folder : folders) {
                    if (folder.name.toLowerCase(Locale.ENGLISH).contains(query)) {
                        filtered.add(folder);
                    }
                }
                if (filtered.isEmpty()) {
                    if (folderList != null) {
                        folderList.setVisibility(View.GONE);
                    }
                    if (mediaList != null) {
                        mediaList.setVisibility(View.GONE);
                    }
                    // Passing true for isSearch makes showEmptyView use the no-results wording
                    // instead of the layout-specific empty text.
                    showEmptyView(true, true);
                } else {
                    if (folderList != null) {
                        folderList.setVisibility(View.VISIBLE);
                    }
                    if (mediaList != null) {
                        mediaList.setVisibility(View.GONE);
                    }
                    showEmptyView(false, true);
                    // The adapter now holds the filtered copy, and a tap on a row maps back to the
                    // full list through indexOf in FolderAdapter.onClick.
                    setFolders(filtered);
                }
            }
        } else {
            // Stays null when nothing is loaded, and that case is handled the same as no matches.
            List<MediaFileInfo> filteredList = null;
            if (mediaFiles != null && !mediaFiles.isEmpty()) {
                String query = text.toLowerCase(Locale.ENGLISH);
                filteredList = new ArrayList<>(mediaFiles.size());
                for (MediaFileInfo mediaFile : mediaFiles) {
                    if (mediaFile.getFileName().toLowerCase(Locale.ENGLISH).contains(query)) {
                        filteredList.add(mediaFile);
                    }
                }
            }
            if (filteredList == null || filteredList.isEmpty()) {
                if (mediaList != null) {
                    mediaList.setVisibility(View.GONE);
                }
                showEmptyView(true, true);
            } else {
                if (mediaList != null) {
                    mediaList.setVisibility(View.VISIBLE);
                }
                showEmptyView(false, true);
                // The adapter gets a new list here, so a later sort reorders only this copy and
                // not mediaFiles.
                setMediaFiles(filteredList);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found before setupFromArguments because it sets their visibility and adapters.
        // initSortViews comes last because it reads the listMode and pageTag that setup assigns.
        sortButton = rootView.findViewById(R.id.ow);
        sortButton.setOnClickListener(this);
        mediaList = rootView.findViewById(R.id.u9);
        folderList = rootView.findViewById(R.id.ie);
        backButton = rootView.findViewById(R.id.nz);
        backButton.setOnClickListener(this);
        setupFromArguments();
        initSortViews();
    }

    /**
     * Sorts only when the key or the order differs from the stored values, and passes the new
     * values because the fields still hold the old ones. The two update helpers then store the
     * values and refresh the label and buttons, each skipping when nothing changed.
     */
    @Override
    public void onSortChanged(SortKey sortKey, SortKey sortOrder) {
        if (this.sortKey != sortKey || this.sortOrder != sortOrder) {
            sortItems(sortKey, sortOrder);
        }
        updateSortKey(sortKey);
        updateSortOrder(sortOrder);
    }

    @Override
    public void onClick(View view) {
        // The back button is nz and the sort button is ow. For sort, rapid taps are dropped, the
        // dialog is reused or created if missing, and it opens on the current key and order. An
        // event is then logged whose section name depends on folder mode.
        int viewId = view.getId();
        if (viewId != R.id.nz) {
            if (viewId == R.id.ow) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (sortDialog == null) {
                    sortDialog = new SortDialog(context, pageTag + "SelectPage", listMode, this);
                }
                sortDialog.show(sortKey, sortOrder);
                String section = (viewType != 2) ? "SortBy_All" : "SortBy_Folders";
                AnalyticsLogger.logEvent(pageTag + "SelectPage", section);
            }
            return;
        }
        // The back button has an effect only while a folder is open.
        if (selectedFolder < 0) {
            return;
        }
        showFolderList();
    }

    /**
     * Stops playback, swaps the file list for the folder list, shows sort and hides back, and
     * clears selectedFolder. In folder mode it asks the activity to show search unless radio mode
     * is on, and rebinds the full folder list, so an earlier filter result is dropped.
     */
    private void showFolderList() {
        stopPreview();
        mediaList.setVisibility(View.GONE);
        sortButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        folderList.setVisibility(View.VISIBLE);
        selectedFolder = -1;
        if (viewType == 2) {
            if (isAdded() && !isRadioMode()) {
                ((PickerActivity) getActivity()).showSearchButton();
            }
            if (folderAdapter != null) {
                setFolders(folders);
            }
        }
    }

    /**
     * Sorts the list held by the active adapter in place and then redraws every row. Null entries
     * sort first in both directions. Folders use NAME by name, COUNT by count and any other key by
     * lastModified. Files use NAME, DURATION and any other key, DATE included, by date modified.
     * Only ASC sorts ascending; any other order sorts descending.
     */
    private void sortItems(final SortKey sortKey, final SortKey sortOrder) {
        if (viewType == 2) {
            if (folderAdapter == null || folderAdapter.folders == null || folderAdapter.folders.size() == 0) {
                return;
            }
            Collections.sort(folderAdapter.folders, new Comparator<OnlineRingtoneInfo>() {
                @Override
                public int compare(OnlineRingtoneInfo o1, OnlineRingtoneInfo o2) {
                    if (o1 == null && o2 == null) {
                        return 0;
                    } else if (o1 == null) {
                        return -1;
                    } else if (o2 == null) {
                        return 1;
                    }
                    if (SortKey.NAME == sortKey) {
                        return sortOrder == SortKey.ASC ? SortComparators.compareTextAsc(o1.name, o2.name) : SortComparators.compareTextDesc(o1.name, o2.name);
                    } else if (SortKey.COUNT == sortKey) {
                        return sortOrder == SortKey.ASC ? SortComparators.compareNumberAsc(o1.count, o2.count) : SortComparators.compareNumberDesc(o1.count, o2.count);
                    } else {
                        return sortOrder == SortKey.ASC ? SortComparators.compareNumberAsc(o1.lastModified, o2.lastModified) : SortComparators.compareNumberDesc(o1.lastModified, o2.lastModified);
                    }
                }
            });
            folderAdapter.notifyDataSetChanged();
        } else {
            if (mediaAdapter == null || mediaAdapter.files == null || mediaAdapter.files.size() == 0) {
                return;
            }
            Collections.sort(mediaAdapter.files, new Comparator<MediaFileInfo>() {
                @Override
                public int compare(MediaFileInfo o1, MediaFileInfo o2) {
                    if (o1 == null && o2 == null) {
                        return 0;
                    } else if (o1 == null) {
                        return -1;
                    } else if (o2 == null) {
                        return 1;
                    }
                    if (SortKey.NAME == sortKey) {
                        return sortOrder == SortKey.ASC ? SortComparators.compareTextAsc(o1.getFileName(), o2.getFileName()) : SortComparators.compareTextDesc(o1.getFileName(), o2.getFileName());
                    } else if (SortKey.DURATION == sortKey) {
                        return sortOrder == SortKey.ASC ? SortComparators.compareNumberAsc(o1.getDuration(), o2.getDuration()) : SortComparators.compareNumberDesc(o1.getDuration(), o2.getDuration());
                    } else {
                        return sortOrder == SortKey.ASC ? SortComparators.compareNumberAsc(o1.getDateModified(), o2.getDateModified()) : SortComparators.compareNumberDesc(o1.getDateModified(), o2.getDateModified());
                    }
                }
            });
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the text for the info dialog. Null or empty input is returned unchanged. Otherwise
     * each fixed token in the text is swapped for the field name beside it, path and size lines
     * are appended, and every comma becomes a line break. For example, "a=1,b=2" becomes
     * "a=1\nb=2", and commas inside the path break the line too.
     */
    private String buildAudioInfo(String originInfo, String filePath) {
        if (TextUtils.isEmpty(originInfo)) {
            return originInfo;
        }
        if (originInfo.contains("1UgQUfkN")) {
            originInfo = originInfo.replace("1UgQUfkN","duration");
        }
        if (originInfo.contains("wszr2sAQ")) {
            originInfo = originInfo.replace("wszr2sAQ","audioCodec");
        }
        if (originInfo.contains("0SdJw2cS")) {
            originInfo = originInfo.replace("0SdJw2cS","audioSupportEncode");
        }
        if (originInfo.contains("wOwYbNVc")) {
            originInfo = originInfo.replace("wOwYbNVc","aBitrate");
        }
        if (originInfo.contains("wOw1nNcL")) {
            originInfo = originInfo.replace("wOw1nNcL","aOutBitrate");
        }
        if (originInfo.contains("BPvnLrNG")) {
            originInfo = originInfo.replace("BPvnLrNG","frequency");
        }
        if (originInfo.contains("taUcSkao")) {
            originInfo = originInfo.replace("taUcSkao","channel");
        }
        if (originInfo.contains("JwX2n3bF")) {
            originInfo = originInfo.replace("JwX2n3bF","tagTitle");
        }
        if (originInfo.contains("aGR1Bsgw")) {
            originInfo = originInfo.replace("aGR1Bsgw","tagArtist");
        }
        if (originInfo.contains("n8jOmT4r")) {
            originInfo = originInfo.replace("n8jOmT4r","tagGenre");
        }
        if (originInfo.contains("xyQ0hlM0")) {
            originInfo = originInfo.replace("xyQ0hlM0","tagAlbum");
        }
        if (originInfo.contains("nb0OmT4N")) {
            originInfo = originInfo.replace("nb0OmT4N","tagTrackNo");
        }
        if (originInfo.contains("bh4OmT5C")) {
            originInfo = originInfo.replace("bh4OmT5C","tagYear");
        }
        originInfo += "\n filePath=" + filePath;
        // File.length returns 0 for a path that doesn't exist, so such a file shows its size as
        // formatted from 0.
        originInfo += "\n size=" + StringUtils.formatSize(new File(filePath).length());
        originInfo = originInfo.replace(",", "\n");
        return originInfo;
    }

    /**
     * Reads the keys that newInstance writes. Without a bundle it returns early, leaving both
     * adapters unset and every mode at its zero, false or null default.
     */
    private void setupFromArguments() {
        Bundle args = getArguments();
        if (args == null) return;
        multiSelectEnabled = args.getBoolean("x3saYvD2", false);
        editType = args.getInt("KeyMediaEditType", 10);
        layoutType = args.getInt("YilIilI", 3);
        pageTag = args.getString("x3s4YpDI");
        if (TextUtils.isEmpty(pageTag)) {
            pageTag = "";
        }
        viewType = args.getInt("fo8jkmb6");
        // Folder mode builds both adapters and always gives the file list a linear layout. Data
        // that arrived before the view existed is bound at once.
        if (viewType == 2) {
            listMode = 1;
            sortButton.setVisibility(View.VISIBLE);
            mediaList.setVisibility(View.GONE);
            folderList.setVisibility(View.VISIBLE);
            linearLayoutManager = new LinearLayoutManager(context);
            mediaList.setLayoutManager(linearLayoutManager);
            mediaAdapter = new MediaAdapter();
            mediaList.setAdapter(mediaAdapter);
            folderAdapter = new FolderAdapter(context);
            folderList.setLayoutManager(new LinearLayoutManager(context));
            folderList.setAdapter(folderAdapter);
            if (folders != null && folders.size() > 0) {
                setFolders(folders);
            }
        } else {
            listMode = 0;
            sortButton.setVisibility(View.VISIBLE);
            mediaList.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            folderList.setVisibility(View.GONE);
            if (layoutType == 3) {
                linearLayoutManager = new LinearLayoutManager(context);
                mediaList.setLayoutManager(linearLayoutManager);
            } else {
                // Three-column grid with 4:3 cells
                int itemSpacing = DisplayUtils.dpToPx(context, 6.0f);
                // Four gaps are taken out for three columns. For example, a 1080 px screen with an
                // 18 px spacing gives (1080 - 72) / 3 = 336 px wide and round(336 * 3 / 4) = 252
                // px high.
                itemWidth = (DisplayUtils.getScreenWidth(context) - itemSpacing * 4) / 3;
                itemHeight = Math.round(itemWidth * 3.0f / 4.0f);
                mediaList.setLayoutManager(new GridLayoutManager(MyApplication.getContext(), 3));
                mediaList.addItemDecoration(new GridSpacingItemDecoration(itemSpacing, 3));
            }
            // The adapter is created after itemWidth and itemHeight are set, so every
            // MediaViewHolder it creates sizes its thumbnail with the computed values.
            mediaAdapter = new MediaAdapter();
            mediaList.setAdapter(mediaAdapter);
            if (mediaFiles != null && mediaFiles.size() > 0) {
                setMediaFiles(mediaFiles);
            }
        }
    }

    /**
     * Creates the sort dialog and sets the DATE and DESC defaults so they match the date label
     * shown initially.
     */
    private void initSortViews() {
        sortDialog = new SortDialog(context, pageTag + "SelectPage", listMode, this);
        sortKey = SortKey.DATE;
        sortOrder = SortKey.DESC;
        sortLabel = rootView.findViewById(R.id.a2w);
        sortLabel.setText(styleSortLabel(getString(R.string.cu)));
        ascButton = rootView.findViewById(R.id.fx);
        descButton = rootView.findViewById(R.id.ca);
    }

    /**
     * True only for a linear layout with the multi-select argument set and editType 12 or 16, so
     * grid pages never enter add-select.
     */
    private boolean isAddSelectMode() {
        return layoutType == 3 && multiSelectEnabled && (editType == 12 || editType == 16);
    }

    /**
     * Check mode also requires the linear layout; editType 11 on a grid page falls through to the
     * other branches.
     */
    private boolean isCheckMode() {
        return layoutType == 3 && editType == 11;
    }

    private boolean isPreviewMode() {
        return editType == 13;
    }

    private boolean isRadioMode() {
        return editType == 14;
    }

    /**
     * Stores listStyle as viewType, pickerListStyle as layoutType and processState as editType,
     * under the same keys that setupFromArguments reads.
     */
    public static MediaPickerFragment newInstance(int listStyle, boolean supportMultipleSelectionFromLists, int pickerListStyle, int processState, String pageTag) {
        MediaPickerFragment fragment = new MediaPickerFragment();
        Bundle args = new Bundle();
        args.putInt("fo8jkmb6", listStyle);
        args.putBoolean("x3saYvD2", supportMultipleSelectionFromLists);
        args.putInt("YilIilI", pickerListStyle);
        args.putInt("KeyMediaEditType", processState);
        args.putString("x3s4YpDI", pageTag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing before setupFromArguments creates the folder adapter; otherwise it swaps the
     * list and redraws every row.
     */
    private void setFolders(List<OnlineRingtoneInfo> folderList) {
        if (folderAdapter == null) return;
        folderAdapter.setItems(folderList);
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Playback is paused before the swap so a preview doesn't keep running for a row that is no
     * longer bound. The adapter keeps the given list reference and does not copy it.
     */
    private void setMediaFiles(List<MediaFileInfo> fileList) {
        if (mediaAdapter == null) return;
        mediaAdapter.pauseLoading();
        mediaAdapter.setData(fileList);
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null when isAdded() is false, and callers treat that as nothing picked. The list and set
     * are changed in place by the adapter.
     */
    private List<SelectedFileInfo> getPickedItems() {
        if (!isAdded()) return null;
        return ((PickerActivity) getActivity()).getSelectedFiles();
    }

    /**
     * Returns null when detached. onCheckedChanged counts that as zero picks and changes nothing.
     */
    private Set<String> getPickedPaths() {
        if (!isAdded()) return null;
        return ((PickerActivity) getActivity()).getSelectedPaths();
    }

    /**
     * Path lookup and the media query run on a new thread, and the dialog is posted back to the
     * main thread. The dialog is built with the context captured in onAttach.
     */
    private void showFileInfo(final Uri uri) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String mediaInfoPath = UriPaths.getPath(MyApplication.getContext(), uri, true);
                String mediaInfo = FfmpegAudioHelper.queryMediaInfo(mediaInfoPath, true);
                mediaInfo = buildAudioInfo(mediaInfo, mediaInfoPath);
                final String finalMediaInfo = mediaInfo;
                MyApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context).setTitle("Audio Info")
                                .setMessage(finalMediaInfo)
                                .setNegativeButton(R.string.b0, (dialog, which) -> dialog.dismiss())
                                .setPositiveButton("Log", (dialog, which) -> {
                                }).show();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Does nothing before onCreateView. The first call inflates the ViewStub and wires its button
     * to the activity's system picker; later calls reuse it. The text changes only when showing:
     * search wording when isSearch is true, otherwise a string that depends on the layout.
     */
    private void showEmptyView(boolean isShowEmptyView, boolean isSearch) {
        if (rootView == null) return;
        if (emptyView == null) {
            ViewStub vs = rootView.findViewById(R.id.n4);
            View v = vs.inflate();
            emptyView = v.findViewById(R.id.gu);
            ImageView ivEmpty = emptyView.findViewById(R.id.js);
            NumberUtils2.setImage(ivEmpty, R.drawable.dv);
            emptyView.findViewById(R.id.a2m).setOnClickListener(v1 -> {
                if (isAdded()) {
                    ((PickerActivity) getActivity()).openSystemPicker();
                }
            });
        }
        if (isShowEmptyView) {
            TextView tvEmpty = emptyView.findViewById(R.id.a1c);
            int emptyTextRes;
            if (isSearch) {
                emptyTextRes = R.string.nz;
            } else if (layoutType == 3) {
                emptyTextRes = R.string.dk;
            } else {
                emptyTextRes = R.string.dl;
            }
            tvEmpty.setText(emptyTextRes);
        }
        emptyView.setVisibility(isShowEmptyView ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns early for the current key. A key that matches no branch leaves the label text empty
     * after the prefix.
     */
    private void updateSortKey(SortKey sortKey) {
        if (sortKey == this.sortKey) return;

        this.sortKey = sortKey;
        final String keyLabel;
        if (SortKey.DATE == sortKey) {
            keyLabel = getString(R.string.cu);
        } else if (SortKey.NAME == sortKey) {
            keyLabel = getString(R.string.jz);
        } else if (SortKey.DURATION == sortKey) {
            keyLabel = getString(R.string.df);
        } else if (SortKey.COUNT == sortKey) {
            keyLabel = getString(R.string.g1);
        } else {
            keyLabel = "";
        }
        sortLabel.setText(styleSortLabel(keyLabel));
    }

    /**
     * The underline starts one character after the prefix to skip the joining space. A
     * four-character prefix with the value "Date" gives "xxxx Date" with characters 5 to 9
     * underlined.
     */
    private SpannableString styleSortLabel(String labelValue) {
        String labelText = getString(R.string.ow);
        SpannableString sortText = new SpannableString(String.format("%s %s", labelText, labelValue));
        sortText.setSpan(new UnderlineSpan(), labelText.length() + 1, sortText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return sortText;
    }

    /**
     * Returns early for the current order; otherwise each button gets one of two backgrounds
     * depending on whether the order is ASC.
     */
    private void updateSortOrder(SortKey sortOrder) {
        if (sortOrder == this.sortOrder) return;

        this.sortOrder = sortOrder;
        if (SortKey.ASC == sortOrder) {
            descButton.setBackgroundResource(R.drawable.sd);
            ascButton.setBackgroundResource(R.drawable.se);
        } else {
            descButton.setBackgroundResource(R.drawable.sc);
            ascButton.setBackgroundResource(R.drawable.sf);
        }
    }

    /**
     * Binds folder rows and opens a folder on tap. The list it shows may be a filtered copy, so a
     * tapped folder is mapped back to its index in the fragment's full list.
     */
    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        /**
         * The list currently shown, either this.folders or a copy made by filter.
         */
        private List<OnlineRingtoneInfo> folders;
        private final String allLabel;

        public FolderAdapter(Context context) {
            allLabel = context.getString(R.string.o1);
        }

        @Override
        public int getItemCount() {
            return folders != null ? folders.size() : 0;
        }

        public void setItems(List<OnlineRingtoneInfo> onlineRingtoneInfoList) {
            this.folders = onlineRingtoneInfoList;
        }

        /**
         * Shows the file count, the first file's thumbnail and the folder name. The thumbnail view
         * stores the loaded path under its own id, so rebinding the same path skips a new Glide
         * load. A folder with an empty file list gets its image cleared. Rows named allLabel
         * return at once.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FolderViewHolder viewHolder = (FolderViewHolder) holder;
            OnlineRingtoneInfo folderItem = folders.get(position);
            if (allLabel.equals(folderItem.name)) return;
            if (folderItem.mediaList != null) {
                viewHolder.countView.setText(String.valueOf(folderItem.mediaList.size()));
                if (!folderItem.mediaList.isEmpty()) {
                    MediaFileInfo mediaFile = folderItem.mediaList.get(0);
                    if (!mediaFile.getFilePath().equals(viewHolder.thumbView.getTag(viewHolder.thumbView.getId()))) {
                        viewHolder.thumbView.setTag(viewHolder.thumbView.getId(), mediaFile.getFilePath());
                        Glide.with(MediaPickerFragment.this.context).asBitmap().load(mediaFile.getFilePath())
                                .centerCrop()
                                .skipMemoryCache(false)
                                .signature(new VideoThumbFetcher(mediaFile.getFilePath(), MyApplication.getContext(), mediaFile.getDuration()))
                                .error(R.drawable.kz)
                                .into(viewHolder.thumbView);
                    }
                } else {
                    viewHolder.thumbView.setImageDrawable(null);
                }
            } else {
                viewHolder.countView.setText(null);
            }
            viewHolder.nameView.setText(folderItem.name);
            viewHolder.itemView.setOnClickListener(this);
            // The position is stored on the row so onClick can find the folder without a reference
            // to the holder.
            viewHolder.itemView.setTag(R.id.y9, position);
        }

        @Override
        public void onClick(View view) {
            // Checks that the stored position still exists, records the folder's index in the full
            // list, switches to the file view with sort hidden and back shown, resets the
            // activity's search and binds that folder's files.
            if (!isAdded() || view.getTag(R.id.y9) == null) return;
            int position = (int) view.getTag(R.id.y9);
            if (folders.size() == 0 || position >= folders.size()) return;
            selectedFolder = MediaPickerFragment.this.folders.indexOf(folders.get(position));
            folderList.setVisibility(View.GONE);
            sortButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            mediaList.setVisibility(View.VISIBLE);
            if (isAdded()) {
                ((PickerActivity) getActivity()).resetSearch();
            }
            setMediaFiles(folders.get(position).mediaList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.dg, parent, false);
            return new FolderViewHolder(itemView);
        }
    }

    /**
     * Holds the row views looked up once per inflated row.
     */
    private static class FolderViewHolder extends RecyclerView.ViewHolder {

        final TextView nameView;
        final TextView countView;
        final ImageView thumbView;
        final TextView extraView;

        FolderViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.rd);
            countView = itemView.findViewById(R.id.f8);
            thumbView = itemView.findViewById(R.id.icon);
            extraView = itemView.findViewById(R.id.a1z);
        }
    }

    /**
     * Binds file rows and handles every tap on them. Row views carry tags that onClick reads back:
     * a plain tag, plus keyed tags yb for the position, y8 for a linked view, yc for the progress
     * view and y_ for the long-press file. Which tags are set depends on the mode chosen during
     * binding.
     */
    private class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
            View.OnClickListener,
            CompoundButton.OnCheckedChangeListener,
            AudioPreviewController.PlaybackListener,
            View.OnLongClickListener {

        private List<MediaFileInfo> files;
        private AudioPreviewController thumbLoader;
        private String playingPath;

        /**
         * Eight drawables cycle by position as loading placeholders in the linear layout; position
         * 10 uses 10 % 8 = 2. The initializer runs before the constructor and reads the fragment's
         * resources, which requires the fragment to be attached.
         */
        private final Drawable[] placeholders;

        {
            placeholders = new Drawable[]{
                    getResources().getDrawable(R.drawable.fc),
                    getResources().getDrawable(R.drawable.fd),
                    getResources().getDrawable(R.drawable.fe),
                    getResources().getDrawable(R.drawable.ff),
                    getResources().getDrawable(R.drawable.fg),
                    getResources().getDrawable(R.drawable.fh),
                    getResources().getDrawable(R.drawable.fi),
                    getResources().getDrawable(R.drawable.fj),
            };
        }

        public MediaAdapter() {
            // The adapter passes itself as the playback listener, so the controller reports file
            // changes through onFileChanged.
            thumbLoader = new AudioPreviewController(this);
        }

        /**
         * Returns the index of the first path that matches ignoring case, or -1 when the path is
         * null or not in the list.
         */
        private int indexOfPath(String path) {
            if (path == null) return -1;
            int foundIndex = -1;
            int currentIndex = -1;
            for (MediaFileInfo file : files) {
                currentIndex++;
                if (path.equalsIgnoreCase(file.getFilePath())) {
                    foundIndex = currentIndex;
                    break;
                }
            }
            return foundIndex;
        }

        /**
         * Counts picked entries with exactly this path; duplicates each count, since add-select
         * can add the same file again. Returns -1 when detached or nothing is picked, and binding
         * treats any value of 0 or below as not picked.
         */
        private int countPicked(String filePath) {
            List<SelectedFileInfo> selectedFiles = getPickedItems();
            if (selectedFiles != null && selectedFiles.size() > 0) {
                int count = 0;
                for (SelectedFileInfo fileInfo : selectedFiles) {
                    if (fileInfo.getPath().equals(filePath)) {
                        count++;
                    }
                }
                return count;
            }
            return -1;
        }

        /**
         * Ignores indexes past the end, stores the choice both locally and in the activity, and
         * redraws every row so the radio check moves.
         */
        private void selectFile(int itemIndex) {
            if (itemIndex > files.size() - 1) return;
            selectedFile = files.get(itemIndex);
            if (isAdded()) {
                ((PickerActivity) getActivity()).setSelectedMedia(selectedFile);
            }
            notifyDataSetChanged();
        }

        /**
         * Maps menu ids to actions: 1001 sets the ringtone, 1002 opens the cutter, 1003 shares as
         * audio, and 1010 clicks the linked thumbnail, which in turn starts a preview through
         * onClick.
         */
        private void showItemMenu(final View anchorView, final MediaFileInfo info) {
            ItemPopup popup = new ItemPopup(anchorView.getContext(), anchorView, ItemPopup.buildDisplayItems());
            popup.setListener(new ItemPopup.OnItemClickListener() {
                @Override
                public void onItemClick(MenuItem2 menuItem) {
                    if (!isAdded()) return;
                    int itemId = menuItem.getId();
                    switch (itemId) {
                        case 1001:
                            RingtoneUtils.setRingtone(context, info.getFilePath(), -1);
                            break;
                        case 1002:
                            ((PickerActivity) getActivity()).openCutterForFile(info.getFilePath());
                            break;
                        case 1003:
                            if (isAdded()) {
                                FormatUtils.share(context, info.getFilePath(), "audio/*", null);
                            }
                            break;
                        case 1010:
                            ((ImageView) anchorView.getTag(R.id.y8)).callOnClick();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Records the playing path and redraws every row so the old row loses its playing bar. The
         * same path, compared ignoring case, causes no redraw.
         */
        private void setPlayingPath(MediaFileInfo info, int position) {
            if (info.getFilePath().equalsIgnoreCase(playingPath)) return;
            playingPath = info.getFilePath();
            notifyDataSetChanged();
        }

        /**
         * Called by the preview controller; redraws only when the new file belongs to the list
         * currently shown.
         */
        @Override
        public void onFileChanged(MediaFileInfo current, MediaFileInfo previous) {
            if (current != null && indexOfPath(current.getFilePath()) != -1) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return files != null ? files.size() : 0;
        }

        public void pauseLoading() {
            if (thumbLoader != null) {
                thumbLoader.pausePlayback();
            }
        }

        /**
         * After release, thumbLoader is null and pauseLoading becomes a no-op.
         */
        public void releaseLoader() {
            if (thumbLoader == null) return;
            thumbLoader.release();
            thumbLoader = null;
        }

        public void setData(List<MediaFileInfo> fileList) {
            files = fileList;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The info line depends on getBitrate: 1 shows the formatted duration, 3 shows the
            // duration and size joined by " | ", and any other value hides the line.
            MediaFileInfo info = files.get(position);
            MediaViewHolder viewHolder = (MediaViewHolder) holder;
            viewHolder.titleView.setText(info.getFileName());
            if (viewHolder.infoView != null) {
                if (info.getBitrate() == 1) {
                    viewHolder.infoView.setText(info.getFormattedDuration());
                    viewHolder.infoView.setVisibility(View.VISIBLE);
                } else if (info.getBitrate() == 3) {
                    viewHolder.infoView.setText(FormatUtils.formatDuration(info.getDuration()));
                    viewHolder.infoView.append(" | ");
                    viewHolder.infoView.append(StringUtils.formatSize(info.fileSize));
                    viewHolder.infoView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.infoView.setVisibility(View.GONE);
                }
            }
            // The select button carries the file, its position and its progress view. The
            // thumbnail links to the select button through y8, so a tap on the thumbnail plays
            // like a tap on that button.
            viewHolder.selectView.setTag(info);
            viewHolder.selectView.setTag(R.id.yb, position);
            viewHolder.selectView.setTag(R.id.yc, viewHolder.progressView);
            viewHolder.selectView.setOnClickListener(this);
            viewHolder.thumbView.setTag(R.id.y8, viewHolder.selectView);
            viewHolder.thumbView.setOnClickListener(this);
            // A row counts as playing when its path matches playingPath or the controller reports
            // it playing. Such rows hand their views to the controller, and all other rows reset
            // their icon, bar and progress.
            if (info.getFilePath().equalsIgnoreCase(playingPath) || thumbLoader.isPlayingInfo(info)) {
                thumbLoader.bind(viewHolder.selectView, viewHolder.barView, info);
                viewHolder.barView.setVisibility(View.VISIBLE);
                viewHolder.progressView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectView.setImageResource(R.drawable.mk);
                viewHolder.barView.stop();
                viewHolder.barView.setVisibility(View.GONE);
                viewHolder.progressView.setCurrentProgress(0.0f);
                viewHolder.progressView.reset();
                viewHolder.progressView.setVisibility(View.GONE);
            }
            // Add-select shows a count badge: a number and a remove button when the file is
            // picked, and a blank badge otherwise. A picked row that is playing also has its bar
            // hidden.
            if (isAddSelectMode()) {
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.countBadge.setVisibility(View.VISIBLE);
                int count = countPicked(info.getFilePath());
                if (count > 0) {
                    viewHolder.removeButton.setVisibility(View.VISIBLE);
                    viewHolder.divider.setVisibility(View.VISIBLE);
                    viewHolder.countBadge.setBackgroundResource(R.drawable.g2);
                    viewHolder.countBadge.setText(String.valueOf(count));
                } else {
                    viewHolder.removeButton.setVisibility(View.GONE);
                    viewHolder.divider.setVisibility(View.GONE);
                    viewHolder.countBadge.setBackgroundResource(R.drawable.gl);
                    viewHolder.countBadge.setText("");
                }
                if (count > 0 && (info.getFilePath().equalsIgnoreCase(playingPath) || thumbLoader.isPlayingInfo(info))) {
                    viewHolder.barView.setVisibility(View.GONE);
                }
                viewHolder.countBadge.setTag(R.id.yb, position);
                viewHolder.countBadge.setTag(3);
                viewHolder.removeButton.setTag(info);
                viewHolder.removeButton.setOnClickListener(this);
                viewHolder.itemView.setTag(R.id.yb, position);
                viewHolder.itemView.setTag(3);
            } else if (isCheckMode()) {
                viewHolder.countBadge.setVisibility(View.GONE);
                viewHolder.removeButton.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // The listener is removed before setChecked so that reused rows don't fire
                // onCheckedChanged and change the picked set while binding.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                Set<String> selectedPaths = getPickedPaths();
                if (selectedPaths != null) {
                    viewHolder.checkBox.setChecked(selectedPaths.contains(info.getFilePath()));
                }
                if (pendingPosition == position) {
                    viewHolder.checkBox.setChecked(true);
                    pendingPosition = -1;
                }
                viewHolder.checkBox.setOnCheckedChangeListener(this);
                viewHolder.checkBox.setTag(R.id.yb, position);
                viewHolder.checkBox.setTag(info);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // The plain tag of the row is the checkbox, so a tap anywhere on the row toggles
                // it in onClick.
                viewHolder.itemView.setTag(viewHolder.checkBox);
            } else if (isRadioMode()) {
                viewHolder.radioButton.setVisibility(View.VISIBLE);
                viewHolder.menuView.setVisibility(View.GONE);
                String selectedPath = selectedFile != null ? selectedFile.getFilePath() : "";
                viewHolder.radioButton.setChecked(info.getFilePath().equals(selectedPath));
                viewHolder.radioButton.setTag(R.id.yb, position);
                viewHolder.radioButton.setOnClickListener(this);
            } else {
                viewHolder.menuView.setOnClickListener(this);
                viewHolder.menuView.setTag(info);
                viewHolder.menuView.setTag(R.id.yb, position);
                // The menu links to the thumbnail through y8, which is what menu item 1010 clicks.
                viewHolder.menuView.setTag(R.id.y8, viewHolder.thumbView);
                if (viewHolder.checkBox != null) {
                    viewHolder.checkBox.setVisibility(View.GONE);
                }
                viewHolder.itemView.setTag(info);
            }
            viewHolder.itemView.setTag(R.id.yb, position);
            // Glide runs only when the path differs from the one stored on the thumbnail. The
            // linear layout draws a circular image with a cycling placeholder, and the grid loads
            // at the computed cell size.
            if (!info.getFilePath().equals(viewHolder.thumbView.getTag(viewHolder.thumbView.getId()))) {
                viewHolder.thumbView.setTag(viewHolder.thumbView.getId(), info.getFilePath());
                if (layoutType == 3) {
                    Glide.with(context).asBitmap().load(info.getFilePath())
                            .centerCrop()
                            .transform(new CircleTransform(context))
                            .signature(new ImageKeyFetcher(info.getFilePath(), MyApplication.getContext()))
                            .error(RingtoneUtils.getDefaultCover(info.getFilePath()))
                            .placeholder(placeholders[position % placeholders.length])
                            .into(new BitmapImageViewTarget(viewHolder.thumbView) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                    circularDrawable.setCircular(true);
                                    viewHolder.thumbView.setImageDrawable(circularDrawable);
                                }
                            });
                } else {
                    Glide.with(context).asBitmap().load(info.getFilePath())
                            .centerCrop()
                            .skipMemoryCache(false)
                            .override(itemWidth, itemHeight)
                            .signature(new VideoThumbFetcher(info.getFilePath(), MyApplication.getContext(), info.getDuration()))
                            .error(R.drawable.m0)
                            .into(viewHolder.thumbView);
                }
            }
            // The file is also stored under y_ so onLongClick can find it whatever plain tag the
            // mode set.
            viewHolder.itemView.setOnClickListener(this);
            viewHolder.itemView.setTag(R.id.y_, info);
            viewHolder.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Enforces a limit of 4 in check mode and 10 otherwise. Turning a box on fails with a
            // toast when the limit is reached or the file is invalid, and unchecks the box again.
            // That uncheck re-enters this method with isChecked false, and removing a path that is
            // absent leaves the set unchanged.
            if (!(buttonView.getTag() instanceof MediaFileInfo)) return;
            MediaFileInfo info = (MediaFileInfo) buttonView.getTag();
            int maxSelected = isCheckMode() ? 4 : 10;
            Set<String> selectedPaths = getPickedPaths();
            int selectedCount = selectedPaths == null ? 0 : selectedPaths.size();
            if (isChecked) {
                if (selectedCount >= maxSelected) {
                    ToastUtils.show(getString(R.string.o2, maxSelected));
                    buttonView.setChecked(false);
                } else if (RingtoneUtils.isInvalidFile(info.getFilePath())) {
                    ToastUtils.show(getString(R.string.dn));
                    buttonView.setChecked(false);
                } else if (selectedPaths != null) {
                    selectedPaths.add(info.getFilePath());
                    if (isAdded()) {
                        ((PickerActivity) getActivity()).refreshCurrentTab();
                    }
                }
            } else if (selectedPaths != null) {
                selectedPaths.remove(info.getFilePath());
            }
            // The activity is told of every change, including rejected ones, because the
            // re-entered call also reaches this line.
            if (isAdded()) {
                ((PickerActivity) getActivity()).onSelectionChanged();
            }
        }

        @Override
        public void onClick(View view) {
            if (!isAdded()) return;
            MediaFileInfo info;
            int itemIndex;
            switch (view.getId()) {
                case R.id.lr:
                    ImageView playButton = (ImageView) view.getTag(R.id.y8);
                    MediaFileInfo playInfo = (MediaFileInfo) playButton.getTag();
                    if (playInfo == null) return;
                    int position = (Integer) playButton.getTag(R.id.yb);
                    setPlayingPath(playInfo, position);
                    thumbLoader.onClick(playButton);
                    break;
                case R.id.di:
                    showItemMenu(view, (MediaFileInfo) view.getTag());
                    break;
                case R.id.sz:
                    info = (MediaFileInfo) view.getTag();
                    if (info == null) return;
                    int itemPosition = (Integer) view.getTag(R.id.yb);
                    setPlayingPath(info, itemPosition);
                    thumbLoader.onClick(view);
                    break;
                case R.id.m8:
                    MediaFileInfo removeInfo = (MediaFileInfo) view.getTag();
                    if (removeInfo == null) return;
                    List<SelectedFileInfo> pickedItems = getPickedItems();
                    if (pickedItems == null) return;
                    int removalIndex = -1;
                    // The loop keeps the last match, so with picks [A, B, A], removing A drops
                    // index 2 and leaves [A, B].
                    for (int i = 0; i < pickedItems.size(); i++) {
                        SelectedFileInfo item = pickedItems.get(i);
                        if (removeInfo.getFilePath().equals(item.getPath())) {
                            removalIndex = i;
                        }
                    }
                    if (removalIndex == -1 || removalIndex >= pickedItems.size()) return;
                    pickedItems.remove(removalIndex);
                    notifyDataSetChanged();
                    if (isAdded()) {
                        ((PickerActivity) getActivity()).refreshCurrentTab();
                        ((PickerActivity) getActivity()).onSelectionChanged();
                    }
                    break;
                default:
                    // Preview opens the path in the activity, check toggles the row's checkbox,
                    // add-select appends another pick of this file unless 10 are already picked,
                    // radio selects by position, and any other mode hands the file's Uri to the
                    // activity.
                    if (isPreviewMode()) {
                        info = (MediaFileInfo) view.getTag();
                        if (info == null) return;
                        if (isAdded()) {
                            ((PickerActivity) getActivity()).openSelectedPath(info.getFilePath());
                        }
                    } else if (isCheckMode()) {
                        if (view.getTag() instanceof CheckBox) {
                            ((CheckBox) view.getTag()).toggle();
                        }
                    } else if (isAddSelectMode()) {
                        List<SelectedFileInfo> mediaFilesList = getPickedItems();
                        if (mediaFilesList == null) return;
                        // The limit counts every entry, so repeated picks of one file use up the
                        // ten as well.
                        if (mediaFilesList.size() >= 10) {
                            ToastUtils.show(getString(R.string.o2, 10));
                        } else {
                            itemIndex = (Integer) view.getTag(R.id.yb);
                            SelectedFileInfo fileItem = new SelectedFileInfo(files.get(itemIndex).getFilePath());
                            mediaFilesList.add(fileItem);
                            notifyDataSetChanged();
                            if (isAdded()) {
                                ((PickerActivity) getActivity()).refreshCurrentTab();
                                ((PickerActivity) getActivity()).onSelectionChanged();
                            }
                        }
                    } else if (isRadioMode()) {
                        selectFile((Integer) view.getTag(R.id.yb));
                    } else {
                        info = (MediaFileInfo) view.getTag();
                        if (info == null) return;
                        if (isAdded()) {
                            ((PickerActivity) getActivity()).processUri(Uri.fromFile(new File(info.getFilePath())));
                        }
                    }
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView;
            // The linear layout uses one of two row layouts depending on multi-select; grids use
            // the cell layout.
            if (layoutType == 3) {
                if (multiSelectEnabled) {
                    itemView = inflater.inflate(R.layout.dn, parent, false);
                } else {
                    itemView = inflater.inflate(R.layout.eh, parent, false);
                }
            } else {
                itemView = inflater.inflate(R.layout.dm, parent, false);
            }
            return new MediaViewHolder(itemView);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns true after showing the info dialog, so the long press is consumed and no
            // click follows; a row with no stored file returns false.
            MediaFileInfo fileInfo = (MediaFileInfo) view.getTag(R.id.y_);
            if (fileInfo == null) return false;
            showFileInfo(Uri.fromFile(new File(fileInfo.getFilePath())));
            return true;
        }
    }

    /**
     * Holds the views of one row. Binding null-checks infoView and checkBox, so a row layout may
     * omit those two.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbView;
        final ImageView removeButton;
        final RadioButton radioButton;
        final TextView infoView;
        final TextView titleView;
        final CheckBox checkBox;
        final ImageView selectView;
        final View menuView;
        final BarView barView;
        final ProgressView progressView;
        final TextView countBadge;
        final View divider;

        MediaViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.lr);
            infoView = itemView.findViewById(R.id.a18);
            titleView = itemView.findViewById(R.id.a21);
            checkBox = itemView.findViewById(R.id.eb);
            selectView = itemView.findViewById(R.id.sz);
            menuView = itemView.findViewById(R.id.di);
            barView = itemView.findViewById(R.id.cq);
            progressView = itemView.findViewById(R.id.te);
            countBadge = itemView.findViewById(R.id.a2n);
            removeButton = itemView.findViewById(R.id.m8);
            divider = itemView.findViewById(R.id.w1);
            radioButton = itemView.findViewById(R.id.th);
            // Grid cells resize the thumbnail to the values computed in setupFromArguments before
            // the row is first laid out.
            if (layoutType != 3) {
                ViewGroup.LayoutParams params = thumbView.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;
            }
        }
    }
}
