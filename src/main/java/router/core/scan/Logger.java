package router.core.scan;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * The router's log output, written through LogHelper.
 */
public class Logger {

    public static void info(String tag, String msg) {
        LogHelper.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        LogHelper.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogHelper.e(tag, msg);
    }
}
