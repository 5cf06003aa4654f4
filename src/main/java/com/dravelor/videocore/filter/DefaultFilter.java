package com.dravelor.videocore.filter;

/**
 * Leaves the colours as they are.
 */
public class DefaultFilter implements VideoFilter {
    @Override
    public String getFragmentBody() {
        return "gl_FragColor = color;";
    }
}
