package io.reactivex.android.messaging.task;

import android.content.Context;

import io.reactivex.android.messaging.MessagePayload;

/**
 * Stand-in for a push-task library (not served here): a task made from a pushed payload; the
 * library runs execute() (in its service when runOnService() says so).
 */
public abstract class Task {
    protected final MessagePayload messagePayload;

    public Task(Context context, MessagePayload messagePayload) {
        this.messagePayload = messagePayload;
    }

    public abstract void execute();

    public boolean runOnService() {
        return false;
    }
}
