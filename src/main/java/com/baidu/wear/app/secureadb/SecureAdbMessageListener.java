/*
 * Routes incoming wearable messages. A message on "/secureadb/companion_service" starts the
 * confirmation activity with the raw payload under the "bundle" extra. Any other path is only
 * logged. Every call returns null, so no reply payload comes from here; the confirmation activity
 * sends its answer as a separate request.
 */
package com.baidu.wear.app.secureadb;

import android.content.Context;
import android.content.Intent;

import com.baidu.wear.common.util.Logger;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.mobileclient.MessageHandler;

public class SecureAdbMessageListener implements MessageHandler {

	private Context mContext;

	public SecureAdbMessageListener(Context context) {
		mContext = context;
	}

	@Override
	public byte[] handleMessage(String path, byte[] object)
			throws WearableException {
        Logger.logDebug("SecureAdb", "onMessageReceived " + path);

		if ("/secureadb/companion_service".equals(path)) {
            Logger.logDebug("SecureAdb", "/secureadb/companion_service.equals");

			// NEW_TASK lets a non-activity context start the activity, NO_HISTORY keeps it off the
			// back stack, and SINGLE_TOP reuses an instance already on top.
			mContext
					.startActivity(
							new Intent(mContext,
									SecureAdbConfirmationActivity.class)
									.putExtra("bundle", object)
									.addFlags(
											Intent.FLAG_ACTIVITY_NO_HISTORY
													| Intent.FLAG_ACTIVITY_SINGLE_TOP
													| Intent.FLAG_ACTIVITY_NEW_TASK));

		} else {
			Logger.logWarning("SecureAdbConfirmation",
					"onMessageReceived got an unexpected messageEvent path: "
							+ path);
		}

		// Returned on both paths.
		return null;
	}

}
