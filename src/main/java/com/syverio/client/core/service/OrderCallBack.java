/*
 * Called once an order exists for a PayInfo, with the server's answer handed over beside the
 * original request.
 */
package com.syverio.client.core.service;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.core.entity.CreateOrderResponse;

public interface OrderCallBack {

    void onOrderCreated(PayInfo payInfo, CreateOrderResponse orderResponse);
}
