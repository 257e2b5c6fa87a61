package permission.floatwindow.overlay.settings.check.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Checks and requests the "display over other apps" permission through android.provider.Settings.
 */
public class OverlayPermissionHelper {
    public static final String TAG = "OverlayPermissionHelper";

    /**
     * Whether the app may draw overlays. Settings can only answer for the calling app, so
     * packageName must be the context's own package. Granted by default below API 23.
     */
    public static boolean checkPermission(Context context, String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean granted = Settings.canDrawOverlays(context);
        LogHelper.d(TAG, "checkPermission " + packageName + " granted=" + granted);
        return granted;
    }

    /**
     * Opens the system page where the user grants the overlay permission to packageName.
     */
    public static void requestPermission(Context context, String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        LogHelper.i(TAG, "requestPermission " + packageName);
        context.startActivity(intent);
    }
}
