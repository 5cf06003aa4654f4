package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config (not served here): its settings. With no config server
 * there is nothing to fetch, so the fetch interval is not kept.
 */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
