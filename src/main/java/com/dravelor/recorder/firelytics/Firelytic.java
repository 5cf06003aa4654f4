package com.dravelor.recorder.firelytics;

import java.util.UUID;

/**
 * The apps' own analytics client: the id events are recorded under, the messaging token it last
 * got, and where errors are logged.
 */
public class Firelytic {
    private static final Firelytic INSTANCE = new Firelytic();

    private final String analyticId = UUID.randomUUID().toString();
    private final FireEventCrashlytics crashlytics = new FireEventCrashlytics();
    private String fcmId;
    private String fcmToken;

    public static Firelytic get() {
        return INSTANCE;
    }

    public String getAnalyticId() {
        return analyticId;
    }

    public FireEventCrashlytics getCrashlytics() {
        return crashlytics;
    }

    public void saveFcm(String fcmId, String token) {
        this.fcmId = fcmId;
        this.fcmToken = token;
    }

    /** Parameter names of a messaging token event. */
    public static final class FcmConstants {
        public static final String KEY_FCM_TOKEN = "fcm_token";
        public static final String KEY_FCM_INSTANCE_ID = "fcm_instance_id";
        public static final String KEY_FCM_ID = "fcm_id";
        public static final String FCM_CREATED = "fcm_created";
    }
}
