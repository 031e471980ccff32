/*
 * Bridges the SDK to HMS. init reads the merchant and app ids from manifest metadata and connects,
 * and login signs the player in; when HMS reports an authenticated player, it exchanges the signed
 * player data for an SDK login through FqGame.hwSdkLogin. pay first requests order data through
 * FqGame.hwSdkPayInit and keeps the returned sign and order id in static fields. It then builds an
 * HMS payment request from them and verifies the signed result with the embedded public key before
 * reporting through SdkCore.payCallback. These steps share static fields, so init has to run first
 * and only one payment should be in progress at a time.
 */
package com.talvemex.fqgamesdk.huawei;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.cp.PayInfo;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.cp.RoleInfo;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.common.SdkCore;
import com.talvemex.fqgamesdk.result.IResult;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HuaweiSdk {
    /**
     * The activity from the last init call, used for toasts in callbacks that have no activity of
     * their own.
     */
    public static Activity activity;
    private static String TAG = "FQSDK_LOG";
    /**
     * Read from manifest metadata in init and sent with login and payment; null if init did not
     * read them.
     */
    private static String appId;
    private static String cpId;
    /**
     * Used by PaySignUtil.checkSign to verify the signed payment result.
     */
    private static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgNWU9vTSkuGiMRYSKY7pvaoiSpBEJd4u7HuFXJ0Dus102o/7WiHFzELxKAQSv9dG0ODGI3C17HKfHPsR1xCP+Skr5IGUoTau/AMbzqc1lR5I+vfjizzwHx3CTUSw8TI6WJrjCVpJX1V+r0XtVGv0dwjYolhPgSrQ/X6ptMOmu17ovQL8DidJqu79qZag5977WNOnqoyq7uwAMmLUPbovCSY2A7Pg1/HCBRrdC5aytf0L0EuqdNeBSG71XCyfEJQCwtUZUyxtl9Icz1EKfqpBekNdRl/DatIDfJ01XQSWpJbcEDzK2DxokniVDDKrkWKLIJT8djcVNQLT898aweB6DwIDAQAB";
    private static String uid;
    private static String token;
    /**
     * Rebuilt from uid and token after each successful SDK login.
     */
    public static LoginInfo loginInfo;
    public static PaymentInfo paymentInfo;

    /**
     * Set from the payment-init response and read by buildPayRequest, so they always describe the
     * most recent order.
     */
    private static String paySign;
    private static String orderId;
    /**
     * These are sent unchanged with every payment-init request.
     */
    private static String payChannel = "5";
    private static String payScene = "10";
    private static String payFlag = "0";

    public static void init(final Activity act) {
        activity=act;
        //根据包名获取appid 等
        try {
            // GET_META_DATA is needed here; without it, Android leaves metaData null.
            ApplicationInfo applicationInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                try {
                    String cpIdString = applicationInfo.metaData.getString("com.huawei.hms.client.cpid");
                    // Keeps the segment after the first '=' of the metadata value, so "x=123"
                    // gives "123". Only NullPointerException is caught, so a missing bundle or key
                    // shows a toast and leaves the ids unset.
                    cpId = cpIdString.split("=")[1];
                    String appIdString = applicationInfo.metaData.getString("com.huawei.hms.client.appid");
                    appId = appIdString.split("=")[1];
                }catch (NullPointerException e){
                    Toast.makeText(activity,"参数错误",Toast.LENGTH_SHORT).show();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The connect runs even when the ids could not be read, and the update check starts after
        // connect reports, whatever its result code.
        HMSAgent.connect(act, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                log("HMS connect end:" + rst);
                checkUpdate(act);
            }
        });
    }

    private static void checkUpdate(final Activity act){
        HMSAgent.checkUpdate(act, new CheckUpdateHandler(){
            @Override
            public void onResult(int rst){
                log("check app update rst:" + rst);

            }
        });
    }

    public static void log(String log) {
        Log.i(TAG, log);
    }

    public static void login(final Activity activity) {
        log("game login: begin");
        // Only retCode 0 with a non-null user continues; other codes are just logged, and no
        // listener is called.
        HMSAgent.Game.login(new LoginHandler() {
            @Override
            public void onResult(int retCode, Object rtnObj) {
                handleResult(retCode, (GameUserData) rtnObj);
            }

            public void handleResult(int retCode, GameUserData user) {
                if (retCode == 0 && user != null) {
                    log("game login: onResult: retCode=" + retCode + "  user=" + user.getDisplayName() + "|"
                            + user.getPlayerId() + "|" + user.getIsAuth() + "|" + user.getPlayerLevel());
                    // Only when isAuth is 1 is the player exchanged for an SDK login; otherwise
                    // nothing further happens and no listener is called.
                    if (user.getIsAuth() == 1 ) {
                        // The ts, playerId, level and gameAuthSign from HMS are passed unchanged,
                        // together with the ids read in init.
                        FqGame.hwSdkLogin(appId,cpId,user.getTs(),user.getPlayerId(),String.valueOf(user.getPlayerLevel()),user.getGameAuthSign(),new IResult<LoginInfo>() {
                            @Override
                            public void onSuccess(LoginInfo loginInfo) {
                                handleLogin(loginInfo);
                            }
                            // Stores the ids and marks the SDK logged in through loginCallback
                            // before showing the floating window, because showFloatWindow checks
                            // loggedIn.
                            public void handleLogin(LoginInfo loginInfo){
                                uid=loginInfo.getUid();
                                token=loginInfo.getToken();
                                HuaweiSdk.loginInfo=new LoginInfo(uid,token);
                                SdkCore.loginCallback.onSuccess(loginInfo);
                                showFloatWindow(activity);
                            }
                            @Override
                            public void onFail(String s) {
                                // Uses the activity from init for the toast, then reports the
                                // failure to the game's login listener.
                                Toast.makeText(HuaweiSdk.activity,s,Toast.LENGTH_SHORT).show();
                                SdkCore.loginCallback.onFail(s);
                            }

                        });
                    }
                } else {
                    log("game login: onResult: retCode=" + retCode);
                }
            }

            @Override
            public void onChange() {
                log("game login: login changed!");
                // A change of HMS account restarts the whole login, so the new player goes through
                // the same exchange.
                login(activity);
            }
        }, 1);
    }

    public static void saveRoleInfo(RoleInfo roleInfo) {
        // Maps the role's server, level and name onto the HMS player info; sociaty is sent empty.
        GamePlayerInfo info = new GamePlayerInfo();
        info.area = roleInfo.getGameServerId();
        info.rank = roleInfo.getRoleLev();
        info.role = roleInfo.getRoleName();
        info.sociaty = "";
        HMSAgent.Game.savePlayerInfo(info, new SaveInfoHandler() {
            @Override
            public void onResult(int retCode) {
                log("game savePlayerInfo: onResult=" + retCode);
            }
        });
    }

    public static void pay(final PaymentInfo payment) {
        // productName and productDesc are filled from subject and extraInfo, the same values
        // buildPayRequest uses, and cpId and appId come from init.
        FqGame.hwSdkPayInit(payment.getCpBillNo(),payment.getExtraInfo(),payment.getOrderAmount(),payChannel
        ,payment.getRoleName(),payment.getRemark(),payment.getUid(),payFlag,payment.getSubject(),
                payment.getServerId(),payScene,payment.getSubject(),payment.getExtraInfo(),cpId,
                appId,new IResult<PayInfo>() {
            @Override
            public void onSuccess(PayInfo payInfo) {
                handlePayInfo(payInfo);
            }
            public void handlePayInfo(PayInfo payInfo){
                // buildPayRequest reads these two fields, so they have to be set before the
                // payment request is built below.
                paySign=payInfo.getSign();
                paymentInfo = new PaymentInfo();
                orderId=payInfo.getOrderId();
                log("pay: begin");
                float price = 0;
                try {
                    // This is assigned before parsing, so paymentInfo holds this payment even when
                    // the amount is bad. A non-numeric amount leaves price at 0, and the request
                    // then carries "0.00".
                    paymentInfo = payment;
                    price = Float.valueOf(payment.getOrderAmount());
                } catch (NumberFormatException e) {
                    log("price format error");
                }
                HMSAgent.Pay.pay(buildPayRequest(price, payment), new PayHandler() {
                    @Override
                    public void onResult(int retCode, Object rtnObj) {
                        handlePayResult(retCode, (PayResultInfo) rtnObj);
                    }

                    public void handlePayResult(int retCode, PayResultInfo payResultInfo) {
                        if (retCode == 0 && payResultInfo != null) {
                            // A successful HMS result counts as paid only if its signature
                            // verifies against publicKey; otherwise the game receives onFail.
                            boolean checkRst = PaySignUtil.checkSign(payResultInfo, publicKey);
                            log("game pay: onResult: pay success and checksign=" + checkRst);
                            if(checkRst){
                                log("支付成功，发货");

                                SdkCore.payCallback.onSuccess("支付成功");
                            }else{
                                log("支付成功，发货");
                                SdkCore.payCallback.onFail("支付失败");
                            }
                        } else if (retCode == -1005 || retCode == 30002 || retCode == 30005) {
                            SdkCore.payCallback.onFail("支付失败");
                        } else {
                            log("game pay: onResult: pay fail=" + retCode);
                            SdkCore.payCallback.onFail("支付失败");
                        }


                    }
                });
            }

            @Override
            public void onFail(String s) {
                SdkCore.payCallback.onFail(s);
            }
        });

    }

    private static PayReq buildPayRequest(float price, PaymentInfo info) {
        PayReq req = new PayReq();
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom random = new SecureRandom();
        int rand = (random.nextInt() % 100000);
        rand = rand < 0 ? -rand : rand;
        String ext = String.format("%s%05d", simpleFormat.format(new Date()), rand);
        // The amount always has two decimals and a dot, so 6 becomes "6.00", because Locale.US is
        // used whatever the device locale.
        String amount = String.format(Locale.US, "%.2f", price);
        req.productName = info.getSubject();
        req.productDesc = info.getExtraInfo();
        // The merchant and application ids are set only when init read them; otherwise these
        // fields are left unset.
        if (cpId != null) {
            req.merchantId = cpId;
        }
        if (appId != null) {
            req.applicationID = appId;
        }
        req.amount = amount;
        // The order id from the payment-init response is used as the request id.
        req.requestId = orderId;
        req.country = "CN";
        req.currency = "CNY";
        req.sdkChannel = 3;
        req.urlVer = "2";
        req.merchantName = "Example Studio";
        req.serviceCatalog = "X6";
        req.extReserved = "";
        // The sign comes from the payment-init response rather than being computed on the device.
        req.sign=paySign;
        log(paySign);
        return req;
    }

    public static void showFloatWindow(Activity atv){
        // Both window methods do nothing before a successful login, so onResume and onPause can
        // call them at any time.
        if(SdkCore.loggedIn){
            HMSAgent.Game.showFloatWindow(atv);
        }
    }

    public static void hideFloatWindow(Activity atv){
        if(SdkCore.loggedIn){
            HMSAgent.Game.hideFloatWindow(atv);
        }
    }
}
