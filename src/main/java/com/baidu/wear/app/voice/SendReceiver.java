/*
 * Records the outcome of each SMS part sent by PhoneActionRpcService. Each sent broadcast starts
 * an AsyncTask that reads the tel and body extras and inserts a row into the sent or failed SMS
 * folder depending on the broadcast's result code. It then posts a toast through a Handler.
 */
package com.baidu.wear.app.voice;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.wear.common.util.Logger;
import com.baidu.wear.resources.ids.ResourceIds;

public class SendReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new SmsSendTask().execute(context, intent);
	}

	private class SmsSendTask extends AsyncTask {
		Context context;
		/**
		 * Created with the task inside onReceive on the main thread, so the toasts posted from
		 * doInBackground run on the main thread.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what carries a string resource id, which makeText resolves.
				Toast.makeText(context, msg.what, Toast.LENGTH_SHORT).show();
			}
		};

		@Override
		protected Object doInBackground(Object... params) {
			return recordSms(params);
		}

		protected Void recordSms(Object... params) {
			Intent intent = (Intent) params[1];
			// Set before any message is posted, so the handler always has a context for the toast.
			this.context = ((Context) params[0]).getApplicationContext();
			try {
				String phone = intent.getStringExtra("tel");
				String body = intent.getStringExtra("body");
				Logger.logInfo("SendReceiver", "onReceive." + phone + body);
				ContentValues values = new ContentValues();
				values.put("address", phone);
				values.put("date", Long.valueOf(System.currentTimeMillis()));
				values.put("read", Integer.valueOf(1));
				values.put("status", Integer.valueOf(-1));
				// In the SMS provider's convention type 2 is an outgoing message, and status -1
				// means no status report.
				values.put("type", Integer.valueOf(2));
				values.put("body", body);
				// -1 is Activity.RESULT_OK, which the platform reports for a part sent
				// successfully; every other code is recorded as failed.
				switch (getResultCode()) {
				case -1:
					handler.sendEmptyMessage(ResourceIds.StringIds.sms_send_success);
					this.context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
					Logger.logDebug("SendReceiver", "sms ok");
					break;
				default:
					handler.sendEmptyMessage(ResourceIds.StringIds.sms_send_fail);
					this.context.getContentResolver().insert(Uri.parse("content://sms/failed"), values);
					Logger.logDebug("SendReceiver", "sms fail");
				}
			} catch (Exception e) {
				// Reached, for example, when the provider insert throws; a success or failure
				// toast may already have been posted.
				handler.sendEmptyMessage(ResourceIds.StringIds.sms_insert_fail);
			}
			return null;
		}
	}
}
