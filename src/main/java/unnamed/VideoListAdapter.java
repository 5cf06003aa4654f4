/*
 * Adapter for a RecyclerView of MediaFileInfo rows with an optional ad row and a selection mode.
 * setData copies files into items; shown() returns either the single detail file or all items, and
 * item positions shift by one while the ad row is present. Selection lives in each file's selected
 * flag plus selectMode. Each change calls refreshSelectViews to update the bar's count, fraction
 * and check box, then notifyDataSetChanged to rebind every row. The bar views are optional and may
 * be bound at any time.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.picker.MediaFileInfo;
import com.dravelor.recorder.audio.videoeditor.srvideoplay.FullScreenActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The recordings list: one row per video (thumbnail, name, length and size), the ad view as the
 * first row when there is one. A long press starts selecting; the select bar shows how many rows
 * are picked, and its check box (or a tap on the bar) picks all or none. A tap outside selection
 * plays the video. showDetail narrows the list to one video.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * The ad type is only ever used at position 0.
     */
    private static final int TYPE_AD = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Public so the host can set or clear the ad; the adapter does not notify itself, so a change
     * shows on the next refresh.
     */
    public View adView;
    protected final List<MediaFileInfo> items = new ArrayList<>();
    protected Activity activity;
    private boolean selectEnabled;
    private boolean selectMode;
    private MediaFileInfo detail;
    private TextView selectCountText;
    private TextView selectPercentText;
    private CompoundButton checkAllBox;
    private View selectBar;

    /** enabled: whether rows can be selected; type: 1 videos. */
    public void setMode(boolean enabled, byte type) {
        // Only the flag is kept; it gates the long press that starts selection.
        selectEnabled = enabled;
    }

    public void attach(Activity activity, LinearLayoutManager layoutManager) {
        // Only the activity is kept; open needs it to launch the player.
        this.activity = activity;
    }

    public void bindSelectViews(TextView countText, TextView percentText, CompoundButton checkAll, View bar) {
        selectCountText = countText;
        selectPercentText = percentText;
        checkAllBox = checkAll;
        selectBar = bar;
        refreshSelectViews();
    }

    public void setData(List<MediaFileInfo> files) {
        items.clear();
        if (files != null) {
            items.addAll(files);
        }
        // Recounts only while selecting, when the bar shows counts against the new list size.
        if (selectMode) {
            refreshSelectViews();
        }
        notifyDataSetChanged();
    }

    public boolean isDetailShown() {
        return detail != null;
    }

    public void showDetail(MediaFileInfo info) {
        // A non-null detail hides the ad row and all other files; null restores the full list.
        detail = info;
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /** Leaves selection mode with nothing picked. */
    public void clearSelection() {
        for (MediaFileInfo info : items) {
            info.setSelected(false);
        }
        selectMode = false;
        refreshSelectViews();
        notifyDataSetChanged();
    }

    protected List<MediaFileInfo> shown() {
        // Built afresh on each call, so getItemCount and every bind see the current items without
        // extra bookkeeping.
        List<MediaFileInfo> shown = new ArrayList<>();
        if (detail != null) {
            shown.add(detail);
        } else {
            shown.addAll(items);
        }
        return shown;
    }

    private boolean hasAd() {
        return adView != null && detail == null;
    }

    @Override
    public int getItemViewType(int position) {
        return hasAd() && position == 0 ? TYPE_AD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Example: three files plus an ad gives 4 rows, with the files at positions 1 to 3.
        return shown().size() + (hasAd() ? 1 : 0);
    }

    protected int itemLayout() {
        return R.layout.editor_video_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            // The ad row is an empty frame; the ad view is put into it at bind time.
            return new RecyclerView.ViewHolder(new FrameLayout(parent.getContext())) {
            };
        }
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Item positions are offset by the ad row: with an ad, position 1 binds the first shown
        // file.
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bind(shown().get(position - (hasAd() ? 1 : 0)));
            return;
        }
        FrameLayout frame = (FrameLayout) holder.itemView;
        frame.removeAllViews();
        // A view may have only one parent, so the ad is removed from any earlier frame before
        // being added here.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        frame.addView(adView);
    }

    /** Opens the file: videos play full screen. */
    protected void open(MediaFileInfo info) {
        // Without an attached activity a tap does nothing.
        if (activity != null) {
            FullScreenActivity.launchFromPage(activity, info.getPath(), info.getName(),
                    FileUtils.getFileTitle(info.getPath()), 1, false, true);
        }
    }

    protected void bindInfo(ItemHolder holder, MediaFileInfo info) {
        holder.name.setText(info.getName());
        // Duration is in ms, shown as minutes and seconds: 125000 gives "02:05", and minutes do
        // not roll into hours, so 3725000 gives "62:05".
        long seconds = info.getDuration() / 1000;
        holder.info.setText(String.format(Locale.US, "%02d:%02d  %s", seconds / 60, seconds % 60,
                Formatter.formatFileSize(holder.itemView.getContext(), info.getSize())));
    }

    /** The select bar's check box or the bar itself: pick all, or none when all are picked. */
    @Override
    public void onClick(View v) {
        // Picks all when any file is unpicked, otherwise clears all; with 5 files and 3 picked,
        // all 5 become picked. It counts every item, not only shown rows, and turns on selection
        // mode even when clearing.
        boolean all = selectedCount() < items.size();
        for (MediaFileInfo info : items) {
            info.setSelected(all);
        }
        selectMode = true;
        refreshSelectViews();
        notifyDataSetChanged();
    }

    protected int selectedCount() {
        int count = 0;
        for (MediaFileInfo info : items) {
            if (info.isSelected()) {
                count++;
            }
        }
        return count;
    }

    protected void refreshSelectViews() {
        int count = selectedCount();
        if (selectBar != null) {
            selectBar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        }
        if (selectCountText != null) {
            selectCountText.setText(String.valueOf(count));
        }
        if (selectPercentText != null) {
            selectPercentText.setText(count + "/" + items.size());
        }
        if (checkAllBox != null) {
            // Checked only when something is picked and everything is, so an empty list leaves it
            // unchecked.
            checkAllBox.setChecked(count > 0 && count == items.size());
        }
    }

    protected class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final TextView info;
        final CheckBox check;

        ItemHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.editor_thumb);
            name = view.findViewById(R.id.editor_name);
            info = view.findViewById(R.id.editor_info);
            check = view.findViewById(R.id.editor_check);
        }

        void bind(final MediaFileInfo file) {
            ImageLoader.with(itemView.getContext()).load(file.getPath()).into(thumb);
            // Layouts without a name view skip the text lines.
            if (name != null) {
                bindInfo(this, file);
            }
            check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            check.setChecked(file.isSelected());
            // Listeners are set again on every bind and capture this row's file, so a recycled
            // holder acts on its current file.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        file.setSelected(!file.isSelected());
                        refreshSelectViews();
                        notifyDataSetChanged();
                    } else {
                        open(file);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false lets the long press pass through when selection is disabled
                    // or already on.
                    if (!selectEnabled || selectMode) {
                        return false;
                    }
                    // Starts selection with the pressed file already picked; rebinding every row
                    // shows all the check boxes.
                    selectMode = true;
                    file.setSelected(true);
                    refreshSelectViews();
                    notifyDataSetChanged();
                    return true;
                }
            });
        }
    }
}
