package com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model;

import java.util.List;

/**
 * Reads and writes the table "rtmp".
 */
public interface RtmpServerDao {

    List<RtmpServer> getServers();

    void insert(RtmpServer server);

    void delete(RtmpServer server);
}
