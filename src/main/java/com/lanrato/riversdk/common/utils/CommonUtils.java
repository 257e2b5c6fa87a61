/*
 * Collects static helpers used across the SDK: current time as text, Context and Activity validity
 * checks, cache directory lookup with an external-then-internal fallback, advertising ID and ad
 * tracking lookups, clipboard copy, click debouncing, Dialog dismissal, and conversions between
 * JSON text, maps and Bundles. getCacheDirectory builds on getExternalCacheDirectory and
 * getInternalCacheDirectory. isValidContext delegates to isValidActivity, and dismissDialog
 * repeats the same finishing and destroyed checks. The only shared mutable state is the last click
 * time, which isRapidClick both reads and writes.
 */
package com.lanrato.riversdk.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.MutableContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通用Utils。
 */
public class CommonUtils {
    public static final String TAG = "CommonUtils";

    /**
     * Minimum gap in milliseconds between two isRapidClick calls for the second call not to count
     * as rapid.
     */
    private static final int CLICK_INTERVAL_MS = 1000;
    /**
     * Time of the previous isRapidClick call. It starts at 0, so the first call in a process is
     * never rapid. It is read and written without synchronization.
     */
    private static long lastClickTime;


    /**
     * Both time helpers return the current epoch time in milliseconds as decimal text, a 13-digit
     * string for present-day clocks.
     */
    public static final String currentTimeText() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static final String currentTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 广告跟踪是否开启
     *
     * @param context 上下文对象
     * @return true: 是; false: 否或无法获取
     */
    public static boolean isAdTrackingEnabled(Context context) {
        // The application context is used here, and a null result, meaning the state could not be
        // read, is reported as false.
        Boolean isEnabled = GoogleAdvertisingApi.isPlayTrackingEnabled(context.getApplicationContext());
        if (isEnabled == null) {
            return false;
        }
        return isEnabled;
    }

    public static boolean isValidContext(Context context) {
        if (context == null) {
            return false;
        }

        // Only one MutableContextWrapper level is unwrapped. An Activity behind any further
        // wrapper, or an Application context, yields false.
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }

        if (!(context instanceof Activity)) {
            return false;
        }

        Activity activity = (Activity) context;

