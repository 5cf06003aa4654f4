/*
 * Gson model for one pushed message. It carries display text, icon and banner URLs, a deep link,
 * notification text, two flags and two topic lists used for filtering. It also holds an id, a read
 * state and a receive time that are filled in locally when the message is stored.
 */
package galmenix.android.center;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings({"CanBeFinal", "unused"})
public class Message {

    // Overwritten by the id returned from MessageDatabase.addMessage once the message is stored,
    // so any id in the payload does not survive.
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("icon")
    private String icon;

    @SerializedName("banner")
    private String banner;

    @SerializedName("body")
    private String body;

    @SerializedName("button")
    private String button;

    // MessageAdapter checks this link first: a YouTube link opens a video dialog instead of the
    // body view.
    @SerializedName("dlink")
    private String deepLink;

    @SerializedName("ntitle")
    private String notiTitle;

    @SerializedName("nbody")
    private String notiBody;

    @SerializedName("fclick")
    private boolean forceClick;

    // Toggles the label view on each list row between visible and gone.
    @SerializedName("slabel")
    private boolean showLabel;

    // MessageCenter checks both topic lists against its subscribed channel set. Any channel listed
    // under exTopic drops the message. When tgTopic is non-empty, the message needs at least one
    // of its topics among the subscribed channels.
    @SerializedName("exTopic")
    private List<String> excludeTopics;

    @SerializedName("tgTopic")
    private List<String> targetTopics;

    // No JSON name is declared here. MessageCenter sets the read state to false and the time to
    // the current clock on receipt, replacing any payload values.
    private boolean isRead;

    private long time;

    int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    String getIcon() {
        return icon;
    }

    void setIcon(String icon) {
        this.icon = icon;
    }

    String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    String getButton() {
        return button;
    }

    void setButton(String button) {
        this.button = button;
    }

    String getDeepLink() {
        return deepLink;
    }

    void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    String getNotiTitle() {
        return notiTitle;
    }

    String getNotiBody() {
        return notiBody;
    }

    boolean isForceClick() {
        return forceClick;
    }

    boolean isShowLabel() {
        return showLabel;
    }

    void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    boolean isRead() {
        return isRead;
    }

    void setRead(boolean read) {
        isRead = read;
    }

    long getTime() {
        return time;
    }

    void setTime(long time) {
        this.time = time;
    }

    List<String> getExcludeTopics() {
        return excludeTopics;
    }

    List<String> getTargetTopics() {
        return targetTopics;
    }

    @Override
    public String toString() {
        // Leaves out the banner and both topic lists.
        return "Message{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", body='" + body + '\'' +
                ", button='" + button + '\'' +
                ", deepLink='" + deepLink + '\'' +
                ", notiTitle='" + notiTitle + '\'' +
                ", notiBody='" + notiBody + '\'' +
                ", forceClick=" + forceClick +
                ", showLabel=" + showLabel +
                ", isRead=" + isRead +
                ", time=" + time +
                '}';
    }
}
