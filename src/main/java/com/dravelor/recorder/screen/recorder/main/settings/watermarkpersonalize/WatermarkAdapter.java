/*
 * Binds a list of WatermarkItem to rows inflated from a layout. Each bind sets the row text by the
 * item's kind and installs new edit and delete listeners that capture that row's item and forward
 * it to the single OnItemActionListener, if one is set. The list is held by reference and
 * getItemCount reads its current size, so whoever changes the list must notify the adapter.
 */
package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.ImageWatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.TextWatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkItem;

import java.io.File;
import java.util.List;

/**
 * The watermark items as a list: a text shows its text, a picture its file name; each row has an
 * edit and a delete button.
 */
public class WatermarkAdapter extends RecyclerView.Adapter<WatermarkAdapter.Holder> {

    public interface OnItemActionListener {
        void onDelete(WatermarkItem item);

        void onEdit(WatermarkItem item);
    }

    private final List<WatermarkItem> items;
    /**
     * May be null, in which case taps do nothing. It is read at tap time, so a listener set later
     * also applies to rows already bound.
     */
    private OnItemActionListener listener;

    public WatermarkAdapter(List<WatermarkItem> items) {
        this.items = items;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, and attachToRoot is false because RecyclerView adds
        // the view itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.durec_watermark_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final WatermarkItem item = items.get(position);
        // Any item that is not a TextWatermarkItem is cast to ImageWatermarkItem, and any other
        // subclass throws ClassCastException. For a picture, only the file name shows:
        // "/a/b/logo.png" gives "logo.png".
        holder.content.setText(item instanceof TextWatermarkItem ? ((TextWatermarkItem) item).text
                : new File(((ImageWatermarkItem) item).imagePath).getName());
        // Fresh listeners on each bind replace those of the item this recycled holder showed
        // before, so taps act on the current item.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(item);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView content;
        final View edit;
        final View delete;

        Holder(View itemView) {
            super(itemView);
            // The lookups run once per holder, not on each bind.
            content = (TextView) itemView.findViewById(R.id.watermark_item_content);
            edit = itemView.findViewById(R.id.watermark_item_edit);
            delete = itemView.findViewById(R.id.watermark_item_delete);
        }
    }
}
