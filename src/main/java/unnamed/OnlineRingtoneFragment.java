/*
 * Shows stored ringtone tracks in a RecyclerView, with a category filter, a back-to-top button and
 * a lazily inflated empty view. originalTracks always holds the unfiltered list from
 * RingtoneDataManager, while the adapter shows either that list or a category subset; a non-empty
 * selectedCategoryName marks filtered mode. The fragment subscribes to EventBus from onViewCreated
 * until onDestroy and handles download and favorite events on the main thread. Its inner adapter
 * posts a favorite event on toggle and a download event with state 2 after a removal, which
 * onDownloadChanged skips.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.ringtone.RingtoneDataManager;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.FavoriteChangedEvent;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;
import com.torsavia.videotomp3.ringtone.onlineringtone.OnlineRingtoneActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ringtone.maker.mp3.cutter.audio.R;

public class OnlineRingtoneFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Saved in onAttach; it is cast to OnlineRingtoneActivity when there is no RingtoneFragment
     * parent.
     */
    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private ViewGroup backToTopView;
    private TextView titleText;
    private View filterHint;
    private View clearFilterButton;

    private TrackAdapter adapter;
    /**
     * Unfiltered source list; filtered lists are built from it and the clear-filter button
     * restores it.
     */
    private List<TrackInfo> originalTracks;
    /**
     * Null or empty means no filter; set together with selectedCategoryId by the category dialog
     * callback.
     */
    private String selectedCategoryName;
    private String selectedCategoryId;

    private CategoryDialog categoryDialog;
    private View emptyView;
    private View categoryButton;

    public static OnlineRingtoneFragment newInstance() {
        return new OnlineRingtoneFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cu, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (this.adapter != null) {
            this.adapter.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the cached empty view makes the next showEmptyView inflate the stub of the new
        // root view.
        emptyView = null;
        if (this.adapter != null) {
            this.adapter.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adapter != null) {
            this.adapter.markAllSeen();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // greenrobot EventBus throws if a subscriber registers twice, and this method runs again
        // each time the view is recreated while the fragment lives on.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        this.recyclerView = rootView.findViewById(R.id.u9);
        this.backToTopView = rootView.findViewById(R.id.ic);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Show the back-to-top button only when the list is not at its top.
                boolean visible = recyclerView.canScrollVertically(-1);
                // canScrollVertically(-1) is false only at the very top; the visibility checks
                // make the fade run only on a real change.
                if (!visible && backToTopView.getVisibility() != View.GONE) {
                    beginTransition(backToTopView);
                    backToTopView.setVisibility(View.GONE);
                } else if (visible && backToTopView.getVisibility() != View.VISIBLE) {
                    beginTransition(backToTopView);
                    backToTopView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Every clickable view, including the empty view's action button added later, routes to
        // onClick, which dispatches on view id.
        this.backToTopView.setOnClickListener(this);

        this.titleText = rootView.findViewById(R.id.a3_);
        this.filterHint = rootView.findViewById(R.id.kt);
        this.clearFilterButton = rootView.findViewById(R.id.ku);
        this.clearFilterButton.setOnClickListener(this);

        this.categoryButton = rootView.findViewById(R.id.oz);
        this.categoryButton.setOnClickListener(this);

        // Runs last because reloadTracks toggles categoryButton and may inflate the empty view,
        // which need the lookups above.
        setupRecyclerView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic:
                scrollToTop();
                break;
            case R.id.ku:
                // false resets the title and clears both selected-category fields.
                applyTrackList(originalTracks, false, "");
                break;
            case R.id.oz:
                // With no tracks there is nothing to categorise, so no dialog is shown.
                if (originalTracks == null || originalTracks.size() == 0) {
                    return;
                }
                // One dialog instance is reused; it receives the full list, not the filtered one.
                if (categoryDialog == null) {
                    categoryDialog = new CategoryDialog();
                }
                categoryDialog.show(context, selectedCategoryName, originalTracks,
                        new CategoryDialog.Listener() {
                            @Override
                            public void onCategorySelected(String categoryName, String categoryId, List<TrackInfo> tracks) {
                                selectedCategoryName = categoryName;
                                // The id is kept so onDownloadChanged can match download events
                                // against the active filter.
                                selectedCategoryId = categoryId;
                                applyTrackList(tracks, true, categoryName);
                            }
                        });
                break;
            case R.id.hj:
                // Switches to tab 1 on the parent RingtoneFragment when nested; otherwise the host
                // must be an OnlineRingtoneActivity or the cast throws.
                if (getParentFragment() instanceof RingtoneFragment) {
                    ((RingtoneFragment) getParentFragment()).selectTab(1);
                } else {
                    ((OnlineRingtoneActivity) context).selectTab(1);
                }
                break;
        }
    }

    private void scrollToTop() {
        if (!isActive()) {
            return;
        }
        recyclerView.scrollToPosition(0);
        // The list now sits at its top, so the button is hidden here directly.
        beginTransition(backToTopView);
        backToTopView.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadChanged(DownloadEvent event) {
        if (!isActive()) {
            return;
        }
        int state = event.getState();
        // State 2 is what the adapter posts in onTrackRemoved, which has already refreshed the
        // list.
        if (state == 2) {
            return;
        }
        String categoryId = event.getCategoryId();
        // The source list is re-read on every other event, whether or not a filter is active.
        originalTracks = RingtoneDataManager.getInstance().getTracks();


        if (TextUtils.isEmpty(selectedCategoryName)) {
            hideEmptyView();

            adapter.setTracks(originalTracks);
            adapter.notifyDataSetChanged();
        } else {
            List<TrackInfo> currentList = adapter.getTracks();
            // A filtered view is refreshed only when the event names a category and the adapter
            // currently shows tracks.
            if (TextUtils.isEmpty(categoryId)
                    || currentList == null
                    || currentList.size() == 0) {
                return;
            }
            // Events for another category leave the shown list alone, though originalTracks was
            // already reloaded above.
            if (!categoryId.equals(selectedCategoryId)) {
                return;
            }

            List<TrackInfo> filteredList = filterByCategory(categoryId);

            // An empty result keeps the previous filtered list on screen rather than showing
            // nothing.
            if (filteredList.size() == 0) {
                return;
            }
            adapter.setTracks(filteredList);
            adapter.notifyDataSetChanged();

            if (titleText != null) {
                // Name plus count, e.g. "Pop(3)" for three matching tracks.
                titleText.setText(selectedCategoryName + "(" + filteredList.size() + ")");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteChanged(FavoriteChangedEvent event) {
        if (!isActive()) {
            return;
        }
        // Lists built by filterByCategory hold the same TrackInfo objects as originalTracks, so
        // saving the full list covers tracks changed in such a filtered view.
        RingtoneDataManager.getInstance().saveTracks(originalTracks);
        adapter.notifyDataSetChanged();
    }

    private void setupRecyclerView() {
        // The event handlers call the adapter directly and rely on it being set here once the view
        // exists.
        adapter = new TrackAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        reloadTracks();
    }

    public void reloadTracks() {
        // Always shows the unfiltered list but leaves title, hint and selected category as they
        // are, so callers leaving a filter reset those themselves; getTracks must not return null,
        // since size() is called on the result.
        originalTracks = RingtoneDataManager.getInstance().getTracks();
        adapter.setTracks(originalTracks);
        adapter.notifyDataSetChanged();

        if (originalTracks.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    public void refreshAdapter() {
        if (!isActive()) {
            return;
        }
        if (adapter != null) {
            adapter.resetSelection();
        }
    }

    private void beginTransition(ViewGroup viewGroup) {
        // Starts a fade on the group so the visibility change made right after this call is
        // animated.
        TransitionManager.beginDelayedTransition(viewGroup, new Fade());
    }

    private void showEmptyView() {
        // A ViewStub can be inflated only once, so the view found inside it is cached while this
        // hierarchy lives.
        if (emptyView == null) {
            ViewStub viewStub = rootView.findViewById(R.id.xl);
            View stubLayout = viewStub.inflate();
            emptyView = stubLayout.findViewById(R.id.gu);
            View actionButton = emptyView.findViewById(R.id.hj);
            actionButton.setOnClickListener(this);
            NumberUtils2.setImage((ImageView) emptyView.findViewById(R.id.js), R.drawable.du);
            ((TextView) emptyView.findViewById(R.id.ez)).setText(getString(R.string.di));
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // With no tracks there is nothing to filter; hideEmptyView shows the button again.
        categoryButton.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
        categoryButton.setVisibility(View.VISIBLE);
    }

    private void applyTrackList(List<TrackInfo> tracks, boolean filtered, String categoryName) {
        if (adapter == null) {
            return;
        }
        adapter.setTracks(tracks);
        adapter.notifyDataSetChanged();

        // Filtered titles show name and count, e.g. "Rock(5)"; otherwise the default title string
        // returns.
        titleText.setText(filtered ? (categoryName + "(" + tracks.size() + ")") : (getString(R.string.b8)));
        // Hint and clear button swap: the hint shows only unfiltered, the clear button only
        // filtered.
        filterHint.setVisibility(filtered ? View.GONE : View.VISIBLE);
        clearFilterButton.setVisibility(filtered ? View.VISIBLE : View.GONE);
        // Only clearing resets the selection; the dialog callback sets both fields before a
        // filtered call.
        if (!filtered) {
            selectedCategoryName = "";
            selectedCategoryId = "";
        }
    }

    private List<TrackInfo> filterByCategory(String categoryId) {
        // Returns a new empty list, never null, so callers can test size directly.
        if (TextUtils.isEmpty(categoryId)
                || originalTracks == null
                || originalTracks.size() == 0) {
            return new ArrayList<>();
        }
        List<TrackInfo> list = new ArrayList<>();
        for (TrackInfo trackInfo : originalTracks) {
            // Calling equals on the non-empty categoryId tolerates a null trackInfo.categoryId,
            // which simply does not match.
            if (categoryId.equals(trackInfo.categoryId)) {
                list.add(trackInfo);
            }
        }
        return list;
    }


    /**
     * The selected position is looked up in the adapter's (possibly filtered) list; returns null
     * with no adapter or no selection.
     */
    public CategoryInfo getSelectedCategory() {
        if (adapter == null) {
            return null;
        }
        int selectedPosition = adapter.getSelectedPosition();
        // The bounds check rejects -1 and also the footer row, whose position equals the track
        // count.
        if (adapter.getTracks() != null && selectedPosition >= 0
                && selectedPosition < adapter.getTracks().size()) {
            TrackInfo trackInfo = adapter.getTracks().get(selectedPosition);
            CategoryInfo categoryInfo = RingtoneDataManager.getInstance().getCategory(trackInfo.categoryId);
            return categoryInfo;
        }
        return null;
    }

    /**
     * Adds a trailing footer row, records the last clicked position, and forwards favorite toggles
     * and removals to EventBus and RingtoneDataManager.
     */
    private class TrackAdapter extends TrackListAdapter {

        /**
         * -1 means no selection; set by onPositionClicked and read by getSelectedCategory.
         */
        private int selectedPosition;

        public TrackAdapter(Context context) {
            super(context, 0);
            this.selectedPosition = -1;
        }

        public int getSelectedPosition() {
            return this.selectedPosition;
        }

        // One extra row at the end for the footer view.
        @Override
        public int getItemCount() {
            // A null list gives no rows at all, not even the footer.
            return tracks == null ? 0 : super.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With 4 tracks, positions 0 to 3 are type 1 rows and position 4 is the type 2 footer.
            if (position == tracks.size()) {
                return 2;
            }
            return 1;
        }


        @Override
        protected void onFavoriteToggled(TrackInfo trackInfo) {
            // This fragment's onFavoriteChanged receives the event and persists originalTracks.
            EventBus.getDefault().post(new FavoriteChangedEvent());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Track rows bind normally; the footer reuses RingtoneAdapter's loading holder with
            // its loading view hidden.
            if (holder instanceof TrackViewHolder) {
                super.onBindViewHolder(holder, position);
            } else if (holder instanceof RingtoneAdapter.LoadingViewHolder) {
                ((RingtoneAdapter.LoadingViewHolder) holder).loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 is a track row; any other type gets the footer layout.
            if (viewType == 1) {
                return super.onCreateViewHolder(parent, viewType);
            }
            View itemView = inflater.inflate(R.layout.dq, parent, false);
            return new RingtoneAdapter.LoadingViewHolder(itemView);
        }


        @Override
        protected void onPositionClicked(int position) {
            // Stores the raw adapter position; getSelectedCategory re-checks it against the
            // current list size.
            this.selectedPosition = position;
        }

        @Override
        protected void onTrackRemoved(TrackInfo trackInfo) {
            // Storage is updated first, so the reloads below read the list without this track.
            RingtoneDataManager.getInstance().removeTrack(trackInfo);
            if (!TextUtils.isEmpty(selectedCategoryName)) {


                List<TrackInfo> filteredList = adapter.getTracks();
                // An empty filtered list abandons the filter: the full list is reloaded and title,
                // hint and clear button return to the unfiltered state.
                if (filteredList == null || filteredList.size() == 0) {
                    reloadTracks();

                    titleText.setText(getString(R.string.b8));
                    filterHint.setVisibility(View.VISIBLE);
                    clearFilterButton.setVisibility(View.GONE);
                    selectedCategoryName = "";
                } else {
                    // Otherwise the filtered list stays, the source is re-read, and the title
                    // count is taken from the adapter's list.
                    originalTracks = RingtoneDataManager.getInstance().getTracks();
                    adapter.notifyDataSetChanged();

                    titleText.setText(selectedCategoryName + "(" + filteredList.size() + ")");
                }
            } else {
                reloadTracks();
            }
            RingtoneDataManager.getInstance().updateTrack(trackInfo, false);

            // This fragment's onDownloadChanged ignores state 2, since the list was refreshed
            // above.
            EventBus.getDefault().post(new DownloadEvent(2));
        }
    }
}
