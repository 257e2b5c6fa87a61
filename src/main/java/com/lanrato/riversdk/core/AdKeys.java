/*
 * Shared string keys for ad-related device data. APPS is the key under which ActivityTracker
 * attaches the current platform's unique ID as public data.
 */
package com.lanrato.riversdk.core;

/**
 * 主要用来定义一些广告相关的key，用于其他模块调用。
 *
 */
public class AdKeys {
    // apps的key
    public static final String APPS = "apps";
    public static final String ANDROID_ID = "androidId";
    // 获取机型的key
    public static final String DEVICE_MODEL = "deviceModel";
    // 获取设备类型
    public static final String DEVICE_TYPE = "deviceType";
    // 获取Google PID
    public static final String GP_ID = "gpId";
    // 获取设备或者系统品牌的key
    public static final String BRAND = "brand";
}
