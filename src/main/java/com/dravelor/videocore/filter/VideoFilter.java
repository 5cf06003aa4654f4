package com.dravelor.videocore.filter;

/**
 * A colour filter applied to each exported frame: the fragment shader body that turns the sampled
 * colour {@code color} into {@code gl_FragColor}.
 */
public interface VideoFilter {
    String getFragmentBody();
}
