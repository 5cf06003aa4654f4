/*
 * Process-wide singleton that sets up message storage and subscribes the device to Firebase topics
 * built from the package, version, install source and locale. It also holds host-supplied hooks
 * set through chained setters. Incoming payloads arrive as a JSON array string, are parsed with
 * Gson, and are filtered against the subscribed channel set. Accepted messages are stamped unread
 * with the current time, stored, tracked and, if enabled, shown as notifications. After each batch
 * a local broadcast tells listeners to refresh.
 */
package galmenix.android.center;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;

import android.support.v4.content.LocalBroadcastManager;

@SuppressWarnings("unused")
public class MessageCenter {

    private final String TAG = "MessageCenter";
    private static MessageCenter instance;
    /**
     * On by default; setShowNoti(false) still stores incoming messages but posts no notification.
     */
    private boolean showNoti = true;
    private MessageImageLoader imageLoader;
    private MessageAnalytics messageAnalytics;
    /**
     * Insertion-ordered set of subscribed topics. It doubles as the reference list for exclude and
     * target filtering, so only topics added here count as matches.
     */
    private Set<String> channels;
    private AdLoader adLoader;
    private OnNewTokenListener onNewTokenListener;
    private Class mainActivity;

    /**
     * Order matters: the database is ready before any message can be stored, and the channel set
     * is filled before it is subscribed.
     */
    private MessageCenter(Context context) {
        MessageDatabase.init(context);
        initDefaultChannels(context);
        subscribeChannels();
        MessageNotification.createNotificationChannel(context);
    }

    /**
     * Locked on the class so concurrent first calls build a single instance. The first caller's
     * context initializes it, and contexts passed later are ignored.
     */
    public static MessageCenter get(Context context) {
        synchronized (MessageCenter.class) {
            if (instance == null) {
                instance = new MessageCenter(context);
            }
            return instance;
        }
    }

    public static String getProcessName(Context context) {
        return Util.getProcessName(context);
    }

