package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.moderator;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.MessageRobotApi;

/**
 * Makes the message robot a moderator of the account's live chat again.
 */
public class ModeratorHelper {

    public interface ModeratorCallback extends MessageRobotApi.ModeratorCallback {
    }

    public static void addModerator(ModeratorCallback callback) {
        MessageRobotApi.authorizeModerator(callback);
    }
}
