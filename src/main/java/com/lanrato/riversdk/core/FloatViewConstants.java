/*
 * String constants for the float button: function identifiers, each paired with a display label,
 * the two content types, and the storage name and keys that hold the button's last x and y
 * position.
 */
package com.lanrato.riversdk.core;

public class FloatViewConstants {
    /**
     * FLAG_A and FLAG_B hold the same value, so a comparison against either one matches the same
     * strings.
     */
    public static final String FLAG_A = "1";
    public static final String FLAG_B = "1";

    // 浮标功能
    public static final String SHOW_WINDOW = "show_window";
    public static final String OPEN_WINDOW = "open_window";
    public static final String HIDE_WINDOW = "hide_window";
    public static final String SUPPORT = "support";
    public static final String SERIAL_EXCHANGE = "serial_exchange";
    public static final String USER_CENTER = "user_center";
    public static final String USER_POLICY = "user_policy";
    public static final String BIND_AWARD = "bind_award";
    public static final String CUSTOM = "custom";

    // 浮标功能名字
    public static final String SHOW_WINDOW_LABEL = "显示浮层";
    public static final String OPEN_WINDOW_LABEL = "打开浮层";
    public static final String HIDE_WINDOW_LABEL = "隐藏图标";
    public static final String SUPPORT_LABEL = "游戏客服";
    public static final String SERIAL_EXCHANGE_LABEL = "序号兑换";
    public static final String USER_CENTER_LABEL = "用户中心";
    public static final String USER_POLICY_LABEL = "用户协议";
    public static final String BIND_AWARD_LABEL = "绑定发奖";
    public static final String CUSTOM_LABEL = "自定义";

    // 类别
    public static final String WEBVIEW_TYPE = "webview";
    public static final String BROWSER_TYPE = "browser";

    // 保存浮标到上一次位置-相关的key-value
    public static final String SP_STORAGE_NAME = "RIVERSDK_FLOATVIEW_SP_STORAGE";
    /**
     * The x and y values are stored under separate keys in the same storage file named above.
     */
    public static final String LAST_X_POSITION_KEY = "LAST_X_POSITION";
    public static final String LAST_Y_POSITION_KEY = "LAST_Y_POSITION";
}
