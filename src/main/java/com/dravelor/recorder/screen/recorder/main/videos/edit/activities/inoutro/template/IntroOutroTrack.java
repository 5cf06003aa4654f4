package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.template;

/**
 * One text layer of an intro or outro template, as the user edited it.
 */
public class IntroOutroTrack {
    public String text;

    public IntroOutroTrack(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntroOutroTrack && (text == null ? ((IntroOutroTrack) o).text == null
                : text.equals(((IntroOutroTrack) o).text));
    }

    @Override
    public int hashCode() {
        return text == null ? 0 : text.hashCode();
    }
}
