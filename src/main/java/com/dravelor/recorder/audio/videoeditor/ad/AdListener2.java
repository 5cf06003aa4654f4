/*
 * Callback that an ad loader implements and that AdManager relays to its listeners.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

public interface AdListener2<T extends LoadableAd> {

    void onAdReady(T ad);

}
