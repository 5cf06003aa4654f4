/*
 * Runs a splash screen that fades in the logo and app name, asks for agreement to a policy until
 * it is accepted, preloads an interstitial or a native ad chosen by remote config, and shows that
 * ad before handing off to SplashActivity. The fade's end listener drives the flow. If the policy
 * was already accepted and a network is present, it waits two seconds and calls showAd; otherwise
 * it fades in the policy panel, whose start button stores acceptance and calls showAd at once.
 * showAd picks its path by splashAdType and falls back to showMain when the network, a loaded ad
 * or the resumed state is missing. The flags isNativeAdLoaded, isAllowShowInterAd and
 * isOpenSettingPermission are shared between ad callbacks, lifecycle methods and click handling.
 */
package galmenix.android.act;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rxconfig.app.RxConfigApp;
import com.rxconfig.app.RxConfigNode;
import com.dravelor.recorder.audio.videoeditor.activities.SplashActivity;

import java.util.Objects;

import galmenix.android.GalmenixApp;
import galmenix.android.base.AppAnimatorListener;
import galmenix.android.base.BaseSupportActivity;
import galmenix.android.consent.ConsentSdk;
import galmenix.android.support.AppRemoteConfig;

public class LauncherActivity extends BaseSupportActivity implements View.OnClickListener {
    /**
     * Key in the default shared preferences. Once true, later launches skip the policy panel, and
     * back can go straight to the main screen after a native ad.
     */
    private static final String KEY_POLICY = "spl_agree_policy";
    static final boolean NOT_NEED_PERMISSION = true;
    private SharedPreferences defaultSharedPreferences;
    /**
     * Separate private preferences file, written here only with the time of each launch.
     */
    private SharedPreferences splashPref;
    private RelativeLayout rootViewSplash;
    private LinearLayout rootViewSplashAd;
    private TextView tvSplashAppName;
    private View viewSplashPolicy;
    /**
     * Plays the logo fade and then the name fade. Its end listener drives the rest of the flow,
     * and onDestroy strips that listener.
     */
    private AnimatorSet splAnimator = new AnimatorSet();
    private InterstitialAd mInterstitialAd;
    /**
     * Set true only at the end of a successful initContentAd and reset on a load failure. showAd
     * and onBackPressed read it.
     */
    private boolean isNativeAdLoaded = false;
    private RxConfigNode rxConfigNode1 = RxConfigApp.get().getNode1();
    private RxConfigNode rxExtra;
    /**
     * Cleared in onPause and set again in onResume. A delayed showAd that runs while the activity
     * is not in front therefore goes to the main screen instead of showing the interstitial.
     */
    private boolean isAllowShowInterAd = true;
    private int ntAdImPresCount = 0;

    private TextView tvPerTitle, tvPerMessage, tvPerAllow, tvPerDeny;
    /**
     * Becomes true once the system will no longer show the permission dialog. The allow button
     * then opens app settings, and onResume rechecks the grant.
     */
    private boolean isOpenSettingPermission = false;
    private View viewPermission;
    /**
     * Screen width in pixels, used to size the native media area. It stays 0 if reading the
     * display metrics fails.
     */
    private int mScreenWith;

    /**
     * Overwritten by preloadAd from remote config, where the default is "NATIVE". This initial
     * value only matters if preloadAd never ran.
     */
    private String splashAdType = "INTERSTITIAL";

    private LinearLayout mLayoutRootAd;
    private LinearLayout mLayoutMediaView;
    private ImageView mNativeIconAd;
    private TextView mNativeTitle;
    private TextView mNativeBody;
    private Button mNativeCTA;
    private LinearLayout mLayoutAdChoice;
    private LinearLayout mLayoutContentAd;
    /**
     * Created along with the activity on the main thread, so posted runnables run there. onDestroy
     * clears its queue.
     */
    private Handler handler = new Handler();

