package com.baidu.wear.app.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the phone's messages and tells the SMS service of each change.
 */
public class SmsObserver extends ContentObserver {
    private final Context context;
    private final SmsRpcService smsRpcService;

    public SmsObserver(Context context, Handler handler, SmsRpcService smsRpcService) {
        super(handler);
        this.context = context;
        this.smsRpcService = smsRpcService;
    }

    @Override
    public void onChange(boolean selfChange) {
        smsRpcService.onSmsChanged(context);
    }
}
