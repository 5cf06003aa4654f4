// Stand-in for the push-notification SDK's start configuration (com.dianxinos.library.notify),
// which no registry serves: a is the context, b the debug flag, d the environment, e the package,
// f the server address.
package com.dianxinos.library.notify.c_2;

import android.content.Context;

public class d_2 {
    public Context a;
    public boolean b;
    public String d;
    public String e;
    public String f;
}
