/*
 * Host-supplied callback that loads icon and banner images from URLs into views.
 */
package galmenix.android.center;

import android.widget.ImageView;

public interface MessageImageLoader {
    void inflateIcon(ImageView icon, String url);
    void inflateBanner(ImageView banner, String url);
}
