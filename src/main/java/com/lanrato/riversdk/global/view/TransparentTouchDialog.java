package com.lanrato.riversdk.global.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * Invisible full-screen layer over the game: the first tap on it goes to the listener instead of
 * the game (used to bring back the complete-your-info prompt).
 */
public class TransparentTouchDialog extends BaseDialog {

    /**
     * Told about the tap, with the dialog so it can dismiss it.
     */
    public interface OnTouchListener {
        void onTouch(Dialog dialog);
    }

    private final OnTouchListener listener;

    public TransparentTouchDialog(Activity activity, OnTouchListener listener) {
        super(activity);
        this.listener = listener;
        // The back key cannot close it; it stays until the listener dismisses it.
        setCancelable(false);
        setContentView(new View(activity));
        Window window = getWindow();
        if (window != null) {
            // No dimming, so the game under the layer looks unchanged.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Fills the screen, so every tap lands on this layer.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift triggers the listener; down and move go to the default handling.
        // Without a listener, nothing is triggered.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onTouch(this);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
