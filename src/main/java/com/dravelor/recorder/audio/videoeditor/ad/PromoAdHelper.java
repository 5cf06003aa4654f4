/*
 * Supplies in-house promotion views in place of network ads. getRandomPromo draws an app from two
 * cached static lists, refilling them from a remote JSON config and a built-in set of three apps.
 * bindPromoView then inflates the given layout and makes its parts open the app's store link. Apps
 * that are not installed are preferred, and installed ones are the fallback. Each drawn app is
 * removed from its list, so an app repeats only after a list empties and is reloaded.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceRegionHelper;
import unnamed.ImageLoader;
import unnamed.LocaleUtils;
import unnamed.PackageUtils;

public class PromoAdHelper {

    /**
     * Shared by every caller and never cleared. Entries leave only when getRandomPromo draws them.
     */
    private static LinkedList<PromoApp> installedApps = new LinkedList<>();
    private static LinkedList<PromoApp> notInstalledApps = new LinkedList<>();

    /**
     * 获取一个随机的
     * @param layout layout containing the admob_native_icon, admob_native_title,
     *               admob_native_desc and admob_native_btn views
     * @return the bound promo view, or null when there is no promo app
     */
    public static View getRandomPromo(Context context, int layout) {

        LinkedList<PromoApp> promoApps = getPromoList(context);
        if (promoApps.isEmpty()) {
            return null;
        }

        Random random = new Random();
        // The pick is uniform: with three entries nextInt(3) yields 0, 1 or 2, and the removal
        // below shrinks the list to two.
        int index = random.nextInt(promoApps.size());
        PromoApp app = promoApps.remove(index);

        return bindPromoView(app, context, layout);
    }

    public static void releaseView(View adView) {
    }

    private static View bindPromoView(PromoApp promo, Context context, int layout) {
        View adView = LayoutInflater.from(context).inflate(layout, null);
        ImageView imageView = adView.findViewById(R.id.admob_native_icon);
        TextView title = adView.findViewById(R.id.admob_native_title);
        TextView summary = adView.findViewById(R.id.admob_native_desc);
        TextView action = adView.findViewById(R.id.admob_native_btn);
        // Remote entries have an icon URL and no resource. Built-in ones have a null URL, which
        // counts as empty, so they use their drawable. With neither, the icon is hidden.
        if (!TextUtils.isEmpty(promo.iconUrl)) {
            ImageLoader.with(context).load(promo.iconUrl).into(imageView);
        } else if (promo.iconRes != 0) {
            imageView.setImageResource(promo.iconRes);
        } else {
            imageView.setVisibility(View.GONE);
        }
        title.setText(promo.title);
        summary.setText(promo.description);
        action.setText(promo.installed ? "Open" : context.getString(R.string.install));

        // Tapping any of the four views opens the store link for this app's package, with a fixed
        // referrer query string.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ga =  "&referrer=utm_source%3DXPlayer%26utm_medium%3DListAd";
                LocaleUtils.openLink(context, promo.packageName, ga);
            }
        };

        title.setOnClickListener(clickListener);
        summary.setOnClickListener(clickListener);
        imageView.setOnClickListener(clickListener);
        action.setOnClickListener(clickListener);

        // Marks the view as a self promotion rather than a network ad.
        adView.setTag(R.id.tagID_self_list_ad_flag, true);
        return adView;
    }

    /**
     * Order matters: not-installed apps first, then a reload, and only if that still finds none,
     * the installed list. That list may itself be empty, in which case getRandomPromo returns
     * null.
     */
    private static LinkedList<PromoApp> getPromoList(Context context) {
        if (!notInstalledApps.isEmpty()) {
            return notInstalledApps;
        }

        loadPromoLists(context);
        if (!notInstalledApps.isEmpty()) {
            return notInstalledApps;
        }

        return installedApps;
    }

    /**
     * Remote apps are parsed first so their package names can suppress matching built-in entries.
     * While installed apps are still cached, both loaders skip installed packages to avoid adding
     * them twice. Not-installed apps are always re-added, which restarts the rotation.
     */
    private static void loadPromoLists(Context context) {
        final boolean hasInstalled = !installedApps.isEmpty();
        Set<String> remotePackages = parseRemoteApps(context, hasInstalled);
        addBuiltInApps(context, hasInstalled, remotePackages);
    }

    private static Set<String> parseRemoteApps(Context context, boolean ignoreInstalled) {
        String config = DeviceRegionHelper.getPromoConfig(context);
        Set<String> resultPackages = new HashSet<>();
        if (TextUtils.isEmpty(config)) {
            return resultPackages;
        }

        try {
            JSONArray jsonArray = new JSONArray(config);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                PromoApp app = new PromoApp();
                app.packageName = object.optString("package", "");
                app.installed = PackageUtils.isAppInstalled(context, app.packageName);
                // The name is recorded before the skip check, so a remote package always blocks
                // its built-in twin even when this entry is dropped. A missing package key yields
                // an empty name.
                resultPackages.add(app.packageName);

                if (ignoreInstalled && app.installed) {
                    continue;
                }
                app.title = object.optString("app_name", "");
                app.description = object.optString("app_des", "");
                app.iconUrl = object.optString("app_icon", "");
                if (app.installed) {
                    installedApps.add(app);
                } else {
                    notInstalledApps.add(app);
                }
            }
        } catch (JSONException e) {
            // A malformed entry stops the parse, but apps added before it stay in the lists.
            e.printStackTrace();
        }
        return resultPackages;
    }

    private static void addBuiltInApps(Context context, boolean ignoreInstalled, Set<String> remoteAppPackages) {
        // These are parallel arrays read by the same index. The loop is bounded by packageNames,
        // so all four arrays must keep the same length and order.
        String[] packageNames = new String[]{"mp3videoconverter.videotomp3.videotomp3converter", "video.player.videoplayer", "glitchvideoeditor.videoeffects.glitchvideoeffect"};
        String[] titles = new String[]{"Video to MP3 Converter", "XPlayer", "Glitch Video Effect"};
        String[] descriptions = new String[]{"Extract music from video, Easy & Fast.",
                                             "Clean, Powerful, Support All Format", "100+ VHS, Glitch effects & filters."};
        int[] iconRes = new int[]{R.drawable.ic_video2mp3_logo, R.drawable.ic_xplayer,
                                  R.drawable.ic_video_glitch};

        for (int i = 0; i < packageNames.length; i++) {
            PromoApp promoApp = new PromoApp();
            promoApp.packageName = packageNames[i];
            // The remote config overrides a built-in entry with the same package.
            if (remoteAppPackages.contains(promoApp.packageName)) {
                continue;
            }
            promoApp.installed = PackageUtils.isAppInstalled(context, promoApp.packageName);
            if (ignoreInstalled && promoApp.installed) {
                continue;
            }
            promoApp.title = titles[i];
            promoApp.description = descriptions[i];
            promoApp.iconRes = iconRes[i];

            if (promoApp.installed) {
                installedApps.add(promoApp);
            } else {
                notInstalledApps.add(promoApp);
            }
        }
    }

    private static class PromoApp {
        private String packageName;
        private int iconRes;
        private String iconUrl;
        private String title;
        private String description;
        private boolean installed;
    }
}
