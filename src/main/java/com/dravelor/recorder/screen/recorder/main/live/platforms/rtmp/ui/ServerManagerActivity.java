/*
 * Lists saved RTMP servers in a vertical RecyclerView and acts as the adapter's action listener.
 * The activity observes the servers LiveData from ServerManagerViewModel as its owner and hands
 * each emitted list to the adapter. Selecting a server goes to the RtmpServerRepository singleton,
 * deleting goes through the view model, and a plain click does nothing.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.repository.RtmpServerRepository;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model.RtmpServer;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.viewmodel.ServerManagerViewModel;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

/**
 * 普通RTMP推流平台服务器管理页面
 */
public class ServerManagerActivity extends BaseActivity implements ServerAdapter.ServerActionListener {

    private RecyclerView recyclerView;
    private ServerManagerViewModel viewModel;
    private ServerAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, ServerManagerActivity.class);
        // No task flag is set, so the context must be one that can start activities directly, as
        // EditServerActivity is when it calls this.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_rtmp_server_manager_layout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ServerAdapter(this, this);
        recyclerView.setAdapter(adapter);
        viewModel = ViewModelProviders.of(this).get(ServerManagerViewModel.class);
        // Observation stops when this activity is destroyed, so the adapter is not updated after
        // that.
        ThreadUtils.runOnUiThread(() -> viewModel.getServers().observe(this, values ->
                ThreadUtils.runOnUiThread(() -> adapter.setServers(values))));
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    public String getPageName() {
        return "ServerManagerActivity";
    }

    @Override
    public void onServerSelect(RtmpServer server) {
        // Selection is passed straight to the repository rather than through the view model.
        RtmpServerRepository.getInstance().select(server);
    }

    @Override
    public void onServerClick(RtmpServer server) {

    }

    @Override
    public void onServerDelete(RtmpServer server) {
        adapter.getItemCount();
        viewModel.deleteServer(server);
    }

}
