/*
 * Contract AdLoader2 uses to load, poll, expire and release one ad.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

public interface LoadableAd {
    boolean release();

    boolean isReady();

    boolean isExpired();

    void load();
}