    public static void open(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, MessageCenterActivity.class));
    }

    /**
     * Example: package com.example.app, version code 12, version name 1.2, install source s and
     * locale en_US give all, com.example.app, com.example.app_12, com.example.app_1.2, s,
     * com.example.app_s, en, US and en_US. The set silently drops duplicates.
     */
    private void initDefaultChannels(Context context) {
        channels = new LinkedHashSet<>();
        String packageName = context.getPackageName();
        String installSource = Util.getInstallSource(context);
        String language = Locale.getDefault().getLanguage().toLowerCase();
        String country = Locale.getDefault().getCountry().toUpperCase();
        Log.i(TAG, "initDefaultChannels: language = " + language);
        Log.i(TAG, "initDefaultChannels: country = " + country);
        channels.add("all");
        channels.add(packageName);
        channels.add(packageName + "_" + Util.getVersionCode(context));
        channels.add(packageName + "_" + Util.getVersionName(context));
        channels.add(installSource);
        channels.add(packageName + "_" + installSource);
        channels.add(language);
        channels.add(country);
        channels.add(language + "_" + country);
    }

    /**
     * Each channel passes through Util.verifyChannel and is skipped when the result is empty, a
     * lone underscore or a single space. A failure on one channel is printed and the loop
     * continues.
     */
    void subscribeChannels() {
        for (String channel : channels) {
            try {
                String verifiedChannel = Util.verifyChannel(channel);
                if (!TextUtils.isEmpty(verifiedChannel) && !TextUtils.equals("_", verifiedChannel) && !TextUtils.equals(" ", verifiedChannel)) {
                    FirebaseMessaging.getInstance().subscribeToTopic(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the startup pass, this also adds passing channels to the filter set, so later
     * messages can exclude or target them. Returns this for chaining.
     */
    public MessageCenter subscribeChannels(String... channels) {
        for (String channel : channels) {
            try {
                String verifiedChannel = Util.verifyChannel(channel);
                if (!TextUtils.isEmpty(verifiedChannel) && !TextUtils.equals("_", verifiedChannel) && !TextUtils.equals(" ", verifiedChannel)) {
                    this.channels.add(channel);
                    FirebaseMessaging.getInstance().subscribeToTopic(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    boolean isShowNoti() {
        return showNoti;
    }

    public MessageCenter setShowNoti(boolean showNoti) {
        this.showNoti = showNoti;
        return this;
    }

    MessageImageLoader getImageLoader() {
        return imageLoader;
    }

    public MessageCenter setImageLoader(MessageImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    MessageAnalytics getMessageAnalytics() {
        return messageAnalytics;
    }

    public MessageCenter setMessageAnalytics(MessageAnalytics analytics) {
        this.messageAnalytics = analytics;
        return this;
    }

    AdLoader getAdLoader() {
        return adLoader;
    }

    public MessageCenter setAdLoader(AdLoader adLoader) {
        this.adLoader = adLoader;
        return this;
    }

    OnNewTokenListener getOnNewTokenListener() {
        return onNewTokenListener;
    }

    public MessageCenter setOnNewTokenListener(OnNewTokenListener onNewTokenListener) {
        this.onNewTokenListener = onNewTokenListener;
        return this;
    }

    Class getMainActivity() {
        return mainActivity;
    }

    public MessageCenter setMainActivity(Class mainActivity) {
        this.mainActivity = mainActivity;
        return this;
    }

    /**
     * Each array element is read as a string and parsed separately. Any parse error jumps to the
     * catch and drops the whole batch before anything is stored or broadcast.
     */
    public void handleMessage(Context context, String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            List<Message> messages = new ArrayList<>();
            Gson gson = new Gson();
            Message message;
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonObject = jsonArray.getString(i);
                message = gson.fromJson(jsonObject, Message.class);
                messages.add(message);
            }
            handleMessage(context, messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exclusion is checked first, so a message listing any subscribed channel in exTopic is
     * dropped even if its tgTopic also matches.
     */
    private void handleMessage(Context context, List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        MessageCenter messageCenter = MessageCenter.get(context);
        MessageAnalytics messageAnalytics = messageCenter.getMessageAnalytics();
        for (Message message : messages) {
            try {
                if (isExclude(message.getExcludeTopics())) {
                    Log.i(TAG, "handleMessage [1]: " + message.getTitle());
                } else if (!isTarget(message.getTargetTopics())) {
                    Log.i(TAG, "handleMessage [2]: " + message.getTitle());
                } else {
                    Log.i(TAG, "handleMessage [3]: " + message.getTitle());
                    // The payload's read state and time are replaced, and the stored id comes from
                    // the database insert.
                    message.setRead(false);
                    message.setTime(System.currentTimeMillis());
                    int messageId = MessageDatabase.getInstance().addMessage(message);
                    message.setId(messageId);
                    if (messageAnalytics != null) {
                        messageAnalytics.trackMessageReceived("MSC_RECEIVED");
                    }
                    if (messageCenter.isShowNoti()) {
                        MessageNotification.showNotification(context, message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sent once per non-empty batch, even when every message was filtered out.
        refreshMessageCenter(context);
    }

    private void refreshMessageCenter(Context context) {
        // The action string is the service's simple class name, so receivers must register for
        // that exact action.
        Intent intent = new Intent(MessageCenterService.class.getSimpleName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The read flag is passed to the database as 1 for read and 0 for unread.
     */
    public long countMessage(boolean isRead) {
        return MessageDatabase.getInstance().countMessageByStatus(isRead ? 1 : 0);
    }

    /**
     * A null or empty list excludes nothing; otherwise the first subscribed match excludes the
     * message.
     */
    private boolean isExclude(List<String> excludeTopics) {
        if (excludeTopics == null || excludeTopics.isEmpty()) {
            return false;
        }
        for (String excludeTopic : excludeTopics) {
            if (channels.contains(excludeTopic)) {
                Log.i(TAG, "isExclude: " + excludeTopic);
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty list targets everyone. Otherwise one subscribed match suffices: targets de
     * and US with US subscribed returns true.
     */
    private boolean isTarget(List<String> targetTopics) {
        if (targetTopics == null || targetTopics.isEmpty()) {
            return true;
        }
        for (String targetTopic : targetTopics) {
            Log.i(TAG, "isTarget: " + targetTopic);
            if (channels.contains(targetTopic)) {
                Log.i(TAG, "isTarget contains: " + targetTopic);
                return true;
            }
        }
        return false;
    }

    /**
     * Host callback stored through the setter and read back through getOnNewTokenListener.
     */
    public interface OnNewTokenListener {

        void onNewToken(String token);

    }

}
