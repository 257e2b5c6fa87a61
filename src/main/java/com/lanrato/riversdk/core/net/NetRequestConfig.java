/*
 * Holds static, process-wide rules for request encryption: which URLs are signed, which URLs and
 * parameter names are excluded, which path maps to a ParamProcessor name, and the secret key from
 * SDK config data. The encrypt and decrypt services query needsSigning, isParamExcluded and
 * getSecretKey on each request. Registration calls must run before the requests that depend on
 * them.
 */
package com.lanrato.riversdk.core.net;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.ParamProcessor;
import com.lanrato.riversdk.core.net.ProcessorRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 请求加密配置类, 配置 URL, 密钥等 <br/>
 */
public class NetRequestConfig implements ProcessorRegistry.Registrant {
    public static final String POST = "POST";
    private static final Set<String> signedUrls = new HashSet<>();
    private static final Set<String> excludedUrls = new HashSet<>();
    private static final Set<String> excludedParams = new HashSet<>();

    private static final Map<String, String> processorNames = new HashMap<>();
    private static String secretKey;

    static {
        // Only this path has a processor name; any other path passes a null name to
        // ProcessorRegistry.
        processorNames.put("/google_play/callback", "PURCHASE_CALLBACK_PROCESSER");
    }

    public static void excludeParam(String key) {
        if (StringUtils.isNotEmpty(key)) {
            excludedParams.add(key);
        }
    }

    public static void excludeUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            excludedUrls.add(url);
        }
    }

    public static void registerUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            signedUrls.add(url);
        }
    }

    public static boolean isParamExcluded(String key) {
        // Empty keys count as excluded, so they are dropped from both signing and encryption.
        return TextUtils.isEmpty(key) || excludedParams.contains(key);
    }

    public static String getSecretKey() {
        if (TextUtils.isEmpty(secretKey)) {
            // 截取密钥的前16位
            secretKey = readSecretKey().substring(0, 16);
        }
        return secretKey;
    }

    public static boolean needsSigning(String url, String method) {
        if (!POST.equalsIgnoreCase(method)) {
            return false;
        }
        // A URL must match a registered string exactly and must not be excluded; exclusion wins if
        // a URL was given to both.
        return !excludedUrls.contains(url) && signedUrls.contains(url);
    }


    public static ParamProcessor getProcessor(String url, String path) {
        String name = processorNames.get(path);
        return ProcessorRegistry.getProcessor(name);
    }

    public static String readSecretKey() {
        return SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");
    }
}
