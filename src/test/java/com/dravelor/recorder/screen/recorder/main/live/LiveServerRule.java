/*
 * Gives each test its own live API server: before the test it starts one and sets LiveConfig's API
 * URL to it, and after the test it releases any live and stops the server. Server replies arrive
 * on a background thread, so await keeps running the Robolectric main looper until a condition
 * holds. signIn and the tests use await to block until a callback has answered.
 */
package com.dravelor.recorder.screen.recorder.main.live;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.BdussLoginManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import youtube.live.LiveApiServer;

/** Starts the live server stand-in, points the recorder's live server setting at it, and waits for replies. */
public class LiveServerRule extends ExternalResource {
    /**
     * Public so tests can read what the server kept, such as broadcasts, donation, replies or
     * channel; before() replaces it for every test.
     */
    public LiveApiServer server;

    @Override
    protected void before() throws Throwable {
        server = new LiveApiServer();
        // Set before the test body runs, so live requests made through LiveConfig's URL reach this
        // test's server.
        LiveConfig.setApiUrl(server.getUrl());
    }

    @Override
    protected void after() {
        // Releases any live the test left before the server goes away, so the next test starts
        // with no live.
        LiveManager.releaseLive(null);
        server.stop();
    }

    /** Runs the main thread until the condition holds (replies arrive from a background thread). */
    public static void await(BooleanSupplier condition) {
        // Ten-second deadline: a condition that never holds ends in AssertionError("timed out")
        // rather than a hung test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each idle, so a condition that already holds returns
            // without idling; idling runs the callbacks queued on the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives the background thread time between checks; an interrupt
                // becomes a test failure.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs the server's account in through the code exchange. */
    public void signIn() {
        // A one-element array lets the anonymous listener write the outcome: "ok", "retry" or the
        // error message. An error whose message is null leaves the slot null, so await times out.
        String[] result = new String[1];
        BdussLoginManager.login(server.signIn(), new BdussLoginManager.BdussLoginListener() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onRetry() {
                result[0] = "retry";
            }

            @Override
            public void onError(String msg) {
                result[0] = msg;
            }
        });
        await(() -> result[0] != null);
        // Any outcome but success fails the caller, with "retry" or the error text as the message.
        if (!"ok".equals(result[0])) {
            throw new AssertionError(result[0]);
        }
    }
}
