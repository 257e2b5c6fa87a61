package com.lanrato.riversdk.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.host.InitEndpoints;
import com.lanrato.riversdk.host.StandInServer;
import com.xm5.myapplication.MainActivity;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The log upload the game's server asks for in its sdkInit answer (SDK_LOG): LogStrategy runs
 * LogZipHandler through TaskManager, which zips the SDK's log files and sends them in parts to the
 * log center (sdkLog/uploadPart).
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void logsAskedForAtInitAreSentInParts() throws Exception {
        StandInServer server = StandInServer.start();
        // The device's SDK logging is on (ApplicationBase turns it on when log.txt is there at
        // start), so there are log files to send.
        LogHelper.init(RuntimeEnvironment.getApplication(), "RiverSDK", true);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.init.logRequests.put("*", 1);
        InitEndpoints.Upload upload = null;
        try {
            RiverSDKApi.getInstance().sqSDKInit(activity, (code, result) -> { });
            RiverSDKApi.getInstance().onCreate(activity);
            for (int i = 0; i < 3000 && (upload == null || upload.file == null); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                upload = server.init.uploads.values().stream().filter(u -> !u.parts.isEmpty()).findFirst().orElse(null);
            }
        } finally {
            server.init.logRequests.remove("*");
        }
        assertNotNull("no part arrived", upload);
        assertNotNull("parts " + upload.parts.keySet() + " never completed the file", upload.file);
        assertTrue(upload.parts.size() > 1);
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.file))) {
            assertNotNull(zip.getNextEntry());
        }
    }
}
