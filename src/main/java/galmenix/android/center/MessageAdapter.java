/*
 * Backs the message list RecyclerView with rows loaded from MessageDatabase, showing each row's
 * title, time, read styling and icon. A row click marks the message read in memory and in the
 * database, reports a first open, then opens a video dialog, the detail activity or a detail
 * dialog. Bulk actions and single deletes change the database and the in-memory list together. The
 * listener is told when the list becomes empty or filled.
 */
package galmenix.android.center;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.support.v7.widget.RecyclerView;

class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private Context context;
    private final String TAG = "MessageAdapter";
    /**
     * Snapshot of the stored messages. refresh replaces it; the other edits change it in step with
     * their database calls, so adapter positions match list indexes.
     */
    private List<Message> messages;
    private MessageImageLoader imageLoader;
    /**
     * Last removed message and its index, kept so it can be reinserted at the same place.
     */
    private Message recentDeletedItem;
    private int recentDeletedPosition;

    private OnNumberItemChangedListener onNumberItemChangedListener;

    MessageAdapter(Context context) {
        this.context = context;
        this.messages = MessageDatabase.getInstance().getAllMessage();
        // The loader is read once here, so a loader set on MessageCenter after this adapter is
        // built is not used by it.
        this.imageLoader = MessageCenter.get(this.context).getImageLoader();
    }

    public void setOnNumberItemChangedListener(OnNumberItemChangedListener onNumberItemChangedListener) {
        this.onNumberItemChangedListener = onNumberItemChangedListener;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(Util.getLayout(context, "msc_item_message"), parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Reloads every message and redraws all rows, then reports fill or empty. A null list from the
     * database counts as empty.
     */
    void refresh() {
        this.messages = MessageDatabase.getInstance().getAllMessage();
        notifyDataSetChanged();
        if (onNumberItemChangedListener == null) {
            return;
        }
        if (messages != null && !messages.isEmpty()) {
            onNumberItemChangedListener.fill();
        } else {
            onNumberItemChangedListener.empty();
        }
    }

    /**
     * Each message is written to the database one at a time, then all rows are redrawn once.
     */
    void markAllAsRead() {
        for (Message message : messages) {
            message.setRead(true);
            MessageDatabase.getInstance().updateStatusRead(message);
        }
        notifyDataSetChanged();
    }

    void deleteAll() {
        MessageDatabase.getInstance().deleteAllMessage();
        // The list is cleared in place rather than reloaded, since the database was just emptied.
        messages.clear();
        notifyDataSetChanged();
        if (onNumberItemChangedListener != null) {
            onNumberItemChangedListener.empty();
        }
    }

    /**
     * The message is captured before removal so the database delete and the undo data refer to the
     * same object. position must be a valid index, or get throws IndexOutOfBoundsException.
     */
    void deleteItem(int position, View view) {
        this.recentDeletedItem = this.messages.get(position);
        this.recentDeletedPosition = position;
        MessageDatabase.getInstance().deleteMessage(this.recentDeletedItem);
        this.messages.remove(position);
        notifyItemRemoved(position);
        if (onNumberItemChangedListener != null && messages.isEmpty()) {
            onNumberItemChangedListener.empty();
        }
    }

    private void undoDelete() {
        // Re-adding produces a fresh database id, which replaces the stale one before the row goes
        // back at its old index.
        int id = MessageDatabase.getInstance().addMessage(this.recentDeletedItem);
        this.recentDeletedItem.setId(id);
        this.messages.add(this.recentDeletedPosition, this.recentDeletedItem);
        notifyItemInserted(this.recentDeletedPosition);
        if (onNumberItemChangedListener != null) {
            onNumberItemChangedListener.fill();
        }
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvTime;
        private ImageView ivIcon;
        private TextView tvLabel;
        private View itemView;

        /**
         * View ids are resolved by name once per holder and reused across rebinds.
         */
        MessageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvTitle = itemView.findViewById(Util.getViewId(MessageAdapter.this.context, "msc_item_tv_title"));
            tvTime = itemView.findViewById(Util.getViewId(MessageAdapter.this.context, "msc_item_tv_time"));
            ivIcon = itemView.findViewById(Util.getViewId(MessageAdapter.this.context, "msc_item_iv_icon"));
            tvLabel = itemView.findViewById(Util.getViewId(MessageAdapter.this.context, "msc_item_tv_label"));
        }

        private void bindView(final int position) {
            // The click listener looks up the holder's current position when clicked.
            final Message message = messages.get(position);
            boolean read = message.isRead();

            // Every visual property is set on each bind because holders are recycled and would
            // otherwise keep the previous row's look.
            tvLabel.setVisibility(message.isShowLabel() ? View.VISIBLE : View.GONE);

            tvTitle.setText(message.getTitle());
            tvTitle.setTextColor(Color.parseColor("#585959"));
            tvTitle.setTypeface(read ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);

            // The pattern gives day/month/year and a 12-hour clock with an AM/PM marker, using the
            // device's default locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault());
            tvTime.setText(simpleDateFormat.format(new Date(message.getTime())));
            tvTime.setTypeface(read ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
            tvTime.setTextColor(Color.parseColor(read ? "#A3A3A3" : "#585959"));

            // Cleared first so a recycled row never shows another message's icon, either while
            // loading or when this message has none.
            ivIcon.setImageDrawable(null);
            if (!TextUtils.isEmpty(message.getIcon()) && imageLoader != null) {
                imageLoader.inflateIcon(ivIcon, message.getIcon());
            }

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first open of an unread message writes to storage, redraws the row
                    // and fires the first-opened event; later clicks go straight to opening.
                    if (!message.isRead()) {
                        message.setRead(true);
                        MessageDatabase.getInstance().updateStatusRead(message);
                        int adapterPosition = getAdapterPosition();
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            notifyItemChanged(adapterPosition);
                        }
                        MessageAnalytics messageAnalytics = MessageCenter.get(context).getMessageAnalytics();
                        if (messageAnalytics != null) {
                            messageAnalytics.trackMessageFirstOpened("MSC_FIRST_OPENED");
                        }
                    }
                    String link = message.getDeepLink();
                    // A YouTube deep link takes priority over the body; any other link falls
                    // through to the body check.
                    if (!TextUtils.isEmpty(link) && Util.isYoutubeLink(link)) {
                        MessageVideoDialog messageVideoDialog = new MessageVideoDialog(context, message);
                        messageVideoDialog.show();
                    } else {
                        // A body that is a URL opens in the detail screen, plain text in a dialog
                        try {
                            // The URL object is discarded; constructing it only serves as a test,
                            // because it throws MalformedURLException for text that does not parse
                            // as a URL.
                            new URL(message.getBody());
                            Intent intent = new Intent(context, MessageDetailActivity.class);
                            intent.putExtra("msc_title", message.getTitle());
                            // Only the title and id are passed, not the message object.
                            intent.putExtra("msc_id", message.getId());
                            context.startActivity(intent);
                        } catch (MalformedURLException e) {
                            MessageDetailDialog messageDetailDialog = new MessageDetailDialog(context, message);
                            messageDetailDialog.show();
                        }
                    }
                }
            };

            itemView.setOnClickListener(onClickListener);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Lets the host screen switch between an empty state and the list.
     */
    interface OnNumberItemChangedListener {

        void empty();

        void fill();

    }

}
