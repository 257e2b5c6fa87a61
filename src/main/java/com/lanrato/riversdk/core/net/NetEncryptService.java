/*
 * Contract for mapping a request's parameters to the map that is actually sent.
 */
package com.lanrato.riversdk.core.net;

import java.util.Map;

/**
 * 网络请求加密服务, 只需要对请求的请求数据进行加密。<br/>
 */
public interface NetEncryptService {

    Map<String, String> encrypt(String url,String host,String path, String method, Map<String, String> params);
}
