package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.template;

import java.util.List;

/**
 * An intro or outro template: its id, its picture for vertical and for horizontal videos, and
 * its two text layers.
 */
public class IntroOutroTemplate {
    public String templateId;
    public String horizontalPath;
    public String verticalPath;
    public List<IntroOutroTrack> overlayA;
    public List<IntroOutroTrack> overlayB;

    public IntroOutroTemplate(String templateId) {
        this.templateId = templateId;
    }
}
