/*
 * A debug screen that either sends a test donation message over a message connection or shows a
 * donation floating view directly, both built from the same name, amount and type fields. onCreate
 * opens the connection once, wires the two buttons and fills a sample text view with a colored
 * span and an enlarged span. onDestroy releases the connection. The submit path needs a live
 * connection and inputs that parse as a float amount and an integer type. The floating path needs
 * no connection but accepts only some type values.
 */
package com.dravelor.recorder.screen.recorder.main.settings.debug;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rx2androidnetworking.R;
import com.dravelor.recorder.screen.recorder.main.donation.model.DonationInfo;
import com.dravelor.recorder.screen.recorder.main.donation.ui.floating.DonationFloatingManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveToolsPreferences;
import com.dravelor.recorder.screen.recorder.main.live.tools.message.MessageBuilder;
import com.dravelor.recorder.screen.recorder.main.live.tools.message.MessageConnection;
import com.dravelor.recorder.screen.recorder.main.live.tools.message.MessageHandler;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageRemindActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and released in onDestroy; the submit handler checks isConnected before
     * every send, so a click made before the connection is up only shows a debug toast.
     */
    private MessageConnection connection;
    private EditText nameInput;
    private EditText amountInput;
    private EditText typeInput;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.string.status_bar_notification_info_overflow);
        nameInput = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.name);
        amountInput = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.amount);
        typeInput = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.type);
        connection = new MessageConnection();
        // The callback ignores every incoming message and returns false, so this screen only
        // sends.
        connection.connect(new MessageHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        }), "2333");
        findViewById(com.dravelor.recorder.audio.videoeditor.R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!connection.isConnected()) {
                    ToastUtils.showDebug("not connected");
                    return;
                }
                String name = nameInput.getEditableText().toString();
                String amount = amountInput.getEditableText().toString();
                MessageBuilder builder = new MessageBuilder();
                JSONObject dataJson = new JSONObject();
                try {
                    // Float.valueOf and Integer.valueOf throw NumberFormatException on empty or
                    // non-numeric text such as "" or "12a", which the second catch turns into a
                    // toast and no send; "9.5" and "1" become 9.5 and 1.
                    dataJson.put("amount", Float.valueOf(amount));
                    dataJson.put("type", Integer.valueOf(typeInput.getEditableText().toString()));
                    dataJson.put("name", name);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (NumberFormatException e1) {
                    ToastUtils.show("内容填写的有问题");
                    return;
                }

                // The three fields travel as a JSON string in the message content, tagged with
                // category donation, code 1002 and the stored user id.
                builder.setCategory("donation").setCode("1002").setContent(dataJson.toString())
                        .setUserId(LiveToolsPreferences.getUserId());
                connection.send(builder.build());

            }
        });

        findViewById(com.dravelor.recorder.audio.videoeditor.R.id.force_use_floating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String name = nameInput.getEditableText().toString();
                    String amount = amountInput.getEditableText().toString();

                    DonationInfo donate = new DonationInfo();
                    // This uses the same parsing as submit, but the data goes straight to the
                    // floating manager without passing through the connection.
                    donate.setAmount(Float.valueOf(amount));
                    donate.setType(Integer.valueOf(typeInput.getEditableText().toString()));
                    // Only types 0, 1 and 3 pass; type 2, for example, shows a toast and nothing
                    // is displayed, and the name is set only after this check.
                    if (donate.getType() != 0 && donate.getType() != 1 && donate.getType() != 3)
                    {
                        ToastUtils.show("类型必须是0、1或者3");
                        return;
                    }
                    donate.setName(name);
                    DonationFloatingManager.show(donate);
                }
                catch (NumberFormatException e) {
                    ToastUtils.show("内容填写的有问题");
                }
            }
        });
        TextView spanView = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.test_span);
        SpannableString span = new SpannableString("1234567890");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(appstacks.message.demo.R.drawable.common_google_signin_btn_text_light));
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
        // Span ends are exclusive: 0 to 3 colors "123" and 4 to 6 enlarges "56" to 1.5 times the
        // size. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        span.setSpan(foregroundColorSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(relativeSizeSpan, 4, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanView.setText(span, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the connect call in onCreate, so each screen instance opens and releases
        // exactly one connection.
        connection.release();
    }
}
