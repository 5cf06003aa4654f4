package com.dravelor.recorder.screen.recorder.main.donation.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the donation tasks; runDueTasks() runs each task that is due, at the start of a live
 * broadcast.
 */
public class DonationTaskManager {
    public interface Task {
        boolean isDue();

        void run();
    }

    private static final DonationTaskManager instance = new DonationTaskManager();
    private final List<Task> tasks = new ArrayList<>();

    public static DonationTaskManager getInstance() {
        return instance;
    }

    public synchronized void addTask(Task task) {
        tasks.add(task);
    }

    public synchronized void runDueTasks() {
        for (Task task : tasks) {
            if (task.isDue()) {
                task.run();
            }
        }
    }
}
