/*
 * Generic pair of callbacks that receive a view of type T on attach and on detach.
 */
package unnamed;

import android.view.View;

public interface ViewCallback<T extends View>
{
    void onAttach(T view);

    void onDetach(T view);
}
