/*
 * Edits one auto-reply entry (its text, enabled flag and reply interval in minutes) and hands the
 * result back to the calling activity. start() passes an existing item as an extra. readIntent
 * then copies it into originalItem and editedItem (update mode) or builds a fresh item (add mode).
 * The widgets write straight into editedItem, and hasChanges compares it with originalItem before
 * anything is saved. Save and delete go through CustomReplyManager callbacks while the saving flag
 * is set. A successful callback returns editedItem plus an operation code through setResult and
 * closes the screen.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.reply.CustomReplyManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.model.ReplyItem;
import com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.DuSwitchButton;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;

public class CustomReplyEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "cstmrplydtctvty";
    private static final String EXTRA_ITEM = "reply_extra_item";
    private static final String EXTRA_OPERATION = "reply_extra_operation";
    /**
     * Cap on reply length in characters. The watcher cuts longer input, and the counter shows the
     * current length against this value.
     */
    private static final int TEXT_LENGTH_MAX = 200;
    // operation reported back to the caller
    private static final int OP_MODE_ADD = 1;
    private static final int OP_MODE_UPDATE = 2;
    private static final int OP_MODE_DELETE = 3;

    private EditText replyInput;
    private TextView countView, durationText, deleteButton, saveButton;
    private ViewGroup loadingView;
    private DuSwitchButton statusSwitch;
    private SeekBar durationSeekBar;
    /**
     * True while a save or delete request is pending and the loading view is shown. The callbacks
     * only finish the screen while this is still true.
     */
    private boolean saving;
    /**
     * originalItem stays null in add mode and is never modified. editedItem receives every change,
     * and it is what gets saved, deleted by id, or returned.
     */
    private ReplyItem originalItem, editedItem;
    private int opMode;
    private final View.OnClickListener saveClickListener = v -> {
        hideKeyboard();
        saveReply();
    };

    private final TextWatcher replyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The count is set before truncation, so pasting up to 230 characters first shows 230.
            // The setText below re-enters this watcher with 200 characters, which resets the count
            // to 200 and does not truncate again.
            updateCountText(countView, s.length(), TEXT_LENGTH_MAX);
            String sstr = s.toString();
            if (sstr.length() > TEXT_LENGTH_MAX) {
                replyInput.setText(s.subSequence(0, TEXT_LENGTH_MAX));
                // Places the cursor at the end of the shortened text.
                replyInput.setSelection(TEXT_LENGTH_MAX);
            }
        }
    };

    /**
     * hasChanges copies the trimmed text into editedItem first. With no change the screen closes
     * without setting a result. With blank text it stays open and shows a toast. Otherwise the
     * loading state is shown and the asynchronous save takes over.
     */
    private void saveReply() {
        if (hasChanges()) {
            String text = getReplyText();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.show(R.string.durec_robot_reply_content_empty_text);
            } else {
                showLoading();
                saveItem(editedItem);
            }

        } else {
            finish();
        }
        Logger.d(TAG, "item = " + editedItem.toString());
    }

    /**
     * Deletes by the item's id. This is reached only from the confirm dialog opened by the delete
     * button, which is visible only in update mode.
     */
    private void deleteReply() {
        showLoading();
        deleteItem(editedItem.id);
        Logger.d(TAG, "item = " + editedItem.toString());
    }

    /**
     * Returns the trimmed input, or an empty string when the view or its text is missing, so
     * callers can test for emptiness directly.
     */
    private String getReplyText() {
        if (replyInput == null || replyInput.getText() == null)
            return "";
        String text = replyInput.getText().toString();
        return text != null ? text.trim() : "";
    }

    /**
     * The result carries editedItem under the same key that start() uses for input, plus one of
     * the OP_MODE codes.
     */
    private void setResultOperation(int operation) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ITEM, editedItem);
        data.putExtra(EXTRA_OPERATION, operation);
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * This has a side effect: it copies the current trimmed text into editedItem before comparing,
     * so every path through here leaves the item's text up to date. In add mode the comparison is
     * against a null originalItem.
     */
    private boolean hasChanges() {
        editedItem.text = getReplyText();
        return !editedItem.equals(originalItem);
    }

    @Override
    public String getPageName() {
        return "CustomReplyEditActivity";
    }

    @Override
    protected String getPlatformName() {
        return "youtube";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(android.support.v7.appcompat.R.id.expand_activities_button);
        initToolbar();

        // Must run before the widgets are set up, because opMode, originalItem and editedItem
        // decide the delete button, the switch state and the initial duration below.
        readIntent(getIntent());
        LiveReporter.reportReplyEditEnter(opMode == OP_MODE_ADD);

        replyInput = (EditText) findViewById(R.id.textInputView);
        countView = (TextView) findViewById(R.id.textCountView);
        loadingView = findViewById(R.id.save_content_loading_view);
        statusSwitch = findViewById(R.id.reply_content_status_switch);
        durationSeekBar = findViewById(R.id.custom_reply_duration_seekbar);
        durationText = findViewById(R.id.custom_reply_current_value);
        deleteButton = findViewById(R.id.custom_reply_delete_btn);
        // INVISIBLE keeps the button's space in the layout in add mode, where there is nothing to
        // delete.
        deleteButton.setVisibility(opMode == OP_MODE_UPDATE ? View.VISIBLE : View.INVISIBLE);

        replyInput.addTextChangedListener(replyWatcher);

        // New items start enabled. The listener then mirrors every toggle into editedItem.enabled.
        statusSwitch.setChecked(originalItem == null || originalItem.enabled);
        statusSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> editedItem.enabled = isChecked);

        // Because progressToMinutes adds 5, progress 0..25 maps to 5..30 minutes.
        final int maxProgress = 25;
        durationSeekBar.setMax(maxProgress);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag. The duration is stored once the touch ends.
                int min = progressToMinutes(progress);
                durationText.setText(""+ min + "min");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Example: releasing at progress 12 stores 17 minutes, which is 1,020,000 ms.
                editedItem.duration = minutesToMillis(progressToMinutes(progress));
                Logger.d(TAG, "progress val save to edit item");
            }
        });
        //max=30min  min=5min
        final long defaultDur = 600000L;//10min
        long durMillis = originalItem == null ? defaultDur : originalItem.duration;
        int durMinutes = millisToMinutes(durMillis);
        // The 600000 ms default becomes 10 minutes in millisToMinutes, which gives progress 5.
        // Durations under 5 minutes clamp to progress 0, and the seek bar's max of 25 limits
        // values above 30 minutes.
        int progress = Math.max(0, durMinutes - 5);
        durationSeekBar.setProgress(progress);
        int min = progressToMinutes(progress);
        durationText.setText(""+min+"min");

        deleteButton.setOnClickListener(this);
        // Shows the stored text, cut to 200 characters if longer, with the cursor at its end.
        bindReplyText(replyInput, countView, TEXT_LENGTH_MAX,
                originalItem == null ? null : originalItem.text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the soft keyboard for the input 200 ms after each resume.
        replyInput.postDelayed(()->showKeyboard(), 200);
    }

    /**
     * Add-mode defaults: the creation time in milliseconds becomes the id later used for deletion,
     * the item is enabled, and the interval is 10 minutes, matching the seek bar default.
     */
    private void createNewItem() {
        editedItem = new ReplyItem();
        editedItem.id = System.currentTimeMillis();
        editedItem.enabled = true;
        editedItem.duration = 10 * 60 * 1000;
        opMode = OP_MODE_ADD;
    }

    /**
     * Both copies are built from the parcelled item, so edits to editedItem never touch
     * originalItem, the baseline that hasChanges uses. A missing extra, or one that is not a
     * ReplyItem, falls back to add mode.
     */
    private void readIntent(Intent intent) {
        if (intent != null) {
            Parcelable parcelable = intent.getParcelableExtra(EXTRA_ITEM);
            if (parcelable instanceof ReplyItem) {
                ReplyItem item = (ReplyItem) parcelable;
                originalItem = new ReplyItem(item);
                editedItem = new ReplyItem(item);
                opMode = OP_MODE_UPDATE;
                return;
            }
        }
        createNewItem();
    }

    /**
     * Prefills the input; with empty text the count stays at 0. Setting the text also runs the
     * watcher, and the final updateCountText uses the possibly shortened length.
     */
    private void bindReplyText(EditText tv, TextView countView, int maxCounts, String itemText) {
        if (tv == null || countView == null)
            return;
        int pos = 0;
        if(!TextUtils.isEmpty(itemText)) {
            if(itemText.length() > maxCounts) { //only first part shown
                itemText = itemText.substring(0, maxCounts);
            }
            tv.setText(itemText);
            pos = itemText.length();
            tv.setSelection(pos);
        }
        updateCountText(countView, pos, maxCounts);
    }

    private void updateCountText(TextView tv, int count, int max) {
        if (tv == null)
            return;
        tv.setText(getResources().getString(R.string.durec_reply_content_text_counts, count,
                max));
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * Back first cancels a pending save or delete by hiding the loading view. Because the
     * callbacks check isLoading, a late success then leaves the screen open. Otherwise, unsaved
     * changes bring up the save dialog, and no changes simply close the screen.
     */
    private void handleExit() {
        if (isLoading()) {
            hideLoading();
        } else {
            if (hasChanges()) {
                showConfirmDialog(true);
            } else
                finish();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.durec_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView titleView = (TextView) findViewById(R.id.durec_title);
        titleView.setText(R.string.durec_reply_content);
        findViewById(R.id.durec_back).setOnClickListener(v -> {
            hideKeyboard();
            handleExit();
        });
        saveButton = (TextView) findViewById(R.id.durec_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse);
        saveButton.setOnClickListener(saveClickListener);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && replyInput != null)
            imm.showSoftInput(replyInput, 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && replyInput != null)
            imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
    }

    /**
     * Passing no item opens the editor in add mode. The outcome comes back to the caller's
     * onActivityResult with requestCode.
     */
    public static void start(Activity activity, ReplyItem item, int requestCode) {
        Intent intent = new Intent(activity, CustomReplyEditActivity.class);
        if(item != null) {
            intent.putExtra(EXTRA_ITEM, item);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * save chooses between the unsaved-changes prompt and the delete prompt. The positive button
     * saves or deletes. The negative button discards edits and closes in save mode, but only
     * dismisses in delete mode.
     */
    protected void showConfirmDialog(final boolean save) {
        View customView = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
        ImageView iconView = (ImageView) customView.findViewById(R.id.emoji_icon);
        iconView.setImageResource(R.drawable.durec_share_guide_dialog_img);
        View titleView = customView.findViewById(R.id.emoji_title);
        titleView.setVisibility(View.GONE);

        TextView messageView = (TextView) customView.findViewById(R.id.emoji_message);
        messageView.setText(save ? appstacks.message.R.style.Widget_AppCompat_ActionBar : R.string.durec_robot_reply_content_delete_text);

        new CustomDialog.DialogBuilder(this)
                .setTitle((String) null)
                .setView(customView)
                .setCancelable(true)
                .setPositiveButton(save ? appstacks.message.R.style.TextAppearance_Compat_Notification_Info
                                : appstacks.message.R.style.TextAppearance_AppCompat_Large_Inverse,
                        (dialog, which) -> {
                            dialog.dismiss();
                            if (save) {
                                saveReply();
                            } else {
                                deleteReply();
                            }
                        })
                .setNegativeButton(save ? appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Menu
                                : appstacks.message.R.style.TextAppearance_AppCompat_Caption,
                        (dialog, which) -> {
                            dialog.dismiss();
                            if (save) {
                                finish();
                            }
                        })
                .create()
                .show();
    }

    private void showLoading() {
        // The flag check makes repeated calls harmless, and hideLoading mirrors it.
        if (!this.saving) {
            this.saving = true;
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (this.saving) {
            this.saving = false;
            loadingView.setVisibility(View.GONE);
        }
    }

    private boolean isLoading() {
        return saving;
    }

    private void saveItem(ReplyItem item) {
        CustomReplyManager.save(item, new CustomReplyManager.SaveCallback() {
            @Override
            public void onSuccess() {
                // Reports a status change when a new item is saved disabled (new items start
                // enabled), or when an existing item's flag differs from the original.
                if ((originalItem == null && !editedItem.enabled)
                        || (originalItem != null && (originalItem.enabled != editedItem.enabled))
                        ) {
                    LiveReporter.reportReplyStatusChanged(editedItem.enabled);
                }
                // Skips finishing if the user backed out of the loading state or the activity is
                // closing, even though the save itself has succeeded.
                if(isLoading() && !isFinishing() && !isDestroyed()) {
                    setResultOperation(opMode);
                    LiveReporter.reportReplySaved();
                    finish();
                }
            }

            @Override
            public void onFailure(String reason) {
                // Only the loading state is cleared, so the editor keeps the user's input for
                // another try.
                if(!isFinishing() && !isDestroyed()) {
                    hideLoading();
                    ToastUtils.show(R.string.durec_robot_custom_content_save_failed);
                }

            }
        });
    }

    private void deleteItem(long timestamp) {
        CustomReplyManager.delete(timestamp, new CustomReplyManager.DeleteCallback() {

            @Override
            public void onSuccess() {
                LiveReporter.reportReplyDeleted();
                if (isLoading() && !isFinishing() && !isDestroyed()) {
                    // Set here so the result tells the caller the item was removed.
                    opMode = OP_MODE_DELETE;
                    setResultOperation(opMode);
                    finish();
                }
            }
            @Override
            public void onFailure(String reason) {
                if(!isFinishing() && !isDestroyed()) {
                    hideLoading();
                    ToastUtils.show(appstacks.message.R.style.Widget_AppCompat_ActionButton);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == deleteButton) {
            Logger.d(TAG, "delete");
            showConfirmDialog(false);
        }
    }

    private int millisToMinutes(long millis) {
        if(millis <= 0)
            return 0;
        // Rounds to the nearest minute: 90000 ms gives 1.5 + 0.5 = 2. Non-positive input gives 0.
        return (int) ((millis*1.0f/(1000.f*60)) + 0.5f);
    }

    private int progressToMinutes(int progress) {
        // Offsets seek bar progress by the 5-minute minimum.
        return (progress + 5);
    }

    private long minutesToMillis(int minutes) {
        if(minutes <= 0)
            return 0;
        // Uses int arithmetic; the 30-minute maximum on this screen gives 1,800,000 ms.
        return (60*1000 * minutes);
    }
}
