/*
 * Runs downloads through TaskManager with MultiChunkDownloadHandler against files served by
 * StandInServer, then inspects the saved file, the Range headers the server received and the
 * records left in DownloadDao. download() builds a task whose listener turns onError, onStop or
 * onFinished into a string and releases a latch, so each run yields one outcome. setUp initialises
 * ChunkRequestManager with a fresh activity before each test.
 */
package com.lanrato.riversdk.core.net.chunks.multichunk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.ChunkRequestManager;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.TaskHandlerListener;
import com.lanrato.riversdk.core.net.chunks.TaskManager;
import com.lanrato.riversdk.core.net.chunks.download.db.DownloadDao;
import com.lanrato.riversdk.core.net.chunks.multichunk.chunk.ChunkInfo;
import com.lanrato.riversdk.core.net.chunks.multichunk.chunk.FileStatus;
import com.lanrato.riversdk.host.StandInServer;
import com.xm5.myapplication.MainActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A chunked download through TaskManager and MultiChunkDownloadHandler from files the server
 * stand-in serves with HEAD and Range; DownloadDao keeps the chunks of a download that was cut
 * off.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiChunkDownloadHandlerTest {
    private static final int MIB = 1024 * 1024;
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChunkRequestManager.init(activity);
    }

    /** Runs the download to its end; "finished" or "error CODE". */
    private String download(String url, String fileName) throws InterruptedException {
        // Written on the listener's thread and read after the await; countDown before await's
        // return makes the write visible to the test thread.
        final String[] outcome = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        DownloadTask task = new DownloadTask.Builder().setName(fileName).setTargetUrl(url)
                .setHandler(new MultiChunkDownloadHandler()).setTaskHandlerListener(new TaskHandlerListener() {
                    public void onReady(DownloadTask task) {
                    }

                    public void onStart(DownloadTask task) {
                    }

                    public void onProgress(long completedSize, long totalSize) {
                    }

                    public void onError(int state, DownloadTask task, Exception e) {
                        outcome[0] = "error " + state;
                        done.countDown();
                    }

                    public void onStop(DownloadTask task) {
                        outcome[0] = "stopped";
                        done.countDown();
                    }

                    public void onFinished(DownloadTask task) {
                        outcome[0] = "finished";
                        done.countDown();
                    }
                }).build();
        // Save directory and file name put the result in the cache dir, where the tests read it
        // back.
        task.setSaveDir(activity.getCacheDir().getAbsolutePath());
        task.setFileName(fileName);
        TaskManager.getInstance().addTask(task);
        // Gives up after 30 s with a "no outcome" failure instead of hanging.
        assertTrue("no outcome", done.await(30, TimeUnit.SECONDS));
        return outcome[0];
    }

    @Test
    public void interruptedDownloadResumesFromItsStoredChunks() throws Exception {
        // 2.5 MiB is 2,621,440 bytes, covered by the three chunk records below: 0 to 1048575,
        // 1048576 to 2097151 and 2097152 to 2621439.
        byte[] content = new byte[2 * MIB + MIB / 2];
        // Fixed seed, so every run gets the same bytes.
        new Random(7).nextBytes(content);
        server.putFile("gabres", "/pack/resume.bin", content);
        String url = "https://gabres.sdkportal.example/pack/resume.bin";
        File file = new File(activity.getCacheDir(), "resume.bin");
        // What an earlier run left: chunk 1 had 300 KiB, chunk 2 100 KiB, chunk 3 nothing.
        DownloadDao.getInstance().insertFileStatus(new FileStatus("resume.bin", file.getAbsolutePath(), url, 0L, content.length, 0));
        DownloadDao.getInstance().insertChunks(Arrays.asList(
                new ChunkInfo(1, url, 0, MIB - 1, 300 * 1024),
                new ChunkInfo(2, url, MIB, 2 * MIB - 1, 100 * 1024),
                new ChunkInfo(3, url, 2 * MIB, content.length - 1, 0)));
        // Writes exactly the bytes the chunk records claim, at their file offsets, so a resume
        // must keep them and fetch only the rest.
        try (RandomAccessFile part = new RandomAccessFile(file, "rw")) {
            part.write(content, 0, 300 * 1024);
            part.seek(MIB);
            part.write(content, MIB, 100 * 1024);
        }

        assertEquals("finished", download(url, "resume.bin"));

        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        Set<String> ranges = new HashSet<>();
        for (StandInServer.Request r : server.received()) {
            if (r.path.equals("/pack/resume.bin") && r.method.equals("GET")) {
                ranges.add(r.headers.getFirst("Range"));
            }
        }
        // Each range starts past the bytes already stored: 300 KiB is 307200, 1048576 + 102400 is
        // 1150976, and chunk 3 starts at 2097152 since it had nothing; each ends at its chunk's
        // last byte.
        assertEquals(new HashSet<>(Arrays.asList("bytes=307200-1048575", "bytes=1150976-2097151",
                "bytes=2097152-" + (content.length - 1))), ranges);
        // After success both the chunk rows and the file record for the URL are gone.
        assertTrue(DownloadDao.getInstance().hasNoChunks(url));
        assertNull(DownloadDao.getInstance().queryFileStatus(url));
    }

    @Test
    public void fileSmallerThanAChunkIsFetchedInOneRequestAndAnErrorAnswerFailsIt() throws Exception {
        // 300 KiB, less than one of the 1 MiB chunks used in the resume test.
        byte[] content = new byte[300 * 1024];
        new Random(3).nextBytes(content);
        server.putFile("gabres", "/pack/small.bin", content);
        String url = "https://gabres.sdkportal.example/pack/small.bin";

        assertEquals("finished", download(url, "small.bin"));

        assertArrayEquals(content, Files.readAllBytes(new File(activity.getCacheDir(), "small.bin").toPath()));
        assertNull(DownloadDao.getInstance().queryFileStatus(url));

        // HEAD answers 200 with the content, so the size is known, but every GET gets a 503; the
        // handler must report that as ERROR_NETWORK.
        server.on("gabres", "/pack/busy.bin", r -> {
            if ("HEAD".equals(r.method)) {
                r.reply(200, content, "application/octet-stream");
            } else {
                r.reply(503, new byte[0], "application/octet-stream");
            }
        });
        assertEquals("error " + BaseTaskHandler.ERROR_NETWORK,
                download("https://gabres.sdkportal.example/pack/busy.bin", "busy.bin"));
    }

    @Test
    public void chunkThatKeepsFailingLeavesTheFileRecordWithTheBytesOfTheOthers() throws Exception {
        byte[] content = new byte[2 * MIB + MIB / 2];
        new Random(5).nextBytes(content);
        server.on("gabres", "/pack/part.bin", r -> {
            // Only the range starting at 2097152, the third chunk, fails; the first two are served
            // normally.
            if (String.valueOf(r.headers.getFirst("Range")).startsWith("bytes=" + 2 * MIB)) {
                r.reply(503, new byte[0], "application/octet-stream");
            } else {
                r.serveFile(content);
            }
        });
        String url = "https://gabres.sdkportal.example/pack/part.bin";

        assertEquals("error " + BaseTaskHandler.ERROR_TRANSFER, download(url, "part.bin"));

        // The two good chunks total 2 MiB, so the file record stays with that completed size and
        // the third chunk's bytes missing.
        assertEquals(2 * MIB, DownloadDao.getInstance().queryFileStatus(url).getCompletedSize());
    }

    @Test
    public void missingFileIsReportedAsMissing() throws Exception {
        // Nothing is registered on the server for this path, and the task must end with
        // ERROR_FILE_NOT_EXISTS.
        assertEquals("error " + BaseTaskHandler.ERROR_FILE_NOT_EXISTS,
                download("https://gabres.sdkportal.example/pack/missing.bin", "missing.bin"));
    }
}
