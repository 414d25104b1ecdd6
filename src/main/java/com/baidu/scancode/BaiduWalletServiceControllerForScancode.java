/*
 * Singleton entry point for the scan-code features. It launches the scan-code plugin behind a
 * login, and it asks the server through ScanCodeBeanFactory beans to create a code or query a
 * payment result. Those responses go to callback objects that hold this controller, which turns
 * them into ret/msg/content JSON strings. It also stores a per-user, per-key authorization flag in
 * private SharedPreferences. setAuthorize keeps its context, key and callback in fields so that
 * onModuleEvent can finish the request later. A second setAuthorize before that event overwrites
 * them.
 */
package com.baidu.scancode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.scancode.beans.CreateScanCodeBean;
import com.baidu.scancode.beans.QueryPayResultBean;
import com.baidu.scancode.beans.ScanCodeBeanFactory;
import com.baidu.scancode.datamodel.CreateScanCodeResponse;
import com.baidu.scancode.datamodel.QueryPayResultResponse;
import com.baidu.scancode.datamodel.ScanCodeBankInfo;
import com.baidu.scancode.datamodel.ScanCodePayStyleInfo;
import com.baidu.scancode.datamodel.ScanCodePayStyleInfoForBaiduWatch;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.base.controllers.PasswordController;
import com.baidu.wallet.core.NoProguard;
import com.baidu.wallet.core.beans.BeanConstants;
import com.baidu.wallet.core.eventbus.EventBus;
import com.baidu.wallet.core.plugins.pluginmanager.WalletPluginActivity;
import com.baidu.wallet.core.utils.BaiduWalletUtils;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.JsonUtils;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.Md5Utils;
import com.baidu.wallet.core.utils.NetworkUtils;
import com.baidu.wallet.core.utils.ResUtils;

import org.json.JSONObject;

