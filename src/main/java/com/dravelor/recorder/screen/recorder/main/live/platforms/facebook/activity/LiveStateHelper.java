package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.activity;

/**
 * State of the Facebook create screen's live; the screen only keeps one.
 */
class LiveStateHelper {
}
