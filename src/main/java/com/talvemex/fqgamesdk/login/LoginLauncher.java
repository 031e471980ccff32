package com.talvemex.fqgamesdk.login;

import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.common.SdkCore;
import com.talvemex.fqgamesdk.config.GameConfig;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.RequestBuilder;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;
import com.talvemex.fqgamesdk.utils.ToastHelper;

import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Has the SDK server verify a Huawei sign-in and give the game account (uid, token).
 */
public class LoginLauncher {
    private static final String TAG = "FQSDK_LOG";

    public static void hwLogin(String appId, String cpId, String ts, String playerId,
                               String playerLevel, String gameAuthSign) {
        RequestBuilder.Request request = RequestBuilder.getInstance()
                .buildLoginRequest(appId, cpId, ts, playerId, playerLevel, gameAuthSign);
        RetrofitUtils.getInstance().sendServer(request, new Observer<ResultContent<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResultContent<JSONObject> result) {
                JSONObject body = result.getBody();
                if ("00000".equals(result.getHead().getResponseCode()) && body != null
                        && !body.optString("uid").isEmpty()) {
                    GameConfig.token = body.optString("token");
                    SdkCore.hwLoginCallback.onSuccess(new LoginInfo(body.optString("uid"), GameConfig.token));
                } else {
                    fail(result.getHead().getResponseMsg().isEmpty()
                            ? "登录失败" : result.getHead().getResponseMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.log(TAG, "hwLogin: " + e);
                fail("登录失败，请检查网络");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static void fail(String msg) {
        ToastHelper.show(msg);
        SdkCore.hwLoginCallback.onFail(msg);
    }
}
