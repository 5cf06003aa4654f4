/*
 * Lets the user type the text for a text watermark and hands it back to the caller as the
 * "extra_text" result extra. Callers launch it through start() with startActivityForResult,
 * optionally passing existing text under the same key to prefill the field. The TextWatcher keeps
 * the save button enabled only while the trimmed input is non-empty. It also reports a text-input
 * event when the user starts typing into an empty field, with skipNextChange stopping the
 * programmatic prefill from counting. Pressing back first dismisses a visible soft keyboard, and
 * only a second press closes the screen without a result.
 */
package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.WatermarkConfig;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.WatermarkReporter;
import com.dravelor.recorder.screen.recorder.utils.ScreenUtils;

public class WatermarkTextEditActivity extends BaseActivity {
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The text is returned exactly as typed, untrimmed, even though the save button is
            // enabled based on the trimmed value.
            Intent data = new Intent();
            data.putExtra("extra_text", inputEditText.getText().toString());
            setResult(RESULT_OK, data);
            WatermarkReporter.reportTextSave(WatermarkConfig.isLiveMode() ? "live" : "record");
            finish();
        }
    };
    /**
     * Set in onCreate just before the prefill setText, so the watcher ignores that one
     * programmatic change; afterTextChanged clears it on the next non-empty change.
     */
    private boolean skipNextChange;
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Records that the field was empty before this edit, e.g. typing the first character
            // into a blank field, so afterTextChanged can report input at most once per transition
            // out of empty.
            if (TextUtils.isEmpty(charSequence)) {
                wasEmpty = true;
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString().trim();
            // Whitespace-only input such as "   " trims to empty and keeps save disabled.
            if (TextUtils.isEmpty(text)) {
                setSaveEnabled(false);
            } else {
                setSaveEnabled(true);
                if (wasEmpty && !skipNextChange) {
                    WatermarkReporter.reportTextInput(WatermarkConfig.isLiveMode() ? "live" : "record");
                    wasEmpty = false;
                }
                if (skipNextChange) {
                    skipNextChange = false;
                }
            }
        }
    };
    private TextView saveView;
    private EditText inputEditText;
    private boolean wasEmpty;

    private void setSaveEnabled(boolean enabled) {
        saveView.setEnabled(enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_activity_watermark_edit_text);
        initViews();
        // Must run before the prefill below and before any back click, since the watcher and
        // hideKeyboard both read this field.
        inputEditText = (EditText) findViewById(R.id.textInputView);
        inputEditText.addTextChangedListener(textWatcher);
        inputEditText.requestFocus();
        String text = getIntent().getStringExtra("extra_text");
        if (!TextUtils.isEmpty(text)) {
            // The flag must be raised before setText, because setText triggers the watcher
            // synchronously.
            skipNextChange = true;
            inputEditText.setText(text);
            // Moves the cursor to the end of the prefilled text.
            inputEditText.setSelection(text.length());
        }
        // Sets the initial button state even when no text was passed; in that case setText is
        // never called, so the watcher never runs.
        setSaveEnabled(!TextUtils.isEmpty(text));
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.durec_toolbar);
        toolbar.setTitle("");
        setupToolbar(toolbar);
        TextView titleView = (TextView) findViewById(R.id.durec_title);
        titleView.setText(appstacks.message.R.style.Base_Widget_AppCompat_Light_ActionBar_TabText);
        findViewById(R.id.durec_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isKeyboardVisible()) {
                    hideKeyboard();
                } else {
                    finish();
                }
            }
        });
        saveView = (TextView) findViewById(R.id.durec_save);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse);
        saveView.setOnClickListener(saveClickListener);
    }

    // The visible content shrinks below 90% of the screen height while the soft keyboard is shown
    private boolean isKeyboardVisible() {
        Rect r = new Rect();
        findViewById(android.R.id.content).getGlobalVisibleRect(r);
        // For example, with a screen height of 2000 px the threshold is 1800; a content area of
        // 1200 px visible above the keyboard yields true.
        return r.height() < ScreenUtils.getScreenHeight(this) * 0.9f;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the input field's window token, so onCreate must already have assigned
            // inputEditText.
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    public static void start(Activity activity, int code) {
        // Passes null so no "extra_text" extra is added and the field starts empty with save
        // disabled.
        start(activity, null, code);
    }

    public static void start(Activity activity, String existsText, int code) {
        Intent intent = new Intent(activity, WatermarkTextEditActivity.class);
        if (existsText != null) {
            intent.putExtra("extra_text", existsText);
        }
        // The edited text comes back in the caller's onActivityResult under the given request
        // code, and only when save was pressed.
        activity.startActivityForResult(intent, code);
    }

    @Override
    public String getPageName() {
        return "WatermarkTextEditActivity";
    }
}
