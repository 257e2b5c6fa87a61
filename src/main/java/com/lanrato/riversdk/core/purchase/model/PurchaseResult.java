package com.lanrato.riversdk.core.purchase.model;

/**
 * The outcome one purchase step keeps for the chain: the step status (1 success, 0 failure,
 * 2 error, -1 cancel), the error code and message, whether it succeeded, and the data it produced.
 */
public class PurchaseResult<T> {
    /**
     * Has no setter, so it is fixed at construction. The no-arg constructor leaves it 0, which
     * reads as failure.
     */
    private int statusCode;
    private int code;
    private String message;
    /**
     * Nothing here ties success to statusCode 1. Both are set independently.
     */
    private boolean success;
    private T data;

    public PurchaseResult() {
    }

    public PurchaseResult(int statusCode, int code, String message, boolean success, T data) {
        this.statusCode = statusCode;
        this.code = code;
        this.message = message;
        this.success = success;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PurchaseResult{statusCode=" + statusCode + ", code=" + code + ", message='" + message
                + "', success=" + success + ", data=" + data + "}";
    }
}
