package com.talvemex.fqgamesdk.pay.request;

import com.talvemex.fqgamesdk.bean.cp.PayInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.common.SdkCore;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.RequestBuilder;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;
import com.talvemex.fqgamesdk.utils.ToastHelper;

import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Asks the SDK server for an order (orderId and sign) before the Huawei payment.
 */
public class PayInitRequester {
    private static final String TAG = "FQSDK_LOG";

    public static void request(String cpBillNo, String extraInfo, String orderAmount, String payChannel,
                               String roleName, String remark, String uid, String payFlag, String subject,
                               String serverId, String payScene, String productName, String productDesc,
                               String cpId, String appId) {
        RequestBuilder.Request request = RequestBuilder.getInstance().buildPayInitRequest(cpBillNo,
                extraInfo, orderAmount, payChannel, roleName, remark, uid, payFlag, subject, serverId,
                payScene, productName, productDesc, cpId, appId);
        RetrofitUtils.getInstance().sendServer(request, new Observer<ResultContent<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResultContent<JSONObject> result) {
                JSONObject body = result.getBody();
                if ("00000".equals(result.getHead().getResponseCode()) && body != null
                        && !body.optString("orderId").isEmpty()) {
                    SdkCore.hwPayInitCallback.onSuccess(new PayInfo(body.optString("sign"), body.optString("orderId")));
                } else {
                    fail(result.getHead().getResponseMsg().isEmpty()
                            ? "下单失败" : result.getHead().getResponseMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.log(TAG, "payInit: " + e);
                fail("下单失败，请检查网络");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static void fail(String msg) {
        ToastHelper.show(msg);
        SdkCore.hwPayInitCallback.onFail(msg);
    }
}
