package com.dravelor.recorder.screen.recorder.main.live.tools.message;

import android.os.Handler;
import android.os.Looper;

/**
 * Takes the messages of a live tools connection on the main thread.
 */
public class MessageHandler extends Handler {

    public MessageHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
