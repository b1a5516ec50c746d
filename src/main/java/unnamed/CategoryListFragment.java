/*
 * Shows the ringtone categories held by RingtoneDataManager as a two-column grid and keeps the
 * grid in step with that manager through EventBus. onViewCreated registers the fragment and fills
 * the list, each CategoryChangeEvent refills it, and onDestroyView unregisters, so events reach
 * the fragment only while its views exist. The categories list is shared by reload, the adapter
 * and getCategories, which returns the live list itself. coverUrl picks each card's image, and a
 * card click logs an analytics event before opening CategoryDetailActivity.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.ringtone.RingtoneDataManager;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.category.CategoryDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * The online catalogue: one card per category of RingtoneDataManager (cover, name, track count);
 * a tap opens the category's tracks. The list follows config updates (CategoryChangeEvent); an
 * update that ends while the list is still empty turns the loading text into a load failure.
 * Covers come from the server that served the catalogue
 * ({host}/website/RingtoneMaker/{serverCoverName}), else from a bundled asset named localCoverName.
 */
public class CategoryListFragment extends BaseFragment {
    private static final String PATH = "/website/RingtoneMaker/";

    private final List<CategoryInfo> categories = new ArrayList<>();
    private RecyclerView list;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ringtone_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.ringtone_category_list);
        emptyText = view.findViewById(R.id.ringtone_category_empty);
        list.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        list.setAdapter(new CategoryAdapter());
        // Registration is skipped when the fragment is already registered, since EventBus rejects
        // a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryChanged(RingtoneDataManager.CategoryChangeEvent event) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEnded(RingtoneDataManager.UpdateEndedEvent event) {
        // list is null until onViewCreated has run, so an event arriving earlier does not touch
        // emptyText. When categories are present, the text is left alone because reload has hidden
        // it.
        if (list != null && categories.isEmpty()) {
            emptyText.setText(R.string.ringtone_load_failed);
        }
    }

    /** The categories shown now. */
    public List<CategoryInfo> getCategories() {
        return categories;
    }

    private void reload() {
        // reload is called from onViewCreated and from events. Without views there is nothing to
        // refresh, and the next onViewCreated reloads anyway.
        if (list == null) {
            return;
        }
        categories.clear();
        categories.addAll(RingtoneDataManager.getInstance().getCategories());
        list.getAdapter().notifyDataSetChanged();
        // One text view serves as both the loading and the failure message. It is visible whenever
        // the list is empty, and onUpdateEnded only changes its wording.
        emptyText.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Server address of the category's cover, else its bundled asset, else null. */
    static String coverUrl(CategoryInfo category) {
        // The default is empty, so without a stored host every card falls through to its bundled
        // asset. For example, host h and serverCoverName a.jpg give h/website/RingtoneMaker/a.jpg.
        String host = Prefs.getString("ringtoneCatalogueHost", "");
        if (!TextUtils.isEmpty(category.serverCoverName) && !host.isEmpty()) {
            return host + PATH + category.serverCoverName;
        }
        if (!TextUtils.isEmpty(category.localCoverName)) {
            // The android_asset file URL lets Glide read the cover from the app's assets the same
            // way it reads a remote image.
            return "file:///android_asset/" + category.localCoverName;
        }
        return null;
    }

    private class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_category_item, parent, false);
            // An empty anonymous holder is enough because onBindViewHolder looks up the child
            // views on every bind.
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CategoryInfo category = categories.get(position);
            View item = holder.itemView;
            ((TextView) item.findViewById(R.id.category_name))
                    .setText(TextUtils.isEmpty(category.displayName) ? category.id : category.displayName);
            int count = category.trackInfoList == null ? 0 : category.trackInfoList.size();
            ((TextView) item.findViewById(R.id.category_count))
                    .setText(item.getResources().getString(R.string.ringtone_category_count, count));
            ImageView cover = item.findViewById(R.id.category_cover);
            String url = coverUrl(category);
            // A category with neither cover name gets the fc drawable directly. Glide also uses fc
            // as its placeholder and error image, so every card ends up with a picture.
            if (url == null) {
                cover.setImageResource(R.drawable.fc);
            } else {
                Glide.with(cover).load(url).placeholder(R.drawable.fc).error(R.drawable.fc).into(cover);
            }
            // The listener is set again on each bind, so a recycled card opens the category now at
            // this position rather than the one it showed before.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logEvent("OnlineRingtoneAlbum", "Category_" + category.id);
                    CategoryDetailActivity.start(v.getContext(), category.id);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }
}
