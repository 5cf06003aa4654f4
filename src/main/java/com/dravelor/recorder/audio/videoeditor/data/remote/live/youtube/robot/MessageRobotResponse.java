/*
 * Holds the robot's settings in private fields that are only read through getters. There are no
 * setters or constructor arguments, so the fields keep Java defaults (false, 0, null) unless
 * something fills them reflectively.
 */
package com.dravelor.recorder.audio.videoeditor.data.remote.live.youtube.robot;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.model.ReplyItem;

import java.util.List;

/**
 * The message robot's settings and custom replies as the robot server keeps them.
 */
public class MessageRobotResponse {

    public static class RemoteConfig {
        private boolean robotEnabled;
        private boolean subscribeEnabled;
        private boolean donationEnabled;
        private boolean welcomeEnabled;
        private long welcomeDuration;
        private List<ReplyItem> items;

        public boolean getRobotEnabled() {
            return robotEnabled;
        }

        public boolean getSubscribeEnabled() {
            return subscribeEnabled;
        }

        public boolean getDonationEnabled() {
            return donationEnabled;
        }

        public boolean getWelcomeEnabled() {
            return welcomeEnabled;
        }

        public long getWelcomeDuration() {
            return welcomeDuration;
        }

        /**
         * May be null when no replies were filled in, so callers must check before iterating.
         */
        public List<ReplyItem> getItems() {
            return items;
        }
    }
}
