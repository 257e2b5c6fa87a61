/*
 * Holds the reply for one uploaded part: a status code, message, result value and the part number
 * the server reports. The predicates map code 1 to success, -1 to failure and -10001 to a special
 * error.
 */
package com.lanrato.riversdk.core;

public class PartResponse {

    /**
     * Code checked by isSpecialError; neither isSuccess nor isFailed is true for it.
     */
    public static final int ERROR_CODE_SPECIAL = -10001;

    private int code;

    private String msg;

    private int result;

    /**
     * Starts at -1 so a reply that never sets it can be told apart from part 0.
     */
    private int currentPart = -1;

    public int getCode() {
        return code;
    }

    public int getCurrentPart() {
        return currentPart;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public boolean isSpecialError() {
        return code == ERROR_CODE_SPECIAL;
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public boolean isFailed() {
        return code == -1;
    }

    @Override
    public String toString() {
        return "UploadRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", currentPart=" + currentPart +
                '}';
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrentPart(int currentPart) {
        this.currentPart = currentPart;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