        return isValidActivity(activity);
    }

    /**
     * 获取外部私有Cache目录
     * <p>
     * 1.获取SD卡 2.有就获取SD卡Cache目录 3.没有自己创建出来 4.返回目录
     *
     * @param context
     * @return cache目录，SD卡不可用时返回null
     */
    public static File getExternalCacheDirectory(Context context, String type) {
        File file = null;
        // Directories are looked up only when external storage is mounted. Otherwise the failure
        // is logged and null is returned.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // An empty type selects the external cache directory. Any other type selects the
            // external files subdirectory with that name.
            if (StringUtils.isEmpty(type)) {
                file = context.getExternalCacheDir();
            } else {
                file = context.getExternalFilesDir(type);
            }
            // 系统未返回目录时，自己拼出路径
            if (file == null) {
                // Fallback path under the storage root. For example, package com.example.app with
                // type "img" gives Android/data/com.example.app/cache/img.
                file = new File(Environment.getExternalStorageDirectory(),
                        "Android/data/" + context.getPackageName() + "/cache/" + type);
            }
            // 创建失败只记录日志，仍返回该目录
            if (!file.exists()) {
                if (!file.mkdirs()) {
                	LogHelper.e(TAG, "getExternalDirectory fail ,the reason is make directory fail !");
                }
            }
        } else {
        	LogHelper.e(TAG, "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return file;
    }

    /**
     * 获取内部私有cache目录
     *
     * @param context
     * @return cache目录
     */
    public static File getInternalCacheDirectory(Context context, String type) {
        File file = null;
        // An empty type maps to the internal cache directory. Any other type becomes a
        // subdirectory under the internal files directory, not under the cache.
        if (StringUtils.isEmpty(type)) {
            file = context.getCacheDir();
        } else {
            file = new File(context.getFilesDir(), type);
        }
        // 创建失败只记录日志
        if (!file.exists()) {
            if (!file.mkdirs()) {
            	LogHelper.e(TAG, "getInternalDirectory fail ,the reason is make directory fail !");
            }
        }
        return file;
    }

    // 从给定时间到现在经过的天数
    public static int daysSince(long matureTime) {
        // Integer division truncates, so a time 47 hours ago gives 1. A time in the future gives
        // zero or a negative count. The long result is narrowed to int.
        long diff = (System.currentTimeMillis() - matureTime) / (24 * 60 * 60 * 1000);
        return Long.valueOf(diff).intValue();
    }

    // 关闭Dialog，忽略dismiss抛出的异常
    private static void dismissSafely(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // 忽略
        }
    }

    // 获取Cache目录
    // 首先获取外部的Cache,失败从获取内部的Cache目录
    public static File getCacheDirectory(Context context, String type) {
        // External storage is preferred. The internal directory is used only when the external
        // lookup returned null, which happens when storage is not mounted.
        File file = getExternalCacheDirectory(context, type);
        if (file == null) {
            file = getInternalCacheDirectory(context, type);
        }
        if (file != null) {
            // A failed mkdirs is only logged, so the returned File may not exist on disk.
            if (!file.exists()) {
                if (!file.mkdirs()) {
                	LogHelper.e(TAG, "getCacheDirectory fail ,the reason is make directory fail !");
                }
            }
        } else {
        	LogHelper.e(TAG, "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        }
        return file;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks the permission for the process making the current IPC call, or for this app when
        // no IPC call is in progress.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // 反射 com.google.android.gms.ads.identifier.AdvertisingIdClient
    private static String getPlayAdIdReflectively(Context context, String clientClassName) {
        String playAdId = "";
        try {
            // 检测Google play Services服务
            Class.forName(clientClassName);
            // The preceding forName throws when the advertising ID client class cannot be loaded,
            // which jumps to the catch. Only after that check succeeds is the helper class looked
            // up and its getPlayAdId method called reflectively.
            Class<?> clazz = Class.forName("com.lanrato.riversdk.common.utils.GoogleAdvertisingApi");
            Method getPlayAdIdMethod = clazz.getDeclaredMethod("getPlayAdId", Context.class);

            playAdId = (String) getPlayAdIdMethod.invoke(clazz, context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG,"getAdvertisingId services not available " + e.getMessage());
        }
        // If any step throws, the result stays the empty string.
        return playAdId;
    }

    public static String getAdvertisingId(Context context) {
        return getPlayAdIdReflectively(context, "com.google.android.gms.ads.identifier.AdvertisingIdClient");
    }

    public static boolean isValidActivity(Activity activity) {
        if (activity == null) {
            LogHelper.e(TAG, "isValidActivity Activity is null!");
            return false;
        }

        // isDestroyed exists only from API 17, so older versions check isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                LogHelper.e(TAG, "isValidActivity Activity is invalid. " + activity + " isFinishing-->" + activity.isFinishing() + " isDestroyed-->" + activity.isDestroyed());
                return false;
            }

        } else {
            if (activity.isFinishing()) {
                LogHelper.e(TAG, "isValidActivity Activity is invalid. " + activity + " isFinishing-->" + activity.isFinishing());
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"deprecation", "ResourceType"})
    @TargetApi(11)
    public static void copyToClipboard(Context context, String content) {
        // Null or empty content is ignored and the clipboard is left untouched.
        if (StringUtils.isNotEmpty(content)) {
            // From API 11 the content package ClipboardManager is given a plain-text ClipData.
            // Older versions fall back to the deprecated text ClipboardManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager cmb = (ClipboardManager) context.getApplicationContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", content);
                cmb.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getApplicationContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content);
            }
        }
    }

    public static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        // Example: calls at t=0 ms and t=600 ms make the second one rapid. A third call at t=1500
        // ms is compared with 600, not 0, so it is rapid too because 900 < 1000.
        boolean isRapidClick = (currentTime - lastClickTime < CLICK_INTERVAL_MS);
        // Updated on every call, rapid or not, so a steady run of clicks less than a second apart
        // are all treated as rapid.
        lastClickTime = currentTime;
        return isRapidClick;
    }

    public static void dismissDialog(Dialog dialog){
        if(dialog != null && dialog.isShowing()){
            // The dialog's context is unwrapped one level to find its host. If the host is an
            // Activity, the dialog is dismissed only while that Activity is neither finishing nor
            // destroyed; for any other host it is dismissed directly.
            ContextWrapper contextWrapper = (ContextWrapper) dialog.getContext();
            Context context = contextWrapper.getBaseContext();
            if (context instanceof Activity){
                if (android.os.Build.VERSION.SDK_INT >= 17) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()){
                        dismissSafely(dialog);
                    }
                } else {
                    if (!((Activity) context).isFinishing()){
                        dismissSafely(dialog);
                    }
                }
            } else {
                dismissSafely(dialog);
            }
        }
    }

    public static Map<String, String> parseJsonToMap(String jsonString) {
        Map<String, String> map = new HashMap<String, String>();
        // Never returns null: empty input gives an empty map.
        if(StringUtils.isEmpty(jsonString)){
            LogHelper.w(TAG, "the jsonString is null!");
            return map;
        }
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<?> keyIterator = jsonObject.keys();
            while(keyIterator.hasNext()){
                String key = keyIterator.next().toString();
                // optString turns numbers, booleans and nested objects or arrays into their text
                // form.
                String value = jsonObject.optString(key);
                map.put(key, value);
            }
        }catch(Exception e){
            e.printStackTrace();
            // Any failure discards the entries collected so far, so the caller gets an empty map
            // rather than a partial one.
            map.clear();
        }
        return map;
    }

    public static String mapToJson(Map<String, String> map){
        // Null or empty input yields the empty string rather than "{}".
        if(map==null || map.size()==0){
            return "";
        }
        JSONObject jsonRes = new JSONObject();
        try{
            for(Object oKey : map.keySet()){
                String sKey = oKey.toString();
                // Null values are stored as the four-character text "null", so {k=null} becomes
                // {"k":"null"}.
                jsonRes.put(sKey, map.get(sKey)==null ? "null" : map.get(sKey));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Entries added before an exception are still included in the returned text.
        return jsonRes.toString();
    }

    public static String bundleToJson(Bundle bundle){
        if(bundle==null || bundle.size()==0){
            return "";
        }
        JSONObject jsonRes = new JSONObject();
        try{
            for(Object oKey : bundle.keySet()){
                String sKey = oKey.toString();
                // Every value, whatever its type, is stored through toString. An int 5 becomes
                // "5", and a nested Bundle becomes its toString text.
                jsonRes.put(sKey, bundle.get(sKey)==null ? "null" : bundle.get(sKey).toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonRes.toString();
    }

	public static String getDefaultValue(Context context) {
		return "";
	}
}
