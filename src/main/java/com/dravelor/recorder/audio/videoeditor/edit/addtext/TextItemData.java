package com.dravelor.recorder.audio.videoeditor.edit.addtext;

/**
 * A text overlay's words and when it shows: from startMs to endMs of the kept range, on one of
 * the timeline's three rows.
 */
public class TextItemData {
    private String text;
    public long startMs;
    public long endMs;
    public int row;

    public TextItemData(String text, long startMs, long endMs, int row) {
        this.text = text;
        this.startMs = startMs;
        this.endMs = endMs;
        this.row = row;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
