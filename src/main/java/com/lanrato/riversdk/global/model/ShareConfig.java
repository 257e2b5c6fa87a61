/*
 * Supplies the share award settings: only Facebook, Kakao and Twitter count as supported, the app
 * host is the platform tag from ServerUrls, and the secret key is a fixed string.
 */
package com.lanrato.riversdk.global.model;

import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.share.award.AwardConfig;
import com.lanrato.riversdk.global.ServerUrls;

/**
 *
 * @desc 分享自定义配置
 */

public class ShareConfig implements AwardConfig {

    @Override
    public boolean isSupported(SocialType type) {
        // Any other SocialType, including null, returns false.
        return type == SocialType.FACEBOOK_TYPE || type == SocialType.KAKAO_TYPE || type == SocialType.TWITTER_TYPE;
    }

    @Override
    public String getAppHost() {
        return ServerUrls.getPlatformTag();
    }

    @Override
    public String getSecretKey() {
        return "YOUR_SHARE_SECRET_KEY";
    }
}
