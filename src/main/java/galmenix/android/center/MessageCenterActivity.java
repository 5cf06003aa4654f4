/*
 * Shows the stored messages in a RecyclerView driven by MessageAdapter. It switches an empty view
 * on or off through the adapter's empty and fill callbacks. A local broadcast whose action is
 * MessageCenterService's simple class name makes the adapter refresh; the receiver is registered
 * in onCreate and removed in onDestroy.
 */
package galmenix.android.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The list of received messages, newest first; it reloads when new messages come in and shows
 * the empty view while there are none.
 */
public class MessageCenterActivity extends BaseActivity implements MessageAdapter.OnNumberItemChangedListener {

    private MessageAdapter adapter;
    private View layoutEmpty;

    /**
     * Uses adapter directly, so it is registered only after adapter has been created.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up first, so it is set before the adapter can call empty or fill.
        layoutEmpty = findViewById(Util.getViewId(this, "msc_layout_empty"));
        RecyclerView recyclerView = findViewById(Util.getViewId(this, "msc_rv_message"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter(this);
        adapter.setOnNumberItemChangedListener(this);
        recyclerView.setAdapter(adapter);
        // The first load happens before the receiver is registered; a broadcast sent between the
        // two is not seen.
        adapter.refresh();
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter(MessageCenterService.class.getSimpleName()));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so LocalBroadcastManager stops holding this
        // activity's receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    protected int layoutId() {
        return Util.getLayout(this, "msc_activity_message_center");
    }

    @Override
    protected String toolbarTitle() {
        return getString(Util.getString(this, "msc_center_title"));
    }

    @Override
    public void empty() {
        layoutEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void fill() {
        layoutEmpty.setVisibility(View.GONE);
    }
}
