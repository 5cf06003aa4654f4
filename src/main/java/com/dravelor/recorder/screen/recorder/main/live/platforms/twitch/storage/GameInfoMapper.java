package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.storage;

import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.model.GameInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Stores a chosen category as JSON text and reads it back; text that is not one gives null.
 */
public class GameInfoMapper {

    public static String encode(GameInfo gameInfo) {
        return new Gson().toJson(gameInfo);
    }

    public static GameInfo decode(String text) {
        try {
            GameInfo info = new Gson().fromJson(text, GameInfo.class);
            return info == null || info.name == null ? null : info;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