public class BaiduWalletServiceControllerForScancode implements
		NoProguard {

	/**
	 * Name of the private preferences file holding the authorization flags; toggleAuthorize writes
	 * it and getAuthorize reads it.
	 */
	public static final String FILE_PREFERENCE_SCANCODE = "baiduwallet_for_scancode";

	/**
	 * Pending authorize request: setAuthorize sets these three, and onModuleEvent reads them and
	 * then clears context and authorizeCallback but leaves pendingKey.
	 */
	Context context;
	String pendingKey;
	BaiduWalletForScancodeInterface.ISetAuthorizeCallback authorizeCallback;

	private static BaiduWalletServiceControllerForScancode instance = null;

	/**
	 * Guards lazy creation, so concurrent first calls to getInstance build a single instance.
	 */
	private static Object lock = new Object();

	public static BaiduWalletServiceControllerForScancode getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new BaiduWalletServiceControllerForScancode();
			}
		}
		return instance;
	}

	/**
	 * Opens the scan-code plugin component through WalletPluginActivity, passing key as the device
	 * id extra. With no network it only shows a toast and returns. With no logged-in user, the
	 * launch waits for a login.
	 */
	public void doScanCode(Context context, String key) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			GlobalUtils.toast(context, ResUtils.getString(context, "ebpay_no_network"));
			return;
		}
		Intent walletIntent = new Intent();
		walletIntent.setClass(context, WalletPluginActivity.class);
		walletIntent.putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME", "com.baidu.scancode");
		walletIntent.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME", "WalletPlugin");
		walletIntent.putExtra("baiduwatch_deviceid_key", key);
		walletIntent.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_THEME", 1);

		// The load flag is added only outside plugin mode, and inside this branch the ternary
		// yields 2.
		if (!BeanConstants.isScanCodePlugin) {
			walletIntent.putExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG", BeanConstants.isScanCodePlugin ? 0
					: 2);
		}
		// Needed to start an activity from a non-Activity context; startWithLogin adds it again,
		// which changes nothing because flags are OR-ed.
		walletIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startWithLogin(context, walletIntent);

	}

	/**
	 * Requests a new payment code with bean id 53250 for the given pay type, extra info and card
	 * number. RefreshBeanCallback receives the response together with this controller, context,
	 * memeo and the caller's callback.
	 */
	public void refreshCode(final Context context, String payType,
			String extraInfo, String cardNo,
			final String memeo,
			final BaiduWalletForScancodeInterface.IRefreshScancodeCallback callback) {
		LogUtil.d("BaiduWalletServiceControllerForScancode",
				"refreshCode()");
		CreateScanCodeBean scanCodeBean = (CreateScanCodeBean) ScanCodeBeanFactory
				.getInstance().getBean(context, 53250,
						"BaiduWalletServiceControllerForScancode");
		scanCodeBean.setCreateParams(payType, extraInfo, cardNo, 53253);
		scanCodeBean
				.setResponseCallback(new RefreshBeanCallback(this, context, memeo, callback));
		scanCodeBean.execBean();
	}

	/**
	 * Queries the payment result for payCode with bean id 53252; PayResultBeanCallback receives
	 * the response with this controller, the callback and the context.
	 */
	public void requestScanCodeResult(Context context,
			String payCode, BaiduWalletForScancodeInterface.IRequestPayResultCallback callback) {
		QueryPayResultBean queryPayResultBean = (QueryPayResultBean) ScanCodeBeanFactory
				.getInstance().getBean(context, 53252,
						"BaiduWalletServiceControllerForScancode");
		queryPayResultBean.setPayCode(payCode);
		queryPayResultBean.setResponseCallback(new PayResultBeanCallback(this, callback, context));
		queryPayResultBean.execBean();
	}

	/**
	 * Starts a change of the authorization flag for key. When not logged in, it logs in first and
	 * AuthLoginListener holds the arguments. When logged in and the flag is false,
	 * fetchAuthorizeStatus asks the server to create a code first. When the flag is already true,
	 * it goes straight to the password check.
	 */
	public void setAuthorize(Context context, String key, BaiduWalletForScancodeInterface.ISetAuthorizeCallback callback) {
		// Stored before any branch so onModuleEvent can complete this request later.
		authorizeCallback = callback;
		pendingKey = key;
		this.context = context;

		if (BaiduWallet.getInstance().isLogin()) {
			if (!getAuthorize(context, key)) {
				fetchAuthorizeStatus(context, key, callback);
			} else {
				checkPasswordThenAuthorize(context, key, callback);

			}
		} else {
			BaiduWallet.getInstance().login(new AuthLoginListener(this, context, key, callback));
		}
	}

	/**
	 * Reads the flag stored under uid + "_" + key; for example, uid "ab12" and key "w1" give
	 * "ab12_w1". Missing entries read as false. A null uid becomes the text "null" through string
	 * concatenation.
	 */
	public boolean getAuthorize(Context context, String key) {
		String uid = getUid(context);
		String _key = uid + "_" + key;
		SharedPreferences preferences = context.getSharedPreferences(
				FILE_PREFERENCE_SCANCODE, Context.MODE_PRIVATE);
		return preferences.getBoolean(_key, false);
	}

	/**
	 * Builds a JSON object string with ret, msg and content; getJson(-4, "bad", "") gives ret -4,
	 * msg "bad" and content "". A null msg or content leaves that key out, since JSONObject.put
	 * with a null value removes the key.
	 */
	public String getJson(int ret, String msg, String content) {
		JSONObject jr = new JSONObject();
		try {
			jr.put("ret", ret);
			jr.put("msg", msg);
			jr.put("content", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jr.toString();
	}

	/**
	 * Wraps a create-code response as ret 0 and msg "ok". The content object holds more_card, an
	 * empty expire_time, pay_code and pay_type. When response.pay exists, content also gets a pay
	 * object with easypay and the balance converted to ScanCodeBankInfo.
	 */
	String buildCreateCodeJson(CreateScanCodeResponse response) {
		JSONObject finalJson = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			finalJson.put("ret", 0);
			finalJson.put("msg", "ok");
			// content is stored before it is filled; the same JSONObject instance is held, so the
			// later puts still appear in the output.
			finalJson.put("content", content);

			content.put("more_card", response.more_card);
			content.put("expire_time", "");
			content.put("pay_code", response.pay_code);
			content.put("pay_type", response.pay_type);

			if (response.pay != null) {
				ScanCodePayStyleInfoForBaiduWatch payInfo = new ScanCodePayStyleInfoForBaiduWatch();
				payInfo.easypay = response.pay.easypay;
				payInfo.balance = toBankInfo(response.pay.balance);
				// Serialized with JsonUtils and parsed back so that pay nests as an object rather
				// than as an escaped string.
				JSONObject payJson = new JSONObject(JsonUtils.toJson(payInfo));
				content.put("pay", payJson);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return finalJson.toString();
	}

	/**
	 * Copies enabled, display_name and selected, and marks the entry as a non-card with pay_type
	 * "1". A null balance gives null, which leaves payInfo.balance null.
	 */
	private ScanCodeBankInfo toBankInfo(ScanCodePayStyleInfo.BalanceInfo balance) {
		if (balance == null) {
			return null;
		}
		ScanCodeBankInfo ret = new ScanCodeBankInfo();
		ret.enabled = balance.enabled;
		ret.display_name = balance.display_name;
		ret.selected = balance.selected;
		ret.isBankCard = false;
		ret.pay_type = "1";
		return ret;
	}

	/**
	 * Same envelope for a payment query. trans_status and trans_err_msg are always put;
	 * goods_name, total_amount, score_tip and paytype_desc are put only when trans_info is
	 * present.
	 */
	String buildQueryResultJson(QueryPayResultResponse response) {
		JSONObject finalJson = new JSONObject();
		JSONObject content = new JSONObject();

		try {
			finalJson.put("ret", 0);
			finalJson.put("msg", "ok");
			finalJson.put("content", content);

			content.put("trans_status", response.trans_status);
			content.put("trans_err_msg", response.trans_err_msg);
			if (response.trans_info != null) {
				content.put("goods_name", response.trans_info.goods_name);
				content.put("total_amount", response.trans_info.total_amount);
				content.put("score_tip", response.trans_info.score_tip);
				content.put("paytype_desc", response.trans_info.paytype_desc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return finalJson.toString();
	}

	/**
	 * Launches OpenScanCodeActivity with the int key and the openScanCodeActivityFromKey extra set
	 * to true. After starting the activity, it registers this controller for the
	 * ev_scancode_..._for_result event on the main thread.
	 */
	void openScanCodeActivity(Context context, int key) {
		Intent walletIntent = new Intent();
		walletIntent.setClass(context, WalletPluginActivity.class);
		walletIntent.putExtra("com.baidu.paysdk.core.plugins.PACKAGE_NAME",
				"com.baidu.scancode.ui");
		walletIntent.putExtra("com.baidu.paysdk.core.plugins.COMPONENT_NAME",
				"OpenScanCodeActivity");
		if (!BeanConstants.isScanCodePlugin) {
			walletIntent
					.putExtra("com.baidu.paysdk.core.plugins.PLUGIN_LOAD_FLAG",
							BeanConstants.isScanCodePlugin ? 0
									: 2);
		}
		walletIntent.putExtra("openScanCodeKey", key);
		walletIntent.putExtra(
				"openScanCodeActivityFromKey", true);
		walletIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(walletIntent);
		EventBus
				.getInstance()
				.register(this,
						"ev_scancode_BaiduWalletServiceControllerForScancode_for_result",
						0, EventBus.ThreadMode.MainThread);
	}

	/**
	 * Flips the stored flag for uid_key and reports true only if the state read back through
	 * BaiduWalletForScancode.getAuthorizeForWatch changed. For example, before false, write true,
	 * after true gives true. A null callback only gives a toast. A null context or empty key gives
	 * a toast when possible and reports false.
	 */
	final void toggleAuthorize(Context context, String key,
			String uid, BaiduWalletForScancodeInterface.ISetAuthorizeCallback callback) {
		if (callback == null) {
			if (context != null)
				GlobalUtils.toast(context, ResUtils.getString(context, "scan_code_invalid_params"));
		} else if (context == null || TextUtils.isEmpty(key)) {
			if (context != null)
				GlobalUtils
						.toast(context, ResUtils.getString(context, "scan_code_invalid_params"));
			callback.onSetAuthorize(false);
		} else {
			// Success is judged from what getAuthorizeForWatch returns before and after, not
			// merely from the write going through.
			boolean preAuthorizeState = BaiduWalletForScancode.getInstance().getAuthorizeForWatch(context, key);
			String storeKey = uid + "_" + key;
			SharedPreferences preferences = context.getSharedPreferences(
					FILE_PREFERENCE_SCANCODE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(storeKey, !preAuthorizeState);
			// commit updates the preferences before returning, so the read just below sees the new
			// value.
			editor.commit();

			boolean postAuthorizeState = BaiduWalletForScancode.getInstance().getAuthorizeForWatch(context, key);
			// An unchanged state, whether both true or both false, is reported as failure.
			if (preAuthorizeState && postAuthorizeState || !preAuthorizeState
					&& !postAuthorizeState)
				callback.onSetAuthorize(false);
			else
				callback.onSetAuthorize(true);
		}

	}

	/**
	 * When logged in, it starts walletIntent at once with the transition animation; otherwise
	 * LoginStartActivityListener receives the context and intent for the login.
	 */
	private void startWithLogin(final Context context, final Intent walletIntent) {
		walletIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!BaiduWallet.getInstance().isLogin()) {
			// 登陆
			BaiduWallet.getInstance().login(new LoginStartActivityListener(this, context, walletIntent));
		} else {
			context.startActivity(walletIntent);
			BaiduWalletUtils.startActivityAnim(context);
		}
	}

	/**
	 * Requests a code with pay type "0" and no extra info or card number. AuthBeanCallback keeps
	 * the context, the key as message and the callback, and AuthorizeCheckTask reads those fields
	 * to run checkPasswordThenAuthorize.
	 */
	final void fetchAuthorizeStatus(Context context, String message, BaiduWalletForScancodeInterface.ISetAuthorizeCallback callback) {
		CreateScanCodeBean scanCodeBean = (CreateScanCodeBean) ScanCodeBeanFactory
				.getInstance().getBean(context, 53250,
						"BaiduWalletServiceControllerForScancode");
		scanCodeBean.setCreateParams("0", null, null, 53253);
		scanCodeBean
				.setResponseCallback(new AuthBeanCallback(this, context, message, callback));
		scanCodeBean.execBean();
	}

	/**
	 * Runs the wallet password check under the "from_b_sao_c_type" source. PwdCallbackListener
	 * receives this controller, the context, the key and the callback, which AuthorizeFailTask and
	 * AuthorizeRetryTask read to report failure or toggle the flag.
	 */
	final void checkPasswordThenAuthorize(Context context,
			String ensureKey, BaiduWalletForScancodeInterface.ISetAuthorizeCallback callback) {
		// 验证密码
		PasswordController.getPassWordInstance().checkPwd(context,
				"from_b_sao_c_type", new PwdCallbackListener(this, context, ensureKey, callback));
	}

	/**
	 * Returns the MD5 of the first non-empty value among the login data's pass_uid, then
	 * pass_bduss, then the wallet login token. It returns null when login data is missing or all
	 * three are empty. The hash is the user part of every preference key, so a different identity
	 * source points at a different flag.
	 */
	public String getUid(Context context) {
		String loginUserId = null;
		if (BaiduWallet.getInstance().getLoginData() != null) {

			loginUserId = (String) BaiduWallet.getInstance().getLoginData().get("pass_uid");
			if (!TextUtils.isEmpty(loginUserId)) {
				loginUserId = Md5Utils.toMD5(loginUserId);
			} else {
				loginUserId = (String) BaiduWallet.getInstance().getLoginData().get("pass_bduss");
				if (!TextUtils.isEmpty(loginUserId)) {
					loginUserId = Md5Utils.toMD5(loginUserId);
				} else {
					loginUserId = BaiduWallet.getInstance().getLoginToken();
					if (!TextUtils.isEmpty(loginUserId)) {
						loginUserId = Md5Utils.toMD5(loginUserId);
					} else {
						loginUserId = null;
					}
				}
			}
		}
		return loginUserId;
	}

	/**
	 * Finishes the request stored by setAuthorize. It fails when the callback, context or key is
	 * missing, or when the event object is not Boolean true. Otherwise it toggles the flag,
	 * logging in first through ReLoginListener when no user is logged in.
	 */
	public void onModuleEvent(EventBus.Event event) {
		if (authorizeCallback == null) {
			if (context != null)
				GlobalUtils
						.toast(context, ResUtils.getString(context, "scan_code_invalid_params"));
		} else if (context == null || TextUtils.isEmpty(pendingKey)) {
			if (context != null)
				GlobalUtils
						.toast(context, ResUtils.getString(context, "scan_code_invalid_params"));
			authorizeCallback.onSetAuthorize(false);
		} else {
			if (event == null || event.mEventObj == null
					|| !(Boolean) event.mEventObj) {// 未进行校验则直接返回失败
				authorizeCallback.onSetAuthorize(false);
			} else {// 校验成功则继续进行
				if (BaiduWallet.getInstance().isLogin()) {
					toggleAuthorize(context, pendingKey, getUid(context),
							authorizeCallback);
				} else {
					BaiduWallet.getInstance().login(new ReLoginListener(this));
				}
			}
		}
		// The callback and context are cleared on every path, so a later event cannot reuse them.
		if (authorizeCallback != null)
			authorizeCallback = null;
		if (context != null)
			context = null;
	}

}
