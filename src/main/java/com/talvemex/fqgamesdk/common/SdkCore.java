/*
 * Holds the SDK's init and login state in static flags and turns requests forwarded by FqGame into
 * screen launches, HMS calls or server requests. Results come back through the public ICallBack
 * fields, which update the flags and then forward to the listener FqGame stored for that request.
 * The initialized flag gates login, and loggedIn gates payment, role reporting, account switching
 * and the HMS floating window. On account switch or logout the token, session and uid in
 * GameConfig are reset to empty strings.
 */
package com.talvemex.fqgamesdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.bean.cp.PayInfo;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.cp.RoleInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.config.GameConfig;
import com.talvemex.fqgamesdk.huawei.HuaweiSdk;
import com.talvemex.fqgamesdk.init.InitActivity;
import com.talvemex.fqgamesdk.login.LoginLauncher;
import com.talvemex.fqgamesdk.pay.PayActivity;
import com.talvemex.fqgamesdk.pay.request.PayInitRequester;
import com.talvemex.fqgamesdk.result.ICallBack;
import com.talvemex.fqgamesdk.utils.AppHelper;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.RequestBuilder;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;
import com.talvemex.fqgamesdk.utils.ToastHelper;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TDGAAccount;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public final class SdkCore {

    /**
     * Set to true by initCallback on success and back to false on failure.
     */
    public static boolean initialized = false;
    /**
     * Becomes true on loginCallback success, and is reset by login failure, switchAccount and
     * logout.
     */
    public static boolean loggedIn = false;
    /**
     * Set by FqGame.switchAccount and cleared by a successful login.
     */
    public static boolean switchingAccount = false;

    protected static void startInitActivity(Activity activity) {
        // Only launches the init screen; initialized changes when initCallback is invoked.
        activity.startActivity(new Intent(activity, InitActivity.class));
        LogUtils.log("FQSDK_LOG", "init: startActivity");
    }

    protected static void login(Activity activity) {
        // Not initialized shows a failure toast, an account switch always goes to HMS login, and
        // otherwise only a logged-out state does. With initialized true, loggedIn true and
        // switchingAccount false, nothing is called and no listener fires.
        if (initialized) {
            if(switchingAccount){
                Log.d("FQSDK_LOG", "login3: ");
                HuaweiSdk.login(activity);
            }
            else if (initialized && !loggedIn) {
                Log.d("FQSDK_LOG", "login4: ");
                HuaweiSdk.login(activity);
            }

        } else {
            Toast.makeText(activity, "初始化失败", Toast.LENGTH_SHORT).show();
        }
    }

    protected static void hwLogin(String appId, String cpId, String ts, String playerId,
                                  String playerLevel, String gameAuthSign) {
        LoginLauncher.hwLogin(appId,cpId,ts,playerId,playerLevel,gameAuthSign);
    }

    protected static void pay(Activity activity, PaymentInfo paymentInfo) {
        // The prompt text is a string resource looked up by name at runtime.
        if (loggedIn) {
            activity.startActivity(PayActivity.createIntent(activity, paymentInfo));
        } else {
            ToastHelper.show(AppHelper.getString(AppHelper.getResId("please_login_first", "string")));
        }
    }

    protected static void hwPayInit(String cpBillNo,String extraInfo,String orderAmount,String payChannel,
                                    String roleName,String remark,String uid,String payFlag,String subject,
                                    String serverId,String payScene,String productName,String productDesc,
                                    String cpId,String appId){
        // Pass-through; hwPayInitCallback forwards payment-init results to
        // FqGame.sIResultHwSdkPayInit.
        PayInitRequester.request(cpBillNo,extraInfo,orderAmount,payChannel,roleName,remark,uid,payFlag,
                                subject,serverId,payScene,productName,productDesc,cpId,appId);
    }

    protected static void switchAccount() {
        // Does nothing when not logged in, so no logout event reaches the listener.
        if (loggedIn) {
            loggedIn = false;
            // The session ids are cleared before the listener runs, so onLogout already sees an
            // empty GameConfig uid.
            clearSessionData();

            if (FqGame.sSwitchAccountListener != null) {
                FqGame.sSwitchAccountListener.onLogout();
                // loggedIn is already false here, so the SdkCore.logout inside FqGame.logout
                // changes nothing and only its toast appears; with no listener set, neither the
                // event nor the toast happens.
                FqGame.logout();
            }
        }
    }

    protected static void logout(){
        // A second call finds loggedIn false and returns without touching GameConfig.
        if(loggedIn){
            loggedIn=false;
            clearSessionData();


        }
    }

    protected static void commitRoleInfo(final RoleInfo roleInfo) {
        // Role data is sent only while logged in; otherwise the call returns without doing
        // anything.
        if (SdkCore.loggedIn) {
            HuaweiSdk.saveRoleInfo(roleInfo);
            // The server request runs after the HMS save is started; only a server response with
            // TalkingData enabled records the role there, and errors are ignored.
            RetrofitUtils.getInstance().sendServer(RequestBuilder.getInstance().buildRoleRequest(roleInfo), new Observer<ResultContent<JSONObject>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResultContent<JSONObject> t) {
                    if (InitActivity.talkingDataEnabled) {
                        TalkingDataAppCpa.onCreateRole(roleInfo.getRoleName());

                        TDGAAccount account = TDGAAccount.setAccount(roleInfo.getUid());
                        account.setAccountType(TDGAAccount.AccountType.REGISTERED);
                        // getRoleLev has to hold a decimal integer such as "12", because parseInt
                        // throws NumberFormatException otherwise.
                        account.setLevel(Integer.parseInt(roleInfo.getRoleLev()));
                        account.setGameServer(roleInfo.getGameServerId());
                        account.setAccountName(roleInfo.getRoleName());
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    protected static void showExitDialog(final Activity activity) {
        // The title and button texts are resource ids found by name, and the cancel button only
        // dismisses the dialog.
        new AlertDialog.Builder(activity).
                setTitle(AppHelper.getResId("are_you_sure_quit_game", "string")).
                setPositiveButton(AppHelper.getResId("confirm_exit", "string"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (FqGame.sOnExitListener != null) {
                            FqGame.sOnExitListener.onExit();
                            // The process is killed right after the game's onExit returns, so
                            // onExit has to finish its cleanup synchronously; with no listener
                            // set, confirming only closes the dialog.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                }).
                setNegativeButton(AppHelper.getResId("cancel_exit", "string"), null).create().show();
    }

    /**
     * The flag is updated before the game's listener runs, so that listener can call login right
     * away.
     */
    public static ICallBack<String> initCallback = new ICallBack<String>() {
        @Override
        public void onSuccess(String entity) {
            initialized = true;
            if (FqGame.sIResultInit != null) {
                FqGame.sIResultInit.onSuccess(entity);
            }
        }

        @Override
        public void onFail(String msg) {
            initialized = false;
            if (FqGame.sIResultInit != null) {
                FqGame.sIResultInit.onFail(msg);
            }
        }
    };
    public static ICallBack<LoginInfo> loginCallback = new ICallBack<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo loginInfo) {
            // The flags are updated and the uid stored before the game's listener runs, so calls
            // made from inside onSuccess see the logged-in state.
            loggedIn = true;
            switchingAccount = false;
            GameConfig.uid = loginInfo.getUid();
            if (InitActivity.talkingDataEnabled) {
                TalkingDataAppCpa.onLogin(loginInfo.getUid());
                TDGAAccount.setAccount(loginInfo.getUid());
            }
            if (FqGame.sIResultLoginInfo != null) {
                FqGame.sIResultLoginInfo.onSuccess(loginInfo);
            }
            ++FqGame.sLoginSuccessTimes;
            Log.i("FqGameTimes", "登录成功次数: " + FqGame.sLoginSuccessTimes + "uid:" + loginInfo.getUid());
        }

        @Override
        public void onFail(String msg) {
            loggedIn = false;
            if (FqGame.sIResultLoginInfo != null) {
                FqGame.sIResultLoginInfo.onFail(msg);
            }
        }
    };

    /**
     * Success goes to the listener stored by FqGame.hwSdkLogin, which in HuaweiSdk completes the
     * SDK login; failure is passed to FqGame.sIResultLoginInfo instead.
     */
    public static ICallBack<LoginInfo> hwLoginCallback=new ICallBack<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo entity) {
            if(FqGame.sIResultHwSdkLogin!=null){
                FqGame.sIResultHwSdkLogin.onSuccess(entity);
            }
        }

        @Override
        public void onFail(String msg) {
            if(FqGame.sIResultLoginInfo!=null) {
                FqGame.sIResultLoginInfo.onFail(msg);
            }
        }
    };
    /**
     * Both outcomes go straight to the listener stored by FqGame.pay; HuaweiSdk sends fixed status
     * strings through it, not the HMS return code.
     */
    public static ICallBack<String> payCallback = new ICallBack<String>() {
        @Override
        public void onSuccess(String msg) {

            Log.d("FQSDK_LOG", "支付回调onSuccess11: ");
            if (FqGame.sIResultPay != null) {
                Log.d("FQSDK_LOG", "支付回调onSuccess22: ");
                FqGame.sIResultPay.onSuccess(msg);

            }
        }

        @Override
        public void onFail(String msg) {
            if (FqGame.sIResultPay != null) {
                FqGame.sIResultPay.onFail(msg);
            }
        }
    };
    /**
     * Relays the payment-init result to whichever listener the last FqGame.hwSdkPayInit call
     * stored.
     */
    public static ICallBack<PayInfo> hwPayInitCallback = new ICallBack<PayInfo>() {
        @Override
        public void onSuccess(PayInfo entity) {
            if (FqGame.sIResultHwSdkPayInit != null) {
                FqGame.sIResultHwSdkPayInit.onSuccess(entity);
            }
        }

        @Override
        public void onFail(String msg) {
            if (FqGame.sIResultHwSdkPayInit != null) {
                FqGame.sIResultHwSdkPayInit.onFail(msg);
            }
        }
    };
    /**
     * Empty strings are written rather than null, so readers of GameConfig get empty values after
     * logout.
     */
    private static void clearSessionData() {
        GameConfig.token = "";
        GameConfig.session = "";
        GameConfig.uid = "";
    }
}
