package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Base of the SDK's screen views (login, web pages). The SDK's activity creates one by class name
 * with (Activity, Bundle) and forwards its lifecycle, back key and activity results to it; a
 * dialog can host one the same way.
 */
public abstract class IView extends FrameLayout implements View.OnClickListener {

    protected Activity mActivity;
    /** The extras the view was opened with; never null. */
    protected Bundle mBundle;
    /** Set by a dialog that hosts the view; null when the view fills the SDK's activity. */
    protected Runnable onCloseListener;

    public IView(Activity activity) {
        this(activity, null);
    }

    public IView(Activity activity, Bundle bundle) {
        super(activity);
        mActivity = activity;
        // An empty Bundle stands in for null, so subclasses can read extras without checks.
        mBundle = bundle != null ? bundle : new Bundle();
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * How a dialog host closes the view; without one, close() finishes the activity.
     */
    public void setOnCloseListener(Runnable onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public boolean isShownInDialog() {
        return onCloseListener != null;
    }

    /**
     * Closes the screen: the dialog host's way when there is one, otherwise the activity ends.
     */
    public void close() {
        // A dialog host takes precedence. Only without one does the view end the activity, and an
        // activity already finishing is left alone.
        if (onCloseListener != null) {
            onCloseListener.run();
        } else if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Makes the field a hidden password field, keeping the field's font.
     */
    protected void setEditTextPwdInputType(EditText editText) {
        if (editText == null) {
            return;
        }
        // Read before setInputType, because the password variation switches the field to a
        // monospace font. Restoring it afterwards keeps the original look.
        Typeface typeface = editText.getTypeface();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The transformation method is what masks the characters as dots; the input type alone
        // only changes the keyboard and font.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setTypeface(typeface);
    }

    /**
     * The host's back key; the view decides what it means (go back a page, close the screen).
     */
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
    }
}
