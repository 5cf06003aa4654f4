package unnamed;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A divider between the rows of a list (orientation 1: vertical lists).
 */
public class DividerDecoration extends DividerItemDecoration {
    public DividerDecoration(Context context, int orientation, LinearLayoutManager layoutManager) {
        super(context, orientation);
    }
}
