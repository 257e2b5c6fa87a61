/*
 * Collects device, app and advertising identifiers into a process-wide singleton and serves them
 * to the rest of the SDK. init reads most values synchronously into fields, and initAdIdAsync
 * finishes the platform ad id and tracking flag on a background executor, so those two may still
 * be empty right after init returns. The config map and data bundle are static and are refilled
 * lazily when found empty; the bundle is guarded by bundleLock. Two ids are persisted through
 * BaseLoginDao: advertisingId under the custom-user-id entry and advertisingIdCache under the gpid
 * entry. The getters for both reread the store whenever the field is empty.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.BundleUtils;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.ActivityChecker;
import com.lanrato.riversdk.common.utils.EmulatorUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.AndroidIdHelper;
import com.lanrato.riversdk.common.utils.DeviceInfoUtils;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.BaseLoginDao;

public class SdkInformation {
    public static final String TAG = "SDKInformation";
    /**
     * Static, so it is shared by every caller. It is set by init or setAppContext, or else taken
     * from the current activity by getAppContext.
     */
    private static Context appContext = null;
    private static String configClassPath = "";
    /**
     * Filled by the static initializer when the class loads, so init can read PTCODE from it
     * without an explicit load.
     */
    private static final DataMap configDataMap = new SDKConfigDataMap(32);
    private static final DataBundle dataBundle = new DataBundle();
    private static final Object bundleLock = new Object();
    private static volatile SdkInformation instance;
    /**
     * Only init sets this to true, and does so as its last step. If init throws part way, the flag
     * stays false and a later initOnce tries again; markUninitialized clears it.
     */
    private boolean initialized = false;
    private String deviceId = "";
    private String deviceSerial = "";
    private String encryptedUuid = "";
    private String uuid = "";
    private String simOperator = "";
    private String advertisingIdCache = "";
    private String secondaryAdId = "";
    private String trackingState = "";
    private String deviceKey = "";
    private String buildTag = "";
    private String appVersion = "";
    private String osVersion = "";
    private String screenResolution = "";
    private String macAddress = "";
    private String buildModel = "";
    private String manufacturer = "";
    private String brand = "";
    private String advertisingId = "";
    private String platformCode = "";
    private String rootStatus = "";
    private String debugStatus = "";
    private boolean isTablet;
    private boolean isEmulator;
    /**
     * These defaults are returned until init replaces them from resources.
     */
    private String platformVersionName = "1.0";
    private String platformVersionCode = "1";
    private final BaseLoginDao preferenceStore = new BaseLoginDao();

    static {
        ConfigDataLoader.load(configDataMap);
    }

    private SdkInformation() {
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static SdkInformation getInstance() {
        if (instance == null) {
            synchronized (SdkInformation.class) {
                if (instance == null) {
                    instance = new SdkInformation();
                }
            }
        }
        return instance;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public String getUuid() {
        return this.uuid;
    }

    public boolean isTablet() {
        return this.isTablet;
    }

    public boolean isEmulator() {
        return this.isEmulator;
    }

    public String getTrackingState() {
        return this.trackingState;
    }

    public void init(Context context, String configClassPath) {
        // This must come first, because initAdvertisingId below reaches the store through
        // getAppContext, which returns this field.
        appContext = context.getApplicationContext();
        SdkInformation.configClassPath = configClassPath;
        this.deviceId = DeviceInfoUtils.getDeviceId();
        this.deviceSerial = DeviceInfoUtils.getDeviceSerial();
        this.uuid = DeviceInfoUtils.getUuid(context);
        // Depends on uuid from the line above, so these two lines must keep this order.
        this.encryptedUuid = EncryptUtils.encrypt(this.uuid);
        this.simOperator = DeviceInfoUtils.getSimOperator(context);
        this.buildTag = DeviceUtils.getBuildTag(context);
        this.appVersion = AppUtils.getAppVersion(context);
        this.osVersion = DeviceInfoUtils.getOsVersion();
        this.screenResolution = DisPlayUtil.getScreenResolution(context);
        this.macAddress = DeviceInfoUtils.getMacAddress(context);
        this.buildModel = DeviceInfoUtils.getBuildModel();
        this.manufacturer = DeviceInfoUtils.getManufacturer();
        this.brand = DeviceInfoUtils.getBrand();
        initAdvertisingId(context);
        this.rootStatus = ActivityChecker.getRootStatus(context);
        // Locked because getDataBundle may fill the same bundle from another thread.
        synchronized (bundleLock) {
            dataBundle.putBundle(BundleUtils.getBundle(context));
        }
        this.debugStatus = ActivityChecker.getDebugStatus(context);
        this.platformCode = configDataMap.getStringData("PTCODE");
        // The resource is an integer that is kept as text, so 7 becomes "7".
        this.platformVersionCode = String.valueOf(context.getResources().getInteger(ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")));
        this.platformVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");
        this.isEmulator = EmulatorUtils.isEmulator();
        this.isTablet = DeviceInfoUtils.isTablet(context);
        // Started after the data bundle is filled, because the background task calls getPlatform,
        // which reads the publish platform from that bundle.
        initAdIdAsync(context);
        this.deviceKey = ActivityChecker.getDeviceKey(context);
        this.initialized = true;
    }

    public String getPlatformCode() {
        return this.platformCode;
    }

    public String getMacAddress() {
        // Unlike most getters, this reads the MAC address again on every call once a context is
        // known. The value captured by init only serves when there is no context.
        if (appContext != null) {
            macAddress = DeviceInfoUtils.getMacAddress(appContext);
        }
        return macAddress;
    }

    public Context getAppContext() {
        // Falls back to the current activity's application context when neither init nor
        // setAppContext has run. It can still return null.
        if (appContext == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            appContext = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return appContext;
    }

    public void setAppContext(Context mAppContext) {
        if (mAppContext != null) {
            appContext = mAppContext.getApplicationContext();
        }
    }

    public String getAdvertisingId() {
        // An empty field means nothing is loaded yet, so the value persisted under the
        // custom-user-id entry is read and kept.
        if (StringUtils.isEmpty(advertisingId)) {
            advertisingId = preferenceStore.getCustomUserId(getAppContext());
        }
        return advertisingId;
    }

    public String getEncryptedUuid() {
        return encryptedUuid;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSecondaryAdId() {
        return secondaryAdId;
    }

    public String getAdvertisingIdCache() {
        // When the field is empty the cache is read from the gpid entry; initAdIdAsync and
        // setAdvertisingIdCache are what fill it.
        if (StringUtils.isEmpty(advertisingIdCache)) {
            this.advertisingIdCache = preferenceStore.getGpid(getAppContext());
        }
        return advertisingIdCache;
    }

    public String getSimOperator() {
        return simOperator;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getBuildModel() {
        return buildModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public DataBundle getDataBundle() {
        // The size is checked again inside the lock so only one thread loads an empty bundle. The
        // outer check skips locking once the bundle has entries.
        if (dataBundle.size() == 0) {
            synchronized (bundleLock) {
                if (dataBundle.size() == 0) {
                    dataBundle.putBundle(BundleUtils.getBundle(getAppContext()));
                }
            }
        }
        return dataBundle;
    }

    public String getBuildTag() {
        if (appContext != null) {
            buildTag = DeviceUtils.getBuildTag(appContext);
        }
        return buildTag;
    }

    public String getBrand() {
        return brand;
    }

    public String getRootStatus() {
        return rootStatus;
    }

    public String getDebugStatus() {
        return debugStatus;
    }

    public PlatformInfo.Platform getPlatform() {
        // The comparison is case-sensitive. "oneStore" maps to ONESTORE, while "OneStore", null or
        // any unknown value keeps the GOOGLEPLAY default.
        String platformStore = getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform");
        LogHelper.i(TAG, "getPlatform store=" + platformStore);
        PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
        if ("oneStore".equals(platformStore)) {
            platform = PlatformInfo.Platform.ONESTORE;
        } else if ("huawei".equals(platformStore)) {
            platform = PlatformInfo.Platform.HUAWEI;
        }
        return platform;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public DataMap getConfigDataMap() {
        // Reloads when the map is empty, for example when the static load produced no entries.
        if (configDataMap.size() == 0) {
            ConfigDataLoader.load(configDataMap);
        }
        return configDataMap;
    }

    public String getPlatformVersionCode() {
        return this.platformVersionCode;
    }

    public String getPlatformVersionName() {
        return this.platformVersionName;
    }

    public void initAdIdAsync(final Context context) {
        // A stored gpid wins: it goes into the cache at once, and the background task below will
        // not overwrite it.
        String userAdId = preferenceStore.getGpid(context);

        if (StringUtils.isNotEmpty(userAdId))
            advertisingIdCache = userAdId;

        // the platform ad id is fetched off the calling thread
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Until this task finishes, getSecondaryAdId and getTrackingState return their
                // empty defaults.
                String adId = fetchPlatformAdId(context);
                if (StringUtils.isEmpty(userAdId)) {
                    setAdvertisingIdCache(context, adId);
                }
                // Unlike the cache, the secondary id is replaced on every run, even when a stored
                // gpid exists.
                setSecondaryAdId(context, adId);
                String permissionFlag = getPermissionFlag(context);
                setTrackingState(permissionFlag);
                AppsFlyerLib.getInstance().getAttributionId(context);
            }
        });
    }

    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Writes through, so the field and the persisted gpid entry change together.
     */
    public void setAdvertisingIdCache(Context context, String adId) {
        advertisingIdCache = adId;
        preferenceStore.setGpid(context, adId);
    }

    private void initAdvertisingId(Context context) {
        // getAdvertisingId already falls back to the stored value, so a new id is generated only
        // when nothing was persisted. The generated UUID is saved and reused on later runs.
        String advertisingId = getAdvertisingId();
        if (StringUtils.isEmpty(advertisingId)) {
            AndroidIdHelper androidIdHelper = new AndroidIdHelper(context);
            String uuid = androidIdHelper.getUuid().toString();
            setAdvertisingId(context, uuid);
        } else {
            this.advertisingId = advertisingId;
        }

    }

    public void setSecondaryAdId(Context context, String adId) {
        secondaryAdId = adId;
    }

    public String getPermissionFlag(Context context) {
        // Returns "1" when ad tracking is enabled and "0" otherwise; initAdIdAsync passes the
        // result to setTrackingState.
        return CommonUtils.isAdTrackingEnabled(context) ? "1" : "0";
    }

    public void initOnce(Context context, String configClassPath) {
        // init runs only while the flag is false, and runs again after markUninitialized. The
        // config map is loaded once more after init.
        if (!initialized) {
            init(context, configClassPath);
            ConfigDataLoader.load(configDataMap);
        }

    }

    public void setBuildModel(String buildModel) {
        this.buildModel = buildModel;
    }

    public void setAdvertisingId(Context context, String mAdvertisingId) {
        this.advertisingId = mAdvertisingId;
        preferenceStore.setCustomUserId(context, mAdvertisingId);
    }

    public void setTrackingState(String trackingEnabled) {
        trackingState = trackingEnabled;
    }

    public void markUninitialized() {
        this.initialized = false;
    }

    public String fetchPlatformAdId(Context context) {
        PlatformInfo.Platform platform = getPlatform();
        switch (platform) {
            case HUAWEI:
                String oaid = ""; // no OAID provider in this build
                if (StringUtils.isNotEmpty(oaid)) {
                    return oaid;
                }
                // On Huawei the platform advertising id is tried next. If it is empty, the method
                // falls back to the locally generated, persisted id that initAdvertisingId
                // ensures.
                String gpId = CommonUtils.getAdvertisingId(context);
                if (StringUtils.isNotEmpty(gpId)) {
                    return gpId;
                }
                initAdvertisingId(context);
                return getAdvertisingId();

            default:
                // Other platforms return the platform advertising id as it is, possibly empty.
                return CommonUtils.getAdvertisingId(context);
        }
    }

}
