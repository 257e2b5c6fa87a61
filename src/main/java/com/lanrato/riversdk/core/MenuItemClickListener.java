/*
 * Callback fired with a tag and the clicked child button's MenuFunctionInfo.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/**
 * 悬浮球子菜单按钮点击回调
 */
public interface MenuItemClickListener {
    void onItemClick(String tag, MenuFunctionInfo menuFunctionInfo);
}
