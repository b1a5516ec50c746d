package unnamed;

import android.view.View;

/** Told the size of a native banner's cover view once known (-1 when not known). */
public interface CoverSizeChangeListener {
    void onSizeChanged(View coverView, int width, int height);
}
