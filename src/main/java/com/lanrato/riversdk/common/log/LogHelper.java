package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.common.log.file.LogFileManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The SDK's logger. Every line goes to logcat under LOG_TAG as "[tag] message" and is also
 * appended to the SDK log file (see LogFileManager). Nothing is printed until init turns
 * printing on (debug mode, the stored log flag, or the log.txt switch file).
 */
public final class LogHelper {

    /** Logcat tag of all SDK lines; set by the game through the SDK before init. */
    public static String LOG_TAG = "RiverSDK";

    /** Name of the switch file in the external cache dir that turns printing on. */
    private static final String LOG_SWITCH_FILE = "log.txt";

    /**
     * Volatile because init and resumePrint can set it on one thread while log calls read it on
     * others.
     */
    private static volatile boolean printEnabled;

    private LogHelper() {
    }

    /**
     * Sets the logcat tag and turns printing (logcat and log file) on or off.
     */
    public static void init(Context context, String logTag, boolean enabled) {
        // A null or empty tag keeps the current LOG_TAG.
        if (logTag != null && logTag.length() > 0) {
            LOG_TAG = logTag;
        }
        // Without a context the file dir is not set, so lines reach logcat only until an init gets
        // a context.
        if (context != null) {
            LogFileManager.init(context);
        }
        printEnabled = enabled;
    }

    /**
     * Called on every activity resume: turns printing on when the log.txt switch file has appeared
     * in the external cache dir since start. It never turns printing off.
     */
    public static void resumePrint(Context context) {
        // Once printing is on, the switch file is not looked up again. The lookup only runs while
        // printing is off.
        if (printEnabled || context == null) {
            return;
        }
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null && new File(cacheDir, LOG_SWITCH_FILE).exists()) {
            // Passing the current LOG_TAG leaves the tag unchanged.
            init(context, LOG_TAG, true);
        }
    }

    public static void d(String msg) {
        print(Log.DEBUG, LOG_TAG, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    /** Logs the values joined by spaces, e.g. the arguments of the calling method. */
    public static void d(String tag, Object... values) {
        print(Log.DEBUG, tag, join(values));
    }

    public static void i(String msg) {
        print(Log.INFO, LOG_TAG, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void i(String tag, Object... values) {
        print(Log.INFO, tag, join(values));
    }

    public static void w(String msg) {
        print(Log.WARN, LOG_TAG, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void w(String tag, Object... values) {
        print(Log.WARN, tag, join(values));
    }

    public static void e(String msg) {
        print(Log.ERROR, LOG_TAG, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Object... values) {
        print(Log.ERROR, tag, join(values));
    }

    /** Logs a caught throwable with its stack trace at error level. */
    public static void exception(String tag, Throwable throwable) {
        print(Log.ERROR, tag, stackTrace(throwable));
    }

    private static String join(Object... values) {
        // A null varargs array, as in d(tag, (Object[]) null), logs the text "null".
        if (values == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (Object value : values) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            // A Throwable among the values is written as its full stack trace rather than its
            // toString.
            if (value instanceof Throwable) {
                builder.append(stackTrace((Throwable) value));
            } else {
                builder.append(value);
            }
        }
        return builder.toString();
    }

    /** Unlike Log.getStackTraceString, this keeps UnknownHostException traces too. */
    private static String stackTrace(Throwable throwable) {
        if (throwable == null) {
            return "null";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private static void print(int priority, String tag, String msg) {
        if (!printEnabled) {
            return;
        }
        // The caller's tag goes inside the message. Logcat and the file always use LOG_TAG, so all
        // SDK lines share one filter tag. For example, d("Pay", "ok") prints "[Pay] ok" under
        // RiverSDK.
        String line = "[" + tag + "] " + msg;
        Log.println(priority, LOG_TAG, line);
        LogFileManager.write(priority, LOG_TAG, line);
    }
}
