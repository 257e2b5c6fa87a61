/*
 * Receives the watched view with its new width and height in pixels.
 */
package com.lanrato.riversdk.core;

import android.view.View;

/**
 * view尺寸变化监听
 */
public interface ViewSizeChangedListener {
    void onViewSizeChanged(View view, int width, int height);
}
