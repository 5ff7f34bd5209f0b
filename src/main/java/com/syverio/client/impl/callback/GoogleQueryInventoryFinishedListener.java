/*
 * Finishes an inventory query by consuming any owned gas product still in the inventory. It does
 * nothing if the helper is gone or the query failed. Otherwise it looks up a purchase for each
 * product id in the configured gas map. Each purchase found goes through an async consume handled
 * by GoogleOnConsumeFinishedListener, the same path as a new gas purchase.
 */
package com.syverio.client.impl.callback;

import com.syverio.client.api.utils.XGLog;
import com.syverio.client.impl.GoogleManager;
import com.syverio.client.impl.util.IabHelper;
import com.syverio.client.impl.util.IabResult;
import com.syverio.client.impl.util.Inventory;
import com.syverio.client.impl.util.Purchase;

import java.util.Map;

public class GoogleQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener{

	@Override
	public void onQueryInventoryFinished(IabResult result,
			Inventory inventory) {
		XGLog.i( "Query inventory finished.");
        if (GoogleManager.getInstance().getHelper() != null){
        	// 如果查询失败
        	if (result.isFailure()) {
        		XGLog.i( "Query inventory was fail.");
        		return;
        	}
        	// 查询成功
        	XGLog.i( "Query inventory was successful.");
        	/*
        	 * 检查是否 全部消费了
        	 */
        	Map<String,String> productMap = GoogleManager.getInstance().getSdkConfig().getGasProducts();
        	if(productMap!= null && !productMap.isEmpty()){
        		 // The map's values, not its keys, are the product ids looked up. Two keys mapped
        		 // to the same id start two consumes for that purchase.
        		 for(String productId : productMap.values()){
        			 //如果有汽油，说明有未消费?
             		Purchase gasPurchase = inventory.getPurchase(productId);
             		XGLog.i( "查询消耗品，商品id : " + productId + ", 查询结果，Purchse ：" + gasPurchase); 
             		if (gasPurchase != null) {
             			XGLog.i( "We have gas. Consuming it. gas id is = " + productId);
             			// The purchase is looked up again here; it is the same inventory entry
             			// just checked as non-null.
             			GoogleManager.getInstance().getHelper().consumeAsync(
             					inventory.getPurchase(productId),
             					new GoogleOnConsumeFinishedListener());
             		}
             	 }
        	}
                 
        	XGLog.i( "Initial inventory query finished; enabling main UI.");	
        }
	}
	
}
