/*
 * Gives one app-wide access point to the saved RTMP servers. loadServers builds the LiveData once,
 * fills it at once, and registers a table observer that posts a fresh list after each change.
 * addServer and deleteServer therefore reach observers through that observer, not through a direct
 * update.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.support.annotation.NonNull;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model.RtmpDatabase;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model.RtmpServer;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model.RtmpServerDao;

import java.util.List;
import java.util.Set;

/**
 * The saved RTMP servers: the list is read at once and read again whenever the table changes; the
 * server chosen to stream to is kept here.
 */
public class RtmpServerRepository {
    private static RtmpServerRepository instance;
    /**
     * Static, so the chosen server is shared by every instance, not only the singleton.
     */
    private static RtmpServer selectedServer;

    private final RtmpServerDao serverDao;
    private MutableLiveData<List<RtmpServer>> servers;

    public RtmpServerRepository(RtmpServerDao serverDao) {
        this.serverDao = serverDao;
    }

    /**
     * Synchronized so that concurrent first calls still create only one repository.
     */
    public static synchronized RtmpServerRepository getInstance() {
        if (instance == null) {
            instance = new RtmpServerRepository(
                    RtmpDatabase.getInstance(DuRecorderApplication.getAppContext()).serverDao());
        }
        return instance;
    }

    /**
     * The first call reads the table on the calling thread and uses setValue, so it must run on
     * the main thread. Later calls return the same LiveData without registering another observer.
     */
    public LiveData<List<RtmpServer>> loadServers() {
        if (servers == null) {
            servers = new MutableLiveData<>();
            servers.setValue(serverDao.getServers());
            RtmpDatabase.getInstance(DuRecorderApplication.getAppContext()).getInvalidationTracker()
                    .addObserver(new InvalidationTracker.Observer("rtmp") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // The invalidation callback may run off the main thread, so postValue
                            // is used, not setValue.
                            servers.postValue(serverDao.getServers());
                        }
                    });
        }
        return servers;
    }

    public void addServer(RtmpServer server) {
        // Runs the database write on the calling thread and sets the server's id.
        serverDao.insert(server);
    }

    public void deleteServer(RtmpServer server) {
        serverDao.delete(server);
    }

    public void select(RtmpServer server) {
        selectedServer = server;
    }
}
