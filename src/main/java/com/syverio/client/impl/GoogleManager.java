/*
 * Holds the shared Google sign-in and billing state for the process. XGChannelImpl injects the API
 * client, the billing helper, the config, the activity and the user callback through the setters.
 * Login results flow from updateState into doLoginCallBack, which answers a pending login through
 * the UserCallBack. pay maps a game product id to a store id and starts a one-time or a
 * subscription purchase. Payments queued with addConsumePayment are reported through
 * Cocos2dxPayCallBack at the next login callback.
 */
package com.syverio.client.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.cocos2dx.Cocos2dxPayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.impl.callback.GooglePurchaseFinishedListener;
import com.syverio.client.impl.util.IabHelper;
import com.syverio.client.impl.util.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GoogleManager {

	/**
	 * Must differ from 1 and 2, because XGChannelImpl.onActivityResult handles those as sign-in
	 * and Play services results and never passes them to the helper.
	 */
	private static final int RC_REQUEST = 10001;
	private static GoogleManager instance = null;

	public static String key = XGInfo.getXGAppKey();

	public static GoogleManager getInstance() {
		if (instance == null) {
			instance = new GoogleManager();
		}

		return instance;
	}

	private GoogleApiClient client = null;

	private IabHelper mHelper;

	private Activity mainActivity;

	private ConnectionResult result;

	private Config sdkConfig;

	private UserCallBack uCallBack;
	private boolean isLoginCalled;

	private String userId = "";

	private String userName = "";
	private boolean isSign;
	private boolean isStartLogin = false;

	private boolean isQuerying = true;

	private List<PayResult> consumePayMentLogs = null;
	/**
	 * Flushes the queued payments first, even when no login is pending. A pending login succeeds
	 * when isSign is set, or when a login was started and a user id is known. Otherwise it fails
	 * with code 1100, and isLoginCalled stays true so a later updateState can still succeed.
	 */
	private void doLoginCallBack() throws JSONException {
		// Deliver payments that were consumed before login
		SendPaymentbyClient();
		if (isLoginCalled) {
			XGLog.i("do login call back, isSign = " + isSign + " , userId = " + userId);
			if (isSign) {
				String authInfo = AuthService.authInfo("google+ login success", userId, userName);
				uCallBack.onLoginSuccess(200, authInfo);
				isLoginCalled = false;
				return;
			}
			if (this.isStartLogin && !StringUtils.isEmpty(userId)) {
				String authInfo = AuthService.authInfo("google+ login success", userId, userName);
				uCallBack.onLoginSuccess(200, authInfo);
				isLoginCalled = false;
				return;
			}
			uCallBack.onLoginFail(1100, "Google login fail", "no isSign");

		}
	}

	public GoogleApiClient getClient() {
		return client;
	}

	public IabHelper getHelper() {
		return mHelper;
	}

	public boolean isQuerying() {
		return isQuerying;
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	public ConnectionResult getResult() {
		return result;
	}

	public Config getSdkConfig() {

		return sdkConfig;
	}

	public UserCallBack getUserCallBack() {
		return uCallBack;
	}

	/**
	 * When already signed in, success is sent at once, but the Play services check below still
	 * runs. Request codes 2 and 1 match the ones XGChannelImpl.onActivityResult recognises. With
	 * no stored ConnectionResult nothing more happens here, and the reply comes later through
	 * updateState.
	 */
	public void login(Activity mainContext) throws JSONException {

		isLoginCalled = true;

		XGLog.i("isSign = " + isSign);
		if (isSign) {
			doLoginCallBack();
		}

		int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mainContext);

		XGLog.i("google play service available = " + available);

		if (available != ConnectionResult.SUCCESS) {

			if (GooglePlayServicesUtil.isUserRecoverableError(available)) {

				// get google services dialog

				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(available, mainContext, 2);
				dialog.show();

			}

			isSign = false;
			return;

		}

		try {

			XGLog.i("result = " + result);
			if (result != null) {
				result.startResolutionForResult(mainContext, 1);
				XGLog.i("resolution for result");
			}

		} catch (IntentSender.SendIntentException e) {
			client.connect();
			XGLog.i("google play connect");
		}

	}

	/**
	 * Does nothing while disconnected or without a client, so no logout callback is sent then.
	 */
	public void logout() {
		if (client != null && client.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(client);
			client.disconnect();
			client.connect();
			// Clearing both flags keeps a later updateState from reporting a login the user just
			// left.
			isSign = false;
			isLoginCalled = false;
			uCallBack.onLogoutFinish(200, "登出成功");
		}
	}

	public void pay(Activity mainContext, PayInfo info, PayCallBack payCallBack) {

		XGLog.d(MessageFormat.format("start to pay. PayInfo={0}", info));
		XGLog.i("谷歌支付开始 ");

		String productId = info.getProductId(); // 游戏内商品ID

		// Code 2000 covers both an empty product id and a missing mapping, and the game trade
		// number is echoed back in the result.
		if (StringUtils.isEmpty(productId)) {
			PayResult result = new PayResult(2000, "Pay failed : payinfo productId is empty",
					info.getGameTradeNo());
			payCallBack.onPayFail(info, result);
			return;
		}
		
		String googleProductId = sdkConfig.getGoogleProductId(productId); // 谷歌商品ID

		if (StringUtils.isEmpty(googleProductId)) {
			PayResult result = new PayResult(2000, "Pay failed" +
					"无法从配置中products对应的值中找到对应的谷歌商品ID，游戏商品ID = "+productId, info.getGameTradeNo());
			payCallBack.onPayFail(info, result);
			return;
		}

		XGLog.i("开始pay流程，googleProductId ： " + googleProductId);

		// Only ids in the gas or permium maps take the one-time purchase flow. Any other id, which
		// here means one found only in subcribe, takes the subscription flow.
		if (sdkConfig.getGasProducts().containsKey(productId)
				|| sdkConfig.getPermiumProducts().containsKey(productId)) {
			// 谷歌的Consume商品 （或叫不受管理的商品）
			XGLog.i("（不）受管理的商品，googleProductId：" + googleProductId + "，西瓜订单号："+info.getGameTradeNo());
			mHelper.launchPurchaseFlow(mainContext, googleProductId, RC_REQUEST, new GooglePurchaseFinishedListener(info,
					payCallBack), info.getGameTradeNo());
		} else {
			// 谷歌的订阅的商品
			XGLog.i("订阅的商品，googleProductId："+googleProductId+"，西瓜订单号："+info.getGameTradeNo());
			mHelper.launchSubscriptionPurchaseFlow(mainContext, googleProductId, RC_REQUEST,
					new GooglePurchaseFinishedListener(info, payCallBack), info.getGameTradeNo());
		}

	}

	public void setClient(GoogleApiClient client) {
		XGLog.i("google manager set client");
		this.client = client;
	}

	public void setHelper(IabHelper helper) {
		XGLog.i("google manager set iabhelper : " + helper);
		mHelper = helper;
	}

	public void setMainActivity(Activity activity) {
		mainActivity = activity;
	}

	/**
	 * Storing a result resets user id and name to empty. With a non-null result, isSign is cleared
	 * and no callback fires. With null, doLoginCallBack runs.
	 */
	public void setResult(ConnectionResult result) throws JSONException {
		this.result = result;

		updateState(false, "", "");
	}

	public void setSdkConfig(Config config) {
		sdkConfig = config;
	}

	public void setUserCallBack(UserCallBack uCallBack) {
		this.uCallBack = uCallBack;
	}

	/**
	 * The argument only raises isSign and never lowers it, but a stored ConnectionResult lowers
	 * it. Example: updateState(true, "42", "Ann") with no stored result sets isSign and reports
	 * success if a login is pending. With a stored result, it clears isSign and reports only when
	 * isStartLogin is set and a user id was given.
	 */
	public void updateState(boolean isSign, String userId, String userName) throws JSONException {
		this.userId = userId;
		this.userName = userName;
		if (isSign)
			this.isSign = true;
		if (this.result != null) {
			this.isSign = false;
			if (this.isStartLogin && this.userId != "") {
				doLoginCallBack();
			}
		} else {
			doLoginCallBack();
		}

	}

	/**
	 * The list is created on first use and emptied only by doLoginCallBack, so entries wait until
	 * the next login callback.
	 */
	public void addConsumePayment(PayResult _pResult)
	{
		if(consumePayMentLogs==null)
		consumePayMentLogs=new ArrayList<PayResult>();
		consumePayMentLogs.add(_pResult);
	}

	/**
	 * Reports each queued payment in insertion order, then clears the list so none is reported
	 * twice.
	 */
	private void SendPaymentbyClient() {
		if(consumePayMentLogs!=null)
		{
			for(int i=0;i<consumePayMentLogs.size();i++)
			{
				PayResult _result= consumePayMentLogs.get(i);
				Cocos2dxPayCallBack.onPaySuccess(_result.getCode(), _result.getMsg(),
						_result.getGameTradeNo(), _result.getXgTradeNo());
			}
			consumePayMentLogs.clear();
		}
	}

	public void setQueryState(boolean bState)
	{
		isQuerying=bState;
	}

	public void setStartLogin(boolean bLogin)
	{
		isStartLogin=bLogin;
	}

}
