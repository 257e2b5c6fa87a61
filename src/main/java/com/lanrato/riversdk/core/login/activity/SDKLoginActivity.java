/*
 * Builds its content view by reflection from a class name in the launch intent, then acts as a
 * shell around it: each lifecycle callback, activity result and back press is passed on to that
 * view after the activity's own handling. When the view cannot be built, the activity logs it and
 * finishes, and the null checks in every callback cover that case.
 */
package com.lanrato.riversdk.core.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.view.IView;

/**
 * The SDK's login screen. It shows the IView whose class name arrives in the IVIEW_CLASS_PATH
 * extra, built with (Activity, Bundle) where the Bundle holds the launch extras under EXTRA_DATA,
 * and forwards its lifecycle, back key and activity results to that view.
 */
public class SDKLoginActivity extends BaseActivity {
    public static final String TAG = "SDKLoginActivity";
    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";
    public static final String EXTRA_DATA = "EXTRA_DATA";

    private IView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this has to come before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String viewClassPath = intent.getStringExtra(IVIEW_CLASS_PATH);
        contentView = createView(viewClassPath, intent.getExtras());
        if (contentView == null) {
            LogHelper.e(TAG, "cannot show view " + viewClassPath);
            // finish() still lets onDestroy run, and there contentView is null.
            finish();
            return;
        }
        setContentView(contentView);
        contentView.onCreate(this);
    }

    private IView createView(String viewClassPath, Bundle extras) {
        if (StringUtils.isEmpty(viewClassPath)) {
            return null;
        }
        try {
            Class<?> viewClass = Class.forName(viewClassPath);
            // Needs a public constructor taking exactly (Activity, Bundle). A missing class or
            // constructor, a class that is not an IView, or a constructor that throws all end in
            // the catch and give null.
            return (IView) viewClass.getConstructor(android.app.Activity.class, Bundle.class).newInstance(this, viewData(extras));
        } catch (Exception e) {
            LogHelper.e(TAG, "createView " + viewClassPath + " error:" + e);
            return null;
        }
    }

    /** What the view is built with: the launch extras under EXTRA_DATA. */
    protected Bundle viewData(Bundle extras) {
        Bundle bundle = new Bundle();
        // Null extras become an empty Bundle, so the default data always holds EXTRA_DATA; the
        // nested extras still include IVIEW_CLASS_PATH itself. Subclasses may override this to
        // pass other data.
        bundle.putBundle(EXTRA_DATA, extras == null ? new Bundle() : extras);
        return bundle;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (contentView != null) {
            contentView.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (contentView != null) {
            contentView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentView != null) {
            contentView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentView != null) {
            contentView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (contentView != null) {
            contentView.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentView != null) {
            contentView.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (contentView != null) {
            contentView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * The view decides what back means (previous page, or leaving the login).
     */
    @Override
    public void onBackPressed() {
        if (contentView != null) {
            contentView.onBackPressed();
        } else {
            // Only when there is no view does the default handling finish the activity; with a
            // view, leaving the login is up to the view.
            super.onBackPressed();
        }
    }
}
