/*
 * Deprecated helper that places views in a system-level overlay window through the application's
 * WindowManager. hasPermission and requestPermission go through OverlayPermissionHelper, and
 * showApplyPermissionDialog shows a dialog built from the given texts. createLayoutParams picks
 * the overlay window type for the running API level. The WindowManager is fetched once in the
 * constructor and reused by addView, updateView and removeView.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;

import permission.floatwindow.overlay.settings.check.util.OverlayPermissionHelper;

@Deprecated
public class FloatWindowManager {

    public static final String TAG = "b";

    private WindowManager windowManager;

    /**
     * Defaults gravity to left-top, so the x and y offsets count from the screen's top-left
     * corner.
     */
    public WindowManager.LayoutParams createLayoutParams(int width, int height) {
        return createLayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
    }

    /**
     * Below API 25 it returns true without checking. From API 25 the helper decides, and any
     * exception counts as no permission.
     */
    public boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // android7.1.1及以上需要检查悬浮窗权限
            try {
                return OverlayPermissionHelper.checkPermission(context, context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "hasPermission error:" + e);
                //权限获取失败，默认为false
                return false;
            }
        }
        return true;
    }


    public FloatWindowManager(Context appContext) {
        // Caches the WindowManager from the application context rather than from the caller's
        // context.
        getWindowManager(appContext.getApplicationContext());
    }

    private WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Window type by API level: 26 and up use TYPE_APPLICATION_OVERLAY, 25 uses TYPE_PHONE, 18 to
     * 24 use TYPE_TOAST, and below 18 use TYPE_PHONE. For example, API 24 gets TYPE_TOAST.
     */
    public WindowManager.LayoutParams createLayoutParams(int width, int height, int gravity) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                if (Build.VERSION.SDK_INT == 25) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            }
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath, while the layout flags
        // let the view cover the whole screen area and extend past its edges.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.alpha = 1.0f;
        layoutParams.gravity = gravity;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.setTitle(String.valueOf(android.R.attr.type));
        return layoutParams;
    }

    public void updateView(View view, WindowManager.LayoutParams layoutParams) {
        if (view == null || layoutParams == null) {
            return;
        }
        try {
            // If the update fails, for instance when the view is not attached yet, the catch adds
            // the view and then applies the same params.
            windowManager.updateViewLayout(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "updateLayout error : " + e.getMessage());
            windowManager.addView(view, layoutParams);
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    public void addView(View view, WindowManager.LayoutParams layoutParams) {
        if (view == null || layoutParams == null) {
            return;
        }
        // Add failures, such as adding a view that is already attached, are logged and not
        // rethrown.
        try {
            if (windowManager != null) {
                windowManager.addView(view, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "addView error : " + e.getMessage());
        }
    }

    /**
     * Builds and shows the dialog at once; the given callback receives its button clicks.
     */
    public void showApplyPermissionDialog(final Activity activity,
                                          String content,
                                          String cancelText,
                                          String comfirmText,
                                          ConfirmCallback clickListener) {
        ApplyPermissionDialog.Builder builder = new ApplyPermissionDialog.Builder()
                .setCancelText(cancelText)
                .setComfirmText(comfirmText)
                .setContent(content)
                .setOnBtnClickListener(clickListener);
        ApplyPermissionDialog alertDialog = builder.build(activity);
        alertDialog.show();
    }

    /**
     * Exceptions from the helper are printed and swallowed, so the caller gets no failure signal.
     */
    public void requestPermission(final Context context) {
        try {
            OverlayPermissionHelper.requestPermission(context, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void removeView(View view) {
        if (view == null) return;
        if (windowManager != null) {
            // removeViewImmediate removes the view synchronously before it returns.
            windowManager.removeViewImmediate(view);
        }
    }
}
