/*
 * RecyclerView adapter that binds a caller-supplied list of ListItem rows to one inflated layout.
 * Header rows show only a heading. Other rows show a title, a subtitle from the description or a
 * tappable link text, an optional image or looping Lottie animation, and expanded or collapsed
 * styling. Clicking a row's select button flips that item's expanded flag and rebinds the row, so
 * the adapter edits the shared items in place.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
   private Context context;
   private List<ListItem> items;
   private LayoutInflater inflater;
   /**
    * Pixel values converted from 16 dp and 12 dp; the 12 dp one is used only as the bottom padding
    * of an expanded row.
    */
   private int horizontalPadding;
   private int verticalPadding;

   public ItemAdapter(Context context) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      this.horizontalPadding = DisplayUtils.dpToPx(context, 16.0F);
      this.verticalPadding = DisplayUtils.dpToPx(context, 12.0F);
   }

   @Override
   public int getItemCount() {
      // A null or empty list both count as zero rows.
      List<ListItem> list = this.items;
      int count;
      if (list != null && list.size() > 0) {
         count = this.items.size();
      } else {
         count = 0;
      }
      return count;
   }

   /**
    * Stores the reference only and sends no change notification, so a caller replacing the list
    * must notify the adapter itself.
    */
   public void setItems(List<ListItem> items) {
      this.items = items;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ItemViewHolder viewHolder = (ItemViewHolder) holder;
      ListItem item = this.items.get(position);
      if (item.isHeader()) {
         viewHolder.contentContainer.setVisibility(View.GONE);
         viewHolder.headerView.setVisibility(View.VISIBLE);
         viewHolder.headerView.setText(item.getTitle());
      } else {
         viewHolder.contentContainer.setVisibility(View.VISIBLE);
         viewHolder.headerView.setVisibility(View.GONE);
         viewHolder.titleView.setText(item.getTitle());
         // The description takes precedence over link text; only the link branch installs
         // LinkMovementMethod so links respond to taps. The other branches reset it to null
         // because a recycled holder may still carry one.
         if (!TextUtils.isEmpty(item.getDescription())) {
            viewHolder.subtitleView.setText(item.getDescription());
            viewHolder.subtitleView.setMovementMethod(null);
         } else if (item.getLinkText() != null) {
            viewHolder.subtitleView.setText(item.getLinkText());
            viewHolder.subtitleView.setMovementMethod(new LinkMovementMethod());
         } else {
            viewHolder.subtitleView.setText(null);
            viewHolder.subtitleView.setMovementMethod(null);
         }

         // An image id of -1 means the row has no image.
         if (item.getImageResId() != -1) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setImageResource(item.getImageResId());
            ViewGroup.LayoutParams imageParams = viewHolder.imageView.getLayoutParams();
            // An explicit size is used only when both width and height are positive; otherwise the
            // view fills the width and wraps its height.
            if (item.getImageWidth() > 0 && item.getImageHeight() > 0) {
               imageParams.width = item.getImageWidth();
               imageParams.height = item.getImageHeight();
            } else {
               imageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
               imageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
         } else {
            viewHolder.imageView.setVisibility(View.GONE);
         }

         if (!TextUtils.isEmpty(item.getAnimationName())) {
            viewHolder.animationView.setVisibility(View.VISIBLE);
            viewHolder.animationView.setImageAssetsFolder(item.getImageAssetsFolder());
            viewHolder.animationView.setAnimation(item.getAnimationFile());
            // A repeat count of -1 makes the animation loop indefinitely while the row is shown.
            viewHolder.animationView.setRepeatCount(-1);
            viewHolder.animationView.playAnimation();
            ViewGroup.LayoutParams animationParams = viewHolder.animationView.getLayoutParams();
            if (item.getImageWidth() > 0 && item.getImageHeight() > 0) {
               animationParams.width = item.getImageWidth();
               animationParams.height = item.getImageHeight();
            } else {
               animationParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
               animationParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
         } else {
            // Pausing before hiding stops a looping animation that a recycled holder may have
            // started.
            viewHolder.animationView.pauseAnimation();
            viewHolder.animationView.setVisibility(View.GONE);
         }

         // Expanded rows show the indicator and background drawable, drop the bottom padding to 12
         // dp, and turn the arrow to 270 degrees in white. Collapsed rows use 16 dp all round and
         // a grey arrow at 90 degrees.
         if (item.isExpanded()) {
            viewHolder.selectedIndicator.setVisibility(View.VISIBLE);
            viewHolder.backgroundView.setBackgroundResource(ringtone.maker.mp3.cutter.audio.R.drawable.cw);
            View background = viewHolder.backgroundView;
            int padding = this.horizontalPadding;
            background.setPadding(padding, padding, padding, this.verticalPadding);
            viewHolder.arrowView.setRotation(270.0F);
            viewHolder.arrowView.setColorFilter(Color.argb(255, 255, 255, 255));
         } else {
            viewHolder.selectedIndicator.setVisibility(View.GONE);
            viewHolder.backgroundView.setBackground(null);
            View background = viewHolder.backgroundView;
            int padding = this.horizontalPadding;
            background.setPadding(padding, padding, padding, padding);
            viewHolder.arrowView.setRotation(90.0F);
            viewHolder.arrowView.setColorFilter(Color.argb(255, 158, 158, 158));
         }

         // The tag carries the adapter position that onClick reads back; header rows skip this, so
         // their button gets no listener from this bind.
         viewHolder.selectButton.setTag(position);
         viewHolder.selectButton.setOnClickListener(this);
      }

   }

   @Override
   public void onClick(View view) {
      if (view.getId() == ringtone.maker.mp3.cutter.audio.R.id.o4) {
         // XOR with true flips the flag, and notifyItemChanged rebinds only that row so the
         // expanded styling in onBindViewHolder follows.
         int position = (Integer) view.getTag();
         boolean expanded = this.items.get(position).isExpanded();
         this.items.get(position).setExpanded(expanded ^ true);
         this.notifyItemChanged(position);
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Headers and content rows share this single layout, and viewType is ignored.
      View view = this.inflater.inflate(ringtone.maker.mp3.cutter.audio.R.layout.dd, parent, false);
      return new ItemViewHolder(view);
   }

   private static class ItemViewHolder extends RecyclerView.ViewHolder {
      private final View selectButton;
      private final View backgroundView;
      private final TextView titleView;
      private final ImageView arrowView;
      private final View selectedIndicator;
      private final TextView subtitleView;
      private final ImageView imageView;
      private final LottieAnimationView animationView;
      private final View contentContainer;
      private final TextView headerView;

      public ItemViewHolder(View view) {
         super(view);
         selectButton = view.findViewById(ringtone.maker.mp3.cutter.audio.R.id.o4);
         backgroundView = view.findViewById(ringtone.maker.mp3.cutter.audio.R.id.us);
         titleView = (TextView)view.findViewById(ringtone.maker.mp3.cutter.audio.R.id.a0j);
         arrowView = (ImageView)view.findViewById(ringtone.maker.mp3.cutter.audio.R.id.kp);
         selectedIndicator = view.findViewById(ringtone.maker.mp3.cutter.audio.R.id.uz);
         subtitleView = (TextView)view.findViewById(ringtone.maker.mp3.cutter.audio.R.id.a2e);
         imageView = (ImageView)view.findViewById(ringtone.maker.mp3.cutter.audio.R.id.lx);
         animationView = (LottieAnimationView)view.findViewById(ringtone.maker.mp3.cutter.audio.R.id.pb);
         contentContainer = view.findViewById(ringtone.maker.mp3.cutter.audio.R.id.dw);
         headerView = (TextView) view.findViewById(ringtone.maker.mp3.cutter.audio.R.id.a36);
      }
   }
}
