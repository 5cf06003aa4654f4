// Stand-in for a media SDK's event listener (com.c.a.a), which no registry serves: the SDK calls
// a(category, key, message) for each event it reports.
package com.c.a.a.d;

public interface a_2 {
    void a(String category, String key, String message);
}
