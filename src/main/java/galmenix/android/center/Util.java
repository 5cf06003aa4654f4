/*
 * Static helpers for the message center, each working from a Context. They cover resource ids
 * found by name in the app's package, the app icon, version code and name, the process name and
 * the installing store, plus finding links in message text and opening a link or activity.
 * Failures are absorbed: lookups fall back to 0, an empty string, "unknown" or the package name,
 * and a link that can't be opened is only logged.
 */
package galmenix.android.center;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * The message center's lookups: its resources by name, the app's version, process and installer,
 * links in message text, and opening them.
 */
class Util {

    static int getLayout(Context context, String name) {
        // getIdentifier returns 0 when the name is not found, so callers get 0 rather than an
        // error; the three lookups below behave the same way.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    static int getString(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    static Drawable getAppIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The list holds this app's running processes; matching the pid picks the one this
                // code runs in, whose name can differ from the package name.
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        // With no manager, no list or no match, the package name is returned.
        return context.getPackageName();
    }

    /** The package of the store that installed the app, or "unknown". */
    static String getInstallSource(Context context) {
        String installer = null;
        try {
            // getInstallerPackageName gives null when no store is recorded as the installer; that
            // case and any exception both end as "unknown".
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(installer) ? "unknown" : installer;
    }

    static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for the basic fields only, which include the version code and name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The topic name with each character a messaging topic can't hold turned into "_". */
    static String verifyChannel(String channel) {
        // Example: "News Feed!" becomes "News_Feed_"; null gives an empty string.
        return channel == null ? "" : channel.replaceAll("[^a-zA-Z0-9-_.~%]", "_");
    }

    static List<String> extractLinks(String text) {
        List<String> links = new ArrayList<>();
        if (text == null) {
            return links;
        }
        // Patterns.WEB_URL also matches links written without a scheme.
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            // Links are returned in the order they appear in the text.
            links.add(matcher.group());
        }
        return links;
    }

    static boolean isYoutubeLink(String link) {
        String host = Uri.parse(link).getHost();
        // A link without a scheme parses with no host and gives false; subdomains such as
        // m.youtube.com pass through endsWith.
        return host != null && (host.endsWith("youtube.com") || host.equals("youtu.be"));
    }

    /** Opens the activity the link names, or else the link itself. */
    static void openDeepLink(Context context, String deepLink, Class<?> activity) {
        if (activity != null) {
            // deepLink is not used when an activity class is given; FLAG_ACTIVITY_NEW_TASK lets
            // this start from a context that is not an Activity.
            context.startActivity(new Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            openUrl(context, deepLink);
        }
    }

    static void openUrl(Context context, String url) {
        try {
            // ActivityNotFoundException comes when no installed app handles the URL; it is logged
            // and nothing opens.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
