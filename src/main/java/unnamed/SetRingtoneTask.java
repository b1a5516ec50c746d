/*
 * A thread that applies a file as ringtone, alarm or notification sound and then hands the result
 * to the main thread. run first fetches a URI through RingtoneSettings.getDefaultUri with a
 * per-type code, then calls RingtoneUtils.setRingtoneFromMediaStore. Finally it posts a
 * RingtoneResultTask holding this task, the message id and that URI.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.torsavia.videotomp3.application.MyApplication;

import ringtone.maker.mp3.cutter.audio.R;

class SetRingtoneTask extends Thread {
    final int ringtoneType;
    final Context context;
    final String path;
    final String eventPrefix;

    SetRingtoneTask(int ringtoneType, Context context, String path, String eventPrefix) {
        this.ringtoneType = ringtoneType;
        this.context = context;
        this.path = path;
        this.eventPrefix = eventPrefix;
    }

    public void run() {
        Uri uri = null;
        try {
            if (ringtoneType == 0) {
                uri = RingtoneSettings.getDefaultUri(context, 1);
            } else if (ringtoneType == 1) {
                uri = RingtoneSettings.getDefaultUri(context, 4);
            } else if (ringtoneType == 2) {
                uri = RingtoneSettings.getDefaultUri(context, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The message id is the only success signal RingtoneResultTask reads: oc when the set
        // returned true, o_ otherwise.
        int messageRes = RingtoneUtils.setRingtoneFromMediaStore(context, path, ringtoneType) ?
                R.string.oc : R.string.o_;

        MyApplication.getInstance().runOnMainThread(new RingtoneResultTask(this, messageRes, uri));
    }
}
