/*
 * Shows one ad in a layout that is inflated and looked up by resource name at runtime. A stored
 * preference picks between two paths: a native ad drawn into this view's own title, body, button
 * and icon views, or an adaptive banner added to a container. Both paths share the inflated
 * layout. The native path wraps the content layout in a UnifiedNativeAdView placed in the root
 * container, while the banner path puts an AdView into the banner container. Every constructor
 * calls initView. The view stays INVISIBLE until an ad arrives, and becomes GONE when offline,
 * when setup throws, or when config switches the banner off.
 */
package galmenix.android.view.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rxconfig.app.RxConfigApp;
import com.rxconfig.app.RxConfigNode;

import galmenix.android.GalmenixApp;

public class HomeAdsView extends LinearLayout {
    /**
     * Field initializers run before the constructor body, so this node is ready when initView
     * reads ad unit ids and on/off flags from it.
     */
    RxConfigNode rxConfigNode1 = RxConfigApp.get().getNode1();
    private AdLoader adLoader;
    /**
     * Pixel width of the default display, read in initView. It stays 0 if reading the metrics
     * fails, and is only used to size the media area.
     */
    private int mScreenWith;

    private LinearLayout mLayoutIcon;
    private LinearLayout mExAdView; // Banner ad
    private TextView mNativeTitle;
    private TextView mNativeBody;
    private Button mNativeCTA;
    private LinearLayout mLayoutAdChoice;
    private LinearLayout mLayoutContentAd;
    private LinearLayout mLayoutMediaView;

    private LinearLayout mLayoutRootAd;
    /**
     * While true, the media area stays hidden and no MediaView is attached. When false, a 16:9
     * media area sized from mScreenWith is shown and filled.
     */
    private boolean isNativeBanner = true;
    /**
     * The native ad currently bound, kept so it can be destroyed when a newer ad replaces it.
     */
    private UnifiedNativeAd mNativeAd;

    public HomeAdsView(Context context) {
        super(context);
        initView();
    }

    public HomeAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeAdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public HomeAdsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Order matters: the network check comes before inflating, the views must be found before they
     * are hidden, and loading starts last so callbacks find every field set. Any exception hides
     * the whole view.
     */
    private void initView() {
        try {
            // Offline means nothing is inflated and no load starts, so the view fields stay null.
            if (!GalmenixApp.get().isNetworkConnected()) {
                setVisibility(GONE);
                return;
            }

            // Inner try so a metrics failure only leaves mScreenWith at 0 and setup continues.
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                mScreenWith = displayMetrics.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // getIdentifier returns 0 for an unknown name. Inflating id 0 throws, and the outer
            // catch then makes the view GONE.
            inflate(getContext(), getResources().getIdentifier("ex_ad_view", "layout", getContext().getPackageName()), this);
            mLayoutIcon = findViewById(getId("native_ad_icon"));
            mExAdView = findViewById(getId("ex_ad_view"));
            mNativeTitle = findViewById(getId("native_ad_title"));
            mNativeBody = findViewById(getId("native_ad_body"));
            mNativeCTA = findViewById(getId("native_cta"));
            mLayoutAdChoice = findViewById(getId("native_adchoice_view"));
            mLayoutContentAd = findViewById(getId("layout_content_ad"));
            mLayoutRootAd = findViewById(getId("root_ad_view"));
            mLayoutMediaView = findViewById(getId("native_layout_media"));
            mLayoutMediaView.setVisibility(GONE);

            if (!isNativeBanner) {
                if (mLayoutMediaView != null) {
                    // Integer division runs before the multiply. For example, 1080 / 16 = 67, and
                    // 67 * 9 = 603 px, slightly under the exact 607.5.
                    mLayoutMediaView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mScreenWith / 16 * 9));
                    mLayoutMediaView.requestLayout();
                }
                mLayoutMediaView.setVisibility(VISIBLE);
            }

