package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.voicechanger.AudioChangerActivity;

/**
 * Gives the effect list a bottom padding as tall as the bottom bar laid over it, so its last row
 * can be scrolled clear of the bar.
 */
public class BottomLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final AudioChangerActivity activity;
    private final RecyclerView recyclerView;
    private final View bottomLayout;

    public BottomLayoutListener(AudioChangerActivity activity, RecyclerView recyclerView, View bottomLayout) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.bottomLayout = bottomLayout;
    }

    @Override
    public void onGlobalLayout() {
        if (activity.isFinishing()) {
            return;
        }
        int height = bottomLayout.getHeight();
        if (height > 0 && recyclerView.getPaddingBottom() != height) {
            recyclerView.setClipToPadding(false);
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), height);
        }
    }
}
