/*
 * Turns a response body back into plain JSON text. For signed POST requests, decrypt reads the
 * "params" field, Base64-decodes it and AES-decrypts it with the 16-character key from
 * NetRequestConfig. Any other body, and any failure, gives back the body unchanged.
 */
package com.lanrato.riversdk.core.net;

import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestConfig;
import com.lanrato.riversdk.core.net.AesCodec;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络响应解密服务. <br/>
 */
public class DefaultNetDecryptService implements NetDecryptService {
    private static final String TAG = "DefNetDecryptService";

    @Override
    public String decrypt(String url, String host,String path, String method, String body) {
        // Only non-empty bodies of requests that NetRequestConfig marks for signing are decrypted,
        // so non-POST requests and unregistered URLs pass through.
        if (!TextUtils.isEmpty(body) && NetRequestConfig.needsSigning(url, method)) {
            try {
                return decryptBody(body);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return body;
    }

    /**
     * 解析返回的内容
     * @param body 返回的参数
     * @return 返回真正的参数
     * @throws JSONException
     * @throws Base64DecoderException
     * @throws UnsupportedEncodingException
     */
    protected String decryptBody(String body) throws JSONException, Base64DecoderException, UnsupportedEncodingException {
        JSONObject bodyObject = new JSONObject(body);
        String encryptParams = bodyObject.optString("params","");
        // A JSON body whose "params" is missing or empty is taken as already plain and returned as
        // is.
        if (TextUtils.isEmpty(encryptParams)) {
            return body;
        }
        LogHelper.i(TAG, "decryptBody encryptParams:" + encryptParams);
        byte[] unbase64Str = AesCodec.base64Decode(encryptParams.getBytes("UTF-8"));
        LogHelper.i(TAG, "decryptBody unbase64Str:" + new String(unbase64Str, "UTF-8"));
        byte[] decryptBytes = AesCodec.decrypt(unbase64Str, NetRequestConfig.getSecretKey());
        LogHelper.d(TAG, "decrypt decryptStr:" + new String(decryptBytes, "UTF-8"));

        return new String(decryptBytes, "UTF-8");
    }
}
