package com.lanrato.riversdk.core.share.reward;

import com.lanrato.riversdk.core.share.award.FacebookShareHandler;

/**
 * The Facebook award share handler that the SDK registers for FACEBOOK_TYPE: shares through
 * FacebookShareManager exactly as the award package's FacebookShareHandler does.
 */
public class FacebookRewardShareHandler extends FacebookShareHandler {
}
