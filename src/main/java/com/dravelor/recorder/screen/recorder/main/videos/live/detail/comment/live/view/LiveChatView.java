/*
 * Displays a live chat as a ListView of "author: message" rows, with an empty-state text stacked
 * over it in the same FrameLayout. items keeps the LiveComment behind each adapter row at the same
 * index, so a long press hands the right comment to the delete listener. addItems swaps in a whole
 * new chat and scrolls to the last row; showEmptyView and clear empty both lists.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.live.view;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.live.data.LiveComment;

import java.util.ArrayList;
import java.util.List;

/**
 * A live's chat, one "author: message" line each, newest last; a long press deletes a message
 * through the listener. Shows an empty view when told there is nothing.
 */
public class LiveChatView extends FrameLayout {

    public interface ItemDeleteListener {
        void onItemDelete(LiveComment item);
    }

    /**
     * Parallel to the adapter's rows; both are cleared and filled together, so positions match.
     */
    private final List<LiveComment> items = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private final ListView listView;
    private final TextView emptyView;
    private ItemDeleteListener deleteListener;

    public LiveChatView(Context context) {
        super(context);
        listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (deleteListener != null) {
                deleteListener.onItemDelete(items.get(position));
            }
            // Returning true consumes the long press, so it is not also handled as a click.
            return true;
        });
        addView(listView);
        emptyView = new TextView(context);
        emptyView.setText(R.string.durec_live_chat_empty);
        emptyView.setVisibility(GONE);
        // Added after the list, so it is drawn on top of it when visible.
        addView(emptyView);
    }

    public void setOnChatItemItemDeleteListener(ItemDeleteListener listener) {
        deleteListener = listener;
    }

    /** Shows these messages (the whole chat) in place of the ones shown before. */
    public void addItems(List<LiveComment> comments) {
        items.clear();
        items.addAll(comments);
        adapter.clear();
        for (LiveComment comment : comments) {
            adapter.add(comment.author + ": " + comment.message);
        }
        emptyView.setVisibility(GONE);
        // Scrolls to the newest message, the last row.
        listView.setSelection(adapter.getCount() - 1);
    }

    public void showEmptyView() {
        // The list is emptied first, so the empty text is not drawn over old rows.
        clear();
        emptyView.setVisibility(VISIBLE);
    }

    public void clear() {
        items.clear();
        adapter.clear();
        emptyView.setVisibility(GONE);
    }
}
