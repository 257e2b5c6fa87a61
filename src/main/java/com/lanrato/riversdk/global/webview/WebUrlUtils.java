package com.lanrato.riversdk.global.webview;

import android.net.Uri;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.global.ServerUrls;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the addresses of the SDK's web pages. Relative page paths are resolved against the web
 * base URL; the common parameters (game, platform, device, language) and the login parameters
 * (user, account, game token) are added before any "#" fragment, and {name} placeholders are
 * filled with the same values.
 */
public class WebUrlUtils {
    public static final String TAG = "WebUrlUtils";

    public static final String SUPPORT_PAGE_PATH = "platform/support.html";
    /**
     * The "#/faq" fragment stays at the end: parameters go before it, e.g.
     * "support.html?gameId=7#/faq".
     */
    public static final String FAQ_PAGE_PATH = "platform/support.html#/faq";
    public static final String REDIRECT_KEY = "redirect";

    /**
     * An absolute address for the url: http(s), file and javascript urls stay as they are, others
     * are taken as paths under the web base URL.
     */
    public static String getWebUrl(String url) {
        // startsWith("http") covers https too. An empty url comes back as it is.
        if (TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("file:") || url.startsWith("javascript:")) {
            return url;
        }
        // Only one leading slash is dropped, e.g. "/platform/support.html" becomes base URL +
        // "platform/support.html".
        String path = url.startsWith("/") ? url.substring(1) : url;
        return ServerUrls.getWebBaseUrl() + path;
    }

    /**
     * The url with the common and login parameters, ready to open.
     */
    public static String buildUrl(String url) {
        // Parameters are added first and placeholders filled after, so each step calls
        // commonParams and reads its own timestamp.
        return formatUrl(appendParams(url));
    }

    /**
     * A link from the server in final form: absolute, placeholders filled.
     */
    public static String resolveUrl(String link) {
        return formatUrl(getWebUrl(link));
    }

