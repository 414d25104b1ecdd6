package com.baidu.query.callback;

import com.baidu.query.json.model.PhoneResult;

/**
 * 接收客户端请求的结果
 *
 *
 */
public interface ResponseCallback {
    /**
     * 请求结束后的回调方法
     *
     * @param phoneResult 号码信息
     * @param status 请求状态
     */
    public void onResult(PhoneResult phoneResult, int status);
}
