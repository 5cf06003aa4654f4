package com.google.firebase;

/**
 * Stand-in for Firebase (not served here): the app holds no Firebase project, so the default app
 * is never initialized and getInstance() throws as the SDK does then.
 */
public class FirebaseApp {
    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
    }

    public FirebaseOptions getOptions() {
        throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
    }
}
