/*
 * Sends the Huawei sign-in values to the SDK server through RetrofitUtils, after RequestBuilder
 * builds them into a login request. A successful answer stores the token in GameConfig and hands
 * uid and token to SdkCore.hwLoginCallback. Any failure message goes to the same callback's
 * onFail.
 */
package com.talvemex.fqgamesdk.login;

import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.common.SdkCore;
import com.talvemex.fqgamesdk.config.GameConfig;
import com.talvemex.fqgamesdk.utils.RequestBuilder;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;
import com.talvemex.fqgamesdk.utils.ServerObserver;

import org.json.JSONObject;

/**
 * Has the SDK server verify a Huawei sign-in and give the game account (uid, token).
 */
public class LoginLauncher {
    public static void hwLogin(String appId, String cpId, String ts, String playerId,
                               String playerLevel, String gameAuthSign) {
        RequestBuilder.Request request = RequestBuilder.getInstance()
                .buildLoginRequest(appId, cpId, ts, playerId, playerLevel, gameAuthSign);
        RetrofitUtils.getInstance().sendServer(request, new ServerObserver("uid", "登录失败") {
            @Override
            protected void onAnswer(JSONObject body) {
                // Stored before the callback runs, so code reacting to success already sees the
                // new token; a missing token reads as "".
                GameConfig.token = body.optString("token");
                SdkCore.hwLoginCallback.onSuccess(new LoginInfo(body.optString("uid"), GameConfig.token));
            }

            @Override
            protected void onFail(String msg) {
                SdkCore.hwLoginCallback.onFail(msg);
            }
        });
    }
}
