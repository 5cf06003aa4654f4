/*
 * The promo tile shows one of two promoted apps, picked once per view creation. For users without
 * a purchase, a card ad from EditCardFactory goes into ad_container. The factory listener is
 * registered when the view is created. Each onPageShown loads or shows an ad, onPageHidden clears
 * the pending flag, and onDestroyView or a detected purchase releases the ad. adPending links
 * loadAd, the listener and showAd, so a request is made once per showing and an ad that arrives
 * late is kept but not displayed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.ad.AdListener2;
import com.dravelor.recorder.audio.videoeditor.ad.EditCardAd;
import com.dravelor.recorder.audio.videoeditor.ad.EditCardFactory;
import com.dravelor.recorder.audio.videoeditor.ad.OpenWithAdLauncher;
import com.dravelor.recorder.audio.videoeditor.iab.BillingManager;
import com.dravelor.videoglitch.picker.PickerActivity;

import java.util.Random;

import galmenix.android.view.ad.InterstitialManager;

/**
 * Edit entry screen: edit video, edit photo, merge, and a promoted app card.
 */
public class EditMenuFragment extends BaseSwipeFragment implements View.OnClickListener {

    /**
     * Cast to Activity for the promo launcher and for install checks, so the host must be an
     * Activity.
     */
    private Context activityContext;
    private View rootView;
    private View editVideoLayout;
    private View editPhotoLayout;
    private View mergeLayout;
    private View adLayout;
    private ImageView adImage;
    private TextView adText;
    /**
     * True shows the download promo tile; false shows the transfer tile.
     */
    private boolean showDownloadAd;
    /**
     * This fragment releases the ad whenever it is replaced, found expired or torn down.
     */
    private EditCardAd currentAd;
    /**
     * Null for purchasers, or when the layout lacks the container. Every ad method then returns
     * early, so no ad work happens.
     */
    private ViewGroup adContainer;
    /**
     * Set by loadAd and cleared only by cancelPendingAd, so a second onPageShown without a hide in
     * between does nothing.
     */
    private boolean adPending = false;
    private final AdListener2<EditCardAd> adListener = new AdListener2<EditCardAd>() {
        @Override
        public void onAdReady(EditCardAd ad) {
            if (adContainer == null) return;
            // The older ad is released before being dropped. If the same ad is delivered twice, it
            // is kept and not released.
            if (currentAd != null && currentAd != ad) {
                currentAd.release();
            }
            currentAd = ad;
            // Shows the ad only while a request is pending. After onPageHidden() clears the flag, a late ad
            // is kept but not shown.
            if (adPending) {
                showAd(currentAd);
            }
        }
    };

    public static EditMenuFragment newInstance() {
        return new EditMenuFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activityContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit, container, false);
        // Purchase state is read only here, so the container and listener exist only for users who
        // had not bought when the view was created.
        if (!BillingManager.getInstance().getPurchaseState().isPurchased()) {
            setupAdContainer();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupListeners();
    }

    private void initViews() {
        editVideoLayout = rootView.findViewById(R.id.edit_video_rl);
        editPhotoLayout = rootView.findViewById(R.id.edit_photo_rl);
        mergeLayout = rootView.findViewById(R.id.merge_video_photo_rl);
        adLayout = rootView.findViewById(R.id.ad_rl);
        adImage = (ImageView) rootView.findViewById(R.id.ad_iv);
        adText = (TextView) rootView.findViewById(R.id.ad_text);

        editVideoLayout.setOnClickListener(this);
        editPhotoLayout.setOnClickListener(this);
        mergeLayout.setOnClickListener(this);
        adLayout.setOnClickListener(this);
        // Depends on activityContext, which onAttach sets before the view is created.
        showDownloadAd = chooseAdVariant();
        if (showDownloadAd) {
            adText.setText(R.string.fast_video_download);
            adImage.setImageResource(R.drawable.ic_video_download);
        } else {
            adText.setText(R.string.file_transfer);
            adImage.setImageResource(R.drawable.ic_file_transfer);
        }
    }

