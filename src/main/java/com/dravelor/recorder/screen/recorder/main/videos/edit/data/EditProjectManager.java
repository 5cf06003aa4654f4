package com.dravelor.recorder.screen.recorder.main.videos.edit.data;

/**
 * The edit project being worked on: one EditData shared by the editor and its edit screens.
 * The screens take it, change their part and save it back.
 */
public class EditProjectManager {
    private static EditData current;

    public static synchronized EditData getEditData() {
        return current;
    }

    public static synchronized void saveEditData(EditData data) {
        current = data;
    }

    /** Starts a new project on the video unless the current one is on it already. */
    public static synchronized EditData open(String videoPath) {
        if (current == null || !videoPath.equals(current.path)) {
            current = new EditData();
            current.path = videoPath;
        }
        return current;
    }
}
