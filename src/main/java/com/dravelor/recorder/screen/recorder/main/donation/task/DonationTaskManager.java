package com.dravelor.recorder.screen.recorder.main.donation.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the donation tasks, which the live features run when a broadcast starts.
 */
public class DonationTaskManager {
    public interface Task {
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
}
