package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torsavia.videotomp3.voicechanger.AudioChangerActivity;

/**
 * Dialog buttons of the editor screens, chosen by number. Voice changer: 0 leave without saving,
 * 1 open the format converter (the file's format is not supported here), 2 OK and 3 cancel of
 * the unsupported-format dialog (both leave), 4 feedback and 5 cancel of the failure dialog.
 */
public class DialogActionListener implements View.OnClickListener {
    private final Object host;
    private final Dialog dialog;
    private final int which;

    public DialogActionListener(AudioChangerActivity host, Dialog dialog, int which) {
        this.host = host;
        this.dialog = dialog;
        this.which = which;
    }

    /** Cutter: 0 OK of the open-failed dialog (leaves), 1 open the format converter, 2 OK of the convert dialog. */
    public DialogActionListener(com.torsavia.videotomp3.AudioCutterNewActivity host, Dialog dialog, int which) {
        this.host = host;
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (host instanceof AudioChangerActivity) {
            onChangerClick((AudioChangerActivity) host);
        } else if (host instanceof com.torsavia.videotomp3.AudioCutterNewActivity) {
            com.torsavia.videotomp3.AudioCutterNewActivity a = (com.torsavia.videotomp3.AudioCutterNewActivity) host;
            if (which == 0) {
                a.finish();
            } else if (which == 1) {
                Intent pick = new Intent();
                pick.setClassName(a, "com.torsavia.videotomp3.picker.PickerActivity");
                pick.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pick.putExtra("r6hXyxYb", "com.torsavia.videotomp3.AudioFormatActivity");
                pick.putExtra("YilIilI", 3);
                pick.putExtra("KeyMediaEditType", 16);
                pick.putExtra("x3saYvD2", true);
                pick.putExtra("ha1YvD2", true);
                pick.putExtra("x3s4YpDI", "Converter");
                a.startActivity(pick);
            } else if (which == 2) {
                a.skipFormatCheck = true;
            }
        }
    }

    private void onChangerClick(AudioChangerActivity a) {
        switch (which) {
            case 0:
            case 2:
            case 3:
                a.finish();
                break;
            case 1: {
                // The picker in converter mode, as the home screen opens it.
                Intent pick = new Intent();
                pick.setClassName(a, "com.torsavia.videotomp3.picker.PickerActivity");
                pick.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pick.putExtra("r6hXyxYb", "com.torsavia.videotomp3.AudioFormatActivity");
                pick.putExtra("YilIilI", 3);
                pick.putExtra("KeyMediaEditType", 16);
                pick.putExtra("x3saYvD2", true);
                pick.putExtra("ha1YvD2", true);
                pick.putExtra("x3s4YpDI", "Converter");
                a.startActivity(pick);
                a.finish();
                break;
            }
            case 4: {
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                mail.putExtra(Intent.EXTRA_SUBJECT, "Voice changer feedback");
                try {
                    a.startActivity(mail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }
}
