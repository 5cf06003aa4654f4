/*
 * Collects a YouTube streamer's VIP application (email, Facebook account, a chosen channel and
 * free notes), prefilled from LiveConfig. It submits the application through ChannelRequest only
 * after VipStatusChecker confirms in the background that the account has at least 100 subscribers
 * and has embedding enabled. The submitting flag ties the asynchronous steps together: showLoading
 * sets it, hideLoading clears it, and each async callback checks it, so pressing back during a
 * submission makes late results be dropped. The saved* fields mirror what LiveConfig last stored,
 * and hasUnsavedChanges compares the edited values against them to decide whether leaving needs a
 * confirmation dialog.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.live.api.core.request.base.ApiRequest.RequestCallback;
import com.dravelor.recorder.audio.videoeditor.data.remote.api.request.vip.ChannelRequest;
import com.dravelor.recorder.audio.videoeditor.data.remote.api.bean.response.ChannelResponse;
import com.dravelor.recorder.audio.videoeditor.live.api.core.model.category.ChannelResult.ChannelInfo;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.ActionBarHelper;
import com.dravelor.recorder.screen.recorder.main.donation.ui.dialog.InputDialog;
import com.dravelor.recorder.screen.recorder.main.live.common.report.LiveStatistics;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.YoutubeApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.picker.ChannelPicker;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.util.regex.Pattern;

public class RequestVipActivity extends BaseActivity {
    private static final Pattern emailPattern = Pattern.compile("^\\w+((-\\w+)|(\\.\\w+))*@[A-Za-z0-9]+(([.-])[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$");
    private View loadingView;
    private TextView emailView;
    private InputDialog mailDialog;
    private InputDialog facebookDialog;
    private TextView facebookView;
    private TextView oftenPlayView;
    private ChannelInfo selectedChannel;
    private EditText notesEdit;
    private TextView submitView;
    /**
     * These hold the values currently shown on screen; the saved* fields below hold what
     * LiveConfig last stored, and the two sets differ only after an edit and before a successful
     * submit.
     */
    private String email;
    private String facebookAccount;
    private String savedEmail;
    private String savedFacebookAccount;
    private ChannelInfo savedChannel;
    private String savedNotes;
    /**
     * This is true while a submission is in flight. Back clears it through hideLoading, and then
     * the pending check, request and error callbacks all return without acting.
     */
    private boolean submitting = false;

    /**
     * The checker is created lazily on the first submit and then reused, so its stopped flag
     * follows the activity through onStop and onStart.
     */
    private VipStatusChecker statusChecker;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RequestVipActivity.class));
    }

    @Override
    protected String getCategory() {
        return "youtube";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the stored status is 3 the activity toasts and finishes before setContentView, so
        // none of the view fields are assigned and later code must not run.
        int vipStatus = LiveConfig.getVipStatus();
        if (vipStatus == 3) {
            ToastUtils.show(R.string.durec_vip_gained);
            finish();
            return;
        }

        setContentView(R.layout.durec_request_vip_activity_layout);
        // The question-mark icon opens the guide through its plain start method, so the guide
        // hides its apply button.
        ActionBarHelper.with(this)
                .setTitle(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_PopupMenu_Header)
                .addIcon(R.drawable.durec_white_question_mark,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RequestVipGuideActivity.start(RequestVipActivity.this);
                            }
                        })
                .setListener(this);

        ((TextView) findViewById(com.rx2androidnetworking.R.layout.abc_screen_simple_overlay_action_mode))
                .setText(YoutubeAccountManager.getInstance().getAccountName());

        findViewById(R.id.item_edit_mail).setOnClickListener(this::editEmail);
        emailView = findViewById(R.id.item_email);

        findViewById(R.id.item_edit_fb_account).setOnClickListener(this::editFbAccount);
        facebookView = findViewById(R.id.item_fb_account);

        findViewById(R.id.item_edit_often_play).setOnClickListener(this::editOftenPlay);
        oftenPlayView = findViewById(R.id.item_often_play);

        notesEdit = findViewById(R.id.edit_notes);

        submitView = findViewById(R.id.submit);
        submitView.setOnClickListener(this::commitRequest);

        loadingView = findViewById(R.id.loading_ui);

        // The edited and saved copies start from the same stored values, so hasUnsavedChanges
        // returns false until the user edits something.
        savedEmail = email = LiveConfig.getVipEmail();
        emailView.setText(email);
        savedFacebookAccount = facebookAccount = LiveConfig.getVipFacebookAccount();
        facebookView.setText(facebookAccount);
        // The channel line is hidden when no channel is stored; editOftenPlay later toggles it the
        // same way from the picked channel's name.
        savedChannel = this.selectedChannel = LiveConfig.getVipChannel();
        if (selectedChannel != null) {
            oftenPlayView.setVisibility(View.VISIBLE);
            oftenPlayView.setText(selectedChannel.name);
        } else {
            oftenPlayView.setVisibility(View.GONE);
        }

        // Notes are not kept in a field while editing; they are read back from the EditText on
        // submit and in hasUnsavedChanges.
        savedNotes = LiveConfig.getVipNotes();
        notesEdit.setText(savedNotes);

        updateSubmitLabel(vipStatus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing stopped lets a check that is still running deliver its result once the activity
        // is visible again; a result that came back while stopped has already been dropped.
        if (statusChecker != null) {
            statusChecker.stopped = false;
        }
    }

    @Override
    protected void onStop() {
        // This only mutes delivery of the pending check result; the background queries keep
        // running to completion.
        if (statusChecker != null) {
            statusChecker.stop();
        }
        super.onStop();
    }

    void updateSubmitLabel(int vipStatus) {
        // Status 1 shows the first-time submit label; any other value, including the 2 passed
        // after a successful submit, shows the resubmit label.
        if (vipStatus == 1) {
            submitView.setText(R.string.submit_application);
        } else {
            submitView.setText(R.string.resubmit_allication);
        }
    }

    void showLoading() {
        submitting = true;
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideLoading() {
        submitting = false;
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back during a submission only hides the overlay and clears submitting, which makes the
        // pending callbacks bail out; it does not leave the screen.
        if (submitting) {
            hideLoading();
        } else if (hasUnsavedChanges()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private boolean hasUnsavedChanges() {
        // The four values are compared in order and the method returns at the first difference;
        // TextUtils.equals treats two nulls as equal, so an email that was never stored and never
        // edited counts as unchanged.
        if (!TextUtils.equals(email, savedEmail)) {
            return true;
        }
        if (!TextUtils.equals(facebookAccount, savedFacebookAccount)) {
            return true;
        }
        if (!ChannelInfo.isSame(selectedChannel, savedChannel)) {
            return true;
        }
        // Notes are compared from the live EditText text, so typing alone marks the form as
        // changed.
        if (!TextUtils.equals(notesEdit.getText().toString(), savedNotes)) {
            return true;
        }
        return false;
    }

    public void editEmail(View view) {
        // The dialog is built once and reused, and setDefaultText reads the stored email only at
        // that first build.
        if (mailDialog == null) {
            mailDialog = new InputDialog.InputDialogBuilder(this)
                    .setTitle(getString(R.string.mail_box))
                    .setDefaultText(LiveConfig.getVipEmail())
                    .setInputType(1)
                    .setCancelable(true)
                    .setListener(new InputDialog.InputListener() {
                        @Override
                        public boolean onInput(String text) {
                            // Only a matching address updates the label and email; otherwise a
                            // toast is shown and false is returned to the dialog.
                            if (emailPattern.matcher(text).matches()) {
                                emailView.setText(text);
                                email = text;
                                return true;
                            }
                            ToastUtils.show(R.string.mailbox_error);
                            return false;
                        }
                    })
                    .build();
        }
        mailDialog.show();
    }

    public void editFbAccount(View view) {
        if (facebookDialog == null) {
            facebookDialog = new InputDialog.InputDialogBuilder(this)
                    .setTitle(getString(R.string.facebook_account))
                    .setMessage(getString(R.string.facebook_account_detail))
                    .setDefaultText(LiveConfig.getVipFacebookAccount())
                    .setInputType(1)
                    .setCancelable(true)
                    .setListener(new InputDialog.InputListener() {
                        @Override
                        public boolean onInput(String text) {
                            // Any text, including an empty string, is accepted here; an empty
                            // account is rejected only later, in commitRequest.
                            facebookView.setText(text);
                            facebookAccount = text;
                            return true;
                        }
                    })
                    .build();
        }
        facebookDialog.show();
    }

    public void editOftenPlay(View view) {
        ChannelPicker picker = new ChannelPicker(this);
        // The picked item is cast to ChannelInfo. A channel with an empty name hides the label but
        // is still stored as selectedChannel, so its id is still sent on submit.
        picker.setOnItemSelectedListener(item -> {
            ChannelInfo channel = (ChannelInfo) item;
            if (TextUtils.isEmpty(channel.name)) {
                oftenPlayView.setVisibility(View.GONE);
            } else {
                oftenPlayView.setVisibility(View.VISIBLE);
                oftenPlayView.setText(channel.name);
            }
            selectedChannel = channel;
        });
        picker.show();
        // This is reported each time the picker opens, whether or not a channel is then chosen.
        LiveStatistics.reportEditOftenPlay();
    }

    public void commitRequest(View view) {
        long until = LiveConfig.getVipRejectEndTime();
        int status = LiveConfig.getVipStatus();

        // The click is reported by stored status before any validation, so attempts that fail the
        // checks below are counted too.
        trackSubmitState(status);

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.durec_network_error);
            return;
        }

        // With status 4, submission is blocked until the stored reject end time in epoch
        // milliseconds has passed; if that time is still ahead, the reject dialog is shown and no
        // check starts.
        if (status == 4 && System.currentTimeMillis() < until) {
            showRejectDialog();
            return;
        }

        // The form values are copied into locals so that the async callbacks submit and persist
        // exactly what was valid at click time, even if the fields change meanwhile. A missing
        // channel is sent as an empty id.
        String accountID = LiveConfig.getAccountId();
        ChannelInfo channel = selectedChannel;
        String channelId = channel == null ? "" : channel.id;
        String email = this.email;
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(R.string.mailbox_required);
            return;
        }
        String facebookAccount = this.facebookAccount;
        if (TextUtils.isEmpty(facebookAccount)) {
            ToastUtils.show(R.string.facebook_account_required);
            return;
        }
        String notes = notesEdit.getText().toString();

        // showLoading sets submitting before the check starts, and the callbacks below return
        // early if back has cleared it since.
        showLoading();
        if (statusChecker == null) {
            statusChecker = new VipStatusChecker();
        }
        statusChecker.check((subValid, embeddedValid) -> {
            if (!submitting) {
                return;
            }
            // The application is sent only when both requirements pass; otherwise a dialog lists
            // whichever ones failed.
            if (subValid && embeddedValid) {
                ChannelRequest request = new ChannelRequest(new RequestCallback<ChannelResponse>() {
                    @Override
                    public void onSuccess(ChannelResponse response) {
                        if (!submitting) {
                            return;
                        }
                        // Stored values change only after the server accepts: status becomes 2 and
                        // the submitted values become the defaults for the next visit.
                        LiveConfig.setVipStatus(2);
                        LiveConfig.setVipEmail(email);
                        LiveConfig.setVipFacebookAccount(facebookAccount);
                        LiveConfig.setVipChannel(channel);
                        LiveConfig.setVipNotes(notes);
                        LiveStatistics.reportVipRequestSuccess();
                        // This compares the current email field with savedEmail before savedEmail
                        // is overwritten below, so the report reflects a change since the last
                        // stored value.
                        if (!TextUtils.equals(RequestVipActivity.this.email, savedEmail)) {
                            LiveStatistics.reportEmailChanged();
                        }
                        if (!TextUtils.equals(savedNotes, notes)) {
                            LiveStatistics.reportNotesChanged();
                        }
                        // LiveConfig has already been written even if the activity is finishing;
                        // only the in-memory and UI updates are skipped.
                        if (isFinishing()) return;

                        // Updating the saved copies makes hasUnsavedChanges false again, so back
                        // then leaves without the exit dialog.
                        savedEmail = email;
                        savedFacebookAccount = facebookAccount;
                        savedChannel = channel;
                        savedNotes = notes;

                        hideLoading();
                        updateSubmitLabel(2);
                        showSuccessDialog();
                    }

                    @Override
                    public void onFailure(String msg) {
                        // The failure goes through showError, which drops the message when back
                        // has cleared submitting or the activity is finishing.
                        showError(getString(R.string.durec_fail_to_connect_service, getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
                    }
                }, accountID, channelId, email, facebookAccount, notes);
                request.execute();
            } else {
                String subError = null;
                if (!subValid) {
                    // The subscriber message is formatted with 100, the same threshold
                    // VipStatusChecker tests.
                    subError = getString(R.string.durec_vip_failed_message_sub, 100);
                }
                String embeddedError = null;
                if (!embeddedValid) {
                    embeddedError = getString(R.string.durec_vip_failed_message_embed);
                }
                hideLoading();

                showFailureDialog(subError, embeddedError);
            }
        });
    }

    private void showFailureDialog(String subError, String embeddedError) {
        // With neither message set, nothing is shown or reported.
        if (TextUtils.isEmpty(subError) && TextUtils.isEmpty(embeddedError)) {
            return;
        }
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(getString(R.string.durec_vip_failed_message));
        String type = null;
        // Messages are numbered from 1 in a fixed order with the subscriber message first. With
        // both failing, the text is the header, then "1." with the sub message, then "2." with the
        // embed message, and the type reported is both; a single failure is reported as sub or
        // embed.
        int errorIndex = 1;
        if (!TextUtils.isEmpty(subError)) {
            messageBuilder.append("\n");
            messageBuilder.append(errorIndex);
            messageBuilder.append(".");
            messageBuilder.append(subError);
            type = String.valueOf("sub");
            errorIndex++;
        }
        if (!TextUtils.isEmpty(embeddedError)) {
            messageBuilder.append("\n");
            messageBuilder.append(errorIndex);
            messageBuilder.append(".");
            messageBuilder.append(embeddedError);
            if (errorIndex > 1) {
                type = String.valueOf("both");
            } else {
                type = String.valueOf("embed");
            }
        }
        LiveStatistics.reportVipRequirementFailed(type);

        CustomDialog dialog = new CustomDialog(this);
        dialog.setShowTitle(false);
        dialog.setShowCloseButton(false);
        View view = LayoutInflater.from(getApplicationContext()).inflate(android.support.v7.appcompat.R.id.custom, null);
        ((ImageView) view.findViewById(R.id.emoji_icon)).setImageResource(R.drawable.durec_system_lacked_dialog_warn);
        view.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.emoji_message)).setText(messageBuilder.toString());
        dialog.setView(view);
        // This button only dismisses; unlike showMessageDialog, it leaves the form open so the
        // user can resubmit later.
        dialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse, (dlg, which) -> {
            dialog.dismiss();
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showError(String msg) {
        // This does nothing if back already cancelled the submission, so a late failure neither
        // toasts nor touches the overlay.
        if (isFinishing() || !submitting) {
            return;
        }
        hideLoading();
        ToastUtils.show(msg);
    }

    private void trackSubmitState(int status) {
        // Statuses other than 1, 2 and 4 are not reported.
        if (status == 1) {
            LiveStatistics.reportSubmitClick();
        } else if (status == 4) {
            LiveStatistics.reportResubmitAfterReject();
        } else if (status == 2) {
            LiveStatistics.reportResubmitWhileChecking();
        }
    }

    private void showRejectDialog() {
        showMessageDialog(R.string.durec_vip_request_reject, appstacks.message.R.style.TextAppearance_AppCompat_Headline);
    }

    void showSuccessDialog() {
        showMessageDialog(R.string.submit_success_dialog_detail, R.string.go_live);
    }

    public void showMessageDialog(int messageResId, int buttonResId) {
        // The positive button of each message dialog also finishes the activity, so confirming the
        // reject or the success dialog leaves the screen; touching outside only dismisses the
        // dialog.
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitleText((String) null);
        dialog.setCanceledOnTouchOutside(true);

        View view = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
        view.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        view.findViewById(R.id.emoji_icon).setVisibility(View.GONE);
        view.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.emoji_message)).setText(messageResId);
        dialog.setView(view);

        dialog.setPositiveButton(buttonResId, (dlg, which) -> {
            dlg.dismiss();
            finish();
        });
        dialog.show();
    }

    void showExitDialog() {
        // Confirming finishes without writing anything to LiveConfig, so the unsaved edits are
        // discarded; the negative button only closes the dialog and keeps the form.
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitleText((String) null);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
        view.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.emoji_icon)).setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
        view.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.emoji_message)).setText(R.string.not_finish_application);
        dialog.setView(view);

        dialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, (dlg, which) -> {
            dlg.dismiss();
            finish();
        });
        dialog.setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, (dlg, which) -> {
            dlg.dismiss();
        });
        dialog.show();
    }

    @Override
    public String getPageName() {
        return "request_vip_act";
    }

    /**
     * Runs the two requirement queries off the main thread and hands both results back on the UI
     * thread. The checking flag keeps at most one query in flight, and stopped mutes delivery
     * while the activity is not visible.
     */
    static class VipStatusChecker {
        public interface StatusCallback {
            void onResult(boolean subValid, boolean embeddedValid);
        }

        StatusCallback callback;
        boolean stopped;
        boolean checking;

        VipStatusChecker() {
            stopped = false;
            checking = false;
        }

        public void check(StatusCallback cb) {
            // A call whose callback is already pending returns at once, and so does any call made
            // while a check runs. Each click passes a new lambda, so a second click during a check
            // replaces callback but still stops at the checking guard, and the result goes to the
            // first click's lambda.
            if (callback == null || callback != cb) {
                callback = cb;
            } else {
                return;
            }
            if (checking) {
                return;
            }
            checking = true;
            // Queries run in the background; the result goes to the callback that started this check.
            ThreadUtils.runOnBackground(() -> {
                // The defaults differ: if the subscriber query throws, that requirement counts as
                // met, but if the embed query throws, embedding counts as disabled. A count of 99
                // fails and exactly 100 passes.
                boolean subscribeValid = true;
                boolean embeddedValid = false;
                try {
                    if (YoutubeApi.getSubscriberCount() < 100) {
                        subscribeValid = false;
                    }
                } catch (Exception ignored) {
                }
                try {
                    embeddedValid = YoutubeApi.isEmbedEnabled();
                } catch (Exception ignored) {
                }
                boolean result1 = subscribeValid;
                boolean result2 = embeddedValid;
                // callback and checking are reset on the UI thread even when the result is muted,
                // so the next click can start a fresh check.
                ThreadUtils.runOnUiThread(() -> {
                    if (!stopped) {
                        cb.onResult(result1, result2);
                    }
                    callback = null;
                    checking = false;
                });
            });
        }

        /**
         * stopped is cleared again in the activity's onStart, so results resume after a restart.
         */
        public void stop() {
            stopped = true;
        }
    }
}
