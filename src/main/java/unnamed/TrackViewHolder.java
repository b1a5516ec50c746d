/*
 * Holds the views of one track row. Each view is looked up once by resource id when the holder is
 * created, so binding code reads fields instead of searching the view tree. Every field is public
 * and final, and is set only in the constructor.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.utils.widget.BarView;
import com.torsavia.videotomp3.utils.widget.ProgressView;

import ringtone.maker.mp3.cutter.audio.R;

public class TrackViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final TextView title;
    public final TextView subtitle;
    public final TextView duration;
    public final ImageView menuButton;
    public final View container;
    public final ImageView playIcon;
    public final ImageView favoriteIcon;
    public final BarView waveView;
    public final ProgressView progressView;
    public final View checkArea;
    public final View moreArea;
    public final View selectArea;
    public final View shareArea;
    public final View deleteArea;
    public final View rootArea;
    public final ProgressBar progressBar;
    public final View loadingArea;
    public final TextView sizeText;
    public final CheckBox checkBox;
    public final TextView dateText;
    public final ImageView badgeIcon;
    public final View overlayView;

    /**
     * findViewById returns null for an id that the inflated layout lacks, so any field is null
     * when the row omits that view, and binding code must check before use.
     */
    public TrackViewHolder(View view) {
        super(view);
        // findViewById is generic and casts to each field's type, so an id that refers to a
        // different view class fails with a ClassCastException here, at construction.
        this.thumbnail = view.findViewById(R.id.lr);
        this.title = view.findViewById(R.id.a18);
        this.subtitle = view.findViewById(R.id.a21);
        this.duration = view.findViewById(R.id.a41);
        this.menuButton = view.findViewById(R.id.sz);
        this.container = view.findViewById(R.id.oj);
        this.playIcon = view.findViewById(R.id.da);
        this.favoriteIcon = view.findViewById(R.id.l_);
        this.waveView = view.findViewById(R.id.cq);
        this.progressView = view.findViewById(R.id.te);
        this.checkArea = view.findViewById(R.id.gc);
        this.moreArea = view.findViewById(R.id.ot);
        this.selectArea = view.findViewById(R.id.nv);
        this.shareArea = view.findViewById(R.id.ol);
        this.deleteArea = view.findViewById(R.id.o2);
        this.rootArea = view.findViewById(R.id.sd);
        this.progressBar = view.findViewById(R.id.gd);
        this.loadingArea = view.findViewById(R.id.l5);
        this.sizeText = view.findViewById(R.id.a3r);
        this.checkBox = view.findViewById(R.id.ea);
        this.dateText = view.findViewById(R.id.a2n);
        this.badgeIcon = view.findViewById(R.id.m8);
        this.overlayView = view.findViewById(R.id.w1);
    }
}
