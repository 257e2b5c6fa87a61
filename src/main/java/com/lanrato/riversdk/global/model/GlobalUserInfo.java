/*
 * Holds the user's display name plus a binding value, a name and an account for each of six
 * providers (Google Play, Facebook, Twitter, Line, Naver, Huawei) in a single shared instance.
 * Each getter is lazy: while its field is empty it loads the value from AccountCacheManager using
 * getContext(), and it keeps whatever comes back. Setters only assign the in-memory field. clear()
 * empties every user field, so the next reads go back to the cache. The context comes from init or
 * initIfNeeded, or else from the current activity's application context.
 */
package com.lanrato.riversdk.global.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.global.AccountCacheManager;
import com.lanrato.riversdk.global.AdapterProvider;

/**
 * @desc Global Support User Info
 */
public class GlobalUserInfo {
    
    /**日志打印TAG*/
    public final static String TAG = "GlobalUserInformation";
    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * object.
     */
    private static volatile GlobalUserInfo instance;
    /**
     * Always an application context, so the singleton does not hold on to an Activity. It may stay
     * null until getContext finds a current activity.
     */
    private Context context;
    /**
     * Set by init; initIfNeeded checks it to skip a second init, although it replaces the context
     * either way.
     */
    private volatile boolean initialized = false; // 是否已经调用过 init 方法
    
    /**
     * Starts null, unlike the fields below; clear sets it to the empty string.
     */
    private String displayName;
    /**
     * An empty string means "load from cache". A value that is truly empty in storage is therefore
     * looked up again on every getter call.
     */
    private String gpBinding = "";         //GooglePlay绑定
    private String fbBinding = "";         //Facebook绑定
    private String twitterBinding = "";    //Twitter绑定
    private String lineBinding = "";       //Line绑定
    private String naverBinding = "";      //Naver绑定
    private String huaweiBinding = "";     //Huawei绑定

    private String gpName = "";
    private String fbName = "";
    private String twName = "";
    private String lineName = "";
    private String naverName = "";
    private String huaweiName = "";

    private String gpAccount = "";
    private String fbAccount = "";
    private String twAccount = "";
    private String lineAccount = "";
    private String naverAccount = "";
    private String huaweiAccount = "";
    
    //单例双重校验加锁
    private static byte[] lock = new byte[0];
    
    private GlobalUserInfo() {
    }
    
