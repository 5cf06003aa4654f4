/*
 * Holds the message robot's five settings as one value object. The two constructors build it or
 * copy it, getters and setters change single fields, and equals with hashCode compare whole
 * settings. A copy made with the second constructor therefore stays equal to its source until a
 * field of either one changes.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.model;

/**
 * What the message robot does in a live: whether it runs, and which of its messages it sends
 * (thanks for subscriptions and donations, a welcome every welcomeDuration ms).
 */
public class MessageRobotSettings {
    public boolean robotEnabled;
    private boolean subscribeEnabled;
    private boolean donationEnabled;
    private boolean welcomeEnabled;
    /**
     * Milliseconds between two welcome messages; it only matters while welcomeEnabled is true.
     */
    private long welcomeDuration;

    public MessageRobotSettings(boolean robotEnabled, boolean subscribeEnabled, boolean donationEnabled,
                                boolean welcomeEnabled, long welcomeDuration) {
        this.robotEnabled = robotEnabled;
        this.subscribeEnabled = subscribeEnabled;
        this.donationEnabled = donationEnabled;
        this.welcomeEnabled = welcomeEnabled;
        this.welcomeDuration = welcomeDuration;
    }

    /**
     * Copies field by field through the main constructor; since all five fields are primitives,
     * the copy shares no state with other.
     */
    public MessageRobotSettings(MessageRobotSettings other) {
        this(other.robotEnabled, other.subscribeEnabled, other.donationEnabled, other.welcomeEnabled, other.welcomeDuration);
    }

    public boolean isRobotEnabled() {
        return robotEnabled;
    }

    public void setRobotEnabled(boolean robotEnabled) {
        this.robotEnabled = robotEnabled;
    }

    public boolean isSubscribeEnabled() {
        return subscribeEnabled;
    }

    public void setSubscribeEnabled(boolean subscribeEnabled) {
        this.subscribeEnabled = subscribeEnabled;
    }

    public boolean isDonationEnabled() {
        return donationEnabled;
    }

    public void setDonationEnabled(boolean donationEnabled) {
        this.donationEnabled = donationEnabled;
    }

    public boolean isWelcomeEnabled() {
        return welcomeEnabled;
    }

    public void setWelcomeEnabled(boolean welcomeEnabled) {
        this.welcomeEnabled = welcomeEnabled;
    }

    public long getWelcomeDuration() {
        return welcomeDuration;
    }

    public void setWelcomeDuration(long welcomeDuration) {
        this.welcomeDuration = welcomeDuration;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check;
        // subclasses are compared like this class.
        if (!(o instanceof MessageRobotSettings)) {
            return false;
        }
        MessageRobotSettings s = (MessageRobotSettings) o;
        return robotEnabled == s.robotEnabled && subscribeEnabled == s.subscribeEnabled && donationEnabled == s.donationEnabled
                && welcomeEnabled == s.welcomeEnabled && welcomeDuration == s.welcomeDuration;
    }

    @Override
    public int hashCode() {
        // Adds the low 32 bits of welcomeDuration to a flag mask of robot 1, subscribe 2, donation
        // 4 and welcome 8. For example, robot and welcome on with a duration of 60000 give 60000 +
        // 1 + 8 = 60009. Every field that equals compares feeds this sum, so equal settings always
        // get equal hashes.
        return (int) welcomeDuration + (robotEnabled ? 1 : 0) + (subscribeEnabled ? 2 : 0) + (donationEnabled ? 4 : 0) + (welcomeEnabled ? 8 : 0);
    }
}
