/*
 * Handles the end of an asynchronous consume of an in-app purchase. On success, when GoogleManager
 * is querying, it first records a PayResult with code 200, the Base64 purchase JSON and the
 * signature, so the recovered payment can be reported. It then hands the purchase to
 * ConsumeValidator on a new thread. Failures are only logged.
 */
package com.syverio.client.impl.callback;

import android.util.Base64;

import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.impl.GoogleManager;
import com.syverio.client.impl.consume.ConsumeValidator;
import com.syverio.client.impl.util.IabHelper;
import com.syverio.client.impl.util.IabResult;
import com.syverio.client.impl.util.Purchase;

public class GoogleOnConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener{
	
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		XGLog.i("Consumption finished. Purchase: " + purchase + ", result: " + result+", sign:"+
		          purchase.getSignature());

		        // if we were disposed of in the meantime, quit.
		        if (GoogleManager.getInstance().getHelper() == null) return;

		        if (result.isSuccess()) {
		        	XGLog.i("Consumption successful. Provisioning.");
		        	if(GoogleManager.getInstance().isQuerying()){
		        		//查询补单时，记录补单的支付结果
		        		String payData = new String(Base64.encode(purchase.getOriginalJson().toString().
		        				getBytes(), Base64.NO_WRAP));
		                // The signature is kept as received; only the purchase JSON is Base64
		                // encoded, with NO_WRAP so the text has no line breaks.
		                String signatureData = purchase.getSignature();
		        		XGLog.i("payData = "+payData);
		                XGLog.i("signatureData = "+signatureData);
		                PayResult payResult = new PayResult(200, payData, signatureData);
		                GoogleManager.getInstance().addConsumePayment(payResult);
		        	}
		        	// The ConsumeValidator constructor runs on this thread and stores the purchase
		        	// in the persisted consume store before the thread starts; only run() goes to
		        	// the new thread.
		        	new Thread(new ConsumeValidator(
		        			purchase.getOriginalJson(), purchase.getSignature())).start();
		        }
		        else {
		        	XGLog.i("Error while consuming: " + result);
		        }
	}

}
