/*
 * Stores SDK login and session data through PrefsUtils in two named preference stores: a login
 * store for data kept across sessions and a realtime store for per-session data that
 * clearRealtimeStorage empties in one call. Most methods read or write a single key, and each
 * getter supplies a fallback for when the key is absent. saveLogin, saveAccount, removeAccount and
 * getAccounts maintain an account pool. The pool is kept as one comma-separated string of
 * "name-password" entries, with new names placed first and the count capped at MAX_ACCOUNT_COUNT.
 * saveRoleInfo and updateUserProfile copy values into the UserInformation singleton and also write
 * them to the realtime store in one bundle, where getters such as getGameToken and getRoleId read
 * them back.
 */
package com.lanrato.riversdk.core;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.LoginAccount;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataStore;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaseLoginDao implements DataStore {

    public static final String LOG_TAG = "LoginDao";
    /**
     * Upper bound on entries kept in the PREF_ACCOUNTS pool; when a new name arrives and the pool
     * already holds this many, saveAccount drops the last entry.
     */
    public static final int MAX_ACCOUNT_COUNT = 3;
    /**
     * Name of the store for per-session data such as current user type, logon status, tokens,
     * binding and role info; clearRealtimeStorage empties it as a whole.
     */
    protected static String REALTIME_SP_NAME = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";
    /**
     * Name of the store for data kept across sessions, including the account pool, the saved
     * username and password, and app settings.
     */
    protected static String LOGIN_SP_NAME = "RIVERSDK_LOGIN_SP_STORAGE";

	/*-----------------------【Setter】-----------------------*/

    public void setApps(Context context, String apps) {
        PrefsUtils.putString(context, LOGIN_SP_NAME, "PREF_APPS", apps);
    }

    public void setUserType(Context context, UserType userType) {
        // A null type is ignored and any earlier value stays; the stored form is
        // userType.toString(), which getUserType returns as a raw string.
        if (userType != null) {
            PrefsUtils.putString(context, LOGIN_SP_NAME, "PREF_USERTYPE", userType.toString());
        }
    }

    public void setCurUserType(Context context, UserType userType) {
        if (userType != null) {
            // Read back by getCurUserType, which converts the string through UserType.toUserType;
            // a null type leaves the previous value in place.
            PrefsUtils.putString(context, REALTIME_SP_NAME, "PREF_CUR_USERTYPE", userType.toString());
        }
    }

    public void setLocale(Context context, int locale) {
        PrefsUtils.putInt(context, LOGIN_SP_NAME, "PREF_APP_LOCALE", locale);
    }

    public void setFirstLoginAccount(Context context, String username) {
        PrefsUtils.putString(context, LOGIN_SP_NAME, "PREF_FIRST_LOGINACCOUNT", username);
    }

    public void setGpid(Context context, String gpid) {
        PrefsUtils.putString(context, LOGIN_SP_NAME, "PREF_GPID", gpid);
    }

    public void setUsername(Context context, String username) {
        // Same key name as setRealtimeUsername but in the login store, so the two values are
        // independent of each other.
        PrefsUtils.putString(context, LOGIN_SP_NAME, "PREF_USERNAME", username);
    }

    public void setRealtimeUsername(Context context, String username) {
        PrefsUtils.putString(context, REALTIME_SP_NAME, "PREF_USERNAME", username);
    }

    public void setPwd(Context context, String pwd) {
        PrefsUtils.putString(context, LOGIN_SP_NAME, "PREF_PWD", pwd);
    }

    public void setFirstUserId(Context context, String userId) {
        PrefsUtils.putString(context, LOGIN_SP_NAME, "PREF_FIRST_USERID", userId);
    }

    public void setAppLanguage(Context context, String appLanguage) {
        PrefsUtils.putString(context, LOGIN_SP_NAME, "PREF_APPLANGUAGE", appLanguage);
    }

    public void setThirdPlatform(Context context, String thridPlatform) {
        PrefsUtils.putString(context, LOGIN_SP_NAME, "PREF_THRID_PLATFORM", thridPlatform);
    }

    public void setRealtimeUserId(Context context, String userId) {
        PrefsUtils.putString(context, REALTIME_SP_NAME, "PREF_USERID", userId);
    }

    public void setCustomUserId(Context context, String customUserId) {
        PrefsUtils.putString(context, LOGIN_SP_NAME, "PREF_CUSTOM_USERID", customUserId);
    }

    public void setLogonStatus(Context context, boolean isLogin) {
        // Kept in the realtime store, so after clearRealtimeStorage isLogonStatus falls back to
        // false.
        PrefsUtils.putBoolean(context, REALTIME_SP_NAME, "PREF_LOGON_STATUS", isLogin);
    }

    public void setAutoLogonFlag(Context context, boolean isAutoLogon) {
        // Separate key from PREF_AUTOLOGIN_V2, which setAutoLogin writes; saveLogin sets this one
        // to true on every call.
        PrefsUtils.putBoolean(context, LOGIN_SP_NAME, "PREF_AUTO_LOGON_FLAG", isAutoLogon);
    }

    public void setFirstLogonFlag(Context context, int isFirstLogin) {
        // getFirstLogonFlag reads this value back and defaults to 1 when it was never written.
        PrefsUtils.putInt(context, LOGIN_SP_NAME, "PREF_FIRST_LOGON_FLAG", isFirstLogin);
    }

    public void setAuthLogin(Context context, String json) {
        PrefsUtils.putString(context, LOGIN_SP_NAME, "PREF_AUTH_LOGIN", json);
    }

    public void setLogStatus(Context context, boolean isLog) {
        PrefsUtils.putBoolean(context, LOGIN_SP_NAME, "PREF_LOG_STATUS", isLog);
    }

    public void setBind(Context context, boolean isBind) {
        PrefsUtils.putBoolean(context, REALTIME_SP_NAME, "PREF_ISBIND", isBind);
    }

    public void setScreenOrientation(Context context, int orientation) {
        PrefsUtils.putInt(context, LOGIN_SP_NAME, "PREF_SCREEN_ORIENTATION", orientation);
    }

    public void setDeeplinkUrl(Context context, String value) {
        PrefsUtils.putString(context, LOGIN_SP_NAME, "PREF_DEEPLINK_URL", value);

    }

    public void setDeeplinkFlag(Context context, int value) {
        PrefsUtils.putInt(context, LOGIN_SP_NAME, "PREF_DEEPLINK_FLAG", value);
    }

    public void setAutoLogin(Context context, boolean autoLogin) {
        PrefsUtils.putBoolean(context, LOGIN_SP_NAME, "PREF_AUTOLOGIN_V2", autoLogin);
    }


	/*-----------------------【Save】-----------------------*/

    public void saveValue(Context context, String key, Object value) {
        saveValue(context, LOGIN_SP_NAME, key, value);
    }

    public void saveRealtimeValue(Context context, String key, Object value) {
        saveValue(context, REALTIME_SP_NAME, key, value);
    }


    /**
     * Only String, Integer and Boolean values are written; null and any other type, such as Long,
     * are dropped with no write and no error.
     */
    protected void saveValue(Context context, String pref_name, String key, Object value) {
        if (value != null) {
            if (value instanceof String) {
                PrefsUtils.putString(context, pref_name, key, value.toString());
            } else if (value instanceof Integer) {
                PrefsUtils.putInt(context, pref_name, key, (Integer) value);
            } else if (value instanceof Boolean) {
                PrefsUtils.putBoolean(context, pref_name, key, (Boolean) value);
            }
        }
    }

    /**
     * save base login info
     *
     * @param context
     * @param username
     * @param pwd
     * @param userType 用户类型
     */
    public void saveLogin(Context context, String username, String pwd, UserType userType) {
        // 普通账号登录时，存取账号密码
        if (userType == UserType.NORMAL_TYPE
                && StringUtils.isNotEmpty(username)
                && StringUtils.isNotEmpty(pwd)) {
            // Credentials are stored only for NORMAL_TYPE logins with a non-empty username and
            // password; they replace the single saved pair and are also merged into the account
            // pool.
            setUsername(context, username);
            setPwd(context, pwd);
            // 非空，保存账号到账号池中
            saveAccount(context, username, pwd);
        }
        // These two writes run for every user type, so a non-normal login still records its type
        // (unless null) and turns the auto-logon flag on.
        setUserType(context, userType);
        setAutoLogonFlag(context, true);
    }

    /**
     * save realtime data
     *
     * @param context
     */
    public void saveRoleInfo(Context context, String serverCode, String roleId, String roleName, String roleLevel) {

        // Role fields go to the in-memory UserInformation singleton first and then to the realtime
        // store, where getServerCode, getRoleId, getRoleName and getRoleLevel read them.
        UserInformation.getInstance().setServerId(serverCode);
        UserInformation.getInstance().setRoleId(roleId);
        UserInformation.getInstance().setRoleName(roleName);
        UserInformation.getInstance().setRoleLevel(roleLevel);


        // The four keys are gathered in one bundle and handed to PrefsUtils in a single call.
        Bundle bundle = new Bundle();
        bundle.putString("PREF_SERVER_CODE", serverCode);
        bundle.putString("PREF_ROLE_ID", roleId);
        bundle.putString("PREF_ROLE_NAME", roleName);
        bundle.putString("PREF_ROLE_LEVEL", roleLevel);
        PrefsUtils.putBundle(context, REALTIME_SP_NAME, bundle);
    }

    public void saveBundle(Context context, Bundle bundle) {
        PrefsUtils.putBundle(context, LOGIN_SP_NAME, bundle);
    }

    public void saveRealtimeBundle(Context context, Bundle bundle) {
        PrefsUtils.putBundle(context, REALTIME_SP_NAME, bundle);
    }

    public void saveAccount(Context context, String username, String pwd) {
        // 非空，保存账号到账号池中
        if (!(StringUtils.isEmpty(username) || StringUtils.isEmpty(pwd))) {
            // Each pool entry is built as username + "-" + pwd and followed by a comma, so a pool
            // with two accounts looks like "a-1,b-2,".
            String accounts = PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_ACCOUNTS", "");
            String curAccount = username + "-" + pwd;
            //新账号处理
            if (StringUtils.isNotEmpty(accounts)) {
                // String.split drops trailing empty strings, so the final comma adds no empty
                // entry: "a-1,b-2," gives ["a-1","b-2"].
                String s[] = accounts.split(",");
                if (s == null || s.length == 0) {
                    return;
                }

                boolean isExistAccount = false;
                // 说明已存过账号
                for (int i = 0; i < s.length; i++) {
                    String accountAgg = s[i];
                    // A limit of 2 splits only at the first hyphen, so "a-x-y" is read as name "a"
                    // and password "x-y".
                    String a[] = accountAgg.split("-", 2);
                    String name = a[0];
                    String pass = a[1];

                    // 账号已有，则替换账号
                    if (name.equals(username)) {
                        // 密码不同，则替换该账号（密码）；密码相同，则不替换
                        if (!pass.equals(pwd)) {
                            // A known name keeps its position and only its entry text is swapped,
                            // e.g. "a-1,b-2," saved with a/9 becomes "a-9,b-2,". The loop stops at
                            // the first matching name.
                            accounts = accounts.replace(accountAgg, curAccount);
                        }

                        isExistAccount = true;
                        break;
                    }
                }

                // 账号不存在，将该账号放在第一个，最多只保留3个
                if (!isExistAccount) {
                    // 数量小于最大数，直接拼接账号
                    if (s.length < MAX_ACCOUNT_COUNT) {
                        // Below the cap the new entry is prepended: "a-1,b-2," saved with c/3
                        // becomes "c-3,a-1,b-2,".
                        accounts = curAccount + "," + accounts;
                    } else {
                        // 去掉最后一个，新账号放在第一位
                        StringBuffer sb = new StringBuffer();
                        // At the cap the new entry goes first, followed by the first
                        // MAX_ACCOUNT_COUNT - 1 old entries, so the last one is dropped:
                        // "a-1,b-2,c-3," saved with d/4 becomes "d-4,a-1,b-2,".
                        sb.append(curAccount);
                        sb.append(",");
                        for (int i = 0; i < MAX_ACCOUNT_COUNT - 1; i++) {
                            sb.append(s[i]);
                            sb.append(",");
                        }

                        accounts = sb.toString();
                    }
                }
            } else {
                // First entry in an empty pool; the trailing comma matches the format the other
                // branches produce.
                accounts = curAccount + ",";
            }

            // Reached only when both username and pwd are non-empty; otherwise the pool is left
            // untouched.
            PrefsUtils.putString(context, LOGIN_SP_NAME, "PREF_ACCOUNTS", accounts);
        }
    }

    /**
     * 删除账号池中的存储的账号记录，在已经存在账号的情况下
     *
     * @param context
     * @param username
     */
    public void removeAccount(Context context, String username) {
        // Entries are matched on the "username-" prefix, so removing "a" drops "a-1" but keeps
        // "ab-1", because the hyphen must follow the name directly.
        String accounts = PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_ACCOUNTS", "");
        if (StringUtils.isNotEmpty(accounts)) {
            String s[] = accounts.split(",");
            if (s == null || s.length == 0) {
                return;
            }

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < s.length; i++) {
                if (s[i].startsWith(username + "-")) {
                    continue;
                } else {
                    sb.append(s[i]);
                    sb.append(",");
                }
            }

            // The remaining entries are rewritten in order with trailing commas; if none remain,
            // the stored value becomes "". When the pool was already empty, nothing is written.
            PrefsUtils.putString(context, LOGIN_SP_NAME, "PREF_ACCOUNTS", sb.toString());
        }
    }

    /*-----------------------【Getter】-----------------------*/
    public ArrayList<LoginAccount> getAccounts(Context context) {
        // Returns accounts in stored order, newest-added name first; a missing or empty pool gives
        // an empty list rather than null.
        String str = PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_ACCOUNTS", "");
        ArrayList<LoginAccount> list = new ArrayList<>();
        if (StringUtils.isNotEmpty(str)) {
            String s[] = str.split(",");
            if (s == null || s.length == 0) {
                return list;
            }

            for (int i = 0; i < s.length; i++) {
                String accountAgg = s[i];
                String a[] = accountAgg.split("-", 2);
                // Each entry is parsed the way saveAccount wrote it: the name before the first
                // hyphen and the password after it.
                LoginAccount account = new LoginAccount(a[0], a[1]);
                list.add(account);
            }
        }

        return list;
    }

    /**
     * 获取用户类型
     */
    public String getUserType(Context context) {
        return PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_USERTYPE", "");
    }

    public String getThirdPlatform(Context context) {
        return PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_THRID_PLATFORM", "");
    }

    public UserType getCurUserType(Context context) {
        // When the key is absent, the fallback is the string form of UserType.NULL_TYPE, so
        // toUserType receives that rather than an empty string.
        String userType = PrefsUtils.getString(context, REALTIME_SP_NAME, "PREF_CUR_USERTYPE", UserType.NULL_TYPE.toString());
        return UserType.toUserType(userType);
    }

    public String getCustomUserId(Context context) {
        return PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_CUSTOM_USERID", "");
    }

    public String getRealtimeUserId(Context context) {
        return PrefsUtils.getString(context, REALTIME_SP_NAME, "PREF_USERID", "");
    }

    public String getUsername(Context context) {
        return PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_USERNAME", "");
    }

    public String getRealtimeUsername(Context context) {
        return PrefsUtils.getString(context, REALTIME_SP_NAME, "PREF_USERNAME", "");
    }

    public String getGpid(Context context) {
        return PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_GPID", "");
    }

    public int getLocale(Context context) {
        return PrefsUtils.getInt(context, LOGIN_SP_NAME, "PREF_APP_LOCALE", 0);
    }

    public String getFirstUserId(Context context) {
        return PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_FIRST_USERID", "");
    }

    public String getFirstLoginAccount(Context context) {
        return PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_FIRST_LOGINACCOUNT", "");
    }

    public int getFirstLogonFlag(Context context) {
        // Falls back to 1 when setFirstLogonFlag was never called.
        return PrefsUtils.getInt(context, LOGIN_SP_NAME, "PREF_FIRST_LOGON_FLAG", 1);
    }

    public String getAppLanguage(Context context) {
        return PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_APPLANGUAGE", "");
    }

    public boolean isLogonStatus(Context context) {
        return PrefsUtils.getBoolean(context, REALTIME_SP_NAME, "PREF_LOGON_STATUS", false);
    }

    public String getAuthLogin(Context context) {
        return PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_AUTH_LOGIN", "");
    }

    public boolean getAutoLogonFlag(Context context) {
        return PrefsUtils.getBoolean(context, LOGIN_SP_NAME, "PREF_AUTO_LOGON_FLAG", false);
    }

    public String getGameToken(Context context) {
        // The token and timestamp keys read here are written only by updateUserProfile's realtime
        // bundle, not by any setter in this class.
        return PrefsUtils.getString(context, REALTIME_SP_NAME, "PREF_GAME_TOKEN", "");
    }

    public String getLoginToken(Context context) {
        return PrefsUtils.getString(context, REALTIME_SP_NAME, "PREF_LOGIN_TOKEN", "");
    }

    public String getLoginTimestamp(Context context) {
        return PrefsUtils.getString(context, REALTIME_SP_NAME, "PREF_LOGIN_TIMESTAMP", "");
    }

    public boolean isLogStatus(Context context) {
        return PrefsUtils.getBoolean(context, LOGIN_SP_NAME, "PREF_LOG_STATUS", false);
    }

    public boolean isBind(Context context) {
        return PrefsUtils.getBoolean(context, REALTIME_SP_NAME, "PREF_ISBIND", false);
    }

    public String getPwd(Context context) {
        return PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_PWD", "");
    }

    public int getScreenOrientation(Context context) {
        // Returns -1 when no orientation has been stored.
        return PrefsUtils.getInt(context, LOGIN_SP_NAME, "PREF_SCREEN_ORIENTATION", -1);
    }

    public String getApps(Context context) {
        return PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_APPS", "");
    }

    public String getDeeplinkUrl(Context context) {
        return PrefsUtils.getString(context, LOGIN_SP_NAME, "PREF_DEEPLINK_URL", "");
    }

    public String getRoleName(Context context) {
        // The role getters read the keys that saveRoleInfo writes into the realtime store.
        return PrefsUtils.getString(context, REALTIME_SP_NAME, "PREF_ROLE_NAME", "");
    }

    public String getRoleId(Context context) {
        return PrefsUtils.getString(context, REALTIME_SP_NAME, "PREF_ROLE_ID", "");
    }

    public String getRoleLevel(Context context) {
        return PrefsUtils.getString(context, REALTIME_SP_NAME, "PREF_ROLE_LEVEL", "");
    }

    public String getServerCode(Context context) {
        return PrefsUtils.getString(context, REALTIME_SP_NAME, "PREF_SERVER_CODE", "");
    }

    public int getDeeplinkFlag(Context context) {
        return PrefsUtils.getInt(context, LOGIN_SP_NAME, "PREF_DEEPLINK_FLAG", 0);
    }

    public boolean isAutoLogin(Context context) {
        return PrefsUtils.getBoolean(context, LOGIN_SP_NAME, "PREF_AUTOLOGIN_V2", false);
    }

    public void clearRealtimeStorage(Context context) {
        // Removes every key in the realtime store, including logon status, tokens, binding,
        // current user type and role info, while the login store and account pool stay as they
        // are.
        PrefsUtils.clear(context, REALTIME_SP_NAME);
    }

	/*-----------------------【Other】-----------------------*/

    /*****************************
     * 登录成功：保存用户信息
     *****************************/
    public void updateUserProfile(Context context, UserType userType, JSONObject dataObject) {
        // A null payload returns at once, leaving both the singleton and the stores unchanged.
        if (dataObject == null) {
            return;
        }
        String userId = dataObject.optString("ID");
        String loginAccount = dataObject.optString("LOGIN_ACCOUNT");
        if (userId == null || loginAccount == null) {
            LogHelper.e(LOG_TAG, "updateUserProfile:important params is null");
            return;
        }
        LogHelper.i(LOG_TAG, "updateUserProfile dataObject:" + dataObject);
        // The same ID and account are recorded on the singleton as both the current and the
        // first-login values.
        UserInformation.getInstance().setUserId(userId);
        UserInformation.getInstance().setFirstLoginUid(userId);
        String bindingUser = dataObject.optString("BINDING_USER");
        UserInformation.getInstance().setBindingUser(bindingUser);
        loginAccount = dataObject.optString("LOGIN_ACCOUNT");
        UserInformation.getInstance().setLoginAccount(loginAccount);
        UserInformation.getInstance().setFirstLoginAccount(loginAccount);
        String gameToken = dataObject.optString("GAME_TOKEN");
        String loginToken = dataObject.optString("LOGIN_TOKEN");
        UserInformation.getInstance().setGameToken(gameToken);
        UserInformation.getInstance().setLoginToken(loginToken);
        String timeStamp = dataObject.optString("TIMESTAMP");
        UserInformation.getInstance().setTimeStamp(timeStamp);

        UserInformation.getInstance().setLoginStatus(true);
        if (userType != null) {
            UserInformation.getInstance().setUserType(userType);
        }
        boolean isBind = false;
        //用户是否绑定，这个字段优先
        int isBinding = dataObject.optInt("IS_BINDING");
        if (isBinding == 1) {
            UserInformation.getInstance().setLoginAccount(bindingUser);
            loginAccount = bindingUser;
            isBind = true;
        } else {
            int intUserType = dataObject.optInt("USER_TYPE");
            if (intUserType == 0) {
                isBind = true;
            } else {
                isBind = false;
            }
        }
        UserInformation.getInstance().setBound(isBind);
        // write to realtime storage
        Bundle bundle = new Bundle();
        bundle.putString("PREF_USERID", userId);
        bundle.putString("PREF_BINDINGUSER", bindingUser);
        // Holds BINDING_USER instead of LOGIN_ACCOUNT when IS_BINDING is 1.
        bundle.putString("PREF_USERNAME", loginAccount);
        bundle.putBoolean("PREF_LOGON_STATUS", true);
        bundle.putString("PREF_LOGIN_TOKEN", loginToken);
        bundle.putString("PREF_GAME_TOKEN", gameToken);
        bundle.putString("PREF_LOGIN_TIMESTAMP", timeStamp);
        // With a null userType, no PREF_CUR_USERTYPE value is put into the bundle.
        if (userType != null) {
            bundle.putString("PREF_CUR_USERTYPE", userType.toString());
        }
        bundle.putBoolean("PREF_ISBIND", isBind);
        PrefsUtils.putBundle(context, REALTIME_SP_NAME, bundle);

    }

    public void clearAuthLogin(Context context) {
        // Removes only the saved auth-login JSON; getAuthLogin then returns "".
        PrefsUtils.remove(context, LOGIN_SP_NAME, "PREF_AUTH_LOGIN");
    }


    @Override
    public void setBool(Context context, String key, boolean value) {
    }

    @Override
    public void setInt(Context context, String key, int value) {
    }

    @Override
    public void setLong(Context context, String key, long value) {
    }

    @Override
    public void setString(Context context, String key, String value) {
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return null;
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return false;
    }


    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return 0;
    }


    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return 0;
    }

}
