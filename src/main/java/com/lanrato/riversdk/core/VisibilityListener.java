package com.lanrato.riversdk.core;

/**
 * 悬浮球子菜单可见性变化监听
 */
public interface VisibilityListener {
    /**
     * 显示
     */
    void onShow();

    /**
     * 隐藏
     */
    void onHide();
}
