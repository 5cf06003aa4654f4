/*
 * Runs a caller-supplied Runnable from a short-lived activity and can close that activity again
 * after a delay. start stores the Runnable in the static pendingAction and launches the activity
 * through a PendingIntent. onStart posts the action and, when a positive kill_time came with the
 * intent, schedules finishPage with the same tag getActivityTag returns. onStop clears
 * pendingAction, so a restart that no new start call preceded does not run the action again. The
 * activity consumes key-down events while it is shown.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dravelor.recorder.screen.recorder.TaggedActivity;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

public class TransparentActivity extends TaggedActivity {

    /**
     * Shared by every instance through a static field. If start is called twice before onStart,
     * only the second action runs.
     */
    private static Runnable pendingAction;

    @Override
    protected String getActivityTag() {
        return "transparent";
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = this.getIntent();
        if (intent != null) {
            int killDelay = intent.getIntExtra("kill_time", 0);
            // A zero or missing delay leaves the activity open until something else finishes it.
            if (killDelay > 0) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TaggedActivity.finishPage("transparent");
                    }
                }, killDelay);
            }
        }

        if (pendingAction != null) {
            // Posted rather than run inline, so the action runs after onStart returns.
            ThreadUtils.post(pendingAction);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        pendingAction = null;
    }

    /**
     * pendingAction is set before the launch so that onStart can find it. If send throws
     * CanceledException, the trace is printed and pendingAction stays set.
     */
    public static void start(Context context, Runnable action, int killDelay) {
        pendingAction = action;
        Intent intent = new Intent(context, TransparentActivity.class);
        intent.putExtra("kill_time", killDelay);
        intent.setFlags(268435456);

        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, 134217728);
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPageName() {
        return "透明 Activity";
    }

    // Swallows every key event while this activity is shown.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
