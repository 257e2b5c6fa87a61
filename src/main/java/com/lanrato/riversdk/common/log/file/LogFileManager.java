package com.lanrato.riversdk.common.log.file;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's log files: LogHelper appends its lines to one file per day in the "river_logs" folder
 * of the app's private files dir, from a single background thread; LogZipHandler zips that folder
 * for upload.
 */
public final class LogFileManager {
    public static final String TAG = "LogFileManager";

    private static final String LOG_DIR_NAME = "river_logs";
    private static final String LOG_FILE_PREFIX = "riversdk_";
    private static final String LOG_FILE_SUFFIX = ".log";
    /**
     * Priorities VERBOSE (2) through ASSERT (7) index this string as priority - 2, so Log.WARN (5)
     * gives 'W'. Anything else is written as '?'.
     */
    private static final String LEVELS = "VDIWEA";

    private static volatile File privateDir;

    /**
     * One daemon thread keeps lines in call order and does not hold the process open. Lines still
     * queued when the process ends are lost.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private LogFileManager() {
    }

    /** Remembers the app's private files dir; called by LogHelper.init. */
    public static void init(Context context) {
        // The first init wins; later calls keep the dir already set.
        if (privateDir == null) {
            privateDir = context.getApplicationContext().getFilesDir();
        }
    }

    /**
     * Path of child inside the app's private files dir (the dir itself for ""), or "" before init.
     */
    public static String getPrivateDir(String child) {
        File root = privateDir;
        if (root == null) {
            return "";
        }
        return new File(root, child == null ? "" : child).getAbsolutePath();
    }

    /** Folder holding the SDK log files, or "" before init. */
    public static String getLogDir() {
        return getPrivateDir(LOG_DIR_NAME);
    }

    /**
     * The log file at path: the file itself when path is a file, the most recently modified file
     * when it is a folder, null when there is none.
     */
    public static File getLogFile(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        File file = new File(path);
        if (file.isFile()) {
            return file;
        }
        File[] children = file.listFiles();
        File newest = null;
        if (children != null) {
            for (File child : children) {
                // Only files count and subfolders are skipped. A path that is not a folder, or a
                // folder with no files, gives null.
                if (child.isFile() && (newest == null || child.lastModified() > newest.lastModified())) {
                    newest = child;
                }
            }
        }
        return newest;
    }

    /** Appends one line to today's log file; does nothing before init. */
    public static void write(int priority, String tag, String msg) {
        if (privateDir == null) {
            return;
        }
        // The time is taken on the caller's thread, so the stamp and the day file reflect when the
        // line was logged, not when the writer reached it.
        final Date now = new Date();
        char level = priority >= 2 && priority <= 7 ? LEVELS.charAt(priority - 2) : '?';
        // A new SimpleDateFormat per call because the class is not thread-safe.
        final String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                + " " + level + "/" + tag + ": " + msg + "\n";
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                append(now, line);
            }
        });
    }

    private static void append(Date now, String line) {
        File dir = new File(getLogDir());
        // If the folder is missing and cannot be made, the line is dropped.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // The day comes from the line's own time, so a line logged at 23:59:59 lands in that day's
        // file even when written after midnight.
        String name = LOG_FILE_PREFIX + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + LOG_FILE_SUFFIX;
        // The file is opened in append mode and closed for each line, so every line is on disk
        // once its task ends.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, name), true),
                StandardCharsets.UTF_8)) {
            writer.write(line);
        } catch (Exception e) {
            // A log line that cannot be written is dropped; logging it would recurse.
        }
    }
}
