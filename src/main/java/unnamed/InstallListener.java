package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * "Install" on the sister-app (video to MP3) promo: opens its store page, in the Play Store app
 * if present, else in the browser (the number is the build's listener id).
 */
public class InstallListener implements View.OnClickListener {

    private static final String PACKAGE = "mp3videoconverter.videotomp3.videotomp3converter";

    private final Activity activity;
    private final int id;

    public InstallListener(Activity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE)));
        } catch (Exception e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE)));
            } catch (Exception ignored) {
            }
        }
    }
}
