package com.dravelor.recorder.screen.recorder.main.videos.feed;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.MessageRobotApi;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The video feed from the live server: its categories and each category's videos. Callbacks run
 * on the main thread.
 */
public class FeedManager {

    public interface CategoryCallback {
        void onCategoriesLoaded(ArrayList<FeedCategory> results);

        void onError(String error);
    }

    public interface VideoListCallback {
        void onVideosLoaded(ArrayList<FeedVideo> videos, int totalCount);

        void onFinish();

        void onError(String error);
    }

    private static int playBehavior;

    /** 1: videos play in the app's player; 0: in the YouTube app. The server sets it with the feed's categories. */
    public static int getPlayBehavior() {
        return playBehavior;
    }

    public static void loadCategories(CategoryCallback callback) {
        MessageRobotApi.send("feed/categories", null, reply -> {
            playBehavior = reply.get("playBehavior").getAsInt();
            callback.onCategoriesLoaded(new Gson().fromJson(reply.get("categories"), new TypeToken<ArrayList<FeedCategory>>() {
            }.getType()));
        }, e -> callback.onError(e.getMessage()));
    }

    /** The videos of every category. */
    public static void loadVideos(VideoListCallback callback) {
        loadVideos(0, callback);
    }

    public static void loadVideos(int categoryId, VideoListCallback callback) {
        MessageRobotApi.send("feed/videos?category=" + categoryId, null, reply -> {
            ArrayList<FeedVideo> videos = new Gson().fromJson(reply.get("videos"), new TypeToken<ArrayList<FeedVideo>>() {
            }.getType());
            callback.onVideosLoaded(videos, videos.size());
            callback.onFinish();
        }, e -> {
            callback.onError(e.getMessage());
            callback.onFinish();
        });
    }
}
