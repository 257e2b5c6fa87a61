/*
 * Decides which language the SDK shows and stores it in the shared UserInformation. It tries a
 * saved locale id first, then the configured LANGUAGE value, then the device settings. Loading the
 * class also puts the messages for three global error codes into the shared ErrorMessages map.
 * Other helpers use the stored app language to test for Chinese or to build a localized FAQ asset
 * path, and read the RiverSDK.SLD entry from the SDK data bundle.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AssetUtils;
import com.lanrato.riversdk.common.utils.DeviceInfoUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.constant.ErrorMessages;
import com.lanrato.riversdk.core.LocaleContextWrapper;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.global.GlobalErrorCodes;
import com.lanrato.riversdk.global.model.SDKLanguage;

import java.util.Locale;

/**
 * 语言的处理
 */
public class LocaleUtils {
    public static final String TAG = "GlobalSDKUtils";

    static {
        // Runs once when the class is first loaded, so these messages are in ErrorMessages only
        // after some use of LocaleUtils.
        registerErrorMessages();
    }

    /**
     * 设置App语言
     *
     * @param language 语言代码
     */
    public static void configAppLanguage(String language, String country) {
        LogHelper.i(TAG, "configAppLanguage language:" + language);
        // A language and country pair that SDKLanguage cannot map yields null, and the stored app
        // language then becomes "en-US".
        SDKLanguage sdkLanguage = SDKLanguage.fromLanguage(language, country);
        if (sdkLanguage != null) {
            UserInformation.getInstance().setAppLanguage(sdkLanguage.getLanguage());
        } else {
            UserInformation.getInstance().setAppLanguage(getDefaultLanguage());
        }
    }

    public static void applyLocale(Context context) {
        // Zero means no locale id has been saved, which sends the lookup on to the configuration
        // and then to the device.
        int locale = UserInformation.getInstance().getLocale();
        if (locale != 0) {
            Locale l = LocaleContextWrapper.getLocale(locale);
            LocaleContextWrapper.applyLocale(context.getApplicationContext(), l);
            // The app language is taken from the applied Locale so it matches the resources just
            // applied to the application context.
            configAppLanguage(l.getLanguage(), l.getCountry());
        } else {
            String localeStr = SdkInformation.getInstance().getConfigDataMap().getStringData("LANGUAGE");
            // Only a numeric LANGUAGE value is used; anything else, including a missing one, falls
            // back to the device language.
            if (StringUtils.isNumeric(localeStr)) {
                int localeId = Integer.valueOf(localeStr);
                /** 适配不同SDK语言ID问题 */
                localeId = AdapterProvider.getLanguageAdapter().mapLocaleId(localeId);

                Locale l = LocaleContextWrapper.getLocale(localeId);
                // Saving the mapped id makes later calls take the first branch, so the
                // configuration is read only until an id is stored; e.g. LANGUAGE "3" is mapped by
                // the language adapter once, saved, and reused on every later call.
                UserInformation.getInstance().setLocale(localeId);

                LocaleContextWrapper.applyLocale(context.getApplicationContext(), l);
                configAppLanguage(l.getLanguage(), l.getCountry());
            } else {
                // This path sets only the app language; the application context's locale is not
                // changed.
                configAppLanguage(DeviceInfoUtils.getLanguage(), DeviceInfoUtils.getCountry());
            }
        }
    }

    /**
     * 获取设备的语言,如：en-US
     *
     * @return 返回设备的语言
     */
    public static String getDeviceLocale() {
        String language = DeviceInfoUtils.getLanguage();
        String country = DeviceInfoUtils.getCountry();
        // e.g. language "en" and country "US" give "en-US".
        return language + "-" + country;
    }

    public static boolean isVgmMode() {
        // A missing entry defaults to "northwind", so the result is true only when the entry is
        // exactly "vgm".
        String vgm = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.SLD", "northwind");
        if ("vgm".equals(vgm)) {
            return true;
        }
        return false;
    }

    /**
     * 获取支持的语言
     *
     * @return 返回SDK上适配的语言，e.g:英语，越南语等
     */
    public static String getSupportedLanguage() {
        String language = DeviceInfoUtils.getLanguage();
        String country = DeviceInfoUtils.getCountry();
        // Same mapping as configAppLanguage, but from the device settings, and the result is
        // returned rather than stored.
        SDKLanguage sdkLanguage = SDKLanguage.fromLanguage(language, country);
        if (sdkLanguage != null) {
            return sdkLanguage.getLanguage();
        }
        return getDefaultLanguage();
    }

    /**
     * 当前SDK语言是否为中文（zh-CN、zh-TW等）
     */
    public static boolean isChineseLocale() {
        String language = UserInformation.getInstance().getAppLanguage();
        // A null app language counts as not Chinese; any code starting with "zh", e.g. "zh-CN" or
        // "zh-TW", counts.
        return language != null && language.startsWith("zh");
    }

    public static String getDefaultLanguage() {
        // Fallback used whenever a language cannot be mapped or a localized FAQ asset is absent.
        return "en-US";
    }

    /**
     * 注册此SDK返回的错误码对应的错误信息
     */
    private static void registerErrorMessages() {
        //手机包名与配置文件中的包名不匹配，请联系运营修改app包名
        ErrorMessages.messages.put(GlobalErrorCodes.PACKAGE_NAME_ERROR, "1、请确认使用我方提供的包名\n2、请联系运营检查app包名是否与后台匹配");
        //签名验证错误
        ErrorMessages.messages.put(GlobalErrorCodes.SIGNATURE_ERROR, "签名验证错误，请确保公钥正确，具体联系Northwind服务端技术同事");
        //手机未安装有谷歌框架
        ErrorMessages.messages.put(GlobalErrorCodes.GMS_MISSING, "请检查手机是否装有谷歌框架");
    }

    /**
     * 获取FAQ页面的asset路径，当前语言不存在时使用默认语言
     */
    public static String getFaqPath(Context context) {
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String language = UserInformation.getInstance().getAppLanguage();
        //"zh-CN"
        String assetPath = "faq/" + gameCode + "/" + language + "/index.html";
        // e.g. language "ko-KR" first checks faq/<game code>/ko-KR/index.html; if that is absent,
        // the en-US path is returned without checking that it exists.
        if (!AssetUtils.exists(context, assetPath)) {
            assetPath = "faq/" + gameCode + "/" + getDefaultLanguage() + "/index.html";
        }
        LogHelper.i(TAG, "assetPath=" + assetPath);
        return assetPath;
    }

    /**
     * 获取配置文件中标记的SLD分发标识
     */
    public static String getSld() {
        // Same key and default as isVgmMode, returning the raw value.
        return SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.SLD", "northwind");
    }
}
