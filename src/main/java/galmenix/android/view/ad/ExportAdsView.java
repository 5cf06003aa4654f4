/*
 * A native ad panel that loads its own ad. On construction it inflates a layout, found by name,
 * into itself, stays invisible, and requests an ad whose unit id and on/off flag come from remote
 * config. When an ad arrives, initContentAd rebuilds the views around it and makes the panel
 * visible. A click on the ad triggers a new request, so the next ad replaces and destroys the
 * previous one. When offline, or on any setup error, the panel is set to GONE and takes no space.
 */
package galmenix.android.view.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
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

public class ExportAdsView extends LinearLayout {
    /**
     * Container for the icon; initContentAd adds a new ImageView to it for every ad.
     */
    private LinearLayout mLayoutIcon;
    private TextView mNativeTitle;
    private TextView mNativeBody;
    private Button mNativeCTA;
    private LinearLayout mLayoutAdChoice;
    private LinearLayout mLayoutContentAd;
    private LinearLayout mLayoutRootAd;
    private LinearLayout mLayoutMediaView;
    /**
     * Remote config node read when each instance is created. It supplies the ad unit id and the
     * on/off flag used by preloadAd.
     */
    RxConfigNode rxConfigNode1 = RxConfigApp.get().getNode1();
    /**
     * Nothing here changes this flag, so the media area is always sized and shown.
     */
    private boolean isNativeBanner = false;

    /**
     * Screen width in pixels, or 0 if the metrics lookup failed.
     */
    private int mScreenWith;
    private AdLoader adLoader;
    /**
     * The ad currently shown, kept so it can be destroyed when a newer ad replaces it.
     */
    private UnifiedNativeAd mCurrentNativeAd;

    public ExportAdsView(Context context) {
        super(context);
        initView();
    }

    public ExportAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExportAdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ExportAdsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Shared setup for all four constructors. When offline the panel is set to GONE and no request
     * is ever made.
     */
    private void initView() {
        try {
            if (!GalmenixApp.get().isNetworkConnected()) {
                setVisibility(View.GONE);
                return;
            }
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                mScreenWith = metrics.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with this view as the root attaches the layout's views directly under this
            // LinearLayout, which is where the findViewById calls below search.
            inflater.inflate(getResources().getIdentifier("ex_ad_view", "layout", getContext().getPackageName()), this);

            mLayoutIcon = (LinearLayout) findViewById(getId("native_ad_icon"));
            mNativeTitle = (TextView) findViewById(getId("native_ad_title"));
            mNativeBody = (TextView) findViewById(getId("native_ad_body"));
            mNativeCTA = (Button) findViewById(getId("native_cta"));
            mLayoutAdChoice = (LinearLayout) findViewById(getId("native_adchoice_view"));
            mLayoutContentAd = (LinearLayout) findViewById(getId("layout_content_ad"));
            mLayoutRootAd = (LinearLayout) findViewById(getId("root_ad_view"));
            mLayoutMediaView = (LinearLayout) findViewById(getId("native_layout_media"));
            mLayoutMediaView.setVisibility(View.GONE);
            if (!isNativeBanner) {
                if (mLayoutMediaView != null) {
                    // Same 16:9 sizing as the exit dialog: a width of 720 gives 720 / 16 * 9 = 405
                    // pixels.
                    mLayoutMediaView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mScreenWith / 16 * 9));
                    mLayoutMediaView.requestLayout();
                }
                mLayoutMediaView.setVisibility(View.VISIBLE);
            }
            // INVISIBLE, unlike GONE, keeps the panel's space in the layout while the request is
            // in flight.
            setVisibility(View.INVISIBLE);
            mLayoutRootAd.setVisibility(View.INVISIBLE);
            preloadAd();
        } catch (Exception e) {
            e.printStackTrace();
            setVisibility(View.GONE);
        }
    }

    /**
     * When gad_nt_export_live is false (it defaults to true), this returns before building a
     * loader. adLoader then stays null, and nothing else in this instance calls loadAd.
     */
    private void preloadAd() {
        String amId = rxConfigNode1.getEString("gad_nt_export");
        if (!rxConfigNode1.getBool("gad_nt_export_live", true)) {
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), TextUtils.isEmpty(amId) ? "" : amId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        initContentAd(unifiedNativeAd);
                    }
                });
        // The SDK places the AdChoices icon at the top right. mLayoutAdChoice is cleared for each
        // ad but never receives a view.
        adLoader = builder.withNativeAdOptions(new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build())
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        System.out.println("onAdFailedToLoad = " + errorCode);
                    }

                    @Override
                    public void onAdClicked() {
                        // Each click on the ad requests another one, which arrives through
                        // initContentAd and replaces the clicked ad.
                        loadAd();
                    }
                }).build();
        loadAd();
    }

    /**
     * Depends on preloadAd having built adLoader.
     */
    private void loadAd() {
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Called by the SDK for each loaded ad. All four containers are emptied before binding so
     * views from the previous ad do not pile up. The old ad is destroyed unless the same instance
     * came back.
     */
    private void initContentAd(UnifiedNativeAd unifiedNativeAd) {
        try {
            mLayoutMediaView.removeAllViews();
            mLayoutIcon.removeAllViews();
            mLayoutAdChoice.removeAllViews();
            mLayoutRootAd.removeAllViews();
            if (mCurrentNativeAd != null && mCurrentNativeAd != unifiedNativeAd) {
                mCurrentNativeAd.destroy();
            }
            mCurrentNativeAd = unifiedNativeAd;

            mNativeTitle.setText(unifiedNativeAd.getHeadline());
            mNativeBody.setText(unifiedNativeAd.getBody());
            mNativeCTA.setText(unifiedNativeAd.getCallToAction());

            final UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(getContext());
            unifiedNativeAdView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // A new ImageView is created for each ad, added to the emptied icon container and
            // registered as the icon view. It stays empty when the ad has no icon drawable.
            ImageView admobIcon = new ImageView(getContext());
            mLayoutIcon.addView(admobIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final NativeAd.Image icon = unifiedNativeAd.getIcon();
            if (icon != null && icon.getDrawable() != null) {
                admobIcon.setImageDrawable(icon.getDrawable());
            }
            unifiedNativeAdView.setHeadlineView(mNativeTitle);
            if (!isNativeBanner) {
                mLayoutMediaView.setVisibility(View.VISIBLE);

                MediaView admobMediaView = new MediaView(getContext());
                mLayoutMediaView.addView(admobMediaView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                unifiedNativeAdView.setMediaView(admobMediaView);
            }

            unifiedNativeAdView.setCallToActionView(mNativeCTA);
            unifiedNativeAdView.setBodyView(mNativeBody);
            unifiedNativeAdView.setIconView(admobIcon);
            unifiedNativeAdView.setNativeAd(unifiedNativeAd);
            // Detaching first is required because a view has only one parent. From the second ad
            // on, that parent is the previous UnifiedNativeAdView, which was already removed from
            // the root above.
            ViewGroup viewGroup = (ViewGroup) mLayoutContentAd.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mLayoutContentAd);
            }
            unifiedNativeAdView.addView(mLayoutContentAd);
            mLayoutRootAd.addView(unifiedNativeAdView);
            // initView made both this view and the root container INVISIBLE, so both must be shown
            // here.
            setVisibility(View.VISIBLE);
            mLayoutRootAd.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // A binding error leaves the panel with whatever visibility it had before.
            e.printStackTrace();
        }
    }


    private int getId(String idName) {
        return getResources().getIdentifier(idName, "id", getContext().getPackageName());
    }

}
