package com.dravelor.recorder.screen.recorder.ui.widget.item;

/**
 * One entry of the "post to" list: its kind (4 a group, 5 the add-group entry), title and data.
 */
public class LiveTargetItem {
    public int type;
    public String title;
    public Object data;
}
