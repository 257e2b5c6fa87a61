/*
 * Result of a server request: a code, a message and an optional JSON body. DeliverTaskWithCallback
 * checks hasData, not the code, to decide whether to retry.
 */
package com.lanrato.riversdk.core;

import org.json.JSONObject;

/**
 * 核心层的服务端请求结果封装
 */
public class ServerResult {

    public static final int CODE_SUCCESS = 1;
    /**
     * 网络请求失败code
     */
    public static final int CODE_REQUEST_ERROR = 10001;
    /**
     * 网络请求入参为空
     */
    public static final int CODE_EMPTY_PARAMS = 20060;

    private int code;
    private String message;
    private JSONObject data;

    public ServerResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Set only on success in the delivery path; passing null makes hasData false again.
     */
    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * True only after setData with a non-null object.
     */
    public boolean hasData() {
        return data != null;
    }

    public int getCode() {
        return code;
    }
}
