package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.template;

import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.IntroOutroManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The intro and outro templates the app holds: one per picture in the templates' vertical folder
 * (the picture's name is the template id).
 */
public class IntroOutroTemplateRepository {

    public static List<IntroOutroTemplate> getIntroTemplates() {
        return list("/IntroOutro/Intro/Vertical");
    }

    public static List<IntroOutroTemplate> getOutroTemplates() {
        return list("/IntroOutro/Outro/Vertical");
    }

    private static List<IntroOutroTemplate> list(String dir) {
        List<IntroOutroTemplate> templates = new ArrayList<>();
        java.util.Map<String, String> paths = IntroOutroManager.getInstance().getPathMap(dir);
        if (paths != null) {
            for (String id : paths.keySet()) {
                templates.add(new IntroOutroTemplate(id));
            }
        }
        return templates;
    }
}