    @Override
    public void onPageShown() {
        super.onPageShown();

        Analytics.logScreen("VideoEditPage");

        // Premium state is checked on every onPageShown(), so an upgrade made elsewhere drops the ad here.
        if (!BillingManager.getInstance().getPurchaseState().isPurchased()) {
            // Asks the factory to start loading before loadAd looks for an ad already on hand.
            EditCardFactory.getInstance().load();
            loadAd();
        } else {
            // Also unregisters the listener, so no further onAdReady calls reach this fragment.
            releaseAd();
        }
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        // The return value is not used; only clearing the pending flag matters here.
        cancelPendingAd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ad and unregisters the listener when the view goes away, so neither
        // outlives it.
        releaseAd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_video_rl:
                openVideoEditor();
                // show interstitial ad
                InterstitialManager.showAdResult();
                break;
            case R.id.edit_photo_rl:
                openPhotoEditor();
                break;
            case R.id.merge_video_photo_rl:
                openMergeEditor();
                break;
            case R.id.ad_rl:
                openPromotedApp();
                break;
        }
    }

    private void openPromotedApp() {
        // The tile opens whichever promo chooseAdVariant picked, tagged with the VideoEditPage
        // screen name.
        if (!showDownloadAd) {
            OpenWithAdLauncher.showTransfer((Activity) activityContext, "VideoEditPage",
                    "sharefiles.sharemusic.shareapps.filetransfer");
        } else {
            OpenWithAdLauncher.showVideoDownload((Activity) activityContext, "VideoEditPage",
                    "all.video.downloader.allvideodownloader");
        }
    }

    /**
     * Remote flag off gives false, the transfer tile. If only the transfer app is installed, the
     * result is true, the download tile. If only the downloader is installed, or both are, the
     * result is false.
     */
    private boolean chooseAdVariant() {
        boolean showAdRandomly = RemoteConfig.getBoolean("ShowAdRandomly");
        if (!showAdRandomly) return false;
        boolean transferInstalled = PackageUtils.isAppInstalled((Activity) activityContext,
                "sharefiles.sharemusic.shareapps.filetransfer");
        boolean downloaderInstalled = PackageUtils.isAppInstalled((Activity) activityContext,
                "all.video.downloader.allvideodownloader");
        if (transferInstalled || downloaderInstalled) {
            return !(transferInstalled && downloaderInstalled) && transferInstalled;
        } else {
            // With neither app installed, nextInt(9) yields 0 to 8, and the four odd values 1, 3,
            // 5 and 7 give true, so 4 in 9.
            return new Random().nextInt(9) % 2 != 0;
        }
    }

    /**
     * Opens the picker with the same extras as openVideoEditor.
     */
    private void openMergeEditor() {
        Analytics.logEvent("VideoEditPage", "MergeVideoAndPhoto");

        Intent intent = new Intent(activityContext, PickerActivity.class);
        intent.putExtra("YilIilI", 1);
        intent.putExtra("x3saYvD2", true);
        startActivity(intent);
    }

    private void openPhotoEditor() {
        Analytics.logEvent("VideoEditPage", "EditPhoto");

        Intent intent = new Intent(activityContext, PickerActivity.class);
        intent.putExtra("YilIilI", 2);
        startActivity(intent);
    }

    private void openVideoEditor() {
        Analytics.logEvent("VideoEditPage", "EditVideo");

        Intent intent = new Intent(activityContext, PickerActivity.class);
        intent.putExtra("YilIilI", 1);
        intent.putExtra("x3saYvD2", true);
        startActivity(intent);
    }

    private void loadAd() {
        if (adContainer == null) return;
        // Runs once per pending period; later calls do nothing until onPageHidden clears the flag.
        if (!adPending) {
            adPending = true;
            // An ad handed back by the factory replaces the current one, and the old one is
            // released unless it is the same object.
            EditCardAd ad = (EditCardAd) EditCardFactory.getInstance().releaseExpiredAd();
            if (ad != null) {
                if (currentAd != ad && currentAd != null) {
                    currentAd.release();
                }
                currentAd = ad;
            }
            // An expired ad is released and dropped, so only a live one can be shown.
            if (currentAd != null && currentAd.isExpired()) {
                currentAd.release();
                currentAd = null;
            }
            // If no ready ad is available, loading is requested, and the ad is shown from
            // onAdReady when it arrives.
            if (currentAd != null && currentAd.isReady()) {
                showAd(currentAd);
            } else {
                EditCardFactory.getInstance().load();
            }
        }
    }

    /**
     * True only when a pending request was actually cleared; false with no container or nothing
     * pending.
     */
    private boolean cancelPendingAd() {
        if (adContainer == null) return false;
        if (adPending) {
            adPending = false;
            return true;
        } else return false;
    }

    private void showAd(EditCardAd ad) {
        if (adContainer == null) return;
        View adView = ad.getAdView();
        if (adView == null) return;

        // An Android view can have only one parent. A view already inside this container is just
        // made visible. One held elsewhere is detached first.
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            if (parent == adContainer) {
                adContainer.setVisibility(View.VISIBLE);
                if (adView.getVisibility() != View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                }
                // Both display paths end by telling the factory that this ad is now shown.
                EditCardFactory.getInstance().clearCurrentAd(ad);
                return;
            }
            parent.removeView(adView);
        }
        // Clears any previous card so the container holds only this ad view.
        adContainer.removeAllViews();
        adContainer.addView(adView, ad.isFailed());
        adContainer.setVisibility(View.VISIBLE);
        if (adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
        }
        EditCardFactory.getInstance().clearCurrentAd(ad);
    }

    /**
     * The listener is registered only when the container exists, matching the null checks
     * elsewhere.
     */
    private void setupAdContainer() {
        adContainer = (ViewGroup) rootView.findViewById(com.rateus.lib.R.id.ad_container);
        if (adContainer == null) return;
        EditCardFactory.getInstance().addListener(adListener);
    }

    /**
     * adPending is not reset here, so a later loadAd stays blocked until cancelPendingAd runs.
     */
    private void releaseAd() {
        if (adContainer == null) return;
        adContainer.removeAllViews();
        if (currentAd != null) {
            currentAd.release();
        }
        currentAd = null;
        EditCardFactory.getInstance().removeListener(adListener);
    }

    private void setupListeners() {
    }
}
