package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space between the items of a horizontal list (and before the first one when edges is set).
 */
public class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean edges;

    public HorizontalSpacingDecoration(int spacing, boolean edges) {
        this.spacing = spacing;
        this.edges = edges;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = position == 0 && !edges ? 0 : spacing;
        outRect.right = edges && position == state.getItemCount() - 1 ? spacing : 0;
    }
}
