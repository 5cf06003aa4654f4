/*
 * Keeps the timeline position in offset, the pixels the strip has scrolled, and converts it to
 * time at one second per cell width. On each scroll the strip's listener updates offset, scrolls
 * each text row to match, refreshes the time label and tells the listener. seekTo works the other
 * way by scrolling the strip. addText holds a time range as pending; applyEdit attaches it to the
 * overlay item the editor hands back, and selecting redraws every row.
 */
package com.dravelor.recorder.audio.videoeditor.edit.addtext;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.edit.addtext.pg.OverlayItem;
import com.dravelor.recorder.audio.videoeditor.edit.addtext.pg.TextEditManager;
import com.dravelor.videoglitch.CutActivity;
import com.dravelor.videoglitch.edit.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocaleUtils;

/**
 * The text tool's timeline: the frame strip scrolls under a fixed middle line that marks the time
 * (ms of the kept range); the add button starts a new text there (shown for three seconds), and
 * each text gets a bar on one of three rows from its start to its end.
 */
public class TextTimelineController {
    public interface TextCountListener {
        void setTextCount(int count);

        void onScrollStart(RecyclerView recyclerView, int state, boolean isScrollingLeft);

        void onScrolled(RecyclerView recyclerView, int dx, int dy, long timeMs, boolean isScrollingLeft, boolean isStoppedLeft);

        void setPlaying(boolean playing);
    }

    private static final long NEW_TEXT_MS = 3000;
    private final Context context;
    private final RecyclerView strip;
    private final TextView timeView;
    private final TextCountListener listener;
    private final List<? extends RecyclerView> rows;
    /**
     * Pixels each row has scrolled, tracked by that row's own listener, so syncRows can bring it
     * level with offset.
     */
    private final int[] rowOffsets;
    private final List<TextItemData> texts = new ArrayList<>();
    private long durationMs;
    private int offset;
    private boolean userScrolling;
    private TextItemData pending;
    private TextItemData selected;

