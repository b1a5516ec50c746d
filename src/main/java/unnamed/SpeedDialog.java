/*
 * Shows a dialog anchored to the bottom of the screen for picking a speed from six presets plus
 * one custom slot, laid out in a four-column grid. show() resets the state, builds the dialog and
 * wires up the grid adapter, the back key and the buttons. Tapping a preset only moves the
 * highlighted currentSpeed. Tapping the custom slot swaps the grid for a seek-bar panel. The
 * choice reaches SpeedSelectListener only through confirm(), which reads the seek bar instead of
 * the grid while the panel is open. The speeds array, currentSpeed and hideBadge are shared by the
 * dialog and its adapter.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.utils.widget.SpeedSeekBar;

import ringtone.maker.mp3.cutter.audio.R;

public class SpeedDialog
{
    /**
     * True while the seek-bar panel replaces the grid; the back key, the close button and
     * confirm() all branch on it.
     */
    private boolean customShown;
    /**
     * The speed currently highlighted in the grid; the adapter compares it with each speeds entry
     * using exact float equality.
     */
    private float currentSpeed;
    // The last entry holds the custom speed, or -1 when no custom speed is set
    private final float[] speeds = new float[]{0.5F, 0.75F, 1.0F, 1.25F, 1.5F, 2.0F, -1.0F};
    private Context context;
    private com.torsavia.videotomp3.utils.widget.SpeedSeekBar speedSeekBar;
    private View panel;
    private RecyclerView recyclerView;
    private boolean hideBadge;
    private SpeedAdapter adapter;
    
    private void confirm(DialogInterface dialog, SpeedSelectListener listener)
    {
        boolean customSpeed = false;
        // With the panel open, the seek bar value wins over the grid: it becomes currentSpeed, is
        // stored in the custom slot and is reported with custom set to true.
        if(customShown)
        {
            showCustomPanel(false);
            currentSpeed = speedSeekBar.getCustomProgress();
            speeds[speeds.length - 1] = currentSpeed;
            customSpeed = true;
        }
        if(listener != null)
            listener.onSpeedSelected(currentSpeed == -1.0F ? 1.0F : currentSpeed, customSpeed);
        dialog.dismiss();
    }
    
    private void showCustomPanel(boolean show)
    {
        customShown = show;
        // GONE/VISIBLE swap, so exactly one of the grid and the panel is shown.
        recyclerView.setVisibility(show ? 8 : 0);
        panel.setVisibility(show ? 0 : 8);
    }
    
    public void setHideBadge(boolean value)
    {
        hideBadge = value;
    }
    
    public void show(Context context, float speed, boolean hideBadge, final SpeedSelectListener listener)
    {
        // A null context shows nothing and leaves every field unchanged.
        if(context == null)
            return;
        this.context = context;
        this.hideBadge = hideBadge;
        customShown = false;
        // If the previous speed was above 1.5 and differs from the new one, the custom slot takes
        // the new speed. The next check clears the slot again when that speed is a preset: for
        // example, a previous speed of 1.8 and a new speed of 2.0 leave the slot at -1.
        if(currentSpeed > 1.5F && currentSpeed != speed)
            speeds[speeds.length - 1] = speed;
        if(speed == 0.5F || speed == 0.75F || speed == 1.0F || speed == 1.25F || speed == 1.5F || speed == 2.0F)
            speeds[speeds.length - 1] = -1.0F;
        currentSpeed = speed;
        View view = LayoutInflater.from(context).inflate(R.layout.d9, null, true);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .e(null)
                .r(view)
                .a();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width, wrap-content height, anchored to the bottom (gravity 80), with a transparent
        // background so that only the inflated layout shows.
        layoutParams.width = -1;
        layoutParams.height = -2;
        layoutParams.windowAnimations = R.style.fn;
        layoutParams.gravity = 80;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Outside taps and the default back handling do not dismiss the dialog; the key listener
        // below decides instead.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        ((TextView)view.findViewById(R.id.a19)).setText(context.getResources().getString(R.string.oy));
        panel = view.findViewById(R.id.o7);
        speedSeekBar = (com.torsavia.videotomp3.utils.widget.SpeedSeekBar)view.findViewById(R.id.wy);
        recyclerView = (RecyclerView)view.findViewById(R.id.u9);
        adapter = new SpeedAdapter(context);
        recyclerView.setAdapter(adapter);
        // Four columns hold the seven entries; span sizes come from GridSpanLookup.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.f3(new GridSpanLookup(speeds.length));
        recyclerView.setLayoutManager(layoutManager);
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Acts once per press, on the back key's ACTION_UP with no repeat: it closes the
                // custom panel first and otherwise dismisses. Returning false leaves the event to
                // the default handling, which setCancelable(false) keeps from dismissing.
                if(keyCode == 4 && event.getRepeatCount() == 0 && event.getAction() == 1)
                {
                    if(customShown)
                        showCustomPanel(false);
                    else
                        dialog.dismiss();
                }
                return false;
            }
        };
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch(v.getId())
                {
                    // From the panel this returns to the grid; otherwise it dismisses without
                    // calling the listener.
                    case R.id.k2:
                        if(customShown)
                            showCustomPanel(false);
                        else
                            dialog.dismiss();
                        return;
                    case R.id.k6:
                        confirm(dialog, listener);
                        return;
                    // These two cases step the seek bar by one progress unit, up or down, and are
                    // skipped if the seek bar was not found.
                    case R.id.kl:
                        if(speedSeekBar != null)
                            speedSeekBar.setProgress(speedSeekBar.getProgress() + 1);
                        return;
                    case R.id.li:
                        if(speedSeekBar != null)
                            speedSeekBar.setProgress(speedSeekBar.getProgress() - 1);
                        return;
                }
            }
        };
        dialog.setOnKeyListener(keyListener);
        view.findViewById(R.id.k2).setOnClickListener(clickListener);
        view.findViewById(R.id.k6).setOnClickListener(clickListener);
        view.findViewById(R.id.li).setOnClickListener(clickListener);
        view.findViewById(R.id.kl).setOnClickListener(clickListener);
    }
    
    /**
     * Preset values are ignored, so only a non-preset value lands in the custom slot: 1.8 is
     * stored, while 1.5 changes nothing.
     */
    public void setCustomSpeed(float speed)
    {
        if(speed != 0.5F && speed != 0.75F && speed != 1.0F && speed != 1.25F && speed != 1.5F && speed != 2.0F)
            speeds[speeds.length - 1] = speed;
    }
    
    /**
     * Binds one grid cell per speeds entry and handles cell taps, reading the dialog's speeds,
     * currentSpeed and hideBadge on every bind.
     */
    private class SpeedAdapter extends RecyclerView.Adapter<SpeedViewHolder> implements View.OnClickListener
    {
        private final int largePadding;
        private final String customText;
        private final int smallPadding;
        
        public SpeedAdapter(Context context)
        {
            // smallPadding is 8dp and largePadding is 5dp; the custom button uses largePadding.
            smallPadding = DisplayUtils.dpToPx(context, 8.0F);
            largePadding = DisplayUtils.dpToPx(context, 5.0F);
            customText = context.getString(R.string.cp);
        }
        
        @Override
        public int getItemCount()
        {
            return speeds.length;
        }
        
        @Override
        public void onBindViewHolder(SpeedViewHolder holder, int position)
        {
            float rate = speeds[position];
            boolean customButton = false;
            // Labels come from String.valueOf, so 0.75F shows as "0.75" and 1.0F as "1.0". The
            // last slot shows customText when it holds -1; otherwise it shows its own value with
            // an arrow.
            String text = String.valueOf(rate);
            if(position == speeds.length - 1)
            {
                if(rate != -1.0F)
                    customButton = true;
                else
                    text = customText;
            }
            holder.label.setText(text);
            // The cell whose value equals currentSpeed exactly is highlighted; a custom value in
            // the last slot is highlighted the same way.
            if(currentSpeed == rate)
            {
                holder.background.setBackgroundResource(R.drawable.cu);
                holder.label.setTextColor(context.getResources().getColor(R.color.fh));
            }
            else
            {
                holder.background.setBackgroundResource(R.drawable.cy);
                holder.label.setTextColor(context.getResources().getColor(R.color.j1));
            }
            if(customButton)
            {
                holder.background.setPadding(0, largePadding, 0, largePadding);
                holder.arrow.setVisibility(0);
            }
            else
            {
                holder.background.setPadding(0, smallPadding, 0, smallPadding);
                holder.arrow.setVisibility(8);
            }
            // The badge appears only on the 2.0 entry unless hideBadge is set; INVISIBLE keeps the
            // badge's layout space.
            holder.badge.setVisibility(rate == 2.0F && !hideBadge ? 0 : 4);
            // These tags carry the value and the last-slot flag to onClick, which reads them back
            // by casting.
            holder.itemView.setTag(rate);
            holder.itemView.setTag(R.id.y5, position == speeds.length - 1);
            holder.itemView.setOnClickListener(this);
        }
        
        @Override
        public SpeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.d_, parent, false);
            return new SpeedViewHolder(view);
        }
        
        @Override
        public void onClick(View view)
        {
            boolean customButton = (Boolean)view.getTag(R.id.y5);
            float speed = (Float)view.getTag();
            // The last slot always opens the panel, even when it holds a value; unless that value
            // is 1.0, it is passed to setCustomProgress.
            if(customButton)
            {
                showCustomPanel(true);
                if(speed != 1.0F && speedSeekBar != null)
                    speedSeekBar.setCustomProgress(speed);
                return;
            }
            // A preset tap only moves the highlight, and nothing reaches the listener until
            // confirm. notifyDataSetChanged rebinds every cell, so the old highlight is cleared.
            if(currentSpeed != speed)
            {
                currentSpeed = speed;
                notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Caches a cell's views, looked up once per inflated cell.
     */
    private static class SpeedViewHolder extends RecyclerView.ViewHolder
    {
        private final View background;
        private final TextView label;
        private final ImageView arrow;
        private final ImageView badge;
        
        public SpeedViewHolder(View itemView)
        {
            super(itemView);
            label = (TextView)itemView.findViewById(com.inmobi.ads.R.id.text);
            background = itemView.findViewById(R.id.p0);
            badge = (ImageView)itemView.findViewById(R.id.lw);
            arrow = (ImageView)itemView.findViewById(R.id.l6);
        }
    }
    
    public interface SpeedSelectListener
    {
        /**
         * Receives the chosen speed; custom is true only when the value came from the seek-bar
         * panel.
         */
        void onSpeedSelected(float speed, boolean custom);
    }
}
