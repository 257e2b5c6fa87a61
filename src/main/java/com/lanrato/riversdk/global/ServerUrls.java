package com.lanrato.riversdk.global;

import android.text.TextUtils;

import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.SdkInformation;

import java.util.ArrayList;
import java.util.List;

public class ServerUrls extends ApiPaths {

    public static final String HTTPS_PREFIX = "https://";
    public static final String DOT = ".";
    public static final String SLASH = "/";

    public static final String DEFAULT_TLD = "example";
    public static final String DEFAULT_SLD = "sdkportal";

    public static final String VGM_HOST = "vgm";
    public static final String PASSPORT_HOST = "gpassport";
    public static final String SUPPORT_HOST = "gsupport";
    public static final String ABRES_HOST = "gabres";
    public static final String FBAPPS_HOST = "gfbapps";
    public static final String STORE_HOST = "gstore";
    public static final String EVENTS_API_HOST = "geventsapi";
    public static final String COLLECT_DATA_HOST = "gcollectdata";

    public static final String INSTALL_INFO_PATH = "install_info";
    public static final String ADD_SERVER_PATH = "add_server";
    public static final String DIRECT_LOGIN_PATH = "direct_login";
    public static final String REGISTER_PATH = "register/sdk_register";
    public static final String LOGIN_PATH = "login/sdk_login";
    public static final String FACEBOOK_LOGIN_PATH = "facebook/sdk_login";
    public static final String GOOGLE_LOGIN_PATH = "google/sdk_login";
    public static final String MIGRATE_CODE_PATH = "migrate_code";
    public static final String TWITTER_LOGIN_PATH = "twitter/sdk_login";
    public static final String NAVER_LOGIN_PATH = "naver/sdk_login";
    public static final String HW_LOGIN_PATH = "hw_login/sdk_login";
    public static final String LINE_LOGIN_PATH = "line/sdk_login";

    /**
     * Cached domain parts shared by every getter. A value assigned directly stays in use only
     * while both parts are non-empty; emptying either one makes the next getter reload both from
     * config.
     */
    public static volatile String tld;
    public static volatile String sld;

    public static final String AUTO_LOGIN_PATH = "auto_login_v2/sdk_login";
    public static final String GOOGLE_BIND_PATH = "google/sdk_bind";
    public static final String FACEBOOK_BIND_PATH = "facebook/sdk_bind";
    public static final String TWITTER_BIND_PATH = "twitter/sdk_bind";
    public static final String LINE_BIND_PATH = "line/sdk_bind";
    public static final String NAVER_BIND_PATH = "naver/sdk_bind";
    public static final String HW_BIND_PATH = "hw_login/sdk_bind";

    public static final String GOOGLE_UNBIND_PATH = "google/sdk_unbind";
    public static final String FACEBOOK_UNBIND_PATH = "facebook/sdk_unbind";
    public static final String TWITTER_UNBIND_PATH = "twitter/sdk_unbind";
    public static final String LINE_UNBIND_PATH = "line/sdk_unbind";
    public static final String NAVER_UNBIND_PATH = "naver/sdk_unbind";
    public static final String HW_UNBIND_PATH = "hw_login/sdk_unbind";

    public static final String IS_MOBILE_OPEN_PATH = "isMobileOpen2";
    /*
     *  Google Play 相关路径
     */
    public static final String GOOGLE_PLAY_SUBMIT_PATH = "google_play/submit";
    public static final String GOOGLE_PLAY_SUBMIT_ASYNC_PATH = "google_play/submitAsync";
    public static final String GOOGLE_PLAY_CALLBACK_PATH = "google_play/callback";
    public static final String GOOGLE_PLAY_CALLBACK_ASYNC_PATH = "google_play/callbackAsync";

    /*
     *  OneStore 相关路径
     *
     */

    public static final String ONE_STORE_SUBMIT_PATH = "one_store/submit";
    public static final String ONE_STORE_CALLBACK_PATH = "one_store/callback_v5";

    /*
     *  HmsStore 相关路径
     *
     */

    public static final String HMS_SUBMIT_PATH = "hms/submit";
    public static final String HMS_CALLBACK_PATH = "hms/callback";

    public static final String DIR_LOGIN_PATH = "login/dirLogin";

