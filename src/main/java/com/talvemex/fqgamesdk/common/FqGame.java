/*
 * Static entry points a game calls into: it relays activity lifecycle events, stores the caller's
 * result listeners in public static fields, and hands each request to SdkCore, whose callbacks
 * read those fields when results arrive. On create it starts the HMS connection, and on resume and
 * pause it shows or hides the floating window. Each stored listener is a single slot, so a second
 * init, login, pay or payment-init call replaces the listener of the call before it. Init has to
 * succeed before login does anything, and login has to succeed before pay opens the payment
 * screen.
 */
package com.talvemex.fqgamesdk.common;

import android.app.Activity;
import android.content.Intent;

import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.cp.PayInfo;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.cp.RoleInfo;
import com.talvemex.fqgamesdk.config.GameConfig;
import com.talvemex.fqgamesdk.huawei.HuaweiSdk;
import com.talvemex.fqgamesdk.result.IResult;
import com.talvemex.fqgamesdk.result.OnExitListener;
import com.talvemex.fqgamesdk.result.SwitchAccountListener;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.ToastHelper;

public class FqGame {
    private static int sInvokeLoginTimes = 0;
    /**
     * Incremented by SdkCore.loginCallback on each successful login, even when no login listener
     * is set.
     */
    public static int sLoginSuccessTimes = 0;

    /**
     * Listener slots read by SdkCore's callbacks; each is null until its request method is first
     * called, and every callback skips a null slot.
     */
    public static IResult<String> sIResultInit;
    public static IResult<LoginInfo> sIResultLoginInfo;
    public static IResult<LoginInfo> sIResultHwSdkLogin;
    public static IResult<String> sIResultPay;
    public static IResult<PayInfo> sIResultHwSdkPayInit;
    public static SwitchAccountListener sSwitchAccountListener;
    public static OnExitListener sOnExitListener;
    private static final String TAG = "FQSDK_LOG";

    public static void onCreate(Activity act) {
        LogUtils.log(TAG, "onCreate: ");
        // Reads the merchant and app ids that HuaweiSdk.login and HuaweiSdk.pay later send, so
        // those stay null if this has not run.
        HuaweiSdk.init(act);
    }

    public static void onStart(Activity activity) {
        LogUtils.log(TAG, "onStart: ");
    }

    public static void onResume(Activity activity) {
        LogUtils.log(TAG, "onResume: ");
        // HuaweiSdk shows the floating window only when SdkCore.loggedIn is true, so this is safe
        // to reach before login.
        HuaweiSdk.showFloatWindow(activity);
    }

    public static void onPause(Activity activity) {
        LogUtils.log(TAG, "onPause: ");
        HuaweiSdk.hideFloatWindow(activity);
    }

    public static void onStop(Activity activity) {
        LogUtils.log(TAG, "onStop: ");
    }

    public static void onRestart(Activity activity) {
        LogUtils.log(TAG, "onRestart: ");
    }

    public static void onDestroy(Activity activity) {
        LogUtils.log(TAG, "onDestroy: ");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtils.log(TAG, "onNewIntent: ");
    }


    /**
     * 初始化
     */
    public static void init(Activity activity, IResult<String> mIResultInit) {
        sIResultInit = mIResultInit;
        // The listener is stored before the init screen starts, so it is already in place when
        // SdkCore.initCallback sets SdkCore.initialized and calls it.
        SdkCore.startInitActivity(activity);
    }

    /**
     * 登录
     */
    public static void login(Activity activity, IResult<LoginInfo> mILoginInfo) {
        sInvokeLoginTimes++;
        sIResultLoginInfo = mILoginInfo;
        // SdkCore.login does nothing unless init has succeeded, and while already logged in it
        // proceeds only during an account switch.
        SdkCore.login(activity);
    }

    public static void hwSdkLogin(String appId,String cpId,String ts,String playerId,String playerLevel,
                                  String gameAuthSign,IResult<LoginInfo> iResult){
        // HuaweiSdk calls this after an authenticated HMS sign-in, and SdkCore.hwLoginCallback
        // passes success to the listener stored here.
        FqGame.sIResultHwSdkLogin=iResult;
        SdkCore.hwLogin(appId,cpId,ts,playerId,playerLevel,gameAuthSign);
    }
    /**
     * 支付
     */
    public static void pay(Activity activity, PaymentInfo mPayInfo, IResult<String> mIResultPay) {
        sIResultPay = mIResultPay;
        // Without a successful login, SdkCore.pay shows a toast and this listener is not called.
        SdkCore.pay(activity, mPayInfo);
    }
    public static void hwSdkPayInit(String cpBillNo,String extraInfo,String orderAmount,String payChannel,
                                    String roleName,String remark,String uid,String payFlag,String subject,
                                    String serverId,String payScene,String productName,String productDesc,
                                    String cpId,String appId,IResult<PayInfo> mIResultSdkPayInit){
        // HuaweiSdk.pay calls this with fixed channel, scene and flag values, and
        // SdkCore.hwPayInitCallback delivers the result to this listener.
        sIResultHwSdkPayInit=mIResultSdkPayInit;
        SdkCore.hwPayInit(cpBillNo,extraInfo,orderAmount,payChannel,roleName,remark,uid,
                          payFlag,subject,serverId,payScene,productName,productDesc,cpId,appId);
    }
    /**
     * 设置切换账号监听
     */
    public static void setSwitchAccountListener(SwitchAccountListener switchAccountListener) {
        sSwitchAccountListener = switchAccountListener;
    }

    /**
     * 切换账号
     */
    public static void switchAccount() {
        // The flag lets the next login call reach HMS even while loggedIn is true, and it stays
        // set until a login succeeds.
        SdkCore.switchingAccount=true;
        SdkCore.switchAccount();
    }

    /**
     * 提交角色信息
     */
    public static void commitRoleInfo(RoleInfo roleInfo) {
        SdkCore.commitRoleInfo(roleInfo);
    }

    public static void exit(Activity activity, OnExitListener ofEixtListener) {
        sOnExitListener = ofEixtListener;
        // The listener is stored before the dialog opens so the confirm button can call it;
        // confirming kills the process only when a listener is set.
        SdkCore.showExitDialog(activity);
    }

    public static String getH5GameUrl() {
        return GameConfig.h5GameUrl;
    }
    public static void logout(){
        // The session ids are cleared only while logged in, but the toast appears on every call.
        SdkCore.logout();
        ToastHelper.show("用户已退出，请重新登录");
    }
}
