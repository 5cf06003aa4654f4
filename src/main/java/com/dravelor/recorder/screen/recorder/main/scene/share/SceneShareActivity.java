/*
 * Shows a share dialog that invites the user to share this app, and finishes once that dialog is
 * dismissed. The dialog shows a row of icons for three fixed target packages, each only when
 * installed, plus a "more apps" entry. If none of the three is installed, it shows a single
 * share-link button instead. Every click goes through onClick, which shares, reports and then
 * dismisses the dialog, and the dismiss listener finishes the activity. The launching intent's
 * "form" extra sets the prefix of the share event key in reportShare.
 */
package com.dravelor.recorder.screen.recorder.main.scene.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.audio.videoeditor.module.share.callback.ShareCallback;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;

public class SceneShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in showDialog. Its dismissal is what finishes the activity.
     */
    private Dialog shareDialog;
    /**
     * Read from the "form" extra and null if that is absent. Only "dialog" and "setting" produce a
     * key prefix in reportShare.
     */
    private String from;
    /**
     * These icons start in the layout's own visibility, and updateShareTargets makes installed
     * ones visible.
     */
    private ImageView facebookIcon;
    private ImageView twitterIcon;
    private ImageView whatsappIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent= getIntent();
        if(intent!=null){
            from = intent.getStringExtra("form");
        }
        showDialog();
    }

    /**
     * The content view must be set before initViews, because initViews looks up every view inside
     * the dialog.
     */
    private void showDialog(){
        shareDialog = new Dialog(this, R.style.DurecTheme_CustomDialog);
        shareDialog.setContentView(R.layout.durec_scene_share_layout);
        initViews();
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        shareDialog.show();
    }

    private void initViews(){
        ImageView closeBtn = (ImageView)shareDialog.findViewById(R.id.durec_scene_share_close);
        TextView textView = (TextView)shareDialog.findViewById(R.id.durec_scene_share_msg);
        textView.setText(getString(R.string.durec_scene_share_msg, getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
        View moreAppLayout = shareDialog.findViewById(R.id.durec_scene_share_more_app_layout);
        facebookIcon = (ImageView)shareDialog.findViewById(R.id.durec_scene_share_facebook);
        twitterIcon = (ImageView)shareDialog.findViewById(R.id.durec_scene_share_twitter);
        whatsappIcon = (ImageView)shareDialog.findViewById(R.id.durec_scene_share_whatsapp);
        View moreAppsBtn = shareDialog.findViewById(R.id.durec_scene_share_more_app);
        TextView sharelinkBtn = (TextView) shareDialog.findViewById(R.id.durec_scene_share_btn);
        // This must run after the three icon fields are assigned, because it changes their
        // visibility.
        boolean hasShare = updateShareTargets();
        // When any target is installed, the layout holding the icons and "more apps" is shown.
        // Otherwise only the share-link button is made visible.
        if(hasShare){
            moreAppLayout.setVisibility(View.VISIBLE);
        }else{
            sharelinkBtn.setVisibility(View.VISIBLE);
        }
        closeBtn.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);
        twitterIcon.setOnClickListener(this);
        whatsappIcon.setOnClickListener(this);
        moreAppsBtn.setOnClickListener(this);
        sharelinkBtn.setOnClickListener(this);
    }

    private void dismissDialog(){
        if(shareDialog != null && shareDialog.isShowing()){
            shareDialog.dismiss();
        }
    }

    /**
     * Each branch shares and reports, and every click, including the close button, ends in
     * dismissDialog.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.durec_scene_share_facebook){
            // The share is reported only when the package's app name can be resolved. A failed
            // launch inside shareToApp does not stop the report.
            shareToApp(this, "com.facebook.katana");
            String channel = PackageUtils.getAppName(this, "com.facebook.katana");
            if (!TextUtils.isEmpty(channel)) {
                reportShare(channel);
            }
        }else if(view.getId() == R.id.durec_scene_share_twitter){
            shareToApp(this, "com.twitter.android");
            String channel = PackageUtils.getAppName(this, "com.twitter.android");
            if (!TextUtils.isEmpty(channel)) {
                reportShare(channel);
            }
        }else if(view.getId() == R.id.durec_scene_share_whatsapp){
            shareToApp(this, "com.whatsapp");
            String channel = PackageUtils.getAppName(this, "com.whatsapp");
            if (!TextUtils.isEmpty(channel)) {
                reportShare(channel);
            }
        }else if(view.getId() == R.id.durec_scene_share_more_app){
            // "More apps" reports share_moreapps right away. The share_app event follows only if
            // the user picks a channel in the chooser callback.
            shareAppLink();
            reportMoreApps();
        }else if(view.getId() == R.id.durec_scene_share_btn){
            // The share-link button reports only through the callback in shareAppLink.
            shareAppLink();
        }
        dismissDialog();
    }

    private void shareAppLink(){
        String shareContent = getString(R.string.durec_share_app_content, getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored), "https://play.google.com/store/apps/details?id=com.dravelor.recorder.audio.videoeditor");
        // Cancelling the chooser reports nothing.
        ShareUtils.shareText(getApplicationContext(), shareContent, new ShareCallback() {

            @Override
            public void onShare(String channel, String key, String classifySelected) {
                reportShare(channel);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Returns true when at least one of the three packages is installed. For example, with only
     * the second one installed, just its icon is made visible and the method returns true.
     */
    private boolean updateShareTargets(){
        boolean result = false;
        boolean hasFacebook = PackageUtils.isInstalled(this, "com.facebook.katana");
        boolean hasTwitter = PackageUtils.isInstalled(this, "com.twitter.android");
        boolean hasWhatsapp = PackageUtils.isInstalled(this, "com.whatsapp");
        if(hasFacebook){
            result = true;
            facebookIcon.setVisibility(View.VISIBLE);
        }
        if(hasTwitter){
            result = true;
            twitterIcon.setVisibility(View.VISIBLE);
        }
        if(hasWhatsapp){
            result = true;
            whatsappIcon.setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * Sends plain text limited to one package. If starting it throws, for example because no
     * activity in that package accepts the intent, the exception is swallowed and nothing is
     * shown.
     */
    private void shareToApp(Context context, String packageName){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType("text/plain");
        String shareText = getString(R.string.durec_share_app_content, getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored), "https://play.google.com/store/apps/details?id=com.dravelor.recorder.audio.videoeditor");

        shareIntent.putExtra(Intent.EXTRA_TEXT,shareText );
        shareIntent.setPackage(packageName);
        try {
            context.startActivity(shareIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog is dismissed first; its dismiss listener and the super call both lead to
        // finishing the activity.
        dismissDialog();
        super.onBackPressed();
    }

    /**
     * The key is the source prefix plus the channel. For example, from "dialog" with channel "X"
     * gives "dialog_X", "setting" gives "settings_X", and any other value, including null, gives
     * an empty key.
     */
    private void reportShare(String channel) {
        String keyData = "";
        if (TextUtils.equals(from, "dialog")) {
            keyData = "dialog_" + channel;
        } else if (TextUtils.equals(from, "setting")) {
            keyData = "settings_" + channel;
        }
        EventReporter.report("settings_details", "share_app", keyData);
    }


    private void reportMoreApps() {
        // The key data is null, so no source or channel is attached to this event.
        EventReporter.report("settings_details", "share_moreapps", null);
    }


    @Override
    public String getPageName() {
        return "应用分享弹窗";
    }
}
