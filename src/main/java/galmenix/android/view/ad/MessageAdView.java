/*
 * Shows a native ad in a layout inflated and looked up by resource name, using a unit id from
 * config. The ad is rendered into this view's own text, button and icon views, all wrapped in a
 * UnifiedNativeAdView. The view stays INVISIBLE until the first ad arrives, and becomes GONE when
 * offline or when setup throws. The current ad and its view are kept as a pair, so each
 * replacement destroys the previous pair first. A click starts a fresh load.
 */
package galmenix.android.view.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.rxconfig.app.RxConfigApp;
import com.rxconfig.app.RxConfigNode;

import galmenix.android.GalmenixApp;

public class MessageAdView extends LinearLayout {
    /**
     * Initialized before the constructors call initView, so the unit id and flag reads there find
     * it ready.
     */
    RxConfigNode rxConfigNode1 = RxConfigApp.get().getNode1();
    private AdLoader adLoader;
    private int mScreenWith;
    private LinearLayout mLayoutIcon;
    private TextView mNativeTitle;
    private TextView mNativeBody;
    private Button mNativeCTA;
    private LinearLayout mLayoutAdChoice;
    private LinearLayout mLayoutContentAd;
    private LinearLayout mLayoutMediaView;

    private LinearLayout mLayoutRootAd;
    private boolean isNativeBanner = true;
    /**
     * The ad and its wrapping view currently shown. Both are destroyed before the next ad is
     * bound.
     */
    private UnifiedNativeAd mCurrentAd;
    private UnifiedNativeAdView mCurrentAdView;

    public MessageAdView(Context context) {
        super(context);
        initView();
    }

    public MessageAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MessageAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MessageAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The network check comes first, then the views are inflated and found, then hidden, and
     * loading starts last. Any exception makes the whole view GONE.
     */
    private void initView() {
        try {
            if (!GalmenixApp.get().isNetworkConnected()) {
                setVisibility(GONE);
                return;
            }

            // A metrics failure only leaves mScreenWith at 0, and setup continues.
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                mScreenWith = displayMetrics.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // getIdentifier returns 0 for an unknown name. The resulting inflate failure is caught
            // below and hides the view.
            inflate(getContext(), getResources().getIdentifier("ex_ad_view", "layout", getContext().getPackageName()), this);
            mLayoutIcon = findViewById(getId("native_ad_icon"));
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
                    // Integer division comes first. For example, 720 / 16 = 45, and 45 * 9 = 405
                    // px of media height.
                    mLayoutMediaView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mScreenWith / 16 * 9));
                    mLayoutMediaView.requestLayout();
                }
                mLayoutMediaView.setVisibility(VISIBLE);
            }

            // Hidden but still taking space until initContentAd shows an ad.
            setVisibility(INVISIBLE);
            mLayoutRootAd.setVisibility(INVISIBLE);
            preloadAd();
        } catch (Exception e) {
            e.printStackTrace();
            setVisibility(GONE);
        }
    }


    /**
     * When the flag is off, nothing is requested and the view stays INVISIBLE. A null or empty
     * config id is passed on as an empty string.
     */
    private void preloadAd() {
        String amId = rxConfigNode1.getEString("gad_nt_message");
        if (!rxConfigNode1.getBool("gad_nt_message_live", true)) return;
        AdLoader.Builder builder = new AdLoader.Builder(getContext(),
                TextUtils.isEmpty(amId) ? "" : amId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        initContentAd(unifiedNativeAd);
                    }
                });

        // Asks the SDK to place the AdChoices marker at the top right of the ad.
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
                        // A click requests another ad, which replaces this one through
                        // initContentAd.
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
     * Relies on adLoader being built in preloadAd before the first call.
     */
    private void loadAd() {
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Every call tears down the previous ad and view, then rebuilds the binding from the same
     * inflated widgets.
     */
    private void initContentAd(UnifiedNativeAd unifiedNativeAd) {
        try {
            // Release the previous ad and its view before it is replaced.
            if (mCurrentAdView != null) mCurrentAdView.destroy();
            if (mCurrentAd != null) mCurrentAd.destroy();
            mCurrentAd = unifiedNativeAd;
            // Cleared so that if an exception hits before the new view is assigned, the next call
            // does not destroy the old view a second time.
            mCurrentAdView = null;
            mLayoutMediaView.removeAllViews();
            mLayoutIcon.removeAllViews();
            mLayoutAdChoice.removeAllViews();
            // Emptying the root drops the previous ad view. mLayoutContentAd can still be attached
            // to that view.
            mLayoutRootAd.removeAllViews();

            mNativeTitle.setText(unifiedNativeAd.getHeadline());
            mNativeBody.setText(unifiedNativeAd.getBody());
            mNativeCTA.setText(unifiedNativeAd.getCallToAction());

            UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(getContext());
            mCurrentAdView = unifiedNativeAdView;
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

            // The asset views are registered before setNativeAd so the SDK binds the ad to them.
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

            // mLayoutContentAd is detached from its current parent, either the inflated layout or
            // the previous ad view, because addView throws for a child that already has a parent.
            ViewGroup parent = (ViewGroup) mLayoutContentAd.getParent();
            if (parent != null) {
                parent.removeView(mLayoutContentAd);
            }

            unifiedNativeAdView.addView(mLayoutContentAd);
            mLayoutRootAd.addView(unifiedNativeAdView);
            // Both the outer view and the root container were left INVISIBLE in initView, so both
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
