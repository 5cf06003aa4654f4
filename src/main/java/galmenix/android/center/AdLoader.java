/*
 * Contract for filling a given container view with an ad.
 */
package galmenix.android.center;

import android.view.ViewGroup;

public interface AdLoader {
    void load(ViewGroup adContainer);
}
