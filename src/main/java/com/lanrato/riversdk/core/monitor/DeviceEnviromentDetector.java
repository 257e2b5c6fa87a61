/*
 * Requests a SafetyNet attestation once per stored flag and reports two verdict values from the
 * returned token as a statistics event. requestSafetyNetAttestationResult checks that SafetyNet is
 * available and that DeviceSafetyDao has no record of an earlier request before it sends one. The
 * callback writes that record on both success and failure, so later calls return early. On
 * success, report takes the middle dot-separated part of the token, decodes it with EncryptUtil,
 * reads ctsProfileMatch and basicIntegrity from the JSON and sends them through RiverDataMonitor.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.dao.DeviceSafetyDao;
import com.lanrato.riversdk.core.safetynet.SafetyNetClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceEnviromentDetector {
    
    public static final String TAG = "DeviceEnviromentDetector";
    
    public static final String CTS_PROFILE_MATCH = "ctsProfileMatch";
    public static final String BASIC_INTEGRITY = "basicIntegrity";
    public static final String APK_CERTIFICATE_DIGEST_SHA256 = "apkCertificateDigestSha256";

    /**
     * When SafetyNet is unavailable, the method returns before any flag is written, so a later
     * call checks again.
     */
    public static void requestSafetyNetAttestationResult(Activity activity, String key) {
        // 检测是否支持SafetyNet
        if (!SafetyNetClient.isAvailable(activity)) {
            return;
        }
        final Context context = activity.getApplicationContext();
        final DeviceSafetyDao safetyDao = new DeviceSafetyDao();
        // 判断是否请求过
        if (safetyDao.hasRequestSafetyNet(context)) {
            return;
        }
        // 发送请求
        SafetyNetClient.requestAttestation(activity, key,
                new SafetyNetClient.Callback() {
            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "sendSafetyNetRequest onFailure code=" + code + ", msg=" + msg);
                // The flag is set even on failure, so a failed attempt is not repeated on later
                // calls.
                safetyDao.setRequestedSafetyNet(context);
            }

            @Override
            public void onSuccess(String result) {
                //result是token字符串
                LogHelper.w(TAG, "sendSafetyNetRequest onSuccess result="+result);
                report(result);
                safetyDao.setRequestedSafetyNet(context);
            }
        });
    }
    
    private static void report(String result) {
        // For a token "h.p.s", firstDotIndex is 2 and secondDotIndex is 3, so payload is "p". With
        // no second dot, secondDotIndex is -1 and substring throws; the catch absorbs it and
        // nothing is tracked.
        try {
            //解析token
            int firstDotIndex = result.indexOf('.') + 1;
            int secondDotIndex = result.indexOf('.', firstDotIndex);
            String payload = result.substring(firstDotIndex, secondDotIndex);
            byte[] decoderBytes = EncryptUtil.decode(payload);
            String jsonStr = new String(decoderBytes);

            JSONObject jsonObject = new JSONObject(jsonStr);
            // optBoolean gives false for an absent key, so a missing field is reported as "0".
            boolean ctsProfileMatch = jsonObject.optBoolean(CTS_PROFILE_MATCH);
            boolean basicIntegrity = jsonObject.optBoolean(BASIC_INTEGRITY);

            LogHelper.e(TAG, CTS_PROFILE_MATCH + "=" + ctsProfileMatch + ","
                    + BASIC_INTEGRITY + "=" + basicIntegrity);

            Map<String, Object> params = new HashMap<>();
            params.put(CTS_PROFILE_MATCH, ctsProfileMatch ? "1" : "0");
            params.put(BASIC_INTEGRITY, basicIntegrity ? "1" : "0");
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "safetynet_attestation", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
