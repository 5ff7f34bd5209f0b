/*
 * Receives the outcome of one purchase flow and reports it to the caller's PayCallBack. A failure
 * is reported as code 2000 with empty data, and a success as code 200 with the Base64 purchase
 * JSON and the signature. After reporting, a purchase whose SKU is one of the configured gas
 * product values is consumed asynchronously, which leads to GoogleOnConsumeFinishedListener. Any
 * other successful purchase goes straight to ConsumeValidator on a new thread.
 */
package com.syverio.client.impl.callback;

import android.util.Base64;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.impl.GoogleManager;
import com.syverio.client.impl.consume.ConsumeValidator;
import com.syverio.client.impl.util.IabHelper;
import com.syverio.client.impl.util.IabResult;
import com.syverio.client.impl.util.Purchase;

public class GooglePurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener{
	
	/**
	 * Stored at construction and passed back unchanged in every callback, so the caller can match
	 * a result to its request.
	 */
	private PayInfo payInfo;
	private PayCallBack payCallBack;
	
	/**
	 * @param paramPayInfo - 支付信息
	 * @param paramPayCallBack - 支付回调
	 */
	public GooglePurchaseFinishedListener(PayInfo paramPayInfo, PayCallBack paramPayCallBack){
		payInfo = paramPayInfo;
		payCallBack = paramPayCallBack;
	}
	
	// 支付完毕（成功或失败）
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		XGLog.i("Purchase finished: " + result + ", purchase: " + info);
		//回调
		//注意，不要直接使用 googleHelper，可能已经回收
		if(GoogleManager.getInstance().getClient() == null) return;
			if(result.isFailure()){
				//支付失败(余额不足，用户中断等……)
				String errorMsg = "Error purchasing: " + result;
				//支付失败处理
				doPayCallBack(0,payInfo,payCallBack,errorMsg, "", "");
				//判断是否是汽油商品
				if(GoogleManager.getInstance().getSdkConfig().getGasProducts().
						containsValue(info.getSku())){
					//是汽油商品
					XGLog.i("Purchase is gas. Starting gas consumption.");
					//消费
					GoogleManager.getInstance().getHelper().consumeAsync(
							info, new GoogleOnConsumeFinishedListener());
				}
				return;
			}
			// Success is reported before any consume starts, so the caller hears of the payment
			// even if the later consume fails.
			XGLog.i("Purchase successful."+info.getSignature());
			//支付成功处理
			doPayCallBack(1,payInfo,payCallBack,"",info.getOriginalJson(),info.getSignature());
			//判断是否是汽油商品
			if(GoogleManager.getInstance().getSdkConfig().getGasProducts().
					containsValue(info.getSku())){
				//是汽油商品
				XGLog.i("Purchase is gas. Starting gas consumption.");
				//消费
				GoogleManager.getInstance().getHelper().consumeAsync(
						info, new GoogleOnConsumeFinishedListener());
			}else{
				//非汽油商品，记录支付信息并在新线程中处理
				new Thread(new ConsumeValidator(info.getOriginalJson(),info.getSignature())).start();
			}
	}

	/**
	 * @param payStatus 0失败 1成功
	 * @param payInfo
	 * @param payCallBack
	 */
	private void doPayCallBack(int payStatus, PayInfo payInfo, PayCallBack payCallBack, 
			String errorMsg, String originalData, String signature) {
		// Only 0 and 1 trigger a callback; any other status falls to default and the caller is
		// never notified.
		switch (payStatus) {
		case 0:
			XGLog.i("pay fail, errorMsg is "+errorMsg);
			// The error message is only logged; the caller gets code 2000 with empty data and
			// signature.
			PayResult result = new PayResult(2000, "", "");
			payCallBack.onPayFail(payInfo, result);
			break;
		case 1:
			XGLog.i("pay success");
			//第三方支付密钥
			//将第三方支付密钥进行 base64编码
            String sdkData = new String(Base64.encode(originalData.getBytes(), Base64.NO_WRAP));
            PayResult result2 = new PayResult(200, sdkData, signature);
            payCallBack.onPaySuccess(payInfo, result2);
			break;
		default:
			break;
		}
	}

}