    /**
     * Fills the {name} placeholders of the url with the common, login and role values.
     */
    public static String formatUrl(String url) {
        // Urls without '{' are returned without building the parameter maps.
        if (TextUtils.isEmpty(url) || url.indexOf('{') < 0) {
            return url;
        }
        // The maps are merged in order, so for the same key a login or role value replaces a
        // common one.
        Map<String, String> values = commonParams();
        values.putAll(loginParams());
        values.putAll(roleParams());
        String result = url;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Values are URL-encoded and null becomes "". Placeholders with no matching key stay
            // in the url.
            result = result.replace("{" + entry.getKey() + "}", Uri.encode(nonNull(entry.getValue())));
        }
        return result;
    }

    /**
     * Adds the common, login and role parameters.
     */
    public static String appendParams(String url) {
        Map<String, String> params = commonParams();
        params.putAll(loginParams());
        params.putAll(roleParams());
        return addParams(url, params);
    }

    public static String appendCommonParams(String url) {
        return addParams(url, commonParams());
    }

    /**
     * Adds the login parameters; a url is left alone when nobody is logged in.
     */
    public static String appendLoginParams(String url) {
        return addParams(url, loginParams());
    }

    /**
     * Adds the session (login parameters) so the page knows the player.
     */
    public static String addSession(String url) {
        return appendLoginParams(url);
    }

    /**
     * The passport's direct-login address: it signs the player in on the web with the login
     * parameters and then sends the browser on to the "redirect" parameter.
     */
    public static String getLoginPath() {
        // When nobody is logged in, the login parameters are empty and the address carries none.
        return addParams(ServerUrls.getPassportUrl() + ServerUrls.DIR_LOGIN_PATH, loginParams());
    }

    /**
     * The url wrapped in the direct login, so the page opens with the player signed in.
     */
    public static String addLoginDir(String url) {
        Map<String, String> redirect = new LinkedHashMap<>();
        // The whole url is encoded as one value, so its own "?", "&" and "#" stay inside the
        // redirect parameter.
        redirect.put(REDIRECT_KEY, url);
        return addParams(getLoginPath(), redirect);
    }

    public static String getTermsUrl() {
        return appendCommonParams(getWebUrl(ServerUrls.SERVICE_TERMS_PATH));
    }

    public static String getChineseTermsUrl() {
        return addParams(getWebUrl(ServerUrls.SERVICE_TERMS_PATH), chineseParams());
    }

    public static String getPrivacyUrl() {
        return appendCommonParams(getWebUrl(ServerUrls.PRIVACY_PATH));
    }

    public static String getChinesePrivacyUrl() {
        return addParams(getWebUrl(ServerUrls.PRIVACY_PATH), chineseParams());
    }

    /**
     * The privacy consent page shown in the privacy dialog ("dialog" = 1): it walks the player
     * through the protocols and calls viewProtocolFinish at the end.
     */
    public static String getPrivacyDialogUrl() {
        Map<String, String> params = commonParams();
        // Added to a fresh map from commonParams, so other urls never get "dialog".
        params.put("dialog", "1");
        return addParams(getWebUrl(ServerUrls.PRIVACY_PATH), params);
    }

    public static String getHelpUrl() {
        return appendParams(getWebUrl(SUPPORT_PAGE_PATH));
    }

    /**
     * The FAQ for players who are not logged in.
     */
    public static String getDefaultFaqUrl() {
        return appendCommonParams(getWebUrl(FAQ_PAGE_PATH));
    }

    public static String getResetPasswordUrl() {
        return appendCommonParams(getWebUrl(ServerUrls.FIND_PASSWORD_PATH));
    }

    private static Map<String, String> chineseParams() {
        Map<String, String> params = commonParams();
        // The key already exists, so the value is replaced in its original place among the
        // parameters.
        params.put("language", "zh-CN");
        return params;
    }

    static Map<String, String> commonParams() {
        Map<String, String> params = new LinkedHashMap<>();
        SdkInformation sdk = SdkInformation.getInstance();
        params.put("gameId", sdk.getConfigDataMap().getStringData("PRODUCTID"));
        params.put("gameCode", sdk.getConfigDataMap().getStringData("GAMECODE"));
        params.put("ptCode", sdk.getConfigDataMap().getStringData("PTCODE"));
        params.put("deviceId", sdk.getAdvertisingIdCache());
        params.put("appVersion", sdk.getAppVersion());
        params.put("language", UserInformation.getInstance().getAppLanguage());
        // Read on each call, so two urls built one after the other can carry different timestamps.
        params.put("timeStamp", CommonUtils.currentTimeStamp());
        return params;
    }

    static Map<String, String> loginParams() {
        Map<String, String> params = new LinkedHashMap<>();
        UserInformation user = UserInformation.getInstance();
        // Logged-out players get an empty map, and addParams then returns the url unchanged.
        if (user.isLoggedIn()) {
            params.put("userId", user.getUserId());
            params.put("loginAccount", user.getLoginAccount());
            params.put("gameToken", user.getGameToken());
        }
        return params;
    }

    static Map<String, String> roleParams() {
        Map<String, String> params = new LinkedHashMap<>();
        UserInformation user = UserInformation.getInstance();
        // Role values are added only once a server id is set; a null role id or role name becomes
        // "".
        if (!TextUtils.isEmpty(user.getServerId())) {
            params.put("serverId", user.getServerId());
            params.put("roleId", user.getRoleId());
            params.put("roleName", user.getRoleName());
        }
        return params;
    }

    /**
     * Adds the parameters (empty values included, null as "") to the query, before any fragment;
     * a parameter the url already has is not added again.
     */
    static String addParams(String url, Map<String, String> params) {
        // Urls starting with "javascript:" are never changed, nor are empty urls or empty maps.
        if (TextUtils.isEmpty(url) || params.isEmpty() || url.startsWith("javascript:")) {
            return url;
        }
        String fragment = "";
        int hash = url.indexOf('#');
        String base = url;
        if (hash >= 0) {
            // The fragment is cut off and added back at the end, so the query goes before "#".
            fragment = url.substring(hash);
            base = url.substring(0, hash);
        }
        StringBuilder builder = new StringBuilder(base);
        char separator = base.indexOf('?') >= 0 ? '&' : '?';
        // A url ending in "?" or "&" already has a separator; 0 marks that none is needed before
        // the first new parameter.
        if (separator == '&' && (base.endsWith("&") || base.endsWith("?"))) {
            separator = 0;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Only keys already in the url are skipped, e.g. "a.html?gameId=1" keeps 1 and gets
            // the others after "&".
            if (base.contains("?" + entry.getKey() + "=") || base.contains("&" + entry.getKey() + "=")) {
                continue;
            }
            if (separator != 0) {
                builder.append(separator);
            }
            separator = '&';
            builder.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(nonNull(entry.getValue())));
        }
        return builder.append(fragment).toString();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
