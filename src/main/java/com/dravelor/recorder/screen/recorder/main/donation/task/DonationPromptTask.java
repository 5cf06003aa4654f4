package com.dravelor.recorder.screen.recorder.main.donation.task;

/**
 * The task that prompts a live streamer to set up donations, once.
 */
public class DonationPromptTask implements DonationTaskManager.Task {
    private boolean done;

    @Override
    public void run() {
        if (done) {
            return;
        }
        done = true;
    }
}
