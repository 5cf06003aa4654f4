package com.dravelor.recorder.screen.recorder.main.donation.task;

/**
 * The task that prompts a live streamer to set up donations; it is due until it has run once.
 */
public class DonationPromptTask implements DonationTaskManager.Task {
    private boolean done;

    @Override
    public boolean isDue() {
        return !done;
    }

    @Override
    public void run() {
        done = true;
    }
}
