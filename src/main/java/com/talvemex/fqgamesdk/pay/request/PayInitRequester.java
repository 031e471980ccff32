/*
 * Turns the game's order fields into a pay init request through RequestBuilder and sends it to the
 * SDK server. A successful body gives the sign and order id for a PayInfo, which goes to
 * SdkCore.hwPayInitCallback. The same callback also gets any failure message.
 */
package com.talvemex.fqgamesdk.pay.request;

import com.talvemex.fqgamesdk.bean.cp.PayInfo;
import com.talvemex.fqgamesdk.common.SdkCore;
import com.talvemex.fqgamesdk.utils.RequestBuilder;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;
import com.talvemex.fqgamesdk.utils.ServerObserver;

import org.json.JSONObject;

/**
 * Asks the SDK server for an order (orderId and sign) before the Huawei payment.
 */
public class PayInitRequester {
    /**
     * All fifteen values are passed by position, in this same order, to buildPayInitRequest, so
     * swapping two strings silently sends the wrong field.
     */
    public static void request(String cpBillNo, String extraInfo, String orderAmount, String payChannel,
                               String roleName, String remark, String uid, String payFlag, String subject,
                               String serverId, String payScene, String productName, String productDesc,
                               String cpId, String appId) {
        RequestBuilder.Request request = RequestBuilder.getInstance().buildPayInitRequest(cpBillNo,
                extraInfo, orderAmount, payChannel, roleName, remark, uid, payFlag, subject, serverId,
                payScene, productName, productDesc, cpId, appId);
        RetrofitUtils.getInstance().sendServer(request, new ServerObserver("orderId", "下单失败") {
            @Override
            protected void onAnswer(JSONObject body) {
                // Missing keys read as "", not null.
                SdkCore.hwPayInitCallback.onSuccess(new PayInfo(body.optString("sign"), body.optString("orderId")));
            }

            @Override
            protected void onFail(String msg) {
                SdkCore.hwPayInitCallback.onFail(msg);
            }
        });
    }
}
