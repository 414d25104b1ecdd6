/*
 * Carries out phone-side actions requested from the wearable. The app-recommend path opens a store
 * detail page. Every other path decodes intent URIs and holds a screen-waking lock while it acts.
 * A single ACTION_SENDTO intent is turned into a direct multipart SMS, and any other single intent
 * is started. For an intent list, the first entry that resolves and starts ends the call. Each SMS
 * part's sent broadcast carries the tel and body extras that SendReceiver reads.
 */
package com.baidu.wear.app.voice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.baidu.wear.app.appstore.AppStoreHelper;
import com.baidu.wear.common.mobileclient.MessageHandler;
import com.baidu.wear.common.mobileclient.WearableException;
import com.baidu.wear.common.util.Logger;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.norreria.wear.ows.DataMap;

public class PhoneActionRpcService implements MessageHandler {

	/**
	 * Gives each part's PendingIntent a distinct request code; otherwise intents that differ only
	 * in extras would map to the same PendingIntent. It is shared by all instances, starts at 0
	 * and wraps on overflow.
	 */
	private static final AtomicInteger sSmsRequestCode = new AtomicInteger();

	private Context context;

	public PhoneActionRpcService(Context context) {
		this.context = context;
	}

	@Override
	public byte[] handleMessage(String path, byte[] data) throws WearableException {
		Logger.logDebug("PhoneActionRPCService", "onInvoke:" + path);
		// Exact string match; any other path takes the intent branch.
		if(("/phone_action/app_recommend").equals(path)){
			handleAppRecommend(data);
		}else{
			DataMap req = DataMap.fromByteArray(data);
			String strIntent = req.getString("key_intent");
			// When intent_list is present it takes over and key_intent is ignored.
			ArrayList<String> strIntents = req.getStringArrayList("intent_list");
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// Wakes and dims the screen so a started activity is visible; released in finally on
			// every return path.
			PowerManager.WakeLock wl = powerManager
					.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.SCREEN_DIM_WAKE_LOCK, "wear");
			wl.acquire();
			try {
				if (strIntents == null) {
					Intent intent = Intent.parseUri(strIntent, 0);
					// For SENDTO the number and text come from key_sms_num and key_sms_body, not
					// from the intent's data, and the text is sent directly instead of opening an
					// app. If either is empty nothing is sent.
					if (Intent.ACTION_SENDTO.equals(intent.getAction())) {
						String smsPhone = req.getString("key_sms_num");
						String smsBody = req.getString("key_sms_body");
						if (!TextUtils.isEmpty(smsBody)
								&& !TextUtils.isEmpty(smsPhone)) {
							try{
								sendMultipartSms(smsPhone,smsBody);
							}catch (Exception e){
								Logger.logWarningWithThrowable("PhoneActionRPCService",
										"send sms error", e);
							}
						}
						return null;
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// A failed start is ignored without logging.
					try{context.startActivity(intent);}catch(Exception e){}
					return null;
				}
				// Empty entries and entries with no matching activity are skipped, and a start
				// that throws moves on to the next entry. If none starts, the call still returns
				// null.
				for (String intentStr : strIntents) {
					if (!TextUtils.isEmpty(intentStr)) {
						Logger.logVerbose("PhoneActionRPCService",
								"Intent:" + intentStr);
						Intent intent = Intent.parseUri(intentStr, 0);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (intent.resolveActivity(context.getPackageManager()) != null) {
							try {
								context.startActivity(intent);
								return null;
							} catch (Exception e) {
								Logger.logWarningWithThrowable(
										"PhoneActionRPCService",
										"Exception error", e);
							}
						}
					}
				}
			} catch (URISyntaxException e) {
				Logger.logWarningWithThrowable("PhoneActionRPCService",
						"URISyntaxException error", e);
			}finally{
				wl.release();
			}
		}
		return null;
	}

	/**
	 * divideMessage splits the text into SMS-sized parts, and one sent-status PendingIntent is
	 * built per part. A text that fits one SMS gives size 1 and a single broadcast.
	 */
	private void sendMultipartSms(String phone,String sms){
		
		if(phone==null||sms==null) return;
		SmsManager smsManager = SmsManager.getDefault();
		
		ArrayList<String> divideMessages = smsManager.divideMessage(sms);
		int size = divideMessages.size();
		ArrayList<PendingIntent> sendIntents = new ArrayList<PendingIntent>(size);
		
		//添加sendPi记录短信发送状态
		for(int i=0;i<size;i++){
			Intent sendIntent = new Intent("com.baidu.wear.app.SMS_SENT");
			sendIntent.putExtra("receiver","");
			// Each broadcast carries only its own part's text, so the receiver records one row per
			// part.
			sendIntent.putExtra("body", (String)divideMessages.get(i));
			sendIntent.putExtra("tel",phone);
			// Restricting the broadcast to this package keeps other apps from receiving the number
			// and text.
			sendIntent.setPackage(context.getPackageName());
			PendingIntent pi = PendingIntent.getBroadcast(context, sSmsRequestCode.getAndIncrement(), sendIntent, PendingIntent.FLAG_ONE_SHOT);
			sendIntents.add(pi);
		}
		Logger.logInfo("PhoneActionRPCService","phone: "+phone+"    body: "+sms);
		// Passing null for delivery intents means no delivery reports are requested.
		smsManager.sendMultipartTextMessage(phone, null, divideMessages, sendIntents, null);
	}

	private void handleAppRecommend(byte[] data){
		DataMap req = DataMap.fromByteArray(data);
		String packageName = req.getString("PACKAGE_NAME");
		String url = req.getString("URL");
		AppStoreHelper.openDetail(context, packageName, url);
	}
}