    /**
     * 获取一个单例对象
     *
     * @return GlobalUserInfo instance
     */
    public static GlobalUserInfo getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GlobalUserInfo();
                }
            }
        }
        return instance;
    }
    
    /**
     * A null context keeps any earlier context but still marks the object as initialized.
     */
    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        initialized = true;
    }
    
    /**
     * A non-null context replaces the stored one on every call. init runs only the first time, and
     * then sets the same context again.
     */
    public void initIfNeeded(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        
        if (!initialized) {
            init(context);
        }
    }
    
    /**
     * Every getter below follows this pattern: an empty field triggers a cache lookup, repeated on
     * each call until a non-empty value comes back. A value given to the matching setter wins over
     * the cache until it is cleared.
     */
    public String getNaverBinding() {
        if (StringUtils.isEmpty(naverBinding)) {
            naverBinding = AccountCacheManager.getInstance().getNaverBinding(getContext());
        }
        return naverBinding;
    }
    
    public String getTwitterBinding() {
        if (StringUtils.isEmpty(twitterBinding)) {
            twitterBinding = AccountCacheManager.getInstance().getTwBinding(getContext());
        }
        return twitterBinding;
    }
    
    public String getLineBinding() {
        if (StringUtils.isEmpty(lineBinding)) {
            lineBinding = AccountCacheManager.getInstance().getLineBinding(getContext());
        }
        return lineBinding;
    }
    
    public String getHuaweiBinding() {
        if (StringUtils.isEmpty(huaweiBinding)) {
            huaweiBinding = AccountCacheManager.getInstance().getHuaweiBinding(getContext());
        }
        return huaweiBinding;
    }


    public String getGpBinding() {
        if (StringUtils.isEmpty(gpBinding)) {
            gpBinding = AccountCacheManager.getInstance().getGpBinding(getContext());
        }
        return gpBinding;
    }
    
    public String getFbBinding() {
        if (StringUtils.isEmpty(fbBinding)) {
            fbBinding = AccountCacheManager.getInstance().getFbBinding(getContext());
        }
        return fbBinding;
    }
    
    public String getDisplayName() {
        if (StringUtils.isEmpty(displayName)) {
            displayName = AccountCacheManager.getInstance().getDisplayName(getContext());
        }
        return displayName;
    }
    
    public String getHuaweiName() {
        if (StringUtils.isEmpty(huaweiName)) {
            huaweiName = AccountCacheManager.getInstance().getHuaweiName(getContext());
        }
        return huaweiName;
    }

    public String getLineName() {
        if (StringUtils.isEmpty(lineName)) {
            lineName = AccountCacheManager.getInstance().getLineName(getContext());
        }
        return lineName;
    }

    public String getNaverName() {
        if (StringUtils.isEmpty(naverName)) {
            naverName = AccountCacheManager.getInstance().getNaverName(getContext());
        }
        return naverName;
    }

    public String getHuaweiAccount() {
        if (StringUtils.isEmpty(huaweiAccount)) {
            huaweiAccount = AccountCacheManager.getInstance().getHuaweiAccount(getContext());
        }
        return huaweiAccount;
    }

    public String getLineAccount() {
        if (StringUtils.isEmpty(lineAccount)) {
            lineAccount = AccountCacheManager.getInstance().getLineAccount(getContext());
        }
        return lineAccount;
    }

    public String getNaverAccount() {
        if (StringUtils.isEmpty(naverAccount)) {
            naverAccount = AccountCacheManager.getInstance().getNaverAccount(getContext());
        }
        return naverAccount;
    }

    public String getTwAccount() {
        if (StringUtils.isEmpty(twAccount)) {
            twAccount = AccountCacheManager.getInstance().getTwAccount(getContext());
        }
        return twAccount;
    }

    public String getTwName() {
        if (StringUtils.isEmpty(twName)) {
            twName = AccountCacheManager.getInstance().getTwName(getContext());
        }
        return twName;
    }

    public String getGpAccount() {
        if (StringUtils.isEmpty(gpAccount)) {
            gpAccount = AccountCacheManager.getInstance().getGpAccount(getContext());
        }
        return gpAccount;
    }

    public String getGpName() {
        if (StringUtils.isEmpty(gpName)) {
            gpName = AccountCacheManager.getInstance().getGpName(getContext());
        }
        return gpName;
    }

    public String getFbAccount() {
        if (StringUtils.isEmpty(fbAccount)) {
            fbAccount = AccountCacheManager.getInstance().getFbAccount(getContext());
        }
        return fbAccount;
    }

    public String getFbName() {
        if (StringUtils.isEmpty(fbName)) {
            fbName = AccountCacheManager.getInstance().getFbName(getContext());
        }
        return fbName;
    }

    /**
     * Returns the brand name from the brand adapter rather than any stored user field.
     */
    public String getConfigValue() {
        return AdapterProvider.getBrandAdapter().getBrandName();
    }
    
    /**
     * Falls back to the current activity's application context when none was set. If neither
     * exists it returns null, and the getters pass that null on to AccountCacheManager.
     */
    public Context getContext() {
        if (this.context == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            this.context = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return this.context;
    }
    
    /**
     * Setters write memory only. Passing an empty string makes the next getter reload the value
     * from the cache.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    public void setFbAccount(String fbAccount) {
        this.fbAccount = fbAccount;
    }
    
    public void setFbBinding(String bindFacebook) {
        this.fbBinding = bindFacebook;
    }
    
    public void setFbName(String fbName) {
        this.fbName = fbName;
    }
    
    public void setGpAccount(String gpAccount) {
        this.gpAccount = gpAccount;
    }
    
    public void setGpBinding(String bindGooglePlay) {
        this.gpBinding = bindGooglePlay;
    }
    
    public void setGpName(String gpName) {
        this.gpName = gpName;
    }
    
    public void setHuaweiAccount(String huaweiAccount) {
        this.huaweiAccount = huaweiAccount;
    }
    
    public void setHuaweiBinding(String bindHuawei) {
        this.huaweiBinding = bindHuawei;
    }
    
    public void setHuaweiName(String huaweiName) {
        this.huaweiName = huaweiName;
    }

    public void setLineAccount(String lineAccount) {
        this.lineAccount = lineAccount;
    }

    public void setLineBinding(String bindLine) {
        this.lineBinding = bindLine;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public void setNaverAccount(String naverAccount) {
        this.naverAccount = naverAccount;
    }

    public void setNaverBinding(String bindNaver) {
        this.naverBinding = bindNaver;
    }

    public void setNaverName(String naverName) {
        this.naverName = naverName;
    }

    public void setTwAccount(String twAccount) {
        this.twAccount = twAccount;
    }

    public void setTwitterBinding(String bindTwitter) {
        this.twitterBinding = bindTwitter;
    }

    public void setTwName(String twName) {
        this.twName = twName;
    }

    /**
     * Resets all nineteen user fields, including displayName, to empty but keeps context and
     * initialized. Unless the cached values are removed too, the previous user's values come back
     * on the next read.
     */
    public void clear() {
        gpBinding = "";         //GooglePlay绑定
        fbBinding = "";         //Facebook绑定
        twitterBinding = "";    //Twitter绑定
        lineBinding = "";       //Line绑定
        naverBinding = "";      //Naver绑定
        huaweiBinding = "";     //Huawei绑定
        
        gpName = "";
        fbName = "";
        twName = "";
        lineName = "";
        naverName = "";
        huaweiName = "";
        
        gpAccount = "";
        fbAccount = "";
        twAccount = "";
        lineAccount = "";
        naverAccount = "";
        huaweiAccount = "";
        
        displayName = "";
    }

}
