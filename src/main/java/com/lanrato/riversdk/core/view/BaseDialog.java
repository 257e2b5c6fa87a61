package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * Base of the SDK's dialogs: no title bar, a transparent window so the layout draws its own
 * background, no show on a finishing activity, and every show reported to the data monitor.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Activity activity) {
        super(activity);
        init();
    }

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        init();
    }

    private void init() {
        // Must run before any content view is set. Calling it from the constructor ensures that
        // happens before subclasses call setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Stretches the window over the whole screen and hides the navigation bar.
     */
    protected void fullScreen() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Zeroing the decor padding lets MATCH_PARENT reach the screen edges instead of stopping
        // at the window's default inset.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisPlayUtil.hideNavigationBar(window);
    }

    @Override
    public void show() {
        Activity owner = getOwnerActivity();
        // A dialog without an owner activity skips the check. One whose owner is no longer valid
        // is dropped silently and is not tracked.
        if (owner != null && !CommonUtils.isValidActivity(owner)) {
            return;
        }
        // Tracked before the window appears, so every show that gets past the check is reported.
        RiverDataMonitor.getInstance().trackUIShow(this);
        super.show();
    }
}
