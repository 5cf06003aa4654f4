package com.dravelor.recorder.audio.videoeditor.widget;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's live activities, oldest first; the last one is the top (ActivityTracker moves an
 * activity to the top when it resumes).
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    /** Forgets the most recent activity of the class (the one being destroyed). */
    public synchronized void removeActivity(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                activities.remove(i);
                return;
            }
        }
    }

    /** Forgets this one activity, leaving others of its class open. */
    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes and forgets every activity of the class. */
    public synchronized void removeAll(Class<?> cls) {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass() == cls) {
                iterator.remove();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /** Finishes and forgets every activity not of the class. */
    public synchronized void finishAllExcept(Class<?> cls) {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass() != cls) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    public void finishActivity(Class<?> cls) {
        removeAll(cls);
    }

    public synchronized boolean contains(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasActivity(Class<?> cls) {
        return contains(cls);
    }

    public synchronized Class<?> getTopActivityClass() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).getClass();
    }

    synchronized void moveToTop(Activity activity) {
        if (activities.remove(activity)) {
            activities.add(activity);
        }
    }
}
