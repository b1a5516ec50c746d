/*
 * Extends the track list adapter, built with argument 3, by appending one extra row of view type 2
 * after the tracks. When there are no tracks, every position gets type 2. The constructor preloads
 * ads unless the app is ad-free. Rows of type 2 are inflated from their own layout and bound by
 * hiding their inner ad view. Category and favorite changes are posted to the default EventBus
 * instead of being handled here.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.ringtone.bean.FavoriteChangedEvent;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import org.greenrobot.eventbus.EventBus;

import ringtone.maker.mp3.cutter.audio.R;

public class TrackListAdapter2 extends TrackListAdapter {
    public TrackListAdapter2(Context context) {
        super(context, 3);
        if (!AdThreadUtils.isAdFree()) {
            AdManager.getInstance().preload();
        }
    }

    public void hideAdView(AdViewHolder adViewHolder) {
        adViewHolder.adView.setVisibility(View.GONE);
    }

    @Override // unnamed.TrackListAdapter
    public int getItemCount() {
        // Example: with 5 tracks the count is the superclass count plus 1. With no tracks it is
        // the superclass count alone.
        return this.tracks.isEmpty() ? super.getItemCount() : super.getItemCount() + 1;
    }

    @Override // unnamed.TrackListAdapter
    public int getItemViewType(int position) {
        if (this.tracks.isEmpty()) {
            return 2;
        }
        // Example: with 5 tracks, positions 0 through 4 are type 1 and position 5 is type 2.
        return position == this.tracks.size() ? 2 : 1;
    }

    @Override // unnamed.TrackListAdapter
    protected void onCategoryChanged(String categoryId) {
        EventBus.getDefault().post(new DownloadEvent(1, categoryId));
    }

    @Override // unnamed.TrackListAdapter
    protected void onFavoriteToggled(TrackInfo trackInfo) {
        EventBus.getDefault().post(new FavoriteChangedEvent());
    }

    @Override // unnamed.TrackListAdapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TrackViewHolder) {
            super.onBindViewHolder(holder, position);
        } else if (holder instanceof AdViewHolder) {
            hideAdView((AdViewHolder) holder);
        }
    }

    @Override // unnamed.TrackListAdapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any view type other than 1 gets an ad row.
        if (viewType == 1) {
            return super.onCreateViewHolder(viewGroup, viewType);
        }
        View viewInflate = this.inflater.inflate(R.layout.dq, viewGroup, false);
        return new AdViewHolder(viewInflate);
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        final View adView;

        public AdViewHolder(View view) {
            super(view);
            this.adView = view.findViewById(R.id.cy);
        }
    }
}
