/*
 * Clears pending consume records. Each constructor takes a snapshot of the holder's list; the
 * two-argument one first adds and persists the given purchase. run removes every record in the
 * snapshot by signature and rewrites the file on each removal.
 */
package com.syverio.client.impl.consume;

import java.util.ArrayList;
import java.util.List;

public class ConsumeValidator implements Runnable {

	private List<ConsumeSet.ConsumeItem> consumeList = new ArrayList<ConsumeSet.ConsumeItem>();


	public ConsumeValidator() {
		super();
		consumeList = ConsumeInfoHolder.getInstance().getConsumes();
	}

	public ConsumeValidator(String purchaseData, String signature) {
		super();
		ConsumeInfoHolder.getInstance().put(purchaseData,signature);
		consumeList = ConsumeInfoHolder.getInstance().getConsumes();
	}



	@Override
	public void run() {
		for(ConsumeSet.ConsumeItem item : consumeList){
			// 不处理验证，默认删除
			ConsumeInfoHolder.getInstance().remove(item.getSignature());
		}
	}


}
