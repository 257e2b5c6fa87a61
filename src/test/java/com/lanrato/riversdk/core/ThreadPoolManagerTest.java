/*
 * Checks that a DownloadTask started on a ThreadPoolManager that was shut down beforehand still
 * finishes. StandInServer serves a three-byte file, and the test waits for the callback to report.
 */
package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lanrato.riversdk.global.webview.GameRun;
import com.lanrato.riversdk.host.StandInServer;
import com.xm5.myapplication.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The float view's icon downloads run on ThreadPoolManager; after the pool is shut down, the next
 * download gets a new pool instead of being dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadPoolManagerTest {

    @Test
    public void downloadAfterShutdownRunsOnANewPool() throws Exception {
        StandInServer server = StandInServer.start();
        server.putFile("gabres", "/icon/menu.png", new byte[]{1, 2, 3});
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThreadPoolManager pool = new ThreadPoolManager();
        // Shut down before any task is given to it, so the download below must run on whatever
        // pool the manager sets up afterwards.
        pool.shutdown();
        // One-slot array, so the anonymous callback can write the result that the test thread
        // reads.
        final String[] outcome = new String[1];

        new DownloadTask(new DownloadItem("menu.png", "https://gabres.sdkportal.example/icon/menu.png"))
                .start(activity, pool, new QueueManager(), new DownloadTask.DownloadTaskCallback() {
                    public void onSuccess() {
                        outcome[0] = "success";
                    }

                    public void onFailure() {
                        outcome[0] = "failure";
                    }
                });
        // Waits until either callback fires; a failure writes "failure", which the assertion then
        // reports.
        GameRun.waitFor(() -> outcome[0] != null);

        assertEquals("success", outcome[0]);
    }
}
