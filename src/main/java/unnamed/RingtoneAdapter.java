package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Row holders shared by the online-ringtone lists.
 */
public class RingtoneAdapter {

    /** Footer row (layout dq) with a loading indicator (R.id.cy). */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public final View loadingView;

        public LoadingViewHolder(View view) {
            super(view);
            this.loadingView = view.findViewById(R.id.cy);
        }
    }
}
