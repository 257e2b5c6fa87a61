package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Short message bar at the bottom of the screen that closes itself after a moment. It lets touches
 * through and is left out of the UI-show tracking.
 */
public class SnackBar extends BaseDialog {

    private static final long DURATION_MS = 2000;

    public SnackBar(Activity activity, String message) {
        super(activity);
        TextView textView = new TextView(activity);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        // ARGB: the 0xCC alpha makes the bar about 80% opaque. Padding is in raw pixels, not dp.
        textView.setBackgroundColor(0xCC333333);
        textView.setPadding(32, 24, 32, 24);
        setContentView(textView);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // No dimming, so the game stays fully visible behind the bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Touches outside the bar reach the activity, and the bar never takes key focus from
            // the game.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs on the UI thread 2000 ms after showing. The isShowing check covers a bar that was
        // already dismissed.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, DURATION_MS);
    }
}
