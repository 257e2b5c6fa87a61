package com.lanrato.riversdk.core.share.award;

import com.lanrato.riversdk.core.share.SocialType;

/**
 * 自定义裂变的配置信息接口
 */
public interface AwardConfig {
    /**
     * 获取分享应用的host;
     * @return 分享应用的host
     */
    String getAppHost();

    /**
     * 获取分享应用的secretKey;
     * @return 分享应用的secretKey;
     */
    String getSecretKey();

    /**
     * 是否支持此类型的平台;
     * @param type {@link SocialType}
     * @return 是否支持
     */
    boolean isSupported(SocialType type);
}
