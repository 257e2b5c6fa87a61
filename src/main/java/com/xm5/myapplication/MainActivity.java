/*
 * Bridges a Unity game to the RiverSDK account, payment, sharing and tracking services by running
 * inside the Unity player activity. Unity calls the public methods, which read a JSON string from
 * Unity through JsonData, turn it into SDK arguments or a Bundle, and call the RiverSDKApi
 * singleton. Each SDK callback builds a JsonData reply whose "func" field names the Unity-side
 * event and sends it to the GameObject "SdkObj" with UnityPlayer.UnitySendMessage. onCreate only
 * fetches the singleton, so SDKInit must run before the other calls; it also registers the
 * long-lived switch-account, bind and ad-channel callbacks. Every lifecycle callback is forwarded
 * to the SDK after the framework's own handling.
 */
package com.xm5.myapplication;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Log tag for every message here except those written by sendMessageToUnity, which uses its
     * own tag.
     */
    public static final  String TAG             = "RiverSDK_AAR";

    /**
     * Set in onCreate; every other method uses it, so none may run before onCreate.
     */
    private RiverSDKApi riverSDKApi;
    private String      apkName = "";


    /**
     * 顶部安全区域距离
     */
    private int SafeInsetTop = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs before super.onCreate, so this line also shows up when the Unity player's own
        // start-up fails.
        Log.d(TAG, "onCreate:++ ");
        super.onCreate(savedInstanceState);
        // The SDK is not initialised here; it is only looked up so that the tracking call below
        // and the lifecycle forwards have an instance.
        riverSDKApi = RiverSDKApi.getInstance();

        // Records the logo-display event as soon as the activity is created, before Unity has had
        // a chance to call SDKInit.
        sqSDKTrackGameEvent("custom_loss","logo_display", "1");
    }

    /**
     * Starts the SDK and then registers every persistent callback; Unity is expected to call this
     * once, early, because the login, pay and share methods all assume the SDK is ready.
     */
    protected void SDKInit() {
        Log.d(TAG, "SDKInit: ");
        riverSDKApi.sqSDKInit(this, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> map) {
                Log.d(TAG, "----------sqSDKInit-------------" + statusCode + "   "
                    + map.get("packageName") + "  :" + map.get("gid") + "  :" + map.get("pid")
                    + " :" + map.get("ptCode") + " :" + map.get("device"));
                // A status of 1 counts as success here and in every other callback in this class;
                // any other value goes down the error path.
                if (1 == statusCode) {

                    // On success Unity gets the ids the SDK returned, plus the "Spid" value from
                    // the activity's manifest meta-data (an empty string when it is absent).
                    JsonData jData = StructureJsonData("OnSDKInit");
                    jData.setData("statusCode", statusCode);
                    jData.setData("Spid", getMetaDataString("Spid"));
                    jData.setData("gid", map.get("gid"));
                    jData.setData("pid", map.get("pid"));
                    // The SDK's "ptCode" entry is renamed to "picode" on the Unity side.
                    jData.setData("picode", map.get("ptCode"));
                    jData.setData("SafeInsetTop", SafeInsetTop);
                    jData.setData("SDKPlatform", "TWAndroid");

                    // Unlike most replies, this one is delivered straight to the Unity method
                    // "OnSDKInit" instead of the default receiver, though "func" inside the JSON
                    // names the same event.
                    sendMessageToUnity(jData.toString(), "OnSDKInit");
                } else {
                    String msg = map.get("msg");
                    sendMessageToUnityError(statusCode, msg, "OnSDKInitFail");
                }
            }
        });

        // Runs right after sqSDKInit is issued, in the same call, and does not wait for its
        // callback; the callbacks are registered right after it.
        riverSDKApi.onCreate(this);
        SetSwitchAccountCallback();
        SetUserCenterSwitchAccountCallback();
        SetAccountBindCallback();
        getAdChannelData();
    }

    /**
     * 自动登录，用于游戏内逻辑需要调用
     */
    public void Login() {
        // Signs in silently with the stored account and reports the result as an OnSDKLogin event.
        Log.d(TAG, "SDKAutoLogin: ");
        riverSDKApi.sqSDKAutoLogin(this, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> extraMap) {
                Log.d(TAG, "SDKAutoLogin: statusCode:" + statusCode);
                if (1 == statusCode) {
                    String userType = extraMap.get("userType");
                    // The enum is worked out but not sent; this OnSDKLogin reply has no "userType"
                    // field, while the switch-account callbacks do send one.
                    UserType userTypeEnum = UserType.toUserType(userType);
                    String userId = extraMap.get("userId");
                    String sign = extraMap.get("sign");
                    String timeStamp = extraMap.get("timeStamp");
                    String device = extraMap.get("device");
                    String gameCode = extraMap.get("gameCode");
                    String channelId = extraMap.get("channelId");

                    JsonData jData = StructureJsonData("OnSDKLogin");
                    jData.setData("statusCode", statusCode);
                    jData.setData("userId", userId);
                    jData.setData("sign", sign);
                    jData.setData("timeStamp", timeStamp);
                    jData.setData("dev", device);
                    jData.setData("gameCode", gameCode);
                    jData.setData("channelId", channelId);
                    // issuePlatform is always 1 in these login replies.
                    jData.setData("issuePlatform", 1);

                    // With no method name given, this goes to the default Unity receiver, which
                    // must read "func" to tell events apart.
                    sendMessageToUnity(jData.toString()); // 向Unity发送回调
                } else {
                    String msg = extraMap.get("msg");
                    sendMessageToUnityError(statusCode, msg, "OnSDKLoginFail");
                }
            }
        });
    }


    /**
     * 获取切换账号按钮信息
     */
    public void SetSwitchAccountCallback() {
        // Registers a callback that reports logout or a new login that the SDK starts on its own,
        // not in answer to a request from Unity.
        Log.d(TAG, "SetSwitchAccountCallback: ");
        riverSDKApi.sqSDKSetAccountBindCallback(new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> extraMap) {
                if (1 == statusCode) {
                    // A success with isLogout "1" stands for a logout; any other value, including
                    // a missing one, is handled as a fresh login.
                    String isLogout = extraMap.get("isLogout");
                    if ("1".equals(isLogout)) {
                        JsonData jData = StructureJsonData("OnSDKLogout");
                        jData.setData("statusCode", statusCode);
                        sendMessageToUnity(jData.toString());
                    } else {
                        String userType = extraMap.get("userType");
                        UserType userTypeEnum = UserType.toUserType(userType);
                        String userId = extraMap.get("userId");
                        String sign = extraMap.get("sign");
                        String timeStamp = extraMap.get("timeStamp");
                        String device = extraMap.get("device");
                        String gameCode = extraMap.get("gameCode");
                        String channelId = extraMap.get("channelId");

                        JsonData jData = StructureJsonData("OnSDKLogin");
                        jData.setData("statusCode", statusCode);
                        // userType is written as the UserType enum object, so its textual form in
                        // the JSON depends on how JsonData serialises that value.
                        jData.setData("userType", userTypeEnum);
                        jData.setData("userId", userId);
                        jData.setData("sign", sign);
                        jData.setData("timeStamp", timeStamp);
                        jData.setData("gameCode", gameCode);
                        jData.setData("channelId", channelId);
                        jData.setData("dev", device);
                        jData.setData("issuePlatform", 1);
                        sendMessageToUnity(jData.toString()); // 向Unity发送回调
                    }
                } else {
                    String msg = extraMap.get("msg");
                    // A failure is reported twice, once as a generic OnSDKError and once as
                    // OnSDKSwitchAccountFail, so Unity listeners for either event see it.
                    sendMessageToUnityError(statusCode, msg, "OnSDKError");
                    sendMessageToUnityError(statusCode, msg, "OnSDKSwitchAccountFail");
                }
            }
        });
    }


    /***
     * 请求绑定平台账号
     * @param param 包含userType字段的JSON字符串
     */
    public void ReqBindPlatform(String param) {
        //测试类型的字段是userType
        try{
            // Expects JSON such as {"userType":"..."}; bad JSON only prints a stack trace, and
            // Unity gets no reply.
            JsonData data = new JsonData(param);
            // The string is passed to UserType.toUserType, and the SDK is asked to bind the
            // current account to that platform.
            UserType userType = UserType.toUserType(data.getDataString("userType"));
            riverSDKApi.sqSDKBindPlatform(this, userType, new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> extraMap) {
                    if (1 == statusCode) {
                        // These per-platform fields are read but not sent on their own; the whole
                        // map goes to Unity below.
                        String userType = extraMap.get("userType");
                        UserType userTypeEnum = UserType.toUserType(userType);
                        String userId = extraMap.get("userId");
                        String device = extraMap.get("device");
                        String gameCode = extraMap.get("gameCode");
                        String channelId = extraMap.get("channelId");
                        String is_gp_bind = extraMap.get("is_gp_bind");
                        String is_fb_bind = extraMap.get("is_fb_bind");
                        String is_tw_bind = extraMap.get("is_tw_bind");
                        String gp_name = extraMap.get("gp_name");
                        String tw_name = extraMap.get("tw_name");
                        String fb_name = extraMap.get("fb_name");

                        JsonData jData = StructureJsonData("AccountBindCallback");
                        // extraMap.toString() uses Map's default "{key=value, ...}" layout, not
                        // JSON, so Unity has to parse that layout from the "params" string.
                        jData.setData("params", extraMap.toString());
                        sendMessageToUnity(jData.toString()); // 向Unity发送回调

                    } else {
                        String msg = extraMap.get("msg");
                        sendMessageToUnityError(statusCode, msg, "OnSDKError");
                    }
                }
            });
        }catch (JSONException e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Registers a persistent callback for changes in account binding; it forwards every result to
     * Unity whatever the status code, with no success check.
     */
    public void SetAccountBindCallback() {
        Log.d(TAG, "sqSDKSetAccountBindCallback: ");
        riverSDKApi.sqSDKSetAccountBindCallback(new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> extraMap) {
                // None of these locals is used; the reply sends the raw map instead.
                String is_gp_bind = extraMap.get("is_gp_bind");
                String is_fb_bind = extraMap.get("is_fb_bind");
                String is_tw_bind = extraMap.get("is_tw_bind");
                String is_line_bind = extraMap.get("is_line_bind");
                String is_naver_bind = extraMap.get("is_naver_bind");
                String gp_name = extraMap.get("gp_name");
                String tw_name = extraMap.get("tw_name");
                String fb_name = extraMap.get("fb_name");
                String line_name = extraMap.get("line_name");
                String naver_name = extraMap.get("naver_name");

                JsonData jData = StructureJsonData("AccountBindCallback");
                // Same "{key=value, ...}" string as in ReqBindPlatform, so both paths give Unity
                // one AccountBindCallback format.
                jData.setData("params", extraMap.toString());
                sendMessageToUnity(jData.toString()); // 向Unity发送回调
            }
        });
    }

    /**
     * 获取切换账号\注销账号按钮信息
     */
    public void SetUserCenterSwitchAccountCallback() {
        // Registers through sqSDKSetSwitchAccountCallback; the body matches
        // SetSwitchAccountCallback, so user-center logout and switch actions reach Unity as the
        // same OnSDKLogout and OnSDKLogin events.
        Log.d(TAG, "SetUserCenterSwitchAccountCallback: ");
        riverSDKApi.sqSDKSetSwitchAccountCallback(new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> extraMap) {
                if (1 == statusCode) {
                    String isLogout = extraMap.get("isLogout");
                    // isLogout "1" means a logout from the user center; anything else is treated
                    // as a switch to a new account.
                    if ("1".equals(isLogout)) {
                        JsonData jData = StructureJsonData("OnSDKLogout");
                        jData.setData("statusCode", statusCode);
                        sendMessageToUnity(jData.toString());
                    } else {
                        String userType = extraMap.get("userType");
                        UserType userTypeEnum = UserType.toUserType(userType);
                        String userId = extraMap.get("userId");
                        String sign = extraMap.get("sign");
                        String timeStamp = extraMap.get("timeStamp");
                        String device = extraMap.get("device");
                        String gameCode = extraMap.get("gameCode");
                        String channelId = extraMap.get("channelId");

                        JsonData jData = StructureJsonData("OnSDKLogin");
                        jData.setData("statusCode", statusCode);
                        jData.setData("userType", userTypeEnum);
                        jData.setData("userId", userId);
                        jData.setData("sign", sign);
                        jData.setData("timeStamp", timeStamp);
                        jData.setData("gameCode", gameCode);
                        jData.setData("channelId", channelId);
                        jData.setData("dev", device);
                        jData.setData("issuePlatform", 1);

                        sendMessageToUnity(jData.toString()); // 向Unity发送回调
                    }
                } else {
                    String msg = extraMap.get("msg");
                    sendMessageToUnityError(statusCode, msg, "OnSDKError");
                    sendMessageToUnityError(statusCode, msg, "OnSDKSwitchAccountFail");
                }
            }
        });
    }

    /***
     * 登出
     */
    public void Loginout() {
        Log.d(TAG, "Loginout: ");
        // An explicit logout that Unity asks for; success is reported with the same OnSDKLogout
        // event as a logout the SDK starts itself.
        riverSDKApi.sqSDKLogout(this, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> extraMap) {
                if (statusCode == 1) {
                    JsonData jData = StructureJsonData("OnSDKLogout");
                    jData.setData("statusCode", statusCode);
                    sendMessageToUnity(jData.toString());
                } else {
                    String msg = extraMap.get("msg");
                    sendMessageToUnityError(statusCode, msg, "OnSDKError");
                }
            }
        });
    }


    /***
     * 打开用户中心界面，用于游戏内逻辑需要调用
     */
    public void SDKPresentUserCenterView() {
        Log.d(TAG, "SDKPresentUserCenterView: ");

        // Only logs when the view opens and closes; Unity is not told about either.
        riverSDKApi.sqSDKPresentUserCenterView(this, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                Log.i(TAG, "userCenter: onViewShow");
            }

            @Override
            public void onViewDismiss() {
                Log.i(TAG, "userCenter: onViewDismiss");
            }
        });
    }

    /**
     * 上报服务器
     */
    public void SDKReportServerCode(String param) {
        // Expects JSON with serverId, roleId, roleName, roleLevel, vipLevel, diamonds and
        // cityLevel; any field that cannot be read becomes whatever JsonData.getDataString
        // returns.
        Log.d(TAG, "SDKReportServerCode: " + param);
        try{
            JsonData data = new JsonData(param);

            // The JSON key "serverId" is stored in the Bundle as "serverCode".
            String serverCode = data.getDataString("serverId");
            String roleId = data.getDataString("roleId");
            String roleName = data.getDataString("roleName");
            String roleLevel = data.getDataString("roleLevel");
            String vipLevel = data.getDataString("vipLevel");
            String diamonds = data.getDataString("diamonds");
            String castleLevel = data.getDataString("cityLevel");//约定好城堡级别传递cityLevel过来

            Log.d(TAG, "SDKReportServerCode: " + param);

            Bundle bundle = new Bundle();
            bundle.putString("serverCode", serverCode);
            bundle.putString("roleId", roleId);
            bundle.putString("roleName", roleName);
            bundle.putString("roleLevel", roleLevel);
            bundle.putString("vipLevel", vipLevel);
            bundle.putString("diamonds", diamonds);
            bundle.putString("castleLevel", castleLevel);
            // Fire-and-forget: no callback is given, so Unity gets no success or failure reply,
            // and bad JSON is only printed.
            riverSDKApi.sqSDKReportServerCode(this, bundle);
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 内购
     */
    public void Pay(String payParam) {
        // Turns Unity's purchase JSON into the SDK's purchase Bundle; keys are renamed along the
        // way, e.g. "doid" becomes "cpOrderId", "rechargeId" becomes "cpProductId", "prop" becomes
        // "tagCurrency", "desc" becomes "productDesc" and "param" becomes "remark".
        Log.d(TAG, "payParam: " + payParam);
        try {
            JsonData data = new JsonData(payParam);
            String roleId = data.getDataString("roleId");
            String roleName = data.getDataString("roleName");
            String roleLevel = data.getDataString("roleLevel");
            String serverCode = data.getDataString("serverId");
            String sku = data.getDataString("productId");
            String paymentItem = data.getDataString("rechargeId");
            String tagCurrency = data.getDataString("prop");
            String productDesc = data.getDataString("desc");
            String remark = data.getDataString("param");
            String doid = data.getDataString("doid");
            // A result of -1.0 is taken to mean the amount was not readable as a double, and it is
            // read again as an int; for example {"dmoney":6} that falls through ends as 6.0.
            double dmoney = data.getDataDouble("dmoney");
            if (-1.0 == dmoney) {
                dmoney = data.getDataInt("dmoney");
            }
            // String.valueOf on a double always has a decimal part, so an amount of 6 is sent as
            // "6.0" and 4.99 as "4.99".
            String tagMoney = String.valueOf(dmoney);
            int purchaseType = 1;//purchaseType = 1，正常内购

            Bundle bundle = new Bundle();
            bundle.putInt("purchaseType", purchaseType);
            bundle.putString("roleId", roleId);
            bundle.putString("roleName", roleName);
            bundle.putString("roleLevel", roleLevel);
            bundle.putString("serverId", serverCode);
            bundle.putString("productId", sku);
            bundle.putString("cpOrderId", doid);//cpOrderId为订单id
            bundle.putString("cpProductId", paymentItem);
            bundle.putString("tagCurrency", tagCurrency);
            bundle.putString("tagMoney", tagMoney);
            bundle.putString("productDesc", productDesc);
            bundle.putString("remark", remark);

            riverSDKApi.sqSDKInAppPurchase(this, bundle, new SDKCallback() {
                @Override
                public void onResult(int i, Map<String, String> map) {
                    // On success Unity only gets the product id that the SDK echoes back, under
                    // the event OnSDKPay.
                    if (1 == i) {
                        String productId = map.get("productId");
                        JsonData jData = StructureJsonData("OnSDKPay");
                        jData.setData("productId", productId);
                        sendMessageToUnity(jData.toString());
                    } else {
                        String errCode = map.get("errorCode");
                        String errMsg = map.get("msg");
                        // Built by hand rather than through sendMessageToUnityError because it
                        // carries both the SDK's "errorCode" (as "code") and the numeric status
                        // (as "statusCode").
                        JsonData jData = new JsonData();
                        jData.setData("code", errCode);
                        jData.setData("statusCode", i);
                        jData.setData("msg", errMsg);
                        jData.setData("func", "OnSDKPayError");

                        sendMessageToUnity(jData.toString(), "");
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开登录界面，用于游戏内逻辑需要调用
     */
    public void Login2() {
        Log.d(TAG, "Login: ");
        // 执行的线程必须是Activity所在线程，不能是Unity线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            riverSDKApi.sqSDKPresentLoginView(MainActivity.this, new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> extraMap) {
                    // Reports the account picked on the login view as OnSDKSwitchAccount, with no
                    // statusCode or userType field, unlike the OnSDKLogin replies.
                    if (1 == statusCode) {
                        String userType = extraMap.get("userType");
                        UserType userTypeEnum = UserType.toUserType(userType);
                        String userId = extraMap.get("userId");
                        String sign = extraMap.get("sign");
                        String timeStamp = extraMap.get("timeStamp");
                        String device = extraMap.get("device");
                        String gameCode = extraMap.get("gameCode");
                        String channelId = extraMap.get("channelId");
                        JsonData jData = StructureJsonData("OnSDKSwitchAccount");
                        jData.setData("userId", userId);
                        jData.setData("sign", sign);
                        jData.setData("timeStamp", timeStamp);
                        jData.setData("dev", device);
                        jData.setData("gameCode", gameCode);
                        jData.setData("channelId", channelId);
                        jData.setData("issuePlatform", 1);// 平台

                        sendMessageToUnity(jData.toString()); // 向Unity发送回调
                    } else {
                        String msg = extraMap.get("msg");
                        sendMessageToUnityError(statusCode, msg, "OnSDKError");
                    }
                }
            });

            }
        });

    }


    /**
     * Same flow as Login2: it shows the SDK login view on the UI thread and reports the chosen
     * account as OnSDKSwitchAccount.
     */
    public void SwitchAccount() {
        // 执行的线程必须是Activity所在线程，不能是Unity线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKPresentLoginView(MainActivity.this, new SDKCallback() {
                    @Override
                    public void onResult(int statusCode, Map<String, String> extraMap) {
                        if (1 == statusCode) {
                            String userType = extraMap.get("userType");
                            UserType userTypeEnum = UserType.toUserType(userType);
                            String userId = extraMap.get("userId");
                            String sign = extraMap.get("sign");
                            String timeStamp = extraMap.get("timeStamp");
                            String device = extraMap.get("device");
                            String gameCode = extraMap.get("gameCode");
                            String channelId = extraMap.get("channelId");
                            JsonData jData = StructureJsonData("OnSDKSwitchAccount");
                            jData.setData("userId", userId);
                            jData.setData("sign", sign);
                            jData.setData("timeStamp", timeStamp);
                            jData.setData("dev", device);
                            jData.setData("gameCode", gameCode);
                            jData.setData("channelId", channelId);
                            jData.setData("issuePlatform", 1);// 平台

                            sendMessageToUnity(jData.toString()); // 向Unity发送回调
                        } else {
                            // A failure or cancel goes out only as the generic OnSDKError, not as
                            // OnSDKSwitchAccountFail.
                            String msg = extraMap.get("msg");
                            sendMessageToUnityError(statusCode, msg, "OnSDKError");
                        }
                    }
                });

            }
        });
    }


    /***
     * 传递游戏事件给SDK，记录游戏中的事件。
     *
     * @param param 包含eventName、eventKey、eventValue字段的JSON字符串
     */
    public void SDKTrackGameEvent(String param) {
        // Unity's keys map by position: "eventName" becomes the event name, "eventKey" the
        // parameter name and "eventValue" the parameter value, all as strings.
        Log.d(TAG, "SDKTrackGameEvent: ");
        try {
            JsonData data = new JsonData(param);
            String key = data.getDataString("eventName");
            String value = data.getDataString("eventKey");
            String double_value = data.getDataString("eventValue");

            sqSDKTrackGameEvent(key, value, double_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /***
     * 传递游戏事件给SDK，记录游戏中的事件。
     *
     * @param eventName  事件名称
     * @param eventKey   事件参数名
     * @param eventValue 事件参数值
     */
    public void sqSDKTrackGameEvent(String eventName, String eventKey, String eventValue) {
        // Called from onCreate and from SDKTrackGameEvent; it logs the three values and passes
        // them unchanged to the SDK.
        Log.d(TAG, "sqSDKTrackGameEvent:  eventName:" + eventName + " eventKey:" + eventKey + "  eventValue:" + eventValue);
        riverSDKApi.sqSDKTrackGameEvent(eventName, eventKey, eventValue);
    }


    /**
     * 分享链接到Facebook
     *
     * @param sharegPotoUrl 包含url字段的JSON字符串
     */
    public void SDKShareToSocialAPP(String sharegPotoUrl) {
        Log.d(TAG, "SDKShareToSocialAPP: ");
        try {
            JsonData data = new JsonData(sharegPotoUrl);
            // Expects {"url":"..."}; Uri.parse does not check the string, so a bad URL still
            // reaches the SDK.
            String url = data.getDataString("url");
            Log.d(TAG, "SDKShareToSocialAPP.url: " + url);
            // Shares to Facebook only, with an empty text and no image argument.
            riverSDKApi.sqSDKShareToSocialAPP(this, SocialType.FACEBOOK_TYPE, "", null, Uri.parse(url), new SDKCallback() {
                @Override
                public void onResult(int i, Map<String, String> map) {
                    String msg = map.get("msg");
                    // Every outcome, success included, goes through the error helper, so Unity
                    // reads OnSDKShareImage and checks "code" (1 for success) to learn the result.
                    sendMessageToUnityError(i, msg, "OnSDKShareImage");
                    Log.i(TAG, "sqSDKShareToSocialAPP onResult statusCode=" + i + " msg=" + msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取游戏内好友信息(只限Andriod使用)
     *
     */
    public void SDKFBInGameFriendInfo() {
        Log.d(TAG, "SDKFBInGameFriendInfo: ");
        // The friend list and the player's own Facebook profile are only logged; nothing is sent
        // to Unity.
        riverSDKApi.sqSDKFBInGameFriendInfo(this, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> map) {
                String friendsInfo = map.get("friendsInfo");
                String myFbId = map.get("fbid");
                String accessToken = map.get("accessToken");
                String myFbName = map.get("fb_name");
                String myFbPicture = map.get("picture");
                Log.i(TAG, "sqSDKGetFBFriendInfo onResult " + " msg=" + map.get("msg") + " friendsInfo=" + friendsInfo + "myFbId=" + myFbId + " myFbName=" + myFbName + " myFbPicture=" + myFbPicture);
            }
        });
    }

    /**
     * 邀请FaceBook好友(只限Andriod使用)
     */
    public void SDKInviteFBFriends() {
        // The prompt texts are fixed here, not taken from Unity, and the result is only logged.
        riverSDKApi.sqSDKInviteFBFriends(this, "提示", "快来玩游戏啦", new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> extraMap) {
                Log.i(TAG, "sqSDKInviteFBFriends onResult statusCode=" + statusCode + " msg=" + extraMap.get("msg"));
            }
        });
    }


    /**
     * 查询广告渠道信息
     */
    private void getAdChannelData() {
        // The callback uses a raw Map, so each key and value is cast to String; a value of another
        // type would throw ClassCastException inside the callback.
        riverSDKApi.sqSDKSetAdChannelDataCallback(this, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map adChannelDataMap) {
                // Only successful results are walked, and each entry is just logged.
                if (statusCode == 1) {
                    Iterator it = adChannelDataMap.keySet().iterator();

                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String value = (String) adChannelDataMap.get(key);
                        Log.d(TAG, "key: " + key + " ,value: " + value);
                    }

                }
            }
        });
    }


    /**
     * 网页版客服
     */
    public void SDKPresentFAQView() {
        Log.d(TAG, "SDKPresentFAQView: ");
        // Only logs when the FAQ view opens and closes; Unity is not notified.
        riverSDKApi.sqSDKPresentFAQView(this, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                Log.i(TAG, "faq: onViewShow");
            }

            @Override
            public void onViewDismiss() {
                Log.i(TAG, "faq: onViewDismiss");
            }
        });
    }

    /**
     * 显示助手功能
     */
    public void SDKOpenGameHelper() {
        Log.d(TAG, "SDKOpenGameHelper: ");
        // No callback and no Unity reply.
        riverSDKApi.sqSDKOpenGameHelper(this);
    }

    /**
     * 设置语言
     *
     * @param language 包含language字段的JSON字符串
     */
    public void SDKSetLocalLanguage(String language) {
        Log.d(TAG, "SDKSetLocalLanguage: ");
        try {
            JsonData data = new JsonData(language);
            // The language is an integer code read from {"language":n}; bad JSON only prints a
            // stack trace, and the language stays as it was.
            int value = data.getDataInt("language");

            riverSDKApi.sqSDKSetLocalLanguage(this, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects {"url":"..."} and opens it through the SDK's link view; opening and closing are only
     * logged.
     */
    public void SDKOpenLink(String param) {
        try {
            JsonData data = new JsonData(param);
            String url = data.getDataString("url");
            Log.d(TAG, "SDKOpenLink.url:" + url);
            riverSDKApi.sqSDKOpenLink(this, url, new ShowViewCallback() {
                @Override
                public void onViewShow() {
                    Log.i(TAG, "webview: onViewShow");
                }

                @Override
                public void onViewDismiss() {
                    Log.i(TAG, "webview: onViewDismiss");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"products":["id1","id2",...]}; each array element is read as a string, so an empty
     * array sends an empty list to the SDK.
     */
    public void SDKRequestGoogleSkuDetail(String param)
    {
        try{
            JsonData data = new JsonData(param);
            List<String> products = new ArrayList<>();
            JSONArray array = data.getJSONArray("products");
            for(int i = 0; i< array.length(); i++)
            {
                products.add(array.getString(i));
            }
            // The 1 passed here is a fixed product-type argument of the SDK call; this method
            // cannot request any other type.
            riverSDKApi.sqSDKRequestGoogleSkuDetail(MainActivity.this, 1, products, new SDKCallback() {
                @Override
                public void onResult(int i, Map<String, String> map) {
                    if (1 == i) {
                        // Only the map values are kept and their keys are dropped; the order
                        // follows the map's own iteration order.
                        Set<Map.Entry<String, String>> entries = map.entrySet();
                        List<String> list = new ArrayList<>();
                        for (Map.Entry<String, String> entry : entries) {
                            list.add(entry.getValue());
                        }
                        JsonData jData = StructureJsonData("RequestGoogleSkuDetail");
                        // List.toString gives "[a, b]" with no quotes, so values that are
                        // themselves JSON objects arrive as one bracketed text, not a JSON array.
                        jData.setData("PurchaseList", list.toString());
                        sendMessageToUnity(jData.toString());
                    } else {
                        // On failure only a log line is written, so Unity gets no
                        // RequestGoogleSkuDetail event and must not wait for one.
                        Log.e(TAG, "SDKRequestGoogleSkuDetail  onResult: error " + i);

                    }
                }
            });
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cached meta-data from this activity's manifest entry; it stays null until the first
     * successful lookup.
     */
    private Bundle mBundle;

    private void initBundle() {
        try {
            // The lookup runs only while the cache is empty; if it fails the error is printed and
            // the next call tries again.
            if (mBundle == null) {
                mBundle = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getMetaDataString(String key) {
        return getMetaDataString(key, "");
    }
    public String getMetaDataString(String key, String defValue) {
        initBundle();
        // When no meta-data could be loaded, "" is returned even if the caller passed another
        // default.
        if (mBundle == null) {
            return "";
        }
        return mBundle.getString(key, defValue);
    }


    /**
     * Every reply starts as a JsonData holding only "func", the event name Unity dispatches on;
     * callers then add their own fields.
     */
    public JsonData StructureJsonData(String func) {

        JsonData jData = new JsonData();
        jData.setData("func", func);
        return jData;
    }

    public void sendMessageToUnity(String message) {
        sendMessageToUnity(message, "");
    }

    public void sendMessageToUnity(String message, String func) {
        // An empty method name sends the message to the default Unity receiver "SDKCallUntiy"; the
        // event name then has to be read from the JSON.
        if("".equals(func))
        {
            func = "SDKCallUntiy";
        }

        // UnitySendMessage targets the scene object named "SdkObj"; if no object with that name
        // exists, Unity drops the message.
        UnityPlayer.UnitySendMessage("SdkObj", func, message);
        Log.d(" sendMessageToUnity","sendMessageToUnity: SdkObj " + func + " data:" + message  );
    }

    /**
     * 返回错误信息给Unity
     * @param statusCode 状态码
     * @param msg 错误信息
     * @param func Unity端回调名
    */
    public void sendMessageToUnityError(int statusCode, String msg,String func)
    {
        // Error replies carry the status as "code" and the callback name as "func" inside the
        // JSON, and always go to the default receiver.
        JsonData jData = new JsonData();
        jData.setData("code", statusCode);
        jData.setData("msg", msg);
        jData.setData("func", func);
        sendMessageToUnity(jData.toString(), "");
    }

    /***
     * 设置沉浸式适配
     */
    public void SetActivity()
    {
        // Vertical offset for the window in pixels; 0 means no change is made.
        int value = 0;
        String devModel = Build.MODEL;
        Log.d(TAG, " --SetActivity--devModel:" + Build.MODEL);
        // An exact, case-sensitive match on Build.MODEL; only the model string "meizu 17" gets the
        // fixed offset of 80.
        if (devModel.equals("meizu 17")) {
            value = 80;
        } else {

            // OPPO刘海屏需要按屏幕值下移窗口
            boolean isOppoHasNotch = ScreenAdaptation.IsOppoAndHasNotch(this, ScreenAdaptation.AndroidPhoneType.OPPO);
            if (isOppoHasNotch) {
                String tempValue = ScreenAdaptation.getScreenValue();
                Log.d(TAG, " --SetActivity--getScreenValue():" + tempValue);
                try {
                    // ScreenAdaptation.getScreenValue() is expected to return digits; for example
                    // "80" gives an offset of 80, while null or non-numeric text leaves it at 0.
                    value = Integer.parseInt(tempValue);
                } catch (NumberFormatException exception) {
                    // 解析失败时保持为0
                }
            }
        }
        // With an offset, the window height is set to the full display height from DisplayMetrics
        // and y to the offset; e.g. 2340 px high with offset 80 writes height 2340 and y 80 into
        // the window's layout attributes.
        if (value > 0) {
            // 窗口纵向变位适配范围纠正
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int allHeight = metrics.heightPixels;
            Log.d(TAG, " --SetActivity----heightPixels:" + allHeight);

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.height = allHeight;
            attrs.y = value ;
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "----------onStart-------------");
        // Each lifecycle hook below runs the framework method first and then forwards to the SDK,
        // so the SDK sees the activity state only once it has changed.
        super.onStart();
        riverSDKApi.onStart(this);
        // Runs on every start, so the layout values are applied again each time the activity comes
        // back to the foreground.
        SetActivity();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "----------onResume-------------");
        super.onResume();
        riverSDKApi.onResume(this);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "----------onPause-------------");
        super.onPause();
        riverSDKApi.onPause(this);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "----------onStop-------------");
        super.onStop();
        riverSDKApi.onStop(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "----------onDestroy-------------");
        super.onDestroy();
        riverSDKApi.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets the SDK handle intents sent to this already running activity.
        riverSDKApi.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "----------onActivityResult-------------");
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that activities the SDK started, such as login or payment screens, can send
        // their results back to it.
        riverSDKApi.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "----------onWindowFocusChanged-------------");
        // Focus changes are only logged and are not passed to the SDK.
        super.onWindowFocusChanged(hasFocus);
    }

}
