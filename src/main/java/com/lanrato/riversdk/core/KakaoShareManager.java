/*
 * Runs a Kakao share with a server-side reward as a chain of asynchronous steps on one shared
 * instance. It first fetches server time and stores its offset from the local clock, then
 * optionally uploads an image through ShareUploadTask. It then requests signed share content,
 * hands it to the Kakao handler and finally requests the reward. Each signed request uses the host
 * and key from init, so init must run before share. A step either calls the next one or ends
 * through finish: 1 success, 0 failure, -1 cancel, 10001 network error, or the server-time
 * request's own code.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.share.BaseSocialShare;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.social.SocialCallback;
import com.lanrato.riversdk.core.social.ShareContent;
import com.lanrato.riversdk.core.social.PlatformFactory;

import java.util.Map;

import org.json.JSONObject;

/**
 * Kakao分享
 */
public class KakaoShareManager extends BaseSocialShare {
    public static final String TAG = "KakaoShare";
    /**
     * Volatile so the double-checked locking in getInstance gives other threads a fully
     * constructed object.
     */
    private static volatile KakaoShareManager instance;
    /**
     * Base URL that endpoint paths are appended to directly, read from SOCIAL_APP_HOST.
     */
    private String socialAppHost;
    /**
     * Key given to getSign for every signed request, read from SECRETKEY.
     */
    private String secretKey;

    private KakaoShareManager() {
    }

