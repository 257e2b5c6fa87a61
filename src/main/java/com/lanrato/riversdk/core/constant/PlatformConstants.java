package com.lanrato.riversdk.core.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Names shared by every region of the SDK.
 */
public class PlatformConstants {

    /**
     * Store platforms the SDK can sell through, as configured under "RiverSDK.PublishPlatform".
     */
    public static final Set<String> PLATFORMS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("googlePlay", "oneStore", "huawei")));
}
