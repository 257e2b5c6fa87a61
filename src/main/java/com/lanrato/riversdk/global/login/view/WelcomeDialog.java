/*
 * Shows a welcome-back banner anchored at the top that slides down, stays for a set time, then
 * slides up and dismisses itself. The constructor applies a configured dim amount, inflates the
 * layout and calls fullScreen(). On API 28 and up it also hooks window insets so the content
 * clears a display cutout. show(name) shows the dialog, starts the slide-in and hands HideTask to
 * an executor. HideTask sleeps for displayTimeMs on that thread, then scheduleHide posts hide() to
 * the UI thread. hide() runs the slide-out, and when it ends the dialog is dismissed and the
 * OnFinishedListener is called.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.view.BaseDialog;

public class WelcomeDialog extends BaseDialog {
    
    public final static String TAG = "WelcomeDialog";
    
    private RelativeLayout contentLayout;
    private Activity activity;
    /**
     * How long the banner stays before hiding, in milliseconds. HideTask reads it when its sleep
     * starts, so setTime only changes a hide whose wait has not yet begun.
     */
    private int displayTimeMs = 3000;
    private TextView welcomeText;
    private OnFinishedListener callback;
    /**
     * One Runnable is reused for every show, and each call to show hands it to the executor again.
     */
    private HideTask hideTask;
    
    public WelcomeDialog(Activity activity) {
        this(activity, null);
    }
    
    public WelcomeDialog(Activity activity, OnFinishedListener callback) {
        super(activity, ResourceUtils.getStyleId(activity, "g1_welcome_dialog_style"));
        this.activity = activity;
        this.callback = callback;
        applyDimAmount();
        initView();
        fullScreen();
        
        // Installed after initView has set top-center gravity. On a device with a cutout the
        // listener replaces that with a centered, full-size window.
        setupWindowInsets();
        
        hideTask = new HideTask();
    }
    
    private void setupWindowInsets() {
        if (Build.VERSION.SDK_INT >= 28) {
            final Window window = getWindow();
            View decorView = window.getDecorView();
            // Runs whenever insets reach the decor view. When a cutout is reported, the window is
            // stretched and centered, and in portrait the decor view gets the cutout's safe top
            // inset as top padding. For example, a 90px safe inset gives 90px of padding, pushing
            // the banner below the notch.
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    // only android p or upper
                    if (insets != null) {
                        DisplayCutout displayCutout = insets.getDisplayCutout();
                        if(displayCutout != null) {
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.gravity = Gravity.CENTER;
                            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            // only portrait for welcome dialog
                            if (DisPlayUtil.isScreenPortrait(activity)) {
                                int offset = displayCutout.getSafeInsetTop();
                                window.getDecorView().setPadding(0, offset, 0, 0);
                            }
                            window.setAttributes(lp);
                        }
                    }
                    
                    // Returning consumed insets keeps the child views from receiving the system
                    // window insets again.
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
    }
    
    private void initView() {
        View contentView =
                LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_layout_welcome"), null);
        setContentView(contentView);
        contentLayout = contentView.findViewById(ResourceUtils.getResourceId(activity, "rl_welcome"));
        welcomeText = contentView.findViewById(ResourceUtils.getResourceId(activity, "tv_welcome"));
        
        // Outside touches do not cancel the dialog; unhandled touches are instead forwarded to the
        // activity by onTouchEvent.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // 设置显示位置
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP; // 顶部水平居中
        window.setAttributes(lp);
    }
    
    /**
     * Does nothing when name is empty or CommonUtils rejects the activity, so in that case no hide
     * is scheduled and the listener never fires. The text is the localized prefix joined directly
     * to name with no separator added, so a prefix P and the name Ann give PAnn.
     */
    public void show(String name) {
        if (StringUtils.isNotEmpty(name) && CommonUtils.isValidActivity(activity)) {
            super.show();
            String welBackStr = ResourceUtils.getString(activity, "g1_sdk_welcome_back");
            
            String welcomeBack = welBackStr + name;
            welcomeText.setText(welcomeBack);
            
            if (contentLayout != null) {
                animateSlide(true);
            }
            // 计时后自动隐藏
            if (hideTask != null) {
                // HideTask blocks a worker thread for displayTimeMs. Calling show again queues
                // another run, and each run triggers its own hide.
                ExecutorUtils.getInstance().execute(hideTask);
            }
        }
    }
    
    /**
     * Left empty so the back key cannot close the banner; only the timed hide dismisses it.
     */
    @Override
    public void onBackPressed() {
    
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the dialog does not handle are passed to the activity, so the screen underneath
        // keeps getting input while the banner is up.
        return activity.dispatchTouchEvent(event);
    }
    
    public void setTime(int time) {
        this.displayTimeMs = time;
    }
    
    /**
     * hide() starts a view animation, so it is posted to the UI thread from the worker that ran
     * HideTask.
     */
    private void scheduleHide() {
        ExecutorUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }
    
    /**
     * Starts the slide-out instead of hiding at once, and the dialog is dismissed only when that
     * animation ends. Without a content layout nothing happens and the dialog stays on screen.
     */
    @Override
    public void hide() {
        if (contentLayout != null) {
            animateSlide(false);
        }
    }
    
    /**
     * Reads the dim level from the SDK data bundle. Only a number from 0 to 1 is applied: "0.4"
     * sets a 0.4 dim, while "1.5" or "abc" leave the theme's dim unchanged.
     */
    private void applyDimAmount() {
        String str = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.WelcomeDialogAlpha");
        if (!TextUtils.isEmpty(str)) {
            try {
                float amount = Float.parseFloat(str);
                if (amount >= 0 && amount <= 1) {
                    Window window = getWindow();
                    window.setDimAmount(amount);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Moves the content vertically by one parent height over 500 ms. Showing goes from -1 (above
     * the top) to 0, and hiding goes from 0 back to -1. fillAfter keeps the layout at the end
     * position, so the hidden banner does not jump back before it is dismissed.
     */
    private void animateSlide(final boolean isShow) {
        TranslateAnimation anim;
        if (!isShow) {
            anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, -1);
        } else {
            anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, -1,
                    Animation.RELATIVE_TO_PARENT, 0);
        }
        
        anim.setFillAfter(true);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the slide-out finishes the dialog, and the listener is called after the
                // dismissal.
                if (!isShow) {
                    CommonUtils.dismissDialog(WelcomeDialog.this);
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            
            }
        });
        contentLayout.startAnimation(anim);
    }
    
    /**
     * Blocks by sleeping, so it must run off the UI thread. An interrupt only cuts the wait short,
     * and the hide still happens.
     */
    private class HideTask implements Runnable {
        
        @Override
        public void run() {
            try {
                Thread.sleep(displayTimeMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            scheduleHide();
        }
    }
    
    /**
     * Called once, after the slide-out has finished and the dialog has been dismissed.
     */
    public interface OnFinishedListener {
        
        void onFinished();
    }
}
