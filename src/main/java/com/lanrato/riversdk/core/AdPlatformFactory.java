package com.lanrato.riversdk.core;

import com.lanrato.riversdk.ad.AdConfig;
import com.lanrato.riversdk.ad.AdPlatform;

/**
 * ad平台相关的工厂类, 外部注册AD平台的时候, 需要实现该接口，提供ActivityTracker里面的实例
 */
public interface AdPlatformFactory {

    /**
     * 创建AdPlatform的实例
     */
    AdPlatform createPlatform();

    /**
     * 创建ad平台相关的配置信息
     */
    AdConfig createConfig(String key, boolean open);
}
