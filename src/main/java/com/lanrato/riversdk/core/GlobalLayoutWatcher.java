/*
 * Base listener that registers itself on the view's tree observer when constructed and unregisters
 * in dispose; subclasses supply onGlobalLayout.
 */
package com.lanrato.riversdk.core;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * onGlobalLayout监听器
 */
public abstract class GlobalLayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener, Disposable {
    private View view;
    public GlobalLayoutWatcher(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public abstract void onGlobalLayout();

    @Override
    public void dispose() {
        // API 16 renamed the removal method, so the older name is used only below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