    public static void start(Context context, String index) {
        // FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity.
        context.startActivity(new Intent(context, LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed remote config fetch is only logged, so the splash still shows.
        try {
            AppRemoteConfig.get().fetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        // Any exception while building the splash views skips straight to the main screen.
        try {
            setContentView("ex_splash_activity");
            initPermission();
            initSplashAdView();
        } catch (Exception e) {
            e.printStackTrace();
            showMain();
        }
    }

    private void initAnimation() {
    }

    private void getApplicationName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // Uses the label resource when one is set. With labelRes 0 it falls back to the
            // non-localized label. If that is null, the exception is caught and the name view
            // keeps its layout text.
            String appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
            tvSplashAppName.setText(appName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPermission() {
        viewPermission = findViewById("view_permission");
        // Layouts without the permission panel skip all of its setup; the click and result
        // handlers check the same null before touching it.
        if (viewPermission == null) return;
        viewPermission.setVisibility(View.GONE);
        tvPerTitle = (TextView) findViewById("tv_per_title");
        tvPerMessage = (TextView) findViewById("tv_per_message");
        tvPerAllow = (TextView) findViewById("tv_per_allow");
        tvPerDeny = (TextView) findViewById("tv_per_deny");

        tvPerAllow.setOnClickListener(this);
        tvPerDeny.setOnClickListener(this);

        viewPermission = findViewById("view_permission");
        viewPermission.setVisibility(View.GONE);

        // Formats the title resource with the storage label as its single argument.
        tvPerTitle.setText(
                getString(
                        GalmenixApp.get().getString("xiaoying_permission_rationale_allow_title"),
                        getString(GalmenixApp.get().getString("xiaoying_permission_storage"))
                )
        );

        // The message format receives the storage label twice, one copy for each placeholder.
        tvPerMessage.setText(
                getString(
                        GalmenixApp.get().getString("xiaoying_permission_rationale_allow_sdcard_msg"),
                        getString(GalmenixApp.get().getString("xiaoying_permission_storage")),
                        getString(GalmenixApp.get().getString("xiaoying_permission_storage"))
                )
        );
    }

    /**
     * Ad preloading starts here, alongside the fade, so the ad has the fade plus the two second
     * wait to load.
     */
    private void initSplashAdView() {
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        splashPref = getSharedPreferences("spl_asf", MODE_PRIVATE);

        rootViewSplash = (RelativeLayout) findViewById("appadx_splash_view");
        View viewSplashLogo = findViewById("appadx_iv_logo");
        tvSplashAppName = (TextView) findViewById("appadx_iv_app_name");
        viewSplashPolicy = findViewById("appadx_layout_policy");

        try {
            TextView policyTV = (TextView) findViewById("appadx_text_policy");
            // If this fails, the policy text keeps its layout default, and the start button below
            // is still wired.
            ConsentSdk.instance().inflateAgreementString(this, policyTV);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        findViewById("appadx_view_start").setOnClickListener(this);

        getApplicationName(this);
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Objects.requireNonNull((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            mScreenWith = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        rootViewSplashAd = (LinearLayout) findViewById("layout_view_ad");
        // The ad layer stays hidden until showAd swaps it in for a loaded native ad.
        rootViewSplashAd.setVisibility(View.GONE);
        // Two 1500 ms fades in sequence, so the end listener fires about 3 s after start.
        splAnimator.playSequentially(alphaView(viewSplashLogo), alphaView(tvSplashAppName));
        splAnimator.addListener(new AppAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Accepted before: with no network go straight to main, otherwise wait 2 s more
                // (about 5 s after start) and then try the ad. Not accepted: fade in the policy
                // panel and wait for its start button.
                if (defaultSharedPreferences.getBoolean(KEY_POLICY, false)) {
                    if (!isNetworkConnected()) {
                        showMain();
                        return;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPermission();
                        }
                    }, 2000);
                    return;
                }
                AnimatorSet s = new AnimatorSet();
                s.playSequentially(alphaView(viewSplashPolicy));
                s.start();
            }
        });
        splAnimator.start();

        initAdView();

        // apply writes in the background, so recording the timestamp does not block the UI thread.
        splashPref.edit().putLong("last_time_login_app", System.currentTimeMillis()).apply();
    }

    /**
     * Inflates the native ad template into the hidden ad layer, keeping references to its views
     * for initContentAd to fill, then starts the preload.
     */
    private void initAdView() {
        View adSplashView = LayoutInflater.from(this)
                .inflate(GalmenixApp.get().getLayout("ex_layout_ad_splash"), null, false);

        mLayoutRootAd = adSplashView.findViewById(GalmenixApp.get().getViewId("root_ad_view"));
        mLayoutMediaView = adSplashView.findViewById(GalmenixApp.get().getViewId("native_layout_media"));
        if (mLayoutMediaView != null) {
            // 16:9 height from the screen width, with the integer division done first. A width of
            // 1080 gives 1080/16 = 67, then 67*9 = 603 px rather than 607. A width of 0 gives a
            // height of 0.
            mLayoutMediaView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mScreenWith / 16 * 9));
            mLayoutMediaView.requestLayout();
        }

        mNativeIconAd = adSplashView.findViewById(GalmenixApp.get().getViewId("native_ad_icon"));
        mNativeTitle = adSplashView.findViewById(GalmenixApp.get().getViewId("native_ad_title"));
        mNativeBody = adSplashView.findViewById(GalmenixApp.get().getViewId("native_ad_body"));
        mNativeCTA = adSplashView.findViewById(GalmenixApp.get().getViewId("native_cta"));
        mLayoutAdChoice = adSplashView.findViewById(GalmenixApp.get().getViewId("native_adchoice_view"));
        mLayoutContentAd = adSplashView.findViewById(GalmenixApp.get().getViewId("layout_content_ad"));

        // Both skip buttons lead to showMain through onClick.
        adSplashView.findViewById(GalmenixApp.get().getViewId("appadx_btn_skip_ad")).setOnClickListener(this);
        adSplashView.findViewById(GalmenixApp.get().getViewId("appadx_btn_skip_ad2")).setOnClickListener(this);
        rootViewSplashAd.removeAllViews();
        rootViewSplashAd.addView(adSplashView);

        preloadAd();
    }

    private void preloadAd() {
        rxExtra = RxConfigApp.getNode(this, "node2");
        // Any value other than exactly "INTERSTITIAL" takes the native path, both here and in
        // showAd.
        splashAdType = rxExtra.getString("extra_ad_splash_type", "NATIVE");

        if ("INTERSTITIAL".equals(splashAdType)) {
            preloadInterstitialAd();
        } else {
            preloadNativeAd();
        }
    }

    private void preloadInterstitialAd() {
        Log.i("GALMENIX_LOG", "preloadInterstitialAd");
        // With the remote switch off, mInterstitialAd stays null, which showAd treats as not
        // loaded.
        if (!rxConfigNode1.getBool("gad_it_splash_live", true)) return;
        String amId = rxConfigNode1.getEString("gad_it_splash");

        if (TextUtils.isEmpty(amId))
            amId = "";

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(amId);
        // On this path only closing the interstitial leads to the main screen. Load results are
        // just logged, because showAd checks isLoaded itself.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                showMain();
            }

            @Override
            public void onAdLoaded() {
                Log.i("GALMENIX_LOG", "onAdLoaded: 1");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.i("GALMENIX_LOG", "onAdFailedToLoad: " + i);
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private long minuteToMillisecond(int minutes) {
        // Example: 5 minutes gives 5*60*1000 = 300000 ms.
        return minutes * 60 * 1000;
    }

    private void preloadNativeAd() {
        try {
            // When offline or switched off, nothing is requested and isNativeAdLoaded stays false,
            // so showAd goes to main.
            if (!isNetworkConnected())
                return;
            String amId = rxConfigNode1.getEString("gad_nt_splash");
            if (!rxConfigNode1.getBool("gad_nt_splash_live", true)) {
                Log.i("GALMENIX_LOG", "Disable");
                return;
            }

            if (TextUtils.isEmpty(amId)) {
                amId = "ca-app-pub-0000000000000000/0000000000";
            }

            AdLoader.Builder builder = new AdLoader.Builder(this, amId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Binds a loaded ad into the prepared template right away, before the
                            // splash decides whether to show it.
                            initContentAd(unifiedNativeAd);
                        }
                    });

            AdLoader adLoader = builder.withNativeAdOptions(new NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build()).withAdListener(new AdListener() {
                @Override
                public void onAdImpression() {
                    Log.i("GALMENIX_LOG", "onAdImpression");
                }

                @Override
                public void onAdClosed() {
                    showMain();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.i("GALMENIX_LOG", "onAdFailedToLoad = " + i);
                    // A failed load keeps showAd and onBackPressed from treating the ad layer as
                    // ready.
                    isNativeAdLoaded = false;
                }

                @Override
                public void onAdClicked() {
                    Log.i("GALMENIX_LOG", "onAdClicked = ");
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the ad layer for each loaded ad: clears old children, sets the text assets, and
     * wraps the content layout in a new UnifiedNativeAdView registered with the asset views. The
     * ad counts as loaded only after every step succeeds; any exception leaves the flag false.
     */
    private void initContentAd(UnifiedNativeAd unifiedNativeAd) {
        try {
            mLayoutMediaView.removeAllViews();
            mLayoutAdChoice.removeAllViews();
            mLayoutRootAd.removeAllViews();

            mNativeTitle.setText(unifiedNativeAd.getHeadline());
            mNativeBody.setText(unifiedNativeAd.getBody());
            mNativeCTA.setText(unifiedNativeAd.getCallToAction());

            UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(this);
            unifiedNativeAdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            MediaView amMediaView = new MediaView(this);
            mLayoutMediaView.addView(amMediaView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mLayoutMediaView.setBackgroundColor(Color.parseColor("#e0e0e0"));

            NativeAd.Image icon = unifiedNativeAd.getIcon();
            // The icon is optional in a native ad, so without one the icon view keeps its current
            // image.
            if (icon != null && icon.getDrawable() != null)
                mNativeIconAd.setImageDrawable(icon.getDrawable());

            amMediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

            unifiedNativeAdView.setHeadlineView(mNativeTitle);
            unifiedNativeAdView.setMediaView(amMediaView);
            unifiedNativeAdView.setCallToActionView(mNativeCTA);
            unifiedNativeAdView.setBodyView(mNativeBody);
            unifiedNativeAdView.setIconView(mNativeIconAd);
            // Called after all asset views are set, so they are already registered when the ad is
            // bound to the view.
            unifiedNativeAdView.setNativeAd(unifiedNativeAd);

            // A view can have only one parent, so the content layout is detached from the inflated
            // template before moving into the ad view. Adding it while still attached would throw.
            ViewGroup parent = (ViewGroup) mLayoutContentAd.getParent();
            if (parent != null) {
                parent.removeView(mLayoutContentAd);
            }

            unifiedNativeAdView.addView(mLayoutContentAd);
            mLayoutRootAd.addView(unifiedNativeAdView);
            mLayoutRootAd.setVisibility(View.VISIBLE);
            isNativeAdLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isGrantedPermission() {
        // Below API 23 permissions are granted at install, so this reports true. Otherwise it
        // checks write storage for this process and user.
        if (Build.VERSION.SDK_INT < 23) return true;
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        // A null active network counts as offline.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    private void checkPermission() {
        // Both the delayed path after the fade and the start button reach showAd through here.
        showAd();
    }

    @Override
    public void onClick(View v) {
        try {
            // Records acceptance before going to the ad, so the next launch skips the policy panel
            // and takes the delayed path.
            if (v.getId() == GalmenixApp.get().getViewId("appadx_view_start")) {
                try {
                    FirebaseAnalytics.getInstance(this).logEvent("accept_policy", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                defaultSharedPreferences.edit().putBoolean(KEY_POLICY, true).apply();
                this.checkPermission();
                return;
            }

            if (v.getId() == GalmenixApp.get().getViewId("tv_per_allow")) {
                // In settings mode, opens this app's details screen. NO_HISTORY and
                // EXCLUDE_FROM_RECENTS keep that screen out of the back stack and recents, and
                // onResume rechecks the grant on return.
                if (isOpenSettingPermission) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                } else {
                    if (viewPermission == null) return;
                    viewPermission.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Request code 200 is matched in onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                    }
                }
                return;
            }

            if (v.getId() == GalmenixApp.get().getViewId("tv_per_deny")) {
                finish();
            }

            // Both skip buttons in the native ad layer leave for the main screen.
            if (v.getId() == GalmenixApp.get().getViewId("appadx_btn_skip_ad") || v.getId() == GalmenixApp.get().getViewId("appadx_btn_skip_ad2")) {
                showMain();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getString(String x) {
        // Resolves a string resource name to its id in this package, or 0 if there is none.
        // Callers pass the id on to getString(int) or setText(int).
        return getResources().getIdentifier(x, "string", getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            // 0 is PackageManager.PERMISSION_GRANTED. A grant continues to the ad; a denial shows
            // the panel again.
            if (grantResults[0] == 0) {
                showAd();
                try {
                    FirebaseAnalytics.getInstance(this).logEvent("user_allow_permission", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    FirebaseAnalytics.getInstance(this).logEvent("user_deny_permission", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (viewPermission == null) return;
                viewPermission.setVisibility(View.VISIBLE);

                // While the system will still show the dialog, the panel stays in request mode.
                // Otherwise the allow button switches to opening settings, and the settings hint
                // is appended to the message.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    isOpenSettingPermission = false;
                    tvPerAllow.setText(getString("xiaoying_permission_allow"));
                    tvPerDeny.setText(getString("xiaoying_permission_deny"));
                    tvPerMessage.setText(getString(getString("xiaoying_permission_rationale_allow_sdcard_msg"),
                            getString(getString("xiaoying_permission_storage")),
                            getString(getString("xiaoying_permission_storage"))));
                } else {
                    isOpenSettingPermission = true;
                    tvPerAllow.setText(getString("xiaoying_permission_app_settings"));
                    tvPerDeny.setText(getString("xiaoying_permission_not_now"));

                    StringBuilder messageBuilder = new StringBuilder();
                    messageBuilder.append(getString(getString("xiaoying_permission_rationale_allow_sdcard_msg"),
                            getString(getString("xiaoying_permission_storage")),
                            getString(getString("xiaoying_permission_storage"))));
                    messageBuilder.append("\n\n");
                    messageBuilder.append(getString(getString("xiaoying_permission_setting_msg"),
                            getString(getString("xiaoying_permission_storage"))));
                    tvPerMessage.setText(messageBuilder.toString());
                }
            }
        }
    }

    /**
     * Fades a view from transparent to opaque over 1500 ms and makes it visible when the fade
     * starts, so views hidden in the layout appear only as their fade begins.
     */
    private ObjectAnimator alphaView(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(1500);
        animator.addListener(new AppAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    /**
     * Native path: swaps the splash layer for the ad layer and stays; the user then leaves through
     * the skip buttons, back or onAdClosed. Interstitial path: shows the ad only when it is loaded
     * and the activity is in front, and clears the splash views behind it; onAdClosed then opens
     * main.
     */
    private void showAd() {
        if (!isNetworkConnected()) {
            showMain();
            return;
        }

        if (!"INTERSTITIAL".equals(splashAdType)) {
            if (!isNativeAdLoaded) {
                showMain();
                return;
            }
            rootViewSplashAd.setVisibility(View.VISIBLE);
            rootViewSplash.setVisibility(View.GONE);
            return;
        }

        if (mInterstitialAd != null
                && mInterstitialAd.isLoaded()
                && isAllowShowInterAd) {
            mInterstitialAd.show();
            rootViewSplash.removeAllViews();
        } else {
            showMain();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the settings screen with the permission now granted continues to the ad.
        // On the first resume the flag is still false, so this is skipped.
        if (isOpenSettingPermission && isGrantedPermission()) {
            showAd();
        }
        onAdResume();
    }

    private void onAdResume() {
        // Called on every resume, so an interstitial may be shown again once the activity is back
        // in front.
        isAllowShowInterAd = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A showAd that runs while paused goes to main instead of showing the interstitial.
        isAllowShowInterAd = false;
    }

    @Override
    protected void onDestroy() {
        // A launcher that was left drops the fade's end and the delayed ad step, so it opens no
        // main screen afterwards.
        splAnimator.removeAllListeners();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showMain() {
        // Finishing after starting SplashActivity means back from the main screen does not return
        // to this launcher.
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes to main only when a native ad loaded and the policy was accepted. Otherwise
        // the default back closes the launcher.
        if (isNativeAdLoaded && defaultSharedPreferences.getBoolean(KEY_POLICY, false)) {
            showMain();
            return;
        }
        super.onBackPressed();
    }
}
