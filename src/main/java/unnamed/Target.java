package unnamed;

import android.view.View;

/**
 * Where a loaded image goes.
 */
public interface Target<R> {
    View getView();
}