    public static KakaoShareManager getInstance() {
        if (instance == null) {
            synchronized (KakaoShareManager.class) {
                if (instance == null) {
                    instance = new KakaoShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * SOCIAL_APP_HOST and SECRETKEY must both be non-empty, otherwise an IllegalArgumentException
     * is thrown. Each call creates a new Kakao handler from PlatformFactory and replaces any
     * earlier one.
     */
    public void init(Bundle paramsBundle) {
        this.socialAppHost = paramsBundle.getString("SOCIAL_APP_HOST");
        this.secretKey = paramsBundle.getString("SECRETKEY");

        PlatformInfo.getInstance();
        PlatformFactory platformFactory = new PlatformFactory();
        socialHandler = platformFactory.create(PlatformInfo.Platform.KAKAO);

        if (StringUtils.isEmpty(socialAppHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * The server-time callback reads this field when the response arrives, not a captured copy, so
     * it sees whatever the most recent share call stored.
     */
    private Uri imageUri;
    /**
     * Without an image the award info is not checked and any imageUri left from an earlier share
     * is cleared. Flow: server time, then optional upload, then content, then Kakao share, then
     * reward.
     */
    public void share(final Activity activity, ShareAwardInfo shareAwardInfo, Uri imgUri, final ResultCallback callback) {
        if (imgUri == null) {
            this.imageUri = null;
            requestServerTime(activity, buildAwardBundle(shareAwardInfo), callback);
            return;
        }
        checkAwardInfo(shareAwardInfo);

        this.imageUri = imgUri;
        requestServerTime(activity, buildAwardBundle(shareAwardInfo), callback);
    }

    private void requestServerTime(final Activity activity, 
                                    final Bundle requestBundle,
                                    final ResultCallback callback) {
        RequestCallback<Long> callbackWrapper = new RequestCallback<Long>() {
            @Override
            public void onSuccess(int statusCode, Long serverTimeMillis) {
                // The local clock is cut to whole seconds, so the server value is treated as
                // seconds too. For example, a server reply of 5000 against a local 4990 stores a
                // difference of 10.
                long localTimestamp = System.currentTimeMillis()/1000;
                //计算出本地与服务器时间之间的时间差
                long difference = serverTimeMillis - localTimestamp;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:"+serverTimeMillis+" difference:"+difference);

                //统一用同一个差值来计算当前时间
                requestBundle.putLong("difference", difference);

                // With an image, the upload runs first and requestContent is reached later from
                // ShareCallback. Without one, content is requested at once with a null image URL,
                // so the server THUMB is used.
                if (imageUri != null) {
                    uploadImage(activity, imageUri, requestBundle, callback);
                } else {
                    requestContent(activity, null, requestBundle, callback);
                }
            }

            // Both error paths pass the server-time request's own code and message straight to the
            // caller.
            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFinished(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFinished(errorCode, errorMsg);
            }
        };

        // The path is appended without a separator, so SOCIAL_APP_HOST must already end with one.
        requestServerTimestamp(activity, socialAppHost + "common/time", secretKey,
                requestBundle, callbackWrapper);

    }

    /**
     * 先上传图片，上传成功，再获取具体的content
     */
    private void uploadImage(final Activity activity, final Uri imgUri, final Bundle requestBundle, final ResultCallback callback) {
        LogHelper.i(TAG, "uploadImage");
        // The upload runs off the calling thread. ShareCallback receives its outcome and calls
        // requestContent or finish.
        ExecutorUtils.getInstance().execute(
            new ShareUploadTask(this, activity, imgUri, callback, requestBundle)
        );
    }

    /**
     * 获取具体的content
     */
    void requestContent(final Activity activity, final String imgUrl, final Bundle requestBundle, final ResultCallback callback) {
        NetCallback<JSONObject> callbackWrapper =
                new NetCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                        handleContent(activity, imgUrl, requestBundle, paramObject, callback);
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        // Network failures end the chain with 10001 and the localized
                        // r1_network_error text.
                        finish(10001,
                                ResourceUtils.getString(activity, "r1_network_error"), callback);
                    }
                };

        Map<String, String> params = RequestEntity.obtain(requestBundle);
        String url = socialAppHost + "ingame/get_kakao_content";
        //按同步得到的时间差计算时间戳
        long difference = requestBundle.getLong("difference");
        long currentTimeMillis = System.currentTimeMillis()/1000;
        // The timestamp is recomputed from the stored offset. With a difference of 10 and a local
        // clock of 6000 seconds, the server receives 6010.
        params.put("timestamp", String.valueOf(currentTimeMillis+difference));
        // The signature covers every parameter including timestamp, so it is computed last and
        // added after everything else.
        String sign = getSign(params, secretKey);
        params.put("sign", sign);
        NetworkClient.getInstance().sendRequest(activity, url, params, true
                , callbackWrapper);
    }

    private void handleContent(final Activity activity, String imgUrl, final Bundle requestBundle, JSONObject result
            , final ResultCallback callback) {
        if (result == null) {
            finish(0, "server error!", callback);
            return;
        }

        // Only a result of 1 counts as success. Anything else, including a missing field that
        // optInt reads as 0, ends with code 0 and the server's msg.
        int resultCode = result.optInt("result");
        if (1 == resultCode) {//成功
            JSONObject jsonObject = result.optJSONObject("data");
            if (jsonObject != null) {
                String title = jsonObject.optString("TITLE");
                String shareUrl = jsonObject.optString("LINK");
                String imageUrl = jsonObject.optString("THUMB");
                String description = jsonObject.optString("DESCRIPTION");
                String token = jsonObject.optString("TOKEN");
                // The token goes into the shared bundle that requestKakaoReward later turns into
                // its parameters.
                requestBundle.putString("token", token);
                ShareContent shareContent=new ShareContent();
                shareContent.title=title;
                //优先使用上传图片后返回的地址，否则使用THUMB
                if (imgUrl != null){
                    shareContent.imageUrl=imgUrl;
                } else {
                    shareContent.imageUrl=imageUrl;
                }
                shareContent.contentUrl=shareUrl;
                shareContent.description=description;

                sendContent(activity, shareContent, requestBundle, callback);
            } else {
                finish(0, "server error!", callback);
            }
        } else {
            String msg = result.optString("msg");
            finish(0, msg, callback);
        }
    }

    private void sendContent(final Activity activity, ShareContent shareContent, final Bundle requestsBundle, final ResultCallback callback) {
        if (socialHandler != null) {
            // Kakao share success leads to the reward request and cancel ends with -1. Errors end
            // with code 0 and the handler's message; onError drops its own code and map by going
            // through onFailure.
            socialHandler.share(activity, shareContent, new SocialCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    requestKakaoReward(activity, requestsBundle, callback);
                }

                @Override
                public void onCancel() {
                    finish(-1, "user cancel!", callback);
                }

                @Override
                public void onError(int reqCode, String errorMsg, Map<String, Object> map) {
                    onFailure(reqCode, errorMsg);
                }

                @Override
                public void onFailure(int i, String errorMsg) {
                    finish(0, errorMsg, callback);
                }
            });
        }
    }

    private void requestKakaoReward(final Activity activity, Bundle paramsBundle, final BaseSocialShare.ResultCallback callback) {
        NetCallback<JSONObject> callbackWrapper = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                handleResult(paramObject, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                finish(10001,
                        ResourceUtils.getString(activity, "r1_network_error"), callback);
            }
        };

        // Uses the bundle carrying the award data, the time offset and the token from
        // handleContent, signed the same way as in requestContent.
        Map<String, String> params = RequestEntity.obtain(paramsBundle);
        String url = socialAppHost + "ingame/get_kakao_reward";
        long difference = paramsBundle.getLong("difference");
        long currentTimeMillis = System.currentTimeMillis()/1000;
        params.put("timestamp", String.valueOf(currentTimeMillis+difference));
        String sign = getSign(params, secretKey);
        params.put("sign", sign);
        NetworkClient.getInstance().sendRequest(activity, url, params, true
                , callbackWrapper);

    }

    private void handleResult(JSONObject paramObject, final BaseSocialShare.ResultCallback socialCallback) {
        if (paramObject == null) {
            finish(0, "server error!", socialCallback);
            return;
        }

        String msg = paramObject.optString("msg");
        int result = paramObject.optInt("result");
        // The server msg is passed on in both cases; only the code differs, 1 on success and 0
        // otherwise.
        if (1 == result) {
            finish(1, msg, socialCallback);
        } else {
            finish(0, msg, socialCallback);
        }
    }

    /**
     * Package-private so ShareCallback and ShareUploadTask can end the chain. A null callback
     * makes this a no-op.
     */
    void finish(int resultCode, String msg, BaseSocialShare.ResultCallback callback) {
        if (callback != null) {
            callback.onFinished(resultCode, msg);
        }
    }
}
