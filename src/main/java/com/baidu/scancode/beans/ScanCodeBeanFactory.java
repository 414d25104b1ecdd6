/*
 * Hands out request beans by id from one shared instance; each call builds a fresh bean bound to
 * the given context, and the tag is not used here.
 */
package com.baidu.scancode.beans;

import android.content.Context;

import com.baidu.wallet.core.beans.BaseBean;

/**
 * Makes the pay-code request for an id: 53249 open, 53250 create, 53251 pay, 53252 query.
 */
public final class ScanCodeBeanFactory {
    private static final ScanCodeBeanFactory INSTANCE = new ScanCodeBeanFactory();

    public static ScanCodeBeanFactory getInstance() {
        return INSTANCE;
    }

    public BaseBean getBean(Context context, int beanId, String tag) {
        switch (beanId) {
            case 53249:
                return new OpenScanCodeBean(context);
            case 53250:
                return new CreateScanCodeBean(context);
            case 53251:
                return new ScanCodePayBean(context);
            case 53252:
                return new QueryPayResultBean(context);
            default:
                // An unknown id gives null, so a caller that casts or runs the result must pass
                // one of the four ids.
                return null;
        }
    }
}
