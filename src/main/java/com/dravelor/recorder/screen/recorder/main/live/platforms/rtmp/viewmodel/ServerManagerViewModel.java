/*
 * Exposes the saved RTMP server list to the UI and forwards add and delete requests to a
 * repository built over the database's server DAO. The list LiveData is created on first request
 * and cached for the ViewModel's lifetime. The count is derived from whatever value that list
 * holds when the count is first requested. Writes are queued on BackgroundExecutor rather than run
 * on the calling thread.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model.RtmpDatabase;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model.RtmpServer;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model.RtmpServerDao;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.repository.RtmpServerRepository;
import com.dravelor.recorder.screen.recorder.utils.concurrent.BackgroundExecutor;

import java.util.List;

public class ServerManagerViewModel extends AndroidViewModel {
    private RtmpServerDao serverDao;
    private RtmpServerRepository repository;

    private LiveData<List<RtmpServer>> servers;
    private MutableLiveData<Integer> serverCount;

    public ServerManagerViewModel(Application app) {
        super(app);

        // The application context is used because an AndroidViewModel can outlive the Activity
        // that created it.
        serverDao = RtmpDatabase.getInstance(app.getApplicationContext()).serverDao();
        repository = new RtmpServerRepository(serverDao);
    }

    public LiveData<List<RtmpServer>> getServers() {
        if (servers == null) {
            // Cached, so repeated calls and configuration changes observe the same LiveData
            // instead of querying the repository again.
            servers = repository.loadServers();
        }

        return servers;
    }

    public LiveData<Integer> getServerCount() {
        if (serverCount == null) {
            serverCount = new MutableLiveData<>();

            // Reads the list's current value synchronously, once, on the first call; nothing else
            // in this class calls setValue on serverCount.
            int ss = getServers().getValue().size();
            serverCount.setValue(ss);
        }

        return serverCount;
    }

    public void addServer(RtmpServer server) {
        // Each write is handed to BackgroundExecutor; the method returns before the repository
        // call runs.
        BackgroundExecutor.execute(() -> repository.addServer(server));
    }

    public void deleteServer(RtmpServer server) {
        BackgroundExecutor.execute(() -> repository.deleteServer(server));
    }
}
