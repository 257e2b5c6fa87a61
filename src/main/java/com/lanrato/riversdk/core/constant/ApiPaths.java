package com.lanrato.riversdk.core.constant;

import android.text.TextUtils;

import com.lanrato.riversdk.global.ServerUrls;

import java.util.List;

/**
 * Base URLs of the SDK's server APIs, each ending in "/" so a path can be appended. ServerUrls
 * extends this class and owns the hosts and the domain (https://HOST.SLD.TLD/), so these are
 * also called as ServerUrls.getXxx(); this class names which host serves which API.
 */
public class ApiPaths {

    /**
     * Shared API base URL. InitSDKParamsTask sets it once the domain is known; until then
     * getBaseUrl falls back to getApiBaseUrl.
     */
    public static volatile String baseUrl;

    /**
     * Shared base of the SDK init, install and purchase requests.
     */
    public static String getBaseUrl() {
        // Read the volatile field once, so the empty check and the return use the same value even
        // if InitSDKParamsTask sets it in between.
        String url = baseUrl;
        // Null and "" both count as unset and fall back to the events API host.
        if (TextUtils.isEmpty(url)) {
            url = getApiBaseUrl();
        }
        return url;
    }

    /**
     * Events API host: SDK init, function list, events and web view data.
     */
    public static String getApiBaseUrl() {
        return ServerUrls.getEventsApiUrl();
    }

    /**
     * Purchase endpoints live under the shared base URL, so the URLs registered for signing
     * match the ones the purchase requests build.
     */
    public static String getPayBaseUrl() {
        return getBaseUrl();
    }

    /**
     * Passport host: login, register and bind.
     */
    public static String getServerUrl() {
        return ServerUrls.getPassportUrl();
    }

    /**
     * Same passport host as getServerUrl; the two are interchangeable.
     */
    public static String getServerBaseUrl() {
        return getServerUrl();
    }

    /**
     * Passport host, which also answers the SDK version check.
     */
    public static String getSdkBaseUrl() {
        return ServerUrls.getPassportUrl();
    }

    /**
     * Collect-data host, which takes the tracking reports.
     */
    public static String getReportBaseUrl() {
        return ServerUrls.getCollectDataUrl();
    }

    /**
     * Static web resource host; relative page paths are resolved against it.
     */
    public static String getWebBaseUrl() {
        return ServerUrls.getGabresUrl();
    }

    /**
     * Social apps host that the share rewards are requested from.
     */
    public static String getPlatformTag() {
        return ServerUrls.getFbAppsUrl();
    }

    /**
     * Bare host names of the SDK's API servers, for DNS warm-up.
     */
    public static List<String> getServerUrls() {
        return ServerUrls.getSdkHostList();
    }
}
