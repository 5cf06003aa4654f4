/*
 * Runs a small HTTP/1.0 server as a process-wide singleton. start binds a ServerSocket and hands
 * an accept loop to a cached thread pool, and each connection is served on its own task. serve
 * reads only the request line, answers "/" with a listing or streams one file, and then closes the
 * socket. Closing the socket in stop ends the accept loop.
 */
package com.dravelor.recorder.screen.recorder.main.wifitrans;

import android.text.Html;

import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP server of the Wi-Fi transfer: "/" lists the recordings folder, "/name" sends that
 * recording. It listens on the Wi-Fi address; when the asked port is taken, on any free one.
 */
public class WiFiTransManager {
    private static final WiFiTransManager instance = new WiFiTransManager();

    private ServerSocket serverSocket;
    private ExecutorService executor;
    private String host;

    public static WiFiTransManager getInstance() {
        return instance;
    }

    public synchronized void start(String ip, int port) {
        // A running server on the same address is kept as it is; a new address, or no server,
        // leads to a restart.
        if (serverSocket != null && ip.equals(host)) {
            return;
        }
        stop();
        try {
            InetAddress address = InetAddress.getByName(ip);
            try {
                serverSocket = new ServerSocket(port, 50, address);
            } catch (BindException e) {
                // Port 0 lets the system pick a free port; getPort reads back the chosen one.
                serverSocket = new ServerSocket(0, 50, address);
            }
        } catch (IOException e) {
            Logger.d("WiFiTrans", "no server: " + e);
            return;
        }
        host = ip;
        executor = Executors.newCachedThreadPool();
        // A local copy, so the loop keeps checking its own socket even after stop nulls the field
        // or a restart replaces it.
        final ServerSocket server = serverSocket;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        // accept throws once stop closes the socket, and that ends the loop.
                        return;
                    }
                }
            }
        });
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
            }
            executor.shutdown();
            serverSocket = null;
            host = null;
        }
    }

    public synchronized String getHost() {
        return host;
    }

    public synchronized int getPort() {
        // -1 when stopped; otherwise the bound port, which may differ from the one asked for.
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    private static void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // String.valueOf turns a null line from a closed connection into "null", which has no
            // second token and so falls back to "/".
            String[] request = String.valueOf(reader.readLine()).split(" ");
            OutputStream out = socket.getOutputStream();
            String dirPath = StoragePaths.Video.getDirectory();
            File dir = dirPath == null ? null : new File(dirPath);
            // The second token of "GET /a%20b.mp4 HTTP/1.1" decodes to "/a b.mp4"; a malformed
            // escape throws IllegalArgumentException, which is caught below.
            String path = request.length > 1 ? URLDecoder.decode(request[1], "UTF-8") : "/";
            if (dir != null && "/".equals(path)) {
                StringBuilder page = new StringBuilder("<html><body><ul>");
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile()) {
                            // URLEncoder writes spaces as "+", which becomes "%20" in the link;
                            // the visible name is HTML-escaped separately.
                            page.append("<li><a href=\"/").append(URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20"))
                                    .append("\">").append(Html.escapeHtml(f.getName())).append("</a></li>");
                        }
                    }
                }
                byte[] body = page.append("</ul></body></html>").toString().getBytes("UTF-8");
                respond(out, "200 OK", "text/html; charset=utf-8", body.length);
                out.write(body);
            } else {
                // An empty path gives no file; otherwise the leading "/" is dropped to get the
                // name inside the folder.
                File file = dir == null || path.isEmpty() ? null : new File(dir, path.substring(1));
                // Only direct children of the folder are served: a path with a second "/", such as
                // "/a/b.mp4", gets 404, as do a missing file and a directory.
                if (file == null || path.indexOf('/', 1) >= 0 || !file.isFile()) {
                    respond(out, "404 Not Found", "text/plain", 0);
                } else {
                    respond(out, "200 OK", "video/mp4", file.length());
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                }
            }
            out.flush();
        } catch (IOException | IllegalArgumentException e) {
            Logger.d("WiFiTrans", "request failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private static void respond(OutputStream out, String status, String type, long length) throws IOException {
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
    }
}
