package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.item;

/**
 * An entry of the live tools list: its id, title, and view type (1 a single tool, 2 the two
 * component location tools).
 */
public class ToolItem {
    public final int id;
    public final int viewType;
    public final String title;
    public ToolClick listener;

    public interface ToolClick {
        void onToolSelected(int id);
    }

    public ToolItem(int id, int viewType, String title, ToolClick listener) {
        this.id = id;
        this.viewType = viewType;
        this.title = title;
        this.listener = listener;
    }
}
