package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/**
 * 浮标功能监听
 */
public interface FloatMenuListener {
    /**
     * 获取悬浮球功能列表配置
     */
    @Deprecated
    void getFunctionList(final Context context, final ResultCallback<FunctionInfo> callback);

    /**
     * 是否显示红点（有子功能未读）
     */
    boolean hasRedPoint(FunctionInfo functionInfo);

    /**
     * 点击处理功能列表
     *
     * @return true:处理了按钮功能，false:按钮功能SDK内部定义
     */
    boolean openGameHelper(Activity activity, FunctionInfo functionInfo);

    /**
     * 点击处理功能列表
     * @param functionInfo 大的小半圆对象
     * @param menuFunctionInfo 小的小圆形按钮对象
     * @return true:处理了功能， false:没有处理
     */
    boolean onMenuItemClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuFunctionInfo);

    /**
     * 点击统计上报
     */
    void statisticClick(final Activity activity, String ext, String functionName, String functionType);
}
