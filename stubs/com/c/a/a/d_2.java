// Stand-in for the RTMP client SDK's session (com.c.a.a), which no registry serves: a(url) reads an
// rtmp:// address into host, port, app and stream; null when the address is none.
package com.c.a.a;

import android.net.Uri;

public final class d_2 {
    public final String host;
    public final int port;
    public final String app;
    public final String stream;

    private d_2(String host, int port, String app, String stream) {
        this.host = host;
        this.port = port;
        this.app = app;
        this.stream = stream;
    }

    public static d_2 a(String url) {
        Uri uri = Uri.parse(url);
        if (!"rtmp".equals(uri.getScheme()) || uri.getHost() == null || uri.getPathSegments().size() < 2) {
            return null;
        }
        int last = uri.getPathSegments().size() - 1;
        String app = uri.getPath().substring(1, uri.getPath().lastIndexOf('/'));
        return new d_2(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort(), app, uri.getPathSegments().get(last));
    }
}
