/*
 * Shows saved RTMP servers as RecyclerView rows and sends each click on a row or its buttons to
 * the listener with that row's server. The adapter keeps its own copy of the list, which only
 * setServers replaces.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model.RtmpServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of saved RTMP servers: the row opens it, the select button chooses it, the delete button
 * removes it.
 */
public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.ServerHolder> {

    public interface ServerActionListener {
        void onServerSelect(RtmpServer server);

        void onServerClick(RtmpServer server);

        void onServerDelete(RtmpServer server);
    }

    private final Context context;
    private final ServerActionListener listener;
    /**
     * The adapter's own copy, so later changes to the caller's list do not show until setServers
     * is called again.
     */
    private final List<RtmpServer> servers = new ArrayList<>();

    public ServerAdapter(Context context, ServerActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list leaves the adapter empty. Every row is redrawn because no item-level change is
     * computed.
     */
    public void setServers(List<RtmpServer> values) {
        servers.clear();
        if (values != null) {
            servers.addAll(values);
        }
        notifyDataSetChanged();
    }

    @Override
    public ServerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServerHolder(LayoutInflater.from(context)
                .inflate(R.layout.durec_rtmp_server_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ServerHolder holder, int position) {
        RtmpServer server = servers.get(position);
        // Shows the URL when the name is null or empty, for example a server saved with no name
        // shows its address.
        holder.name.setText(TextUtils.isEmpty(server.getName()) ? server.getServerUrl() : server.getName());
        // The listeners are set again on each bind so that a recycled holder reports the server
        // now at its position, not the one it showed before.
        holder.itemView.setOnClickListener(v -> listener.onServerClick(server));
        holder.select.setOnClickListener(v -> listener.onServerSelect(server));
        holder.delete.setOnClickListener(v -> listener.onServerDelete(server));
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    /**
     * Looks up the row's views once, so binding does not search the layout again.
     */
    static class ServerHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View select;
        final View delete;

        ServerHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.rtmp_server_name);
            select = itemView.findViewById(R.id.rtmp_server_select);
            delete = itemView.findViewById(R.id.rtmp_server_delete);
        }
    }
}
