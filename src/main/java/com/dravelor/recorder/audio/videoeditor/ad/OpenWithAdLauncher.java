/*
 * Shows full-window promotions for three companion apps, or opens the app directly when it is
 * already installed. Each method follows the same path: check installation, inflate a promo
 * layout, fill its cover and logo images, and show it in a popup over the activity's decor view. A
 * tap on the close button, the install button or the layout itself dismisses the popup. Only the
 * install button also opens the store with a referrer. An analytics event is logged both when the
 * app is launched and when the popup is shown.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

import unnamed.Analytics;
import unnamed.LocaleUtils;
import unnamed.PackageUtils;

/**
 * Launcher class for cross promotion in "Open with" flows.
 */
public class OpenWithAdLauncher {
    public static void showPhotoEdit(final Activity activity, final String source, final String packageName) {
        // An installed app is launched at once and no popup is shown. The same show event is still
        // logged, so it counts both paths.
        if (PackageUtils.isInstalled(activity, packageName)) {
            LocaleUtils.launchApp(activity, packageName);
            Analytics.logEvent(source, "OpenWith/ShowPhotoEdit");
            return;
        }

        // Inflated with a null root, because the popup supplies the window and the size.
        final View view = LayoutInflater.from(activity).inflate(R.layout.layout_ad_photo_edit, null);

        ImageView mainImageView = view.findViewById(R.id.ad_cover);
        PackageUtils.loadImage(mainImageView, R.drawable.promote_photo_edit);

        ImageView appLogoImageView = view.findViewById(R.id.appLogoImageView);
        PackageUtils.loadImage(appLogoImageView, R.drawable.ic_photo_edit);

        final TextView viewInstall = view.findViewById(R.id.install);

        // create a focusable PopupWindow with the given layout and correct size
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // Built after the popup so it can dismiss it. The same listener is shared by three views.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap dismisses the popup. Only the install button also logs an install
                // event and opens the store first.
                if (v.getId() == R.id.install) {
                    Analytics.logEvent(source, "OpenWith/Install/ShowPhotoEdit");
                    // The referrer is URL-encoded. For source Main it decodes to
                    // referrer=utm_source=PhotoEdit&utm_medium=Main.
                    LocaleUtils.openStore(activity, packageName, "&referrer=utm_source%3DPhotoEdit%26utm_medium%3D" + source);
                }
                popup.dismiss();
            }
        };

        view.findViewById(R.id.ad_close).setOnClickListener(click);
        viewInstall.setOnClickListener(click);
        // The root listener makes a tap anywhere on the promo close it, not only the close button.
        view.setOnClickListener(click);

        // dismiss the popup window when touched
        popup.setContentView(view);
        // PopupWindow needs a background to handle outside touches, so an empty ColorDrawable is
        // set.
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setOutsideTouchable(true);

        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window token
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

        // Logged after showing, under the same name as the installed-app branch.
        Analytics.logEvent(source, "OpenWith/ShowPhotoEdit");
    }

    /**
     * Same flow as showPhotoEdit, with the transfer layout, images and event names, and a
     * FileTransfer referrer.
     */
    public static void showTransfer(final Activity activity, final String source, final String packageName) {
        if (PackageUtils.isInstalled(activity, packageName)) {
            LocaleUtils.launchApp(activity, packageName);
            Analytics.logEvent(source, "OpenWith/ShowTransfer");
            return;
        }

        final View view = LayoutInflater.from(activity).inflate(R.layout.layout_ad_transfer, null);

        ImageView mainImageView = view.findViewById(R.id.ad_cover);
        PackageUtils.loadImage(mainImageView, R.drawable.promote_file_transfer);

        ImageView appLogoImageView = view.findViewById(R.id.appLogoImageView);
        PackageUtils.loadImage(appLogoImageView, R.drawable.ic_transfer_logo);

        final TextView viewInstall = view.findViewById(R.id.install);

        // create a focusable PopupWindow with the given layout and correct size
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.install) {
                    Analytics.logEvent(source, "OpenWith/Install/ShowTransfer");
                    // For source Main the referrer decodes to
                    // referrer=utm_source=FileTransfer&utm_medium=Main.
                    LocaleUtils.openStore(activity, packageName, "&referrer=utm_source%3DFileTransfer%26utm_medium%3D" + source);
                }
                popup.dismiss();
            }
        };

        view.findViewById(R.id.ad_close).setOnClickListener(click);
        viewInstall.setOnClickListener(click);
        view.setOnClickListener(click);

        // dismiss the popup window when touched
        popup.setContentView(view);
        popup.setBackgroundDrawable(new ColorDrawable());
        // The empty background again lets outside touches dismiss the popup.
        popup.setOutsideTouchable(true);

        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window token
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

        // Same event name as the installed-app branch above.
        Analytics.logEvent(source, "OpenWith/ShowTransfer");
    }

    /**
     * Same flow again for video download, with its own layout, images and events, and a
     * VideoDownload referrer.
     */
    public static void showVideoDownload(final Activity activity, final String source, final String packageName) {
        if (PackageUtils.isInstalled(activity, packageName)) {
            LocaleUtils.launchApp(activity, packageName);
            Analytics.logEvent(source, "OpenWith/ShowVideoDownload");
            return;
        }

        final View view = LayoutInflater.from(activity).inflate(R.layout.layout_ad_video_download, null);

        ImageView mainImageView = view.findViewById(R.id.ad_cover);
        PackageUtils.loadImage(mainImageView, R.drawable.promote_video_download);

        ImageView appLogoImageView = view.findViewById(R.id.appLogoImageView);
        PackageUtils.loadImage(appLogoImageView, R.drawable.ic_video_download_logo);

        final TextView viewInstall = view.findViewById(R.id.install);

        // create a focusable PopupWindow with the given layout and correct size
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.install) {
                    Analytics.logEvent(source, "OpenWith/Install/ShowVideoDownload");
                    // Here utm_source is VideoDownload, and source still fills utm_medium.
                    LocaleUtils.openStore(activity, packageName, "&referrer=utm_source%3DVideoDownload%26utm_medium%3D" + source);
                }
                popup.dismiss();
            }
        };

        view.findViewById(R.id.ad_close).setOnClickListener(click);
        viewInstall.setOnClickListener(click);
        // As in the other methods, the root view also dismisses the popup on tap.
        view.setOnClickListener(click);

        // dismiss the popup window when touched
        popup.setContentView(view);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setOutsideTouchable(true);

        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window token
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

        Analytics.logEvent(source, "OpenWith/ShowVideoDownload");
    }
}
