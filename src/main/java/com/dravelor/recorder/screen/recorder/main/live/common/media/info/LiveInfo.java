package com.dravelor.recorder.screen.recorder.main.live.common.media.info;

/**
 * What the publisher reports of a running live.
 */
public class LiveInfo {
}