    public TextTimelineController(Context context, RecyclerView strip, TextView startTimeView, TextView endTimeView, View addButton,
                                  long durationMs, TextCountListener listener, List<? extends RecyclerView> rows) {
        this.context = context;
        this.strip = strip;
        this.timeView = startTimeView;
        this.listener = listener;
        this.rows = rows;
        this.rowOffsets = new int[rows.size()];
        int half = context.getResources().getDisplayMetrics().widthPixels / 2;
        // Half a screen of padding on each side lets both time 0 and the end reach the middle
        // line.
        strip.setPadding(half, 0, half, 0);
        strip.setClipToPadding(false);
        for (RecyclerView row : rows) {
            row.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            row.setAdapter(new RowAdapter(rows.indexOf(row)));
            // The row's position in the list is the row number that TextItemData.row refers to.
            final int index = rows.indexOf(row);
            row.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    rowOffsets[index] += dx;
                }
            });
        }
        strip.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a drag marks a scroll as the user's; flings and scrolls made by code leave
                // userScrolling as it was.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                    listener.onScrollStart(recyclerView, newState, true);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && userScrolling) {
                    userScrolling = false;
                    listener.onScrolled(recyclerView, 0, 0, getTimeMs(), false, true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                offset += dx;
                // Rows are moved on every strip scroll step, so they stay aligned with it.
                syncRows();
                timeView.setText(LocaleUtils.formatTime(getTimeMs(), true));
                listener.onScrolled(recyclerView, dx, dy, getTimeMs(), userScrolling, false);
            }
        });
        addButton.setOnClickListener(v -> addText());
        reset(durationMs, endTimeView);
    }

    private void reset(long durationMs, TextView endTimeView) {
        this.durationMs = durationMs;
        endTimeView.setText(LocaleUtils.formatTime(durationMs, true));
        // The cell count rounds up: 2500 ms gives 3 cells, and 0 ms still gives 1.
        listener.setTextCount((int) Math.max(1, (durationMs + TextEditAdapter.CELL_MS - 1) / TextEditAdapter.CELL_MS));
    }

    /** After a new trim: the strip is rebuilt for the new length and goes to timeMs. */
    public void reset(VideoBean videoBean, long timeMs) {
        this.durationMs = videoBean.getTrimInfo().getDurationMs();
        // With offset zeroed, seekTo measures from zero and scrolls by the whole target.
        offset = 0;
        listener.setTextCount((int) Math.max(1, (durationMs + TextEditAdapter.CELL_MS - 1) / TextEditAdapter.CELL_MS));
        seekTo(timeMs);
    }

    private void syncRows() {
        for (int i = 0; i < rows.size(); i++) {
            // Scrolls each row by the gap between the strip's offset and its own; for example, 500
            // - 380 = 120 px.
            rows.get(i).scrollBy(offset - rowOffsets[i], 0);
        }
    }

    private int cellWidth() {
        return ((TextEditAdapter) strip.getAdapter()).getCellWidth();
    }

    /** The time under the middle line. */
    public long getTimeMs() {
        // With 360 px cells, offset 900 gives 900 * 1000 / 360 = 2500 ms, clamped to
        // 0..durationMs; the max(1, ...) avoids dividing by zero.
        return Math.max(0, Math.min(durationMs, offset * TextEditAdapter.CELL_MS / Math.max(1, cellWidth())));
    }

    public float getProgress() {
        return durationMs <= 0 ? 0 : (float) getTimeMs() / durationMs;
    }

    /** Scrolls the strip so timeMs is under the middle line. */
    public void seekTo(long timeMs) {
        // The inverse of getTimeMs: 2500 ms at 360 px gives 900 px. Scrolling by the difference
        // lets the scroll listener move offset.
        int target = (int) (Math.max(0, Math.min(timeMs, durationMs)) * cellWidth() / TextEditAdapter.CELL_MS);
        if (target != offset) {
            strip.scrollBy(target - offset, 0);
        }
        timeView.setText(LocaleUtils.formatTime(timeMs, true));
    }

    public void updateProgress(long timeMs, float progress, boolean atEnd) {
        // atEnd pins the line to durationMs whatever timeMs holds.
        seekTo(atEnd ? durationMs : timeMs);
    }

    private TextEditManager manager() {
        return context instanceof CutActivity ? ((CutActivity) context).getTextEditor() : null;
    }

    /** Opens the text input for a new text at the current time. */
    private void addText() {
        long start = getTimeMs();
        // Rows are dealt round-robin by text count, so with three rows the fourth text goes back
        // to row 0. At 9000 ms of 10000, the range is 9000 to 10000.
        pending = new TextItemData("", start, Math.min(durationMs, start + NEW_TEXT_MS), texts.size() % rows.size());
        if (manager() != null) {
            manager().getOverlayView().setEnableTouch(true);
            // The pending range is held until applyEdit receives an item without a TextItemData
            // tag.
            manager().editItem(null);
        }
    }

    /** A text was made or changed: it keeps its time range (a new one takes the pending range) and its bar. */
    public void applyEdit(OverlayItem item) {
        if (item == null) {
            return;
        }
        // An untagged item is new: it takes the pending range, or a fresh one at the current time
        // if none is pending, and joins texts once.
        if (!(item.getTag() instanceof TextItemData)) {
            TextItemData data = pending != null ? pending : new TextItemData("", getTimeMs(), Math.min(durationMs, getTimeMs() + NEW_TEXT_MS), texts.size() % rows.size());
            pending = null;
            item.setTag(data);
            texts.add(data);
        }
        if (item instanceof com.dravelor.recorder.audio.videoeditor.edit.addtext.pg.TextOverlay) {
            ((TextItemData) item.getTag()).setText(((com.dravelor.recorder.audio.videoeditor.edit.addtext.pg.TextOverlay) item).getText());
        }
        // Selecting rebinds the bars, so a new or renamed text shows.
        selectItem((TextItemData) item.getTag());
    }

    public void selectItem(TextItemData data) {
        selected = data;
        for (RecyclerView row : rows) {
            // Every row is rebound, because the old and new selections may be on different rows.
            row.getAdapter().notifyDataSetChanged();
        }
        syncRows();
    }

    public TextItemData getSelectedItem() {
        return selected;
    }

    public List<TextItemData> getTexts() {
        return texts;
    }

    /** Leaves the tool: no text stays selected. */
    public void finishEditing() {
        selected = null;
        // Clears pending so a later applyEdit cannot take a stale range.
        pending = null;
        if (manager() != null) {
            manager().getOverlayView().setSelectedItem(null);
        }
    }

    /** The bars of one row: each placed at its start and as long as it shows. */
    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int row;

        RowAdapter(int row) {
            this.row = row;
        }

        /**
         * Filters texts in insertion order on every call; a bar's position in its row follows this
         * order.
         */
        private List<TextItemData> rowTexts() {
            List<TextItemData> list = new ArrayList<>();
            for (TextItemData data : texts) {
                if (data.row == row) {
                    list.add(data);
                }
            }
            return list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView bar = new TextView(parent.getContext());
            bar.setSingleLine();
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setTextColor(Color.WHITE);
            return new RecyclerView.ViewHolder(bar) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            List<TextItemData> list = rowTexts();
            final TextItemData data = list.get(position);
            // Bars are laid end to end, so each margin is the gap since the previous bar's end.
            long previousEnd = position == 0 ? 0 : list.get(position - 1).endMs;
            int cell = cellWidth();
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    (int) ((data.endMs - data.startMs) * cell / TextEditAdapter.CELL_MS), ViewGroup.LayoutParams.MATCH_PARENT);
            lp.leftMargin = (int) ((data.startMs - previousEnd) * cell / TextEditAdapter.CELL_MS)
                    + (position == 0 ? strip.getPaddingLeft() : 0);
            TextView bar = (TextView) holder.itemView;
            bar.setLayoutParams(lp);
            bar.setText(data.getText());
            // The same colour, fully opaque for the selected text and about half alpha otherwise.
            bar.setBackgroundColor(data == selected ? 0xFFF27128 : 0x80F27128);
            bar.setOnClickListener(v -> {
                selectItem(data);
                seekTo(data.startMs);
            });
        }

        @Override
        public int getItemCount() {
            return rowTexts().size();
        }
    }
}
