/*
 * Shows the tracks from RingtoneRepository in a RecyclerView, with an empty view inflated lazily
 * when there are none. A scroll-to-top button fades in while the list is scrolled down. The
 * fragment registers itself with c80.c() in i1 and unregisters in Q0; the f52 methods refresh the
 * list on download and favorite events. Each refresh reloads the shared tracks list and then
 * redraws, choosing between the empty view and the list.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.FavoriteChangedEvent;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;
import com.torsavia.videotomp3.ringtone.onlineringtone.OnlineRingtoneActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import ringtone.maker.mp3.cutter.audio.R;

public class OnlineRingtoneListFragment extends BaseFragment implements View.OnClickListener, OnTrackActionListener {

    /**
     * reloadTracks clears and refills this one instance instead of reassigning it, so the
     * reference given to the adapter in setupAdapter is the list that gets filled.
     */
    private List<TrackInfo> tracks = new ArrayList<>();
    private RecyclerView recyclerView;
    private RingtoneAdapter adapter;
    private ViewGroup scrollToTopButton;
    /**
     * Stays null until showEmptyView first inflates the stub, and is reset to null in Q0.
     */
    private View emptyView;
    private View rootView;
    private Context context;


    private void reloadTracks(){
        tracks.clear();
        tracks.addAll(RingtoneRepository.getInstance().getTracks());
    }


    private void showTrackList(){
        // Before the empty view has ever been inflated, the list's visibility is never changed, so
        // nothing needs switching back.
        if (emptyView != null){
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    private void setupAdapter(){
        adapter = new RingtoneAdapter(context);
        adapter.setOnTrackActionListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter.setTracks(tracks);
        recyclerView.setAdapter(adapter);
    }


    private void setupScrollListener(){
        // Show the scroll-to-top button only while the list is scrolled away from the top
        recyclerView.l(new RecyclerView.t() {
            @Override
            public void a(RecyclerView recyclerView, int newState) {
                super.a(recyclerView, newState);
                // A negative direction asks whether content lies above, meaning the list is not at
                // its top.
                boolean canScrollUp = recyclerView.canScrollVertically(-1);
                // Each visibility check skips the transition when the button is already in the
                // target state, so scroll-state callbacks do not restart the fade.
                if (!canScrollUp && scrollToTopButton.getVisibility() != View.GONE) {
                    beginFadeTransition(scrollToTopButton);
                    scrollToTopButton.setVisibility(View.GONE);
                } else if (canScrollUp && scrollToTopButton.getVisibility() != View.VISIBLE) {
                    beginFadeTransition(scrollToTopButton);
                    scrollToTopButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void b(RecyclerView recyclerView, int dx, int dy) {
                super.b(recyclerView, dx, dy);
            }
        });
        scrollToTopButton.setOnClickListener(this);
    }

    public static OnlineRingtoneListFragment newInstance() {
        return new OnlineRingtoneListFragment();
    }

    private void scrollToTop(){
        if (!isViewAlive()) return;
        recyclerView.t1(0);
        beginFadeTransition(scrollToTopButton);
        // The button is hidden at once rather than waiting for the scroll listener to notice the
        // list reached the top.
        scrollToTopButton.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        // The stub is inflated only once; later calls just make the existing view visible again.
        if (emptyView == null){
            ViewStub stub = rootView.findViewById(R.id.xl);
            emptyView = stub.inflate().findViewById(R.id.gu);
            ImageView noDataIv =  emptyView.findViewById(R.id.js);
            NumberUtils2.setImageResource(noDataIv,R.drawable.dz);
            // This button is handled in onClick, which switches the activity to tab 1.
            emptyView.findViewById(R.id.hj).setOnClickListener(this);
        }
        if (emptyView != null){
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void beginFadeTransition(ViewGroup scrollToTopButton) {
        TransitionManager.beginDelayedTransition(scrollToTopButton, new Fade());
    }

    /**
     * -1 means no selection; onPositionClicked sets it and getSelectedCategory checks it against
     * the list bounds.
     */
    private int selectedIndex = -1;

    @Override
    public void G0(Context context) {
        super.G0(context);
        this.context = context;
    }

    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);
    }



    @Override
    public View N0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cw, container, false);
        return rootView;
    }

    @Override
    public void Q0() {
        super.Q0();
        // Unregisters from the bus registered in i1 and drops the view references, so a later view
        // creation inflates the empty view afresh.
        c80.c().p(this);
        if (adapter != null){
            adapter.release();
        }
        emptyView = null;
        rootView = null;
    }

    @Override
    public void Z0() {
        super.Z0();
        if (adapter != null){
            adapter.markAllSeen();
        }
    }





    @Override
    public void onFavoriteClicked(TrackInfo info) {
        // The list is redrawn directly, and the posted event also reaches this fragment's
        // onFavoriteChanged while registered, which reloads tracks from the repository.
        stopPreview();
        RingtoneRepository.getInstance().setFavorite(info, info.isFavorite);
        updateList();
        c80.c().j(new FavoriteChangedEvent());
    }

    @Override
    public void onPositionClicked(int position) {
        selectedIndex = position;
    }


    @Override
    public void i1(View view, Bundle savedInstanceState) {
        super.i1(view, savedInstanceState);

        // Registration is guarded by h, so running i1 again does not register this fragment twice.
        if (!c80.c().h(this)){
            c80.c().n(this);
        }
        recyclerView = view.findViewById(R.id.u9);
        scrollToTopButton = view.findViewById(R.id.ic);

        setupAdapter();
        setupScrollListener();

        // Runs after setupAdapter, because updateList calls notifyDataSetChanged on the adapter.
        refresh();
    }

    public CategoryInfo getSelectedCategory(){
        // The index can outlive a list change: with selectedIndex 5 and only 3 tracks after a
        // refresh, this returns null.
        if (tracks == null || selectedIndex < 0 || selectedIndex >= tracks.size()){
            return null;
        }
        TrackInfo trackInfo = tracks.get(selectedIndex);
        return RingtoneRepository.getInstance().getCategory(trackInfo.categoryId);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ic){
            scrollToTop();
        }else if (viewId == R.id.hj){
            ((OnlineRingtoneActivity)context).showTab(1);
        }
    }


    @f52(threadMode = ThreadMode.MAIN)
    public void onDownloadChanged(DownloadEvent event){
        if (isViewAlive()){
            // Every state except 1 triggers a full reload from the repository.
            if (event.getState() != 1){
                refresh();
            }
        }

    }


    @f52(threadMode = ThreadMode.MAIN)
    public void onFavoriteChanged(FavoriteChangedEvent event){
        if (!isViewAlive()) return;
        refresh();
    }

    public void refresh() {
        reloadTracks();
        updateList();
    }

    /**
     * Its only effect here is adapter.markAllSeen, the same call Z0 makes.
     */
    public void stopPreview(){
        if (!isViewAlive()) return;
        if (adapter != null){
            adapter.markAllSeen();
        }
    }

    public void updateList(){
        if (!isViewAlive()) return;
        // The whole list is redrawn, since reloadTracks can change any entry.
        adapter.notifyDataSetChanged();
        if (tracks.isEmpty()){
            showEmptyView();
        }else {
            showTrackList();
        }
    }


}
