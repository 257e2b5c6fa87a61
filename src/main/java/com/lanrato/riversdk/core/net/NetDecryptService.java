/*
 * Contract for turning a response body into its plain form for each request.
 */
package com.lanrato.riversdk.core.net;

/**
 * 网络请求解密服务, 只需要对请求的响应数据进行解密。<br/>
 */
public interface NetDecryptService {
    String decrypt(String url, String host,String path, String method, String body);
}
