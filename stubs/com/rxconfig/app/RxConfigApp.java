package com.rxconfig.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RxConfig remote-config client (not served here). Its config server can't be
 * had, so its nodes hold no fetched values and every read answers the caller's default.
 */
public class RxConfigApp {
    private static final RxConfigApp INSTANCE = new RxConfigApp();

    private final Map<String, RxConfigNode> nodes = new HashMap<>();

    public static RxConfigApp get() {
        return INSTANCE;
    }

    public static RxConfigNode getNode(Context context, String name) {
        return INSTANCE.node(name);
    }

    public RxConfigNode getNode1() {
        return node("node1");
    }

    private synchronized RxConfigNode node(String name) {
        RxConfigNode node = nodes.get(name);
        if (node == null) {
            node = new RxConfigNode();
            nodes.put(name, node);
        }
        return node;
    }
}
