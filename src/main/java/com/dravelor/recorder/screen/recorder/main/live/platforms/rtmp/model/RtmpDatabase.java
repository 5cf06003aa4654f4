/*
 * A Room database holding saved RTMP server entries. It is exposed as a lazily built, process-wide
 * singleton, and its DAO is obtained through serverDao.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

public abstract class RtmpDatabase extends RoomDatabase {

    private static volatile RtmpDatabase instance;

    public static RtmpDatabase getInstance(Context context) {
        if(instance == null) {
            synchronized (RtmpDatabase.class) {
                if(instance == null) {
                    // Double-checked locking on the volatile field builds the database once. The
                    // context from the first call is the one used, and queries are allowed on the
                    // main thread.
                    instance = Room.databaseBuilder(context, RtmpDatabase.class, "rtmp_server.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract RtmpServerDao serverDao();

}
