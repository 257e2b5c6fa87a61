package com.lanrato.riversdk.global.webview.model;

/**
 * The answer the SDK sends a page: result ("1" for success), msg, and the data of the call.
 */
public class JSParams<T> {
    /**
     * "1" means success. Every field stays null until set.
     */
    private String result;
    private String msg;
    private T data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
