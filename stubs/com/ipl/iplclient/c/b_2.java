// Stand-in for the install-attribution client's result (com.ipl.iplclient), which no registry
// serves: e() is the deep link, f() the retry count.
package com.ipl.iplclient.c;

public class b_2 {
    private final String deepLink;
    private final int retryCount;

    public b_2(String deepLink, int retryCount) {
        this.deepLink = deepLink;
        this.retryCount = retryCount;
    }

    public String e() {
        return deepLink;
    }

    public int f() {
        return retryCount;
    }
}
