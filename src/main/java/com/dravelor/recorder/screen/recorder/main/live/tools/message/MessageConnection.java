// Stand-in for the live tools' connection to their message server, a server not rebuilt here: it
// never connects, so nothing is sent or received.
package com.dravelor.recorder.screen.recorder.main.live.tools.message;

public class MessageConnection {
    public void connect(MessageHandler handler, String roomId) {
    }

    public boolean isConnected() {
        return false;
    }

    public void send(String message) {
    }

    public void release() {
    }
}
