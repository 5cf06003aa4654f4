/*
 * Base for the message screens. It records whether the screen was opened from a notification,
 * inflates the subclass layout, and wires the back button and title. When launched from a
 * notification, back returns to the main activity registered on MessageCenter instead of simply
 * closing.
 */
package galmenix.android.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected boolean fromNoti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlerIntentMessage();
        setContentView(layoutId());
        initToolbar();
    }

    private void handlerIntentMessage() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        fromNoti = intent.getBooleanExtra("from_noti", false);
    }

    private void initToolbar() {
        // Views are looked up by resource name through Util, so every subclass layout must contain
        // both ids; otherwise findViewById returns null and this line throws.
        findViewById(Util.getViewId(this, "msc_bt_back")).setOnClickListener(this);
        ((TextView) findViewById(Util.getViewId(this, "msc_toolbar_title"))).setText(toolbarTitle());
    }

    protected abstract int layoutId();

    protected abstract String toolbarTitle();

    @Override
    public void onClick(View v) {
        if (v.getId() == Util.getViewId(this, "msc_bt_back")) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The raw Class comes from MessageCenter.setMainActivity; when it is unset, back behaves
        // normally even for notification launches.
        Class mainActivity = MessageCenter.get(this).getMainActivity();
        if (fromNoti && mainActivity != null) {
            Intent intent = new Intent(this, mainActivity);
            // CLEAR_TOP brings an existing main activity forward and drops the screens above it,
            // rather than stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
