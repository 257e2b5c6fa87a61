/*
 * Reports a view's size to one listener. setup records and announces the current size, then a
 * GlobalLayoutWatcher reports each later change. Set the listener before setup to get the first
 * report, and call setup before dispose.
 */
package com.lanrato.riversdk.core;

import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 监听view尺寸变化
 */
public class ViewSizeWatcher implements Disposable {
    public static final String TAG = "ViewSizeWatcher";

    private GlobalLayoutWatcher watcher;
    private ViewSizeChangedListener listener;
    private View view;
    private int lastWidth;
    private int lastHeight;

    public ViewSizeWatcher(View view) {
        this.view = view;
    }

    @Override
    public void dispose() {
        LogHelper.d(TAG, "dispose: ");
        // Clearing the listener first means a layout pass that still arrives sends no
        // notification.
        this.listener = null;
        watcher.dispose();
    }

    public void setup() {
        LogHelper.d(TAG, "setup: ");
        watcher = new GlobalLayoutWatcher(view) {
            @Override
            public void onGlobalLayout() {
                int width = view.getWidth();
                int height = view.getHeight();

                // Skips a switch from landscape to portrait, for example from 1920x1080 to
                // 1080x1920, and keeps the old size. As a result, a return to 1920x1080 also sends
                // nothing.
                if (lastWidth > lastHeight && height > width) {
                    // 跳过竖屏长宽度通知
                    return;
                }
                if (!(width == lastWidth && height == lastHeight)) {
                    // 数据有变动
                    notifyViewSizeChanged(width, height);
                    lastWidth = width;
                    lastHeight = height;
                }
            }
        };
        // 有尺寸时主动通知一次
        lastWidth = view.getWidth();
        lastHeight = view.getHeight();
        // A 0x0 size sends nothing here; the first layout pass that changes it does.
        if (lastHeight != 0 || lastWidth != 0) {
            notifyViewSizeChanged(lastWidth, lastHeight);
        }
    }

    public void setListener(ViewSizeChangedListener listener) {
        this.listener = listener;
    }

    private void notifyViewSizeChanged(int width, int height) {
        LogHelper.d(TAG, "invokeViewSizeChangedListener: " + "(" + width + ", " + height + ")");
        if (listener != null) {
            listener.onViewSizeChanged(view, width, height);
        }
    }
}
