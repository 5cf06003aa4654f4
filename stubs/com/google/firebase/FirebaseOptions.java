package com.google.firebase;

/**
 * Stand-in for Firebase (not served here): a project's options.
 */
public final class FirebaseOptions {
    private final String gcmSenderId;

    FirebaseOptions(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }
}
