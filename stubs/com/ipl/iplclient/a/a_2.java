// Stand-in for the install-attribution client (com.ipl.iplclient), which no registry serves. Its
// server is not rebuilt: a(builder) registers the checked parameters and b() starts the client,
// but a deep-link query, a(callback), gets no answer, since there is no server to give one.
package com.ipl.iplclient.a;

import android.content.Context;
import android.text.TextUtils;

public final class a_2 {
    private static c_2 registered;
    private static boolean started;

    private a_2() {
    }

    public static void a(c_2 builder) {
        registered = builder;
    }

    public static void b() {
        started = registered != null;
    }

    public static <T> void a(e_2<T> callback) {
    }

    public interface e_2<T> {
        void a(T result);
    }

    /** Client parameters: b allowed, c debug, d first active time, e signature, f environment, g channel, h auto start. */
    public static class c_2 {
        public final Context context;
        public boolean b;
        public boolean c;
        public long d;
        public String e;
        public String f;
        public String g;
        public boolean h;

        public c_2(Context context) {
            this.context = context;
        }

        /** The parameters are usable when the context, signature and environment are all given. */
        public boolean a() {
            return context != null && !TextUtils.isEmpty(e) && !TextUtils.isEmpty(f);
        }
    }
}
