/*
 * Encrypts the parameters of signed POST requests into a single "params" field. encrypt copies the
 * caller's map and signs the copy with buildSignature, then adds the signature to the caller's map
 * as paramSign. encryptParams turns that map into JSON, AES-encrypts it and Base64-encodes it. The
 * result is a new map of base fields plus "params", which a path-specific ParamProcessor from
 * NetRequestConfig may then adjust using the copy. Parameter names that NetRequestConfig excludes
 * are left out of both the signature and the JSON.
 */
package com.lanrato.riversdk.core.net;

import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.NetRequestConfig;
import com.lanrato.riversdk.core.net.AesCodec;
import com.lanrato.riversdk.core.net.ParamProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求加密服务.<br/>
 * 默认的 NetEncryptService 实现
 */
public class DefaultNetEncryptService implements NetEncryptService {
    private static final String TAG = "DefNetEncryptService";

    /**
     * Keys that are empty or registered through NetRequestConfig.excludeParam are skipped, so they
     * never reach the encrypted payload.
     */
    private JSONObject buildJsonParams(Map<String, String> params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            if (NetRequestConfig.isParamExcluded(key)) {
                continue;
            }
            jsonObject.put(key, params.get(key));
        }
        return jsonObject;
    }

    @Override
    public Map<String, String> encrypt(String url, String host,String path, String method, Map<String, String> params) {
        // Null, empty or unsigned parameter maps are returned as the same object, untouched.
        if (params == null || params.size() == 0 || !NetRequestConfig.needsSigning(url, method)) {
            return params;
        }

        // The copy is taken before paramSign is added, so the signature and the processor see the
        // parameters without it. The caller's map gains paramSign and is what gets encrypted.
        Map<String, String> localParams = new HashMap<>(params);
        Map<String, String> baseParams = buildBaseParams();
        String paramSign = buildSignature(localParams);
        params.put("paramSign", paramSign);
        String encryptContent = encryptParams(params);
        // If encryption fails, encryptParams yields an empty string, and the caller's map, now
        // including paramSign, is returned unencrypted.
        if (TextUtils.isEmpty(encryptContent)) {
            return params;
        }
        baseParams.put("params", encryptContent);

        ParamProcessor processor = NetRequestConfig.getProcessor(url,path);
        if (processor != null) {
            processor.process(localParams, baseParams);
        }

        return baseParams;
    }


    /**
     * 签名函数
     */
    protected String buildSignature(Map<String, String> parameters) {
        Map<String, String> map = new TreeMap<>(parameters);
        // 参数名ASCII码从小到大排序（字典序)；
        Set<String> keys = map.keySet();
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (NetRequestConfig.isParamExcluded(key)) {
                continue;
            }
            String value = map.get(key);
            // 参数名和参数值链接后，得到拼装字符串；
            builder.append(key).append("=");
            try {
                // Values are URL-encoded as UTF-8 after the TreeMap sorts the keys. For example,
                // {b="x y", a="1"} becomes a=1&b=x+y, followed directly by the secret key, and
                // that whole string is hashed.
                builder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                builder.append(value);
            }
            builder.append("&");
        }
        // 去掉最后一个 &
        builder.deleteCharAt(builder.length() - 1);
        // SecretKey 拼接
        builder.append(NetRequestConfig.readSecretKey());
        // The full configured secret key is appended here, not the 16-character AES key from
        // getSecretKey.
        String signSrc = builder.toString();
        return EncryptUtils.hash(signSrc);
    }

    /**
     * 构建基础参数
     */
    protected Map<String, String> buildBaseParams() {
        HashMap<String, String> encryptMap = new HashMap<>();
        // packageName carries the value returned by SdkInformation's getRootStatus.
        encryptMap.put("packageName", SdkInformation.getInstance().getRootStatus());
        encryptMap.put("gameId", SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID"));
        encryptMap.put("apiSecretVersion", "2.0");
        return encryptMap;
    }

    /**
     * 对参数进行加密
     *
     * @param params 请求参数
     * @return 返回加密后的字符串
     */
    protected String encryptParams(Map<String, String> params) {
        try {
            JSONObject jsonParams = buildJsonParams(params);
            LogHelper.e(TAG, "encrypt jsonParams:" + jsonParams.toString());
            byte[] aesBytes = AesCodec.encrypt(jsonParams.toString().getBytes("UTF-8"), NetRequestConfig.getSecretKey());
            LogHelper.e(TAG, "aes encrypt aesStr:" + new String(aesBytes, "UTF-8"));
            byte[] base64Bytes = AesCodec.base64Encode(aesBytes);
            LogHelper.e(TAG, "base64 encrypt baseStr:" + new String(base64Bytes, "UTF-8"));
            return new String(base64Bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