    /*
     *  webview 路由
     */
    public static final String MY_LIST_PAGE_PATH = "platform/support.html#/mylist";
    public static final String STARTUP_LOGIN_CV_PATH = "startup_login_cv";
    public static final String GAME_VERIFY_PATH = "game_verify";
    public static final String SERVICE_TERMS_PATH = "center/servicePrivicy/service";
    public static final String PRIVACY_PATH = "center/servicePrivicy/privicy";
    public static final String PASSPORT_HOME_PATH = "platform/passport.html#/home";
    public static final String FIND_PASSWORD_PATH = "platform/passport.html#/findPwd";
    public static final String STORE_SELECT_PATH = "platform/store.html#/select";
    public static final String STORE_PAY_PATH = "platform/store.html#/pay";
    public static final String INSTALL_SERVICE_PATH = "platform/passport.html#/installService";
    public static final String RIVER_SDK_EXECUTE_PATH = "river_sdk/execute";

    public static final String PS_GIF = "ps.gif";

    //上传token
    public static final String COLLECT_TOKEN_PATH = "game_message/collect_token";
    //监测消息是否被打开（点击率统计）
    public static final String OPEN_TIMES_PATH = "game_message/open_times";
    public static final String WEBVIEW_PULL_PATH = "webview_op/pull";

    /**
     * Single segments equal to the last segment of SERVICE_TERMS_PATH and PRIVACY_PATH, using the
     * same "privicy" spelling as those paths.
     */
    public static final String PRIVACY_SEGMENT = "privicy";
    public static final String SERVICE_SEGMENT = "service";
    public static final String VN_PAGE = "vn.html";
    /**
     * The only path here that is not final, so it can be reassigned at runtime.
     */
    public static String REGIST_PROFILE_PATH = "platform/passport.html#/registProfile";

    /**
     * Like every URL getter, loads sld and tld first so they are not concatenated while still
     * unset.
     */
    public static String getGabresUrl() {
        loadDomainIfEmpty();
        return HTTPS_PREFIX + ABRES_HOST + DOT + sld + DOT + tld + SLASH;
    }

    /**
     * Bare host names in the order passport, events API, store; with the defaults the first is
     * gpassport.sdkportal.example.
     */
    public static List<String> getSdkHostList() {
        loadDomainIfEmpty();
        List<String> hosts = new ArrayList();
        hosts.add(PASSPORT_HOST + DOT + sld + DOT + tld);
        hosts.add(EVENTS_API_HOST + DOT + sld + DOT + tld);
        hosts.add(STORE_HOST + DOT + sld + DOT + tld);
        return hosts;
    }

    public static String getCollectDataUrl() {
        loadDomainIfEmpty();
        return HTTPS_PREFIX + COLLECT_DATA_HOST + DOT + sld + DOT + tld + SLASH;
    }

    public static String getEventsApiUrl() {
        loadDomainIfEmpty();
        return HTTPS_PREFIX + EVENTS_API_HOST + DOT + sld + DOT + tld + SLASH;
    }

    public static String getFbAppsUrl() {
        loadDomainIfEmpty();
        return HTTPS_PREFIX + FBAPPS_HOST + DOT + sld + DOT + tld + SLASH;
    }

    public static String getPassportUrl() {
        loadDomainIfEmpty();
        return HTTPS_PREFIX + PASSPORT_HOST + DOT + sld + DOT + tld + SLASH;
    }

    public static String getStoreUrl() {
        loadDomainIfEmpty();
        return HTTPS_PREFIX + STORE_HOST + DOT + sld + DOT + tld + SLASH;
    }

    public static String getSupportUrl() {
        loadDomainIfEmpty();
        return HTTPS_PREFIX + SUPPORT_HOST + DOT + sld + DOT + tld + SLASH;
    }

    // 从配置读取域名，未配置时使用默认值
    private static void loadDomainIfEmpty() {
        // If either part is empty, both are reloaded, so a half-set pair is replaced entirely from
        // config.
        if (TextUtils.isEmpty(tld) || TextUtils.isEmpty(sld)) {
            // These keys come from getDataBundle, not from the getConfigDataMap that holds
            // PRODUCTID, GAMECODE and SECRETKEY.
            tld = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.TLD", DEFAULT_TLD);
            sld = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.SLD", DEFAULT_SLD);
        }
    }
}