            // INVISIBLE keeps the view's space while the ad loads. The load callbacks later switch
            // the view to VISIBLE.
            setVisibility(INVISIBLE);
            mLayoutRootAd.setVisibility(INVISIBLE);
            preloadAd();
        } catch (Exception e) {
            e.printStackTrace();
            setVisibility(GONE);
        }
    }

    /**
     * Only the exact value "nt" picks the native path, and "nt" is also the default when the key
     * is absent. Any other stored string, including an empty one, picks the banner.
     */
    private void preloadAd() {
        String adType = GalmenixApp.get().getSharedPreferences().getString("key_home_ad_type", "nt");
        if (TextUtils.equals(adType, "nt")) {
            preloadNativeAd();
        } else {
            preloadAdaptiveBanner();
        }
    }

    /**
     * Logs a bare analytics event with no parameters, used for ad clicks.
     */
    private void logEvent(String event) {
        FirebaseAnalytics.getInstance(getContext()).logEvent(event, null);
    }

    /**
     * The banner is requested once here. When the flag is off, the view goes GONE before any
     * request is made.
     */
    private void preloadAdaptiveBanner() {
        AdView adView = new AdView(getContext());
        String amId = rxConfigNode1.getEString("gad_bn_home");

        if (!rxConfigNode1.getBool("gad_bn_home_live", true)) {
            setVisibility(GONE);
            return;
        }

        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
        // fixed unit id.
        adView.setAdUnitId(TextUtils.isEmpty(amId) ? "YOUR_HOME_BANNER_AD_UNIT_ID" : amId);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // removeAllViews comes before addView because adding an AdView that still has a
                // parent throws. This keeps a repeated load from failing.
                setVisibility(VISIBLE);
                mExAdView.setVisibility(VISIBLE);
                mExAdView.removeAllViews();
                mExAdView.addView(adView,
                        new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT));
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Only the banner container is hidden. The outer view keeps its INVISIBLE state
                // and its space.
                mExAdView.setVisibility(GONE);
            }

            @Override
            public void onAdClicked() {
                logEvent("home_ad_click");
            }

            @Override
            public void onAdImpression() {

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * The context must be an Activity, or the cast throws. That exception reaches initView's
     * catch, which makes the view GONE. Example: 1080 px at density 2.75 gives 392.7, which is
     * truncated to a 392 dp ad width.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Return the adaptive banner size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    /**
     * When the flag is off, this returns without loading. Unlike the banner path, the view stays
     * INVISIBLE rather than GONE.
     */
    private void preloadNativeAd() {
        String amId = rxConfigNode1.getEString("gad_nt_home2");
        if (!rxConfigNode1.getBool("gad_nt_home2_live", true)) return;
        AdLoader.Builder builder = new AdLoader.Builder(getContext(),
                TextUtils.isEmpty(amId) ? "YOUR_HOME_NATIVE_AD_UNIT_ID" : amId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Every ad the loader delivers, including those from reloads after a
                        // click, is rendered through initContentAd.
                        initContentAd(unifiedNativeAd);
                    }
                });

        adLoader = builder.withNativeAdOptions(new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build())
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        System.out.println("onAdFailedToLoad = " + i);
                    }

                    @Override
                    public void onAdClicked() {
                        logEvent("home_ad_click");
                        // A click logs the event and requests a fresh ad, which replaces the
                        // clicked one when it arrives.
                        loadAd();
                    }

                    @Override
                    public void onAdImpression() {

                    }
                })
                .build();
        loadAd();
    }

    /**
     * Needs adLoader to be built first. preloadNativeAd assigns it before its first call here.
     */
    private void loadAd() {
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void initContentAd(UnifiedNativeAd unifiedNativeAd) {
        try {

            // Skips destroying when the same instance is delivered again, since that ad is about
            // to be rebound.
            if (mNativeAd != null && mNativeAd != unifiedNativeAd) {
                mNativeAd.destroy();
            }
            mNativeAd = unifiedNativeAd;
            mLayoutMediaView.removeAllViews();
            mLayoutIcon.removeAllViews();
            mLayoutAdChoice.removeAllViews();
            // Clearing the root drops the old UnifiedNativeAdView. mLayoutContentAd may still sit
            // inside that old view, which is why its parent is checked below.
            mLayoutRootAd.removeAllViews();

            mNativeTitle.setText(unifiedNativeAd.getHeadline());
            mNativeBody.setText(unifiedNativeAd.getBody());
            mNativeCTA.setText(unifiedNativeAd.getCallToAction());

            UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(getContext());
            unifiedNativeAdView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

            // set Icon
            ImageView admobIcon = new ImageView(getContext());
            mLayoutIcon.addView(admobIcon, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

            NativeAd.Image icon = unifiedNativeAd.getIcon();
            if (icon != null && icon.getDrawable() != null) {
                admobIcon.setImageDrawable(icon.getDrawable());
            }

            // The title, body, button and icon are registered as asset views before setNativeAd,
            // so the SDK binds this ad to views it already knows.
            unifiedNativeAdView.setHeadlineView(mNativeTitle);

            if (!isNativeBanner) {
                mLayoutMediaView.setVisibility(VISIBLE);
                MediaView admobMediaView = new MediaView(getContext());
                mLayoutMediaView.addView(admobMediaView, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                unifiedNativeAdView.setMediaView(admobMediaView);
            }

            unifiedNativeAdView.setCallToActionView(mNativeCTA);
            unifiedNativeAdView.setBodyView(mNativeBody);
            unifiedNativeAdView.setIconView(admobIcon);

            unifiedNativeAdView.setNativeAd(unifiedNativeAd);

            // A child can have only one parent. On the first load the parent is the inflated
            // layout, and later it is the previous ad view. Detaching here stops addView from
            // throwing.
            ViewGroup parent = (ViewGroup) mLayoutContentAd.getParent();
            if (parent != null) {
                parent.removeView(mLayoutContentAd);
            }

            unifiedNativeAdView.addView(mLayoutContentAd);
            mLayoutRootAd.addView(unifiedNativeAdView);
            // Both the outer view and the root container were left INVISIBLE by initView, so both
            // are shown now.
            setVisibility(VISIBLE);
            mLayoutRootAd.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no id resource has that name.
     */
    private int getId(String idName) {
        return getResources().getIdentifier(idName, "id", getContext().getPackageName());
    }
}
