/*
 * Persists SDK login-related settings in shared preferences through PrefsUtils, as a singleton
 * extending BaseLoginDao. Agreement, age-dialog, user-mode, privacy and floating-view flags go to
 * GLOBAL_STORAGE. Display name and third-party binding fields are read from COMMON_STORAGE. The
 * saved account list, password and floating-view function info use ACCOUNT_STORAGE. Non-empty
 * passwords are encoded with PasswordCodec before storing and decoded when read back. Server JSON
 * enters through updateUserProfile and saveBindInfo, which update both the GlobalUserInfo
 * singleton and the stored values, while saveLogin chains the credential setters after a login.
 */
package com.lanrato.riversdk.global;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonProvider;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.codec.PasswordCodec;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.login.model.LoginAccount;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.BaseLoginDao;
import com.lanrato.riversdk.global.model.GlobalUserInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用户数据访问模块
 */
public class AccountCacheManager extends BaseLoginDao {
    /**
     * Log tag passed to LogHelper when decoding the float view function info fails.
     */
    public static final String TAG = "GlobalLoginDao";
    protected static String GLOBAL_STORAGE = "RIVERSDK_GLOBAL_LOGIN_SP_STORAGE";
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a reference
     * before the constructor has finished.
     */
    private static volatile AccountCacheManager instance;

    //======================
    private static final String PREF_IS_BIND_GP_GLOBAL = "PREF_IS_BIND_GP";
    /**
     * The key strings of each platform group here and below double as Bundle keys in saveBindInfo
     * and as preference keys in the matching getters, so renaming one breaks the link between what
     * is saved and what is read.
     */
    private static final String PREF_GP_NAME_GLOBAL = "PREF_GP_NAME";
    private static final String PREF_GP_ACCOUNT_GLOBAL = "PREF_GP_ACCOUNT";

    private static final String PREF_IS_BIND_FB_GLOBAL = "PREF_IS_BIND_FB";
    private static final String PREF_FB_NAME_GLOBAL = "PREF_FB_NAME";
    private static final String PREF_FB_ACCOUNT_GLOBAL = "PREF_FB_ACCOUNT";

    private static final String PREF_IS_BIND_TW_GLOBAL = "PREF_IS_BIND_TW";
    private static final String PREF_TW_NAME_GLOBAL = "PREF_TW_NAME";
    private static final String PREF_TW_ACCOUNT_GLOBAL = "PREF_TW_ACCOUNT";

    private static final String PREF_IS_BIND_LINE_GLOBAL = "PREF_IS_BIND_LINE";
    private static final String PREF_LINE_NAME_GLOBAL = "PREF_LINE_NAME";
    private static final String PREF_LINE_ACCOUNT_GLOBAL = "PREF_LINE_ACCOUNT";

    private static final String PREF_IS_BIND_NAVER_GLOBAL = "PREF_IS_BIND_NAVER";
    private static final String PREF_NAVER_NAME_GLOBAL = "PREF_NAVER_NAME";
    private static final String PREF_NAVER_ACCOUNT_GLOBAL = "PREF_NAVER_ACCOUNT";

    /**
     * The Huawei group is filled from the JSON field IS_BIND_HW, not IS_BIND_HUAWEI, in
     * saveBindInfo.
     */
    private static final String PREF_IS_BIND_HUAWEI_GLOBAL = "PREF_IS_BIND_HUAWEI";
    private static final String PREF_HUAWEI_NAME_GLOBAL = "PREF_HUAWEI_NAME";
    private static final String PREF_HUAWEI_ACCOUNT_GLOBAL = "PREF_HUAWEI_ACCOUNT";

    //======================
    private static final String PREF_AGREEMENT_STATE = "PREF_AGREEMENT_STATE";
    /**
     * Stored as an int rather than a boolean; only the value 1 means show.
     */
    private static final String PREF_SHOW_AGE_CLASSIFICATION_DIALOG = "PREF_SHOW_AGE_CLASSIFICATION_DIALOG";
    private static final String PREF_USER_MODE = "PREF_USER_MODE";

    private static final String PREF_FLOAT_VIEW_URL = "PREF_FLOAT_VIEW_URL";
    private static final String PREF_FLOAT_VIEW_FUN_INFO = "PREF_FLOAT_VIEW_FUN_INFO";
    //======================

