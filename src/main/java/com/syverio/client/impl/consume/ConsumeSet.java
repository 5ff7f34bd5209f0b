/*
 * In-memory set of pending purchases keyed by signature, with hand-built JSON used by
 * ConsumeInfoSerializer. Adding an item whose signature is already present replaces the earlier
 * purchase data.
 */
package com.syverio.client.impl.consume;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsumeSet {

	private Map<String,ConsumeItem> consumes = new HashMap<String, ConsumeSet.ConsumeItem>();

	public void add(String purchaseData, String signature){
		// Keying by signature lets remove work from the signature alone.
		consumes.put(signature,new ConsumeItem(purchaseData, signature));
	}

	public void remove(String signature){
		consumes.remove(signature);
	}

	public List<ConsumeItem> getConsumeList(){
		return new ArrayList<ConsumeSet.ConsumeItem>(consumes.values());
	}

	/**
	 * 转换成json数组
	 * 结果为: 
	 *  [item1,item2,...]
	 * @return
	 */
	public String toJsonArrayString(){
		StringBuilder sb = new StringBuilder();
		int size = consumes.size();
		// The size and the snapshot list come from the same map, so every index is valid. Order
		// follows HashMap iteration, not insertion. Two items give "[a,b]" and none gives "[]".
		List<ConsumeItem> tempSet = getConsumeList();
		for(int i=0; i<size; i++){
			String jsonArrayItem = tempSet.get(i).toJson();
			sb.append(jsonArrayItem);
			if(i<size-1){
				sb.append(",");
			}
		}
		return "[" + sb + "]";
	}

	public class ConsumeItem{

		public ConsumeItem(String purchaseData, String signature) {
			super();
			this.purchaseData = purchaseData;
			this.signature = signature;
		}
		private String purchaseData;
		
		private String signature;

		public String getPurchaseData() {
			return purchaseData;
		}

		public void setPurchaseData(String purchaseData) {
			this.purchaseData = purchaseData;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}
		
		/**
		 * 转json字符串, 结果类似如此 : 
		 * { "INAPP_PURCHASE_DATA" : {商品信息}, "INAPP_DATA_SIGNATURE":"签名串" }
		 * @return
		 */
		public String toJson(){
			// purchaseData is inserted unquoted, so it must already be JSON object text. The
			// signature is put in quotes without escaping.
			return "{\"INAPP_PURCHASE_DATA\":" + purchaseData + 
					",\"INAPP_DATA_SIGNATURE\":\"" + signature + "\"}";
		}

	}


}
