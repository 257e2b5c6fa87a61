package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.view.IView;

/**
 * The screen a store purchase runs on. It shows the purchase view whose class name arrives in the
 * IVIEW_CLASS_PATH extra, built with (Activity, Bundle) where the Bundle is the launch extras
 * (PURCHASEINFO, PURCHASE_PLATFORM), and forwards its lifecycle, back key and activity results to
 * that view. The view closes it when the purchase ends.
 */
public class GooglePlayV3Activity extends BaseActivity {
    public static final String TAG = "GooglePlayV3Activity";

    private IView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String viewClassPath = intent.getStringExtra("IVIEW_CLASS_PATH");
        contentView = createView(viewClassPath, intent.getExtras());
        if (contentView == null) {
            LogHelper.e(TAG, "cannot show view " + viewClassPath);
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
            return (IView) viewClass.getConstructor(Activity.class, Bundle.class)
                    .newInstance(this, extras == null ? new Bundle() : extras);
        } catch (Exception e) {
            LogHelper.e(TAG, "createView " + viewClassPath + " error:" + e);
            return null;
        }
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

    @Override
    public void onBackPressed() {
        if (contentView != null) {
            contentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
