package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.config;

import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.model.GameType;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Stores a chosen category as JSON text in TamagoConfig and reads it back (null when none or unreadable).
 */
public class GameTypeHelper {

    public static String toConfig(GameType gameType) {
        return new Gson().toJson(gameType);
    }

    public static GameType fromId(String config) {
        try {
            GameType type = new Gson().fromJson(config, GameType.class);
            return type == null || type.name == null ? null : type;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
