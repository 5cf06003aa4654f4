/*
 * A push task that hands the payload's "data" string to the MessageCenter singleton, which parses,
 * filters and stores the messages. The task asks to run on the service side.
 */
package galmenix.android.center;

import android.content.Context;

import io.reactivex.android.messaging.MessagePayload;
import io.reactivex.android.messaging.task.Task;

public class AppExecuteTask extends Task {

    private Context context;

    public AppExecuteTask(Context context, MessagePayload tasks) {
        super(context, tasks);
        this.context = context;
    }

    @Override
    public void execute() {
        try {
            // A missing "data" key or any parse error is printed and swallowed, so it never
            // reaches the task runner.
            MessageCenter.get(context).handleMessage(context, messagePayload.getPayload().getString("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean runOnService() {
        return true;
    }
}