    //第一次【上次用户登录账号密码】换成【用户码】登录标记
    private static final String PREF_FIRST_MIGRATE_CODE_LOGIN = "PREF_FIRST_MIGRATE_CODE_LOGIN";

    private static final String PREF_FLOATVIEW_NEVER_SHOW = "PREF_FLOATVIEW_NEVER_SHOW";


    //======================

    /**
     * PREF_SHOW_PRIVACY_RULE  是否展示PrivacyRule的标志位
     */
    private static final String PREF_SHOW_PRIVACY_RULE = "PREF_SHOW_PRIVACY_RULE";

    ///....................单例模式....................................

    private AccountCacheManager() {
        super();
    }

    public static AccountCacheManager getInstance() {
        // The first unlocked check skips synchronization once the instance exists; the second
        // check inside the lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (AccountCacheManager.class) {
                if (instance == null) {
                    instance = new AccountCacheManager();
                }
            }
        }

        return instance;
    }


    /**
     * 记录游戏展示隐私权政策条款checkbox。
     * @param context
     * @param isAgreed
     */
    public void setAgreementState(Context context, boolean isAgreed) {
        PrefsUtils.putBoolean(context, GLOBAL_STORAGE, PREF_AGREEMENT_STATE, isAgreed);
    }

    /**
     * 返回游戏是否展示同意隐私权政策条款checkbox
     * @param context
     * @return
     */
    public boolean isAgreementState(Context context) {
        // Defaults to false when the flag was never written.
        return PrefsUtils.getBoolean(context, GLOBAL_STORAGE,  PREF_AGREEMENT_STATE, false);
    }

    /**
     * 记录是否展示年龄认证弹窗，默认展示
     * @param context
     * @param isShow
     */
    public void setAgeClassificationDialogState(Context context, int isShow) {
        PrefsUtils.putInt(context, GLOBAL_STORAGE,  PREF_SHOW_AGE_CLASSIFICATION_DIALOG, isShow);
    }

    /**
     * 默认为展示
     * @return true 表示展示，false，表示不展示
     */
    public boolean shouldShowAgeClassificationDialog(Context context) {
        // A missing value defaults to 1, so the dialog shows until something else is stored; any
        // other number, such as 0 or 2, returns false.
        int isShow = PrefsUtils.getInt(context, GLOBAL_STORAGE,  PREF_SHOW_AGE_CLASSIFICATION_DIALOG, 1);
        if (isShow == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 记录当前用户最后一次的登录模式
     * @param context
     * @param userMode
     */
    public void setUserMode(Context context, String userMode) {
        PrefsUtils.putString(context, GLOBAL_STORAGE, PREF_USER_MODE, userMode);
    }

    public String getUserMode(Context context) {
        // Returns "2" when no mode has been saved.
        return PrefsUtils.getString(context, GLOBAL_STORAGE,  PREF_USER_MODE, "2");
    }

    public String getDisplayName(Context context) {
        // Read from COMMON_STORAGE rather than GLOBAL_STORAGE; updateUserProfile writes it through
        // setDisplayName.
        return PrefsUtils.getString(context, COMMON_STORAGE,  "PREF_DISPLAY_NAME", "");
    }

    /**
     * 保存显示名称
     * @param context
     * @param displayName
     */
    public void setDisplayName(Context context, String displayName) {
        PrefsUtils.putString(context, COMMON_STORAGE, "PREF_DISPLAY_NAME", displayName);
    }


    //get方法
    public String getHuaweiAccount(Context context) {
        // These getters read the values saveBindInfo passes to saveRealtimeBundle under the same
        // keys. Names and accounts default to an empty string and binding flags to "0", and all
        // are returned as strings, not booleans.
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_HUAWEI_ACCOUNT_GLOBAL, "");
    }
    public String getHuaweiName(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_HUAWEI_NAME_GLOBAL, "");
    }
    public String getHuaweiBinding(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_IS_BIND_HUAWEI_GLOBAL, "0");
    }

    public String getNaverAccount(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_NAVER_ACCOUNT_GLOBAL, "");
    }
    public String getNaverName(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_NAVER_NAME_GLOBAL, "");
    }
    public String getNaverBinding(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_IS_BIND_NAVER_GLOBAL, "0");
    }

    public String getLineAccount(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_LINE_ACCOUNT_GLOBAL, "");
    }
    public String getLineName(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_LINE_NAME_GLOBAL, "");
    }
    public String getLineBinding(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_IS_BIND_LINE_GLOBAL, "0");
    }

    public String getTwAccount(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_TW_ACCOUNT_GLOBAL, "");
    }
    public String getTwName(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_TW_NAME_GLOBAL, "");
    }
    public String getTwBinding(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_IS_BIND_TW_GLOBAL, "0");
    }

    public String getFbAccount(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_FB_ACCOUNT_GLOBAL, "");
    }
    public String getFbName(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_FB_NAME_GLOBAL, "");
    }
    public String getFbBinding(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_IS_BIND_FB_GLOBAL, "0");
    }

    public String getGpAccount(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_GP_ACCOUNT_GLOBAL, "");
    }
    public String getGpName(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_GP_NAME_GLOBAL, "");
    }
    public String getGpBinding(Context context) {
        return PrefsUtils.getString(context, COMMON_STORAGE, PREF_IS_BIND_GP_GLOBAL, "0");
    }

    /**
     * 记录是否是第一次用【上次用户登录账号密码】换成【用户码】登录，true表示是第一次，false表示已经不是第一次了
     *
     * @param value
     */
    public void setFirstMigrateCodeLogin(Context context, boolean value) {
        PrefsUtils.putBoolean(context, GLOBAL_STORAGE, PREF_FIRST_MIGRATE_CODE_LOGIN, value);
    }

    public boolean isFirstMigrateCodeLogin(Context context) {
        // Defaults to false, so a never-written flag reads as not being the first migration.
        return PrefsUtils.getBoolean(context, GLOBAL_STORAGE, PREF_FIRST_MIGRATE_CODE_LOGIN, false);
    }

    // 账号列表以 "用户名-加密密码" 形式、逗号分隔保存
    @Override
    public ArrayList<LoginAccount> getAccounts(Context context) {
        // Entries look like name-encoded joined by commas; for example "u1-p1,u2-p2" yields two
        // LoginAccount objects whose passwords are PasswordCodec's decode of "p1" and of "p2".
        String userNames = PrefsUtils.getString(context, ACCOUNT_STORAGE, "PREF_ACCOUNTS", "");
        ArrayList<LoginAccount> accounts = new ArrayList<>();

        // An empty or missing value returns an empty list, never null.
        if (StringUtils.isNotEmpty(userNames)) {
            String[] namePwdPairs = userNames.split(",");
            if (namePwdPairs != null && namePwdPairs.length != 0) {
                for (int i = 0; i < namePwdPairs.length; i++) {
                    // Each entry needs at least one '-': index 0 becomes the name and index 1 the
                    // encoded password, and any further '-' pieces are ignored.
                    String[] namePwdPair = namePwdPairs[i].split("-");
                    String name = namePwdPair[0];
                    String pwdEncode = namePwdPair[1];
                    accounts.add(new LoginAccount(name, PasswordCodec.getInstance().decode(pwdEncode)));
                }
            }
        }

        return accounts;
    }

    @Override
    public String getPwd(Context context) {
        String pwd = PrefsUtils.getString(context, ACCOUNT_STORAGE, "PREF_PWD", "");
        // Only a non-empty value is decoded; an empty string comes back unchanged, mirroring
        // setPwd.
        return StringUtils.isNotEmpty(pwd) ? PasswordCodec.getInstance().decode(pwd) : pwd;
    }

    @Override
    public void setPwd(Context context, String pwd) {
        // Empty passwords skip encoding and are stored as given, which matches the empty check in
        // getPwd.
        if (StringUtils.isNotEmpty(pwd)) {
            pwd = PasswordCodec.getInstance().encode(pwd);
        }
        PrefsUtils.putString(context, ACCOUNT_STORAGE, "PREF_PWD", pwd);
    }

    @Override
    public void saveAccount(Context context, String account, String pwd) {
        // Nothing is saved when either value is empty, so blank credentials never reach the base
        // class.
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(pwd)) {
            return;
        }
        // The base class receives the already encoded password, and getAccounts decodes it back,
        // so both sides must use PasswordCodec.
        super.saveAccount(context, account, PasswordCodec.getInstance().encode(pwd));
    }

    /**
     * 保存隐私权政策的展示标志
     *
     * @param context
     * @param showRule
     */
    public void setShowPrivacyRule(Context context, int showRule) {
        PrefsUtils.putInt(context, GLOBAL_STORAGE, PREF_SHOW_PRIVACY_RULE, showRule);
    }

    public int getShowPrivacyRule(Context context) {
        // Returns 0 when no flag has been stored.
        return PrefsUtils.getInt(context, GLOBAL_STORAGE, PREF_SHOW_PRIVACY_RULE, 0);
    }

    //====================================floatview缓存======================================

    public void setFloatViewNeverShow(Context context, boolean neverShow) {
        PrefsUtils.putBoolean(context, GLOBAL_STORAGE, PREF_FLOATVIEW_NEVER_SHOW, neverShow);
    }

    public boolean isFloatViewNeverShow(Context context) {
        return PrefsUtils.getBoolean(context, GLOBAL_STORAGE, PREF_FLOATVIEW_NEVER_SHOW, false);
    }

    public void setFloatViewUrl(Context context, String url) {
        PrefsUtils.putString(context, GLOBAL_STORAGE, PREF_FLOAT_VIEW_URL, url);
    }

    public String getFloatViewUrl(Context context) {
        return PrefsUtils.getString(context, GLOBAL_STORAGE, PREF_FLOAT_VIEW_URL, "");
    }

    /**
     *保存FloatView的标签信息
     */
    public void setFloatViewFunInfo(Context context, FunctionInfo floatViewFunction) {
        // A null argument stores an empty string, which getFloatViewFunInfo turns back into null.
        if (floatViewFunction != null) {
            String floatIconJson = GsonProvider.getGson().toJson(floatViewFunction);
            // Kept in ACCOUNT_STORAGE, unlike the float view URL and never-show flag, which use
            // GLOBAL_STORAGE.
            PrefsUtils.putString(context, ACCOUNT_STORAGE, PREF_FLOAT_VIEW_FUN_INFO, floatIconJson);
        } else {
            PrefsUtils.putString(context, ACCOUNT_STORAGE, PREF_FLOAT_VIEW_FUN_INFO, "");
        }
    }

    public FunctionInfo getFloatViewFunInfo(Context context) {
        String floatIconJson = PrefsUtils.getString(context, ACCOUNT_STORAGE, PREF_FLOAT_VIEW_FUN_INFO, "");
        if (StringUtils.isEmpty(floatIconJson)) {
            return null;
        }
        // Any parse failure is logged and yields null, the same result as nothing stored, so
        // callers need only a null check.
        try {
            return GsonProvider.getGson().fromJson(floatIconJson, FunctionInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getFloatViewFunInfo error:" + e.toString());
            return null;
        }
    }

    //====================================关于第三方账号登陆方式的存储与获取======================================

    @Override
    public void updateUserProfile(Context context, UserType userType, JSONObject jsonObject) {
        // The base update runs first. The display name is then written both to preferences and to
        // GlobalUserInfo, so the stored and in-memory copies match.
        super.updateUserProfile(context, userType, jsonObject);
        if (jsonObject != null ) {
            // Only a present DISPLAY_NAME key changes the name; a null object or a missing key
            // leaves the previous value.
            if (jsonObject.has("DISPLAY_NAME")) {
                String displayName = jsonObject.optString("DISPLAY_NAME");
                setDisplayName(context, displayName);
                GlobalUserInfo.getInstance().setDisplayName(displayName);
            }
        }
    }

    //保存第三方账号绑定信息，并同步更新GlobalUserInfo
    public void saveBindInfo(Context context, UserType userType, JSONObject jsonObject) throws RuntimeException {

        // jsonObject must not be null. optString returns an empty string for any missing key, so
        // absent platforms clear their values rather than keeping old ones.
        String isBindGp = jsonObject.optString("IS_BIND_GP");
        GlobalUserInfo.getInstance().setGpBinding(isBindGp);
        String gpName = jsonObject.optString("GP_NAME");
        GlobalUserInfo.getInstance().setGpName(gpName);
        String gpAccount = jsonObject.optString("GP_ACCOUNT");
        GlobalUserInfo.getInstance().setGpAccount(gpAccount);

        String isBindFb = jsonObject.optString("IS_BIND_FB");
        GlobalUserInfo.getInstance().setFbBinding(isBindFb);
        String fbName = jsonObject.optString("FB_NAME");
        GlobalUserInfo.getInstance().setFbName(fbName);
        String fbAccount = jsonObject.optString("FB_ACCOUNT");
        GlobalUserInfo.getInstance().setFbAccount(fbAccount);

        String isBindTw = jsonObject.optString("IS_BIND_TW");
        GlobalUserInfo.getInstance().setTwitterBinding(isBindTw);
        String twName = jsonObject.optString("TW_NAME");
        GlobalUserInfo.getInstance().setTwName(twName);
        String twAccount = jsonObject.optString("TW_ACCOUNT");
        GlobalUserInfo.getInstance().setTwAccount(twAccount);

        String isBindLine = jsonObject.optString("IS_BIND_LINE");
        GlobalUserInfo.getInstance().setLineBinding(isBindLine);
        String lineName = jsonObject.optString("LINE_NAME");
        GlobalUserInfo.getInstance().setLineName(lineName);
        String lineAccount = jsonObject.optString("LINE_ACCOUNT");
        GlobalUserInfo.getInstance().setLineAccount(lineAccount);

        String isBindNaver = jsonObject.optString("IS_BIND_NAVER");
        GlobalUserInfo.getInstance().setNaverBinding(isBindNaver);
        String naverName = jsonObject.optString("NAVER_NAME");
        GlobalUserInfo.getInstance().setNaverName(naverName);
        String naverAccount = jsonObject.optString("NAVER_ACCOUNT");
        GlobalUserInfo.getInstance().setNaverAccount(naverAccount);

        String isBindHw = jsonObject.optString("IS_BIND_HW");
        GlobalUserInfo.getInstance().setHuaweiBinding(isBindHw);
        String huaweiName = jsonObject.optString("HUAWEI_NAME");
        GlobalUserInfo.getInstance().setHuaweiName(huaweiName);
        String huaweiAccount = jsonObject.optString("HUAWEI_ACCOUNT");
        GlobalUserInfo.getInstance().setHuaweiAccount(huaweiAccount);

        // After GlobalUserInfo is updated in memory, the same eighteen values go into one Bundle
        // keyed by the PREF_ constants, which the getters above read back.
        Bundle bundle = new Bundle();
        bundle.putString(PREF_IS_BIND_GP_GLOBAL, isBindGp);
        bundle.putString(PREF_GP_NAME_GLOBAL, gpName);
        bundle.putString(PREF_GP_ACCOUNT_GLOBAL, gpAccount);

        bundle.putString(PREF_IS_BIND_FB_GLOBAL, isBindFb);
        bundle.putString(PREF_FB_NAME_GLOBAL, fbName);
        bundle.putString(PREF_FB_ACCOUNT_GLOBAL, fbAccount);

        bundle.putString(PREF_IS_BIND_TW_GLOBAL, isBindTw);
        bundle.putString(PREF_TW_NAME_GLOBAL, twName);
        bundle.putString(PREF_TW_ACCOUNT_GLOBAL, twAccount);

        bundle.putString(PREF_IS_BIND_LINE_GLOBAL, isBindLine);
        bundle.putString(PREF_LINE_NAME_GLOBAL, lineName);
        bundle.putString(PREF_LINE_ACCOUNT_GLOBAL, lineAccount);

        bundle.putString(PREF_IS_BIND_NAVER_GLOBAL, isBindNaver);
        bundle.putString(PREF_NAVER_NAME_GLOBAL, naverName);
        bundle.putString(PREF_NAVER_ACCOUNT_GLOBAL, naverAccount);

        bundle.putString(PREF_IS_BIND_HUAWEI_GLOBAL, isBindHw);
        bundle.putString(PREF_HUAWEI_NAME_GLOBAL, huaweiName);
        bundle.putString(PREF_HUAWEI_ACCOUNT_GLOBAL, huaweiAccount);

        // The constructor is private, so getInstance() returns this same object, and this call
        // equals calling saveRealtimeBundle directly.
        AccountCacheManager.getInstance().saveRealtimeBundle(context, bundle);
    }

    @Override
    public void saveLogin(Context context, String name, String pwd, UserType userType) {
        // Username, password and account list are stored only for NORMAL_TYPE logins with a
        // non-empty name and password. setPwd and saveAccount each encode the plain pwd on their
        // own, so it is not encoded twice.
        if ((UserType.NORMAL_TYPE == userType) && StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(pwd)) {
            setUsername(context, name);
            setPwd(context, pwd);
            saveAccount(context, name, pwd);
        }

        // The user type and auto-login flag are saved for every login, including third-party types
        // that store no credentials.
        setUserType(context, userType);
        setAutoLogonFlag(context, true);
    }
}
