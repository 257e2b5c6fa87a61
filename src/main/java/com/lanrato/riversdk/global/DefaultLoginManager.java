/*
 * Default login flow: autoLogin reads the cached user type and either resumes a server-cached
 * session or starts a fresh login, while handleAutoLoginFailed sends failures to a callback. A
 * failure message may be a JSON string whose fields can show an error dialog before the callback
 * runs, or plain text that is passed on unchanged.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.Callback2;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.global.AccountCacheManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultLoginManager extends BaseLoginManager {
    /***
     * 自动登录失败的处理：解析错误信息，需要时展示弹窗，并回调结果
     */
    @Override
    public void handleAutoLoginFailed(final Activity activity, int errorCode, String msg, SDKCallback sdkCallback) {
        LogHelper.w("GlobalBaseLoginManager", "handleAutoLoginFailed errorCode = " + errorCode + " errorMsg=" + msg);

        // A login callback registered with SDKCallbackInstance overrides sdkCallback; if neither
        // exists, no dialog is shown and nothing is reported.
        Callback2 resultCallback = sdkCallback;
        SDKCallbackInstance sdkCallbackInstance = SDKCallbackInstance.getInstance();
        Callback2 innerCallback = sdkCallbackInstance.getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        if (innerCallback != null) {
            resultCallback = innerCallback;
        }

        if (resultCallback != null) {
            try {
                JSONObject msgJsonObject = new JSONObject(msg);
                // optInt yields 0 when NEED_POPUP is missing, so only an explicit 1 shows the
                // dialog; for example {"NEED_POPUP":1,"msg":"x"} shows a dialog with text x, then
                // reports msg x.
                int needPopup = msgJsonObject.optInt("NEED_POPUP");
                String displayMsg = msgJsonObject.optString("msg");
                if (needPopup == 1) {
                    // 展示popup
                    String popupBtnUrl = msgJsonObject.optString("POPUP_BTN_URL");
                    String popupBtnText = msgJsonObject.optString("POPUP_BTN_TEXT");
                    GlobalLoginManager.showLoginErrorDialog(activity, displayMsg, popupBtnText, popupBtnUrl);
                }

                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("msg", displayMsg);
                resultCallback.onResult(errorCode, resultMap);
            } catch (JSONException e) {
                // msg 不是 JSON 时直接回调原始信息
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("msg", msg);
                resultCallback.onResult(errorCode, resultMap);
            }
        }
    }

    @Override
    public void autoLogin(final Activity activity, ResultCallback<Map<String, String>> callback) {
        String loginTypeStr = AccountCacheManager.getInstance().getUserType(activity);
        UserType userType;
        // A missing type or the NULL_TYPE marker falls back to ANYNOMOUS_TYPE and never checks the
        // auto-login flag.
        if (StringUtils.isEmpty(loginTypeStr) || UserType.NULL_TYPE.toString().equals(loginTypeStr)) {
            //未登录过，默认使用匿名登录
            userType = UserType.ANYNOMOUS_TYPE;
        } else {
            userType = UserType.toUserType(loginTypeStr);
            // Only a stored type with auto-login enabled resumes through serverCacheLogin, and the
            // return skips the migrate-code handling below.
            if (AccountCacheManager.getInstance().isAutoLogin(activity)) {
                serverCacheLogin(activity, userType, callback);
                return;
            }
        }

        //迁移码类型改为匿名登录
        boolean isMigrateCode = (userType == UserType.MIGRATE_CODE);
        // A stored MIGRATE_CODE type is swapped for ANYNOMOUS_TYPE, which is also written back
        // through setUserType before logging in.
        if (isMigrateCode) {
            userType = UserType.ANYNOMOUS_TYPE;
            AccountCacheManager.getInstance().setUserType(activity, userType);
        }
        // The cast gives null a type, so the call resolves to the login overload that takes a
        // DataBundle.
        login(activity, userType, (DataBundle) null, callback);
    }
}
