/*
 * Holds the user's session, role, deep-link, locale and first-login data in a process-wide
 * singleton that caches values from BaseLoginDao and PurchaseDao. Most getters read through: when
 * the field is empty, or an int still holds its sentinel, they load from the store and keep the
 * result. Some setters write through to the store. Others, for tokens, account, ids, role, server
 * and login status, change memory only, so an empty value set there is replaced by the stored one
 * on the next get. init should supply a context first; otherwise getContext falls back to the
 * current activity.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.BaseLoginDao;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

public class UserInformation {
    public static final String TAG = "UserInformation";

    /**
     * Kept as the application context. The first one given to init stays.
     */
    private Context context;
    private static volatile UserInformation instance;
    private BaseLoginDao prefStore;
    private PurchaseDao purchaseDao;
    private boolean loggedIn = false;
    private UserType userType = null;
    private String userId = "";
    private String gameToken = "";
    private String loginToken = "";
    private String timeStamp = "";
    private String bindingUser = "";
    private String loginAccount = "";
    private String serverId = "";
    private String roleName = "";
    private String roleId = "";
    private String roleLevel = "";
    private String appLanguage = "";
    /**
     * -1 marks "not loaded yet" for loginStatus, bindStatus, deeplinkFlag, preRegisterFlag and
     * firstRunFlag. The boolean ones then hold 1 for true and 0 for false.
     */
    private int loginStatus = -1;
    private int bindStatus = -1;
    /**
     * 0 doubles as the not-loaded marker, so a stored locale of 0 is reread on every getLocale
     * call.
     */
    private int locale = 0;
    private String thirdPlatform = "";
    private int deeplinkFlag = -1;
    private String deepLinkUrl = "";
    /**
     * -99 marks "not loaded yet" for the orientation.
     */
    private int screenOrientation = -99;
    private int preRegisterFlag = -1;
    private int firstRunFlag = -1;
    private StorePurchaseData prePurchaseData;

    private String firstLoginUid = "";
    private String firstLoginAccount = "";

    /**
     * A zero-length array used only as the monitor for getInstance.
     */
    private static byte[] lock = new byte[0];

    private UserInformation() {
        prefStore = new BaseLoginDao();
        purchaseDao = new PurchaseDao();
    }

    /**
     * Records the current user id and login account, as returned by the read-through getters, as
     * the first-login pair, both in memory and in the store.
     */
    private void clearFirstLoginInfo() {
        firstLoginUid = getUserId();
        getPrefStore().setFirstUserId(getContext(), firstLoginUid);

        firstLoginAccount = getLoginAccount();
        getPrefStore().setFirstLoginAccount(getContext(), firstLoginAccount);
    }

    public static UserInformation getInstance() {
        // Double-checked locking on lock; the volatile field publishes the constructed instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    public boolean isBound() {
        // Loaded from the store only while -1. Afterwards only setBound and clearUserInfo change
        // it.
        if (bindStatus == -1) {
            bindStatus = (getPrefStore().isBind(getContext()) ? 1 : 0);
        }
        return bindStatus == 1;
    }

    public boolean isFromPreRegister() {
        if (preRegisterFlag == -1) {
            preRegisterFlag = (getPurchaseDao().isFromPreRegister(getContext()) ? 1 : 0);
        }
        return preRegisterFlag == 1;
    }

    public boolean hasNoUnfinishedPurchase() {
        // Not cached: the purchase store is asked on every call.
        return !getPurchaseDao().hasUnfinishedPurchase(getContext());
    }

    public void clearPrePurchaseData() {
        prePurchaseData = null;
        getPurchaseDao().clearPrePurchaseData(getContext());
    }

    public void clearUserInfo() {
        // Set to NULL_TYPE rather than null, so getUserType returns it without rereading the
        // stored user type.
        userType = UserType.NULL_TYPE;
        // Resetting to -1 makes isLoggedIn and isBound read the store again, after
        // clearRealtimeStorage below has been called.
        loginStatus = -1;
        loginAccount = null;
        userId = null;
        bindingUser = null;
        bindStatus = -1;

        gameToken = null;
        loginToken = null;
        timeStamp = null;
        serverId = null;
        roleId = null;
        roleName = null;
        roleLevel = null;
        getPrefStore().clearRealtimeStorage(getContext());
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public void init(Context context) {
        // Later calls do not replace a context that is already set.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        getPrefStore();
        getPurchaseDao();
    }

    public void setLoginStatus(boolean loginStatus) {
        // Memory only: the stored logon status is not updated here.
        this.loginStatus = (loginStatus ? 1 : 0);
    }

    public Context getContext() {
        // Returns null when neither init nor a current activity supplied a context; store calls
        // then receive that null.
        if (context == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            context = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return context;
    }

    public UserType getUserType() {
        if (userType == null) {
            // Only null triggers the load. After clearUserInfo the field holds NULL_TYPE and is
            // returned as it is.
            userType = getPrefStore().getCurUserType(getContext());
        }
        return userType;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getGameToken() {
        // For example, after setGameToken("") the next call returns the persisted token, because
        // that setter does not write to the store.
        if (StringUtils.isEmpty(gameToken)) {
            gameToken = getPrefStore().getGameToken(getContext());
        }
        return gameToken;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLoginAccount() {
        if (StringUtils.isEmpty(loginAccount)) {
            // Falls back to the store's realtime username.
            loginAccount = getPrefStore().getRealtimeUsername(getContext());
        }
        return loginAccount;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public BaseLoginDao getPrefStore() {
        // Recreated lazily so this never returns null, although the constructor already sets it.
        if (prefStore == null) {
            this.prefStore = new BaseLoginDao();
        }
        return this.prefStore;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
        // Write-through: memory and store change together, unlike with setUserId or setRoleId.
        getPrefStore().setThirdPlatform(getContext(), thirdPlatform);
    }

    public boolean isLoggedIn() {
        if (loginStatus == -1) {
            loginStatus = (getPrefStore().isLogonStatus(getContext()) ? 1 : 0);
        }
        return loginStatus == 1;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTimeStamp() {
        if (StringUtils.isEmpty(timeStamp)) {
            timeStamp = getPrefStore().getLoginTimestamp(getContext());
        }
        return timeStamp;
    }

    public String getLoginToken() {
        if (StringUtils.isEmpty(loginToken)) {
            loginToken = getPrefStore().getLoginToken(getContext());
        }
        return loginToken;
    }

    public StorePurchaseData getPrePurchaseData() {
        if (prePurchaseData == null) {
            prePurchaseData = getPurchaseDao().getPrePurchaseData(getContext());
        }
        return prePurchaseData;
    }


    public PurchaseDao getPurchaseDao() {
        if (purchaseDao == null) {
            this.purchaseDao = new PurchaseDao();
        }
        return this.purchaseDao;
    }

    public String getRoleId() {
        if (StringUtils.isEmpty(roleId)) {
            roleId = getPrefStore().getRoleId(getContext());
        }
        return roleId;
    }

    public String getRoleLevel() {
        if (StringUtils.isEmpty(roleLevel)) {
            roleLevel = getPrefStore().getRoleLevel(getContext());
        }
        return roleLevel;
    }

    public String getRoleName() {
        if (StringUtils.isEmpty(roleName)) {
            roleName = getPrefStore().getRoleName(getContext());
        }
        return roleName;
    }

    public int getScreenOrientation() {
        if (screenOrientation == -99) {
            screenOrientation = getPrefStore().getScreenOrientation(getContext());
        }
        return screenOrientation;
    }

    public String getServerId() {
        if (StringUtils.isEmpty(serverId)) {
            serverId = getPrefStore().getServerCode(getContext());
        }
        return serverId;
    }

    public String getThirdPlatform() {
        if (StringUtils.isEmpty(thirdPlatform)) {
            thirdPlatform = getPrefStore().getThirdPlatform(getContext());
        }
        return thirdPlatform;
    }

    public String getUserId() {
        if (StringUtils.isEmpty(userId)) {
            // Falls back to the store's realtime user id; clearFirstLoginInfo uses this to capture
            // the current user.
            userId = getPrefStore().getRealtimeUserId(getContext());
        }
        return userId;
    }

    public void setBound(boolean isBound) {
        bindStatus = (isBound ? 1 : 0);
        getPrefStore().setBind(getContext(), isBound);
    }

    public String getAppLanguage() {
        if (StringUtils.isEmpty(appLanguage)) {
            appLanguage = getPrefStore().getAppLanguage(getContext());
        }
        return appLanguage;
    }

    public void reset(Context context) {
        clearUserInfo();
        // This checks the field, not getDeepLinkUrl. A URL held only in the store is therefore
        // cleared along with the flag, while one already loaded into memory keeps both.
        if (StringUtils.isEmpty(deepLinkUrl)) {
            setDeeplinkFlag(context, 0);
            setDeepLinkUrl(context, "");
        }
        // The stored first-run flag becomes 0 on every reset.
        setFirstRunFlag(0);
    }

    public void setDeepLinkUrl(Context context, String deeplinkurl) {
        deepLinkUrl = deeplinkurl;
        // Uses getContext(); the context argument is ignored, as it is in setDeeplinkFlag.
        getPrefStore().setDeeplinkUrl(getContext(), deeplinkurl);
    }

    public void setDeeplinkFlag(Context context, int deeplinkFlag) {
        this.deeplinkFlag = deeplinkFlag;
        getPrefStore().setDeeplinkFlag(getContext(), deeplinkFlag);
    }

    public void setPrePurchaseData(StorePurchaseData purchaseData) {
        this.prePurchaseData = purchaseData;
        getPurchaseDao().savePrePurchaseData(getContext(), purchaseData);
    }

    public int checkFirstLogin(String uid) {
        // Returns 1 only for a pre-registered install whose first login is unrecorded or matches
        // uid. For example, a cached first uid "A" with uid "B" gives 0, and any install not from
        // pre-registration gives 0.
        if (isFromPreRegister()) {
            String cacheUid = getFirstLoginUid();

            if (TextUtils.isEmpty(cacheUid)) {
                // Records getUserId(), not uid, as the first login, so the current session's user
                // id should be set before this call.
                clearFirstLoginInfo();
                return 1;
            }

            if (cacheUid.equals(uid)) {
                return 1;
            }
        }
        return 0;
    }

    public void setLocale(int locale) {
        this.locale = locale;
        getPrefStore().setLocale(getContext(), locale);
    }

    public int getLocale() {
        if (locale == 0) {
            locale = getPrefStore().getLocale(getContext());
        }
        return locale;
    }

    public void setPreRegisterFlag(boolean isFromPreRegister) {
        this.preRegisterFlag = (isFromPreRegister ? 1 : 0);
        getPurchaseDao().saveFromPreRegister(getContext(), isFromPreRegister);
    }

    public void setFirstRunFlag(int firstRunFlag) {
        this.firstRunFlag = firstRunFlag;
        getPrefStore().setFirstLogonFlag(getContext(), firstRunFlag);
    }

    public void setAppLanguage(String appLocale) {
        this.appLanguage = appLocale;
        getPrefStore().setAppLanguage(getContext(), appLocale);
    }

    public String getBindingUser() {
        // Not read through: this returns only what setBindingUser put in memory, and null after
        // clearUserInfo.
        return bindingUser;
    }

    public void setBindingUser(String bindingUser) {
        this.bindingUser = bindingUser;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        getPrefStore().setScreenOrientation(getContext(), screenOrientation);
    }

    public void setFirstLoginAccount(String account) {
        // Write-once: an account already in memory or in the store is kept and the argument is
        // ignored.
        if (StringUtils.isNotEmpty(getFirstLoginAccount())) {
            return;
        }
        this.firstLoginAccount = account;
        getPrefStore().setFirstLoginAccount(getContext(), account);
    }

    public void setFirstLoginUid(String uid) {
        // Follows the same write-once rule as setFirstLoginAccount.
        if (StringUtils.isNotEmpty(getFirstLoginUid())) {
            return;
        }
        this.firstLoginUid = uid;
        getPrefStore().setFirstUserId(getContext(), uid);
    }

    public String getDeepLinkUrl() {
        if (StringUtils.isEmpty(deepLinkUrl)) {
            deepLinkUrl = getPrefStore().getDeeplinkUrl(getContext());
        }
        return deepLinkUrl;
    }

    public int getDeeplinkFlag() {
        if (deeplinkFlag == -1) {
            // Loaded while the field is -1. reset sets it to 0 when no URL is held in memory,
            // after which it is not reread.
            deeplinkFlag = getPrefStore().getDeeplinkFlag(getContext());
        }
        return deeplinkFlag;
    }

    public String getFirstLoginAccount() {
        if (StringUtils.isEmpty(firstLoginAccount)) {
            firstLoginAccount = getPrefStore().getFirstLoginAccount(getContext());
        }
        return firstLoginAccount;
    }

    public String getFirstLoginUid() {
        if (StringUtils.isEmpty(firstLoginUid)) {
            firstLoginUid = getPrefStore().getFirstUserId(getContext());
        }
        return firstLoginUid;
    }

    public int getFirstRunFlag() {
        // After reset the field is 0, so the stored flag is no longer reread.
        if (firstRunFlag == -1) {
            firstRunFlag = getPrefStore().getFirstLogonFlag(getContext());
        }
        return firstRunFlag;
    }

}
