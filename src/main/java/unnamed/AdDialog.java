/*
 * Each AdDialog is built through AdDialogBuilder, whose values the private constructor copies
 * once. onCreate fills the layout from them and wires the three buttons. Watch calls onWatchAd and
 * leaves the dialog open. Pro first dismisses, then calls onProClick. Close only dismisses and
 * tells the listener nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * "Watch a video or go Pro" dialog of the unlock flows. The style picks the picture: 3 cover,
 * 4 and 5 playback speed, anything else the plain unlock.
 */
public class AdDialog extends Dialog {
    private final String title;
    private final String message;
    private final int style;
    private final AdDialogListener listener;

    /**
     * Changing the builder after build() has no effect on a dialog that already exists.
     */
    private AdDialog(AdDialogBuilder builder) {
        super(builder.activity);
        this.title = builder.title;
        this.message = builder.message;
        this.style = builder.style;
        this.listener = builder.listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the lookups below. Those lookups cast without null
        // checks, so the layout needs all of these ids.
        setContentView(R.layout.dialog_unlock_ad);
        ((TextView) findViewById(R.id.unlock_title)).setText(title);
        ((TextView) findViewById(R.id.unlock_message)).setText(message);
        int icon;
        // For example, setStyle(4) or setStyle(5) gives the speed picture. The builder's default
        // of 1 falls through to the unlock picture.
        switch (style) {
            case 3:
                icon = R.drawable.unlock_ad_cover;
                break;
            case 4:
            case 5:
                icon = R.drawable.unlock_ad_speed;
                break;
            default:
                icon = R.drawable.unlock_ad_unlock;
                break;
        }
        ((ImageView) findViewById(R.id.unlock_icon)).setImageResource(icon);
        findViewById(R.id.unlock_watch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing dismisses the dialog here, so it stays on screen until the listener or
                // the close button closes it.
                if (listener != null) {
                    listener.onWatchAd();
                }
            }
        });
        findViewById(R.id.unlock_pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the dialog is already closing when the
                // listener runs.
                dismiss();
                if (listener != null) {
                    listener.onProClick();
                }
            }
        });
        findViewById(R.id.unlock_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface AdDialogListener {
        void onWatchAd();

        void onProClick();
    }

    public static class AdDialogBuilder {
        private final Activity activity;
        private String title;
        private String message;
        private int style = 1;
        private AdDialogListener listener;

        public AdDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public AdDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AdDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AdDialogBuilder setStyle(int style) {
            this.style = style;
            return this;
        }

        public AdDialogBuilder setListener(AdDialogListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * build() does not show the dialog; the caller must call show() on it.
         */
        public AdDialog build() {
            return new AdDialog(this);
        }
    }
}
