package com.dravelor.recorder.screen.recorder.main.scene.result.extrainfo.data;

/**
 * A recommendation shown on a result page: its id and type ("video", "apprecommender",
 * "function", "banner").
 */
public class AppRecommend {
    public String id;
    public String type;
}
