/*
 * Lazily created singleton that holds pending purchase and signature pairs in a ConsumeSet and
 * mirrors every change to the consume file. The constructor parses the file as a JSON array of
 * objects. Each object supplies INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE. put and remove
 * change the set and then rewrite the whole file.
 */
package com.syverio.client.impl.consume;

import com.syverio.client.impl.GoogleManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeInfoHolder {

	private static ConsumeInfoHolder instance = null;

	public static ConsumeInfoHolder getInstance(){
		if(instance == null){
			instance = new ConsumeInfoHolder();
		}
		return instance;
	}

	private ConsumeSet set = new ConsumeSet();

	private ConsumeInfoHolder() {
		String consumeInfo = 
				ConsumeInfoSerializer.load(GoogleManager.getInstance().getMainActivity());
		try {
			// An empty or unparsable file throws JSONException, which leaves the set empty or
			// holding only the entries read before the error.
			JSONArray array = new JSONArray(consumeInfo);
			for (int i = 0; i < array.length(); i++) {
				Object obj = array.get(i);
				// Array elements that are not objects are skipped silently.
				if (obj instanceof JSONObject) {
					String purchaseData = ((JSONObject) obj).getString("INAPP_PURCHASE_DATA");
					String signature = ((JSONObject) obj).getString("INAPP_DATA_SIGNATURE");
					set.add(purchaseData, signature);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public synchronized void put(String purchaseData, String signature){
		set.add(purchaseData, signature);
		// 存到本地
		ConsumeInfoSerializer.write(GoogleManager.getInstance().getMainActivity(), set);	
	}


	public synchronized void remove(String signature){
		set.remove(signature);
		ConsumeInfoSerializer.write(GoogleManager.getInstance().getMainActivity(), set);
	}
	/**
	 * ConsumeSet builds a new list on each call, so callers can iterate it while put or remove
	 * change the set.
	 */
	public List<ConsumeSet.ConsumeItem> getConsumes(){
		return set.getConsumeList();
	}

}
