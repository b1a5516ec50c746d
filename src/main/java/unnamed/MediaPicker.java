package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.torsavia.videotomp3.picker.PickerActivity;

import java.util.List;

/**
 * Opens the audio picker in converter mode (editType 16) for the calling editor; the picked file
 * comes back to a new instance of that editor.
 */
public class MediaPicker {
    public static void pick(Activity activity, List<?> selected, MediaPickListener listener) {
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra("r6hXyxYb", activity.getClass().getName());
        intent.putExtra("YilIilI", 3);
        intent.putExtra("KeyMediaEditType", 16);
        intent.putExtra("x3saYvD2", true);
        intent.putExtra("x3s4YpDI", "Converter");
        activity.startActivity(intent);
        if (listener != null) {
            listener.onPickerOpened(selected);
        }
    }
}
