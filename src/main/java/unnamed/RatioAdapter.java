/*
 * Shows one centered text row for each entry of CropRatios.ratios and colors the selected one. A
 * tap on another row stores its index, redraws all rows and reports the index to the listener. The
 * index and position accessors read and write the same field.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The row of ratios (CropRatios.ratios) on the ratio and crop tools; the chosen one is marked and
 * reported by its index.
 */
public class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface RatioListener {
        void onRatioSelected(int index);
    }

    private final RatioListener listener;
    /**
     * Starts at 0, so the first ratio shows as chosen.
     */
    private int selected;

    public RatioAdapter(RatioListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selected;
    }

    /**
     * Only stores the index; rows pick up the color at their next bind.
     */
    public void setSelectedIndex(int index) {
        selected = index;
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void setSelectedPosition(int position) {
        selected = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = ActivityUtils.dpToPx(parent.getContext(), 12);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(CropRatios.ratios[position].name);
        view.setTextColor(position == selected ? 0xFFF27128 : 0xFFFFFFFF);
        view.setOnClickListener(v -> {
            // Read at click time because the bound position can be stale; -1 (no position) and the
            // current choice are ignored.
            int index = holder.getAdapterPosition();
            if (index < 0 || index == selected) {
                return;
            }
            selected = index;
            // Rebinds every row so that both the old and the new choice are recolored.
            notifyDataSetChanged();
            listener.onRatioSelected(index);
        });
    }

    @Override
    public int getItemCount() {
        return CropRatios.ratios.length;
    }
}
