/*
 * Shows a list of audio items and passes the one the user picks to the hosting AudioActivity.
 * Loading runs in a background task: RemoteLoadTask in mode 1002 and FileLoadTask otherwise, and
 * both report back through onItemsLoaded. In the local mode the full result is kept in allItems,
 * while visibleItems holds the filtered, sorted copy that the adapter draws. The remote mode keeps
 * its own list and hides sorting. onViewCreated must build the list and refresh views before
 * loading starts, because startLoading reads sourceMode and uses refreshLayout; onDestroy releases
 * the adapter and cancels the tasks.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavia.videotomp3.AudioActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ringtone.maker.mp3.cutter.audio.R;

public class AudioListFragment extends BaseFragment implements ItemLoadListener, View.OnClickListener, SortDialog.SortListener, ItemAdapter2.ItemActionListener {

    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Complete result of the last local load; filterItems always filters from this list, never
     * from visibleItems.
     */
    private List<MediaItem> allItems;
    /**
     * List the adapter shows in local mode. applyItems and filterItems rebuild it, and sortItems
     * reorders it in place; startLoading creates it.
     */
    private List<MediaItem> visibleItems;
    /**
     * Results for mode 1002, handed to the adapter as they arrive, with no filtering or sorting.
     */
    private List<MediaItem> remoteItems;
    private ItemAdapter2 itemAdapter;
    private FileLoadTask fileLoadTask;
    private RemoteLoadTask remoteLoadTask;
    /**
     * 1002 selects remote loading; any other value (1001 by default) loads files.
     */
    private int sourceMode;
    /**
     * Path of the item pinned to the top when sorting; set to empty for source types 1 and 2,
     * which turns the pinning off.
     */
    private String currentFolder;
    private String defaultPath;
    private String sourcePath;
    private Uri sourceUri;
    private int sourceType;
    /**
     * sortKey holds NAME, DURATION or DATE, and sortOrder holds ASC or DESC from the same enum.
     */
    private SortKey sortKey;
    private SortKey sortOrder;
    private View rootView;
    private View sortButton;
    private TextView sortLabel;
    private View descButton;
    private View ascButton;
    private SortDialog sortDialog;

    private void cancelRemoteTask() {
        if (remoteLoadTask != null && !remoteLoadTask.isCancelled()) {
            remoteLoadTask.cancel(true);
        }
    }

    private void cancelFileTask() {
        if (fileLoadTask != null && !fileLoadTask.isCancelled()) {
            fileLoadTask.cancel(true);
        }
    }

    /**
     * Sorts visibleItems in place, then drops recycled views and redraws. The sortOrder parameter
     * shadows the field of that name, so onSortChanged can sort by a new key and order before the
     * fields change. Any key other than NAME or DURATION, including null, sorts by date. For
     * example, DURATION with ASC puts an item of duration 30 before one of 90, and DESC reverses
     * them.
     */
    private void sortItems(SortKey sortBy, SortKey sortOrder){
        if (visibleItems != null && visibleItems.size() > 0) {
            Collections.sort(visibleItems, new Comparator<MediaItem>() {
                @Override
                public int compare(MediaItem lhs, MediaItem rhs) {
                    if (!TextUtils.isEmpty(currentFolder)) {
                        // The current sound stays on top; a consistent order keeps the sort valid.
                        boolean lhsCurrent = lhs.getPath().equals(currentFolder);
                        boolean rhsCurrent = rhs.getPath().equals(currentFolder);
                        if (lhsCurrent || rhsCurrent) {
                            return lhsCurrent == rhsCurrent ? 0 : (lhsCurrent ? -1 : 1);
                        }
                    }
                    if (SortKey.NAME == sortBy) {
                        if (sortOrder == SortKey.ASC) {
                            return SortComparators.compareTextAsc(lhs.getTitle(), rhs.getTitle());
                        } else {
                            return SortComparators.compareTextDesc(lhs.getTitle(), rhs.getTitle());
                        }
                    } else if (SortKey.DURATION == sortBy) {
                        if (sortOrder == SortKey.ASC) {
                            return SortComparators.compareNumberAsc(lhs.getDuration(), rhs.getDuration());
                        } else {
                            return SortComparators.compareNumberDesc(lhs.getDuration(), rhs.getDuration());
                        }
                    } else {
                        if (sortOrder == SortKey.ASC) {
                            return SortComparators.compareNumberAsc(lhs.getDate(), rhs.getDate());
                        } else {
                            return SortComparators.compareNumberDesc(lhs.getDate(), rhs.getDate());
                        }
                    }
                }
            });
        }
        // Runs even when the list is null or empty, so the adapter is always told to redraw.
        recyclerView.getRecycledViewPool().clear();
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Packs the path, source type and mode into the fragment arguments. startLoading and
     * setupRecyclerView read them back under the same keys, and the mode falls back to 1001 when
     * it is absent.
     */
    public static AudioListFragment newInstance(String path, int sourceType, int mode) {
        AudioListFragment audioListFragment = new AudioListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sys_default", path);
        bundle.putInt("x12bfd8a8", sourceType);
        bundle.putInt("lf9kb0p3", mode);
        audioListFragment.setArguments(bundle);
        return audioListFragment;
    }

    /**
     * Copies list into visibleItems instead of sharing it, so later filtering and sorting never
     * reorder allItems. The sort afterwards keeps the current key and order, and the adapter is
     * notified both here and in sortItems.
     */
    private void applyItems(List<MediaItem> list) {
        visibleItems.clear();
        visibleItems.addAll(list);
        if (itemAdapter != null) {
            itemAdapter.setItems(visibleItems);
            itemAdapter.notifyDataSetChanged();
        }
        sortItems(sortKey, sortOrder);
    }


    /**
     * Resolves the source from the arguments and starts the matching background load, whose result
     * comes back through onItemsLoaded. Source type 3 uses the argument directly as a file path;
     * any other type parses it as a Uri and resolves it to a path through UriPaths. The spinner
     * only turns on when no earlier result is held, so a reload keeps the old list on screen.
     */
    private void startLoading() {
        visibleItems = new ArrayList<>();
        defaultPath = getArguments().getString("sys_default");
        sourceType = getArguments().getInt("x12bfd8a8");
        if (!TextUtils.isEmpty(defaultPath)) {
            if (sourceType == 3) {
                sourcePath = defaultPath;
            } else {
                sourceUri = Uri.parse(defaultPath);
                sourcePath = UriPaths.getPath(getActivity(), sourceUri, true);
            }
        }
        if (sourceMode == 1002) {
            if (remoteItems == null) {
                refreshLayout.setRefreshing(true);
            }
            // Maps source type to remote load type: 2 stays 2, 1 becomes 4, and every other type,
            // 3 included, uses 1.
            int loadType = 1;
            if (sourceType == 2) {
                loadType = 2;
            } else if (sourceType == 1) {
                loadType = 4;
            }
            remoteLoadTask = new RemoteLoadTask(getActivity(), sourcePath, this);
            remoteLoadTask.execute(new Integer[]{loadType});
            // Remote mode never starts the file task.
            return;
        }
        if (allItems == null || allItems.isEmpty()) {
            refreshLayout.setRefreshing(true);
        }
        fileLoadTask = new FileLoadTask(getActivity(), sourcePath, this);
        fileLoadTask.execute(new Integer[]{sourceType});
    }

    /**
     * Binds the sort controls and sets the starting sort to date, descending. Visibility 8 is
     * View.GONE, so remote mode has no sort button.
     */
    private void setupSortViews() {
        sortButton = rootView.findViewById(R.id.ow);
        if (sourceMode == 1002) {
            sortButton.setVisibility(8);
        }
        sortKey = SortKey.DATE;
        sortOrder = SortKey.DESC;
        sortButton.setOnClickListener(this);
        sortLabel = (TextView) rootView.findViewById(R.id.a2w);
        sortLabel.setText(formatSortLabel(getString(R.string.cu)));
        descButton = rootView.findViewById(R.id.fx);
        ascButton = rootView.findViewById(R.id.ca);
    }

    private void setupRecyclerView() {
        sourceMode = getArguments().getInt("lf9kb0p3", 1001);
        currentFolder = FolderPaths.getCurrentFolder(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.u9);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemAdapter = new ItemAdapter2(getActivity(), currentFolder, sourceMode);
        itemAdapter.setActionListener(this);
        recyclerView.setAdapter(itemAdapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.xw);
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeResources(R.color.i8, R.color.i9, R.color.i_);
    }

    /**
     * Stores a new key and rewrites the label; a key equal to the current one changes nothing. A
     * key outside the three listed gets an empty text after the prefix.
     */
    private void updateSortKey(SortKey sortKey) {
        if (sortKey == this.sortKey) {
            return;
        }
        this.sortKey = sortKey;
        String label = "";
        if (SortKey.DATE == sortKey) {
            label = getString(R.string.cu);
        } else if (SortKey.NAME == sortKey) {
            label = getString(R.string.jz);
        } else if (SortKey.DURATION == sortKey) {
            label = getString(R.string.df);
        }
        sortLabel.setText(formatSortLabel(label));
    }

    /**
     * Stores the new order and sets a fixed pair of backgrounds on the two order buttons for each
     * order; an unchanged order is ignored.
     */
    private void updateSortOrder(SortKey sortOrder) {
        if (sortOrder == this.sortOrder) {
            return;
        }
        this.sortOrder = sortOrder;
        if (SortKey.ASC == sortOrder) {
            ascButton.setBackgroundResource(R.drawable.sd);
            descButton.setBackgroundResource(R.drawable.se);
        } else {
            ascButton.setBackgroundResource(R.drawable.sc);
            descButton.setBackgroundResource(R.drawable.sf);
        }
    }

    /**
     * Builds "prefix item" and underlines only the item. The span starts one past the prefix,
     * which skips the joining space: with a 7-character prefix the underline runs from index 8 to
     * the end.
     */
    private SpannableString formatSortLabel(String item) {
        String prefix = getString(R.string.ow);
        SpannableString spannableString = new SpannableString(String.format("%s %s", prefix, item));
        spannableString.setSpan(new UnderlineSpan(), prefix.length() + 1, spannableString.length(), 17);
        return spannableString;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.cq, container, false);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (itemAdapter != null) {
            itemAdapter.release();
        }
        // Cancels whichever of the two loads exists and is not already cancelled.
        cancelFileTask();
        cancelRemoteTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAdapter();
    }

    @Override
    public void onItemsLoaded(List<MediaItem> items, boolean autoOpen) {
        // Results are dropped when isActive() is false or the list is null. With autoOpen and a type
        // other than 2, 3 or 4, the first item is opened, so items must not be empty then.
        if (isActive() && items != null) {
            if (autoOpen) {
                if (sourceType == 3) {
                    ((AudioActivity) getActivity()).setActionsEnabled(true);
                } else if (sourceType == 2 || sourceType == 4) {
                    ((AudioActivity) getActivity()).onFileSelected(sourceUri, sourceMode);
                } else {
                    ((AudioActivity) getActivity()).onFileSelected(items.get(0).getUri(), sourceMode);
                }
            }
            // The highlighted row follows the source: the resolved path for types 1 to 3, and
            // currentFolder otherwise. Types 1 and 2 also clear the folder, so sortItems stops
            // pinning an item.
            if (sourceType == 3) {
                itemAdapter.setSelectedPath(sourcePath);
            } else if (sourceType == 1 || sourceType == 2) {
                itemAdapter.clearFolder();
                currentFolder = "";
                itemAdapter.setSelectedPath(sourcePath);
            } else {
                itemAdapter.setSelectedPath(currentFolder);
            }
            refreshLayout.setRefreshing(false);
            // Remote results go straight to the adapter. Local ones replace allItems and pass
            // through applyItems, which reapplies the sort but not any filter query entered before
            // the load finished.
            if (sourceMode == 1002) {
                if (remoteItems == null) {
                    remoteItems = new ArrayList();
                }
                remoteItems.clear();
                remoteItems.addAll(items);
                if (itemAdapter != null) {
                    itemAdapter.setItems(remoteItems);
                    itemAdapter.notifyDataSetChanged();
                }
            } else {
                allItems = items;
                applyItems(items);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setupRecyclerView reads the mode and finds refreshLayout, both of which
        // startLoading needs. setupSortViews then sets the default sort.
        setupRecyclerView();
        startLoading();
        setupSortViews();
    }

    @Override
    public void onItemClick(String audioPath, Uri uri, int mode) {
        if (isActive()) {
            ((AudioActivity) getActivity()).onFileSelected(uri, mode);
        }
    }

    @Override
    public void onSortChanged(SortKey key, SortKey order) {
        // Sorts with the incoming key and order while the fields still hold the old ones, so a
        // change in either triggers a resort; the label and buttons are updated afterwards.
        if (sortKey != key||sortOrder != order) {
            sortItems(key, order);
        }
        updateSortKey(key);
        updateSortOrder(order);
    }

    /**
     * Clears the highlight and resets the adapter's own state; does nothing before the adapter
     * exists.
     */
    public void resetSelection() {
        if (itemAdapter != null) {
            itemAdapter.setSelectedPath("");
            itemAdapter.reset();
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (!isActive()) {
            return;
        }
        if (v.getId() == R.id.ow) {
            // When ClickGuard reports a fast click, the handler ends without opening the dialog.
            boolean isDoubleClicked = ClickGuard.isFastClick();
            if (isDoubleClicked) {
                return;
            }
            // The dialog is created once and reused, and each time it opens on the current key and
            // order.
            if (sortDialog == null) {
                sortDialog = new SortDialog(getActivity(), this);
            }
            sortDialog.show(sortKey, sortOrder);
        }
    }

    public void refreshAdapter() {
        if (itemAdapter != null) {
            itemAdapter.refresh();
        }
    }

    /**
     * Rebuilds visibleItems from allItems for a query, then sorts it with the current key and
     * order. Before the first local load allItems is null and nothing happens, and an empty query
     * shows every item again. The title check is case-sensitive, while the search name is
     * lowercased in the English locale before matching. So "love" misses the title "Love Song" but
     * still matches a search name "Love Song". An item that matches both checks is added once.
     */
    public void filterItems(String query) {
        if (allItems == null) {
            return;
        }
        if (TextUtils.isEmpty(query)) {
            applyItems(allItems);
            return;
        }
        visibleItems.clear();
        for (MediaItem audioItem : allItems) {
            if (audioItem.getTitle() != null && audioItem.getTitle().contains(query)) {
                visibleItems.add(audioItem);
            } else if (audioItem.getSearchName() != null && audioItem.getSearchName().toLowerCase(Locale.ENGLISH).contains(query)) {
                visibleItems.add(audioItem);
            }
        }
        ItemAdapter2 adapter = itemAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        sortItems(sortKey, sortOrder);
    }
}
