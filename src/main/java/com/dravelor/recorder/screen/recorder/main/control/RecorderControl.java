package com.dravelor.recorder.screen.recorder.main.control;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.FloatingWindowManager;

/**
 * Command queue of the recorder, run on the main thread. Command 62 shows the floating window, with
 * its menu open when the bundle says "open_menu". remove(what) drops a command not yet run.
 */
public class RecorderControl {
    public static final int SHOW_FLOATING_WINDOW = 62;

    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_FLOATING_WINDOW) {
                Bundle bundle = msg.getData();
                FloatingWindowManager.getInstance(DuRecorderApplication.getAppContext())
                        .show(bundle.getBoolean("open_menu", false));
            }
        }
    };

    public static void send(int what, Bundle bundle) {
        Message message = handler.obtainMessage(what);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public static void sendMessage(int what) {
        send(what, new Bundle());
    }

    public static void sendMessage(int what, Bundle bundle) {
        send(what, bundle);
    }

    public static void remove(int what) {
        handler.removeMessages(what);
    }
}
