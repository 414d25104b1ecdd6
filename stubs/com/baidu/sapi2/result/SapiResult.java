package com.baidu.sapi2.result;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: the outcome of a request. The stand-in answers every request with a refusal.
 */
public class SapiResult {
    public static final int RESULT_CODE_REFUSED = -202;
    public static final String RESULT_MSG_REFUSED = "登录服务不可用";

    private int resultCode = RESULT_CODE_REFUSED;
    private String resultMsg = RESULT_MSG_REFUSED;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
