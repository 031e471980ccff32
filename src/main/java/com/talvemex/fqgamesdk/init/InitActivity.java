/*
 * Runs the SDK's startup screen. It shows a splash animation while it asks for phone-state
 * permission, then sends an init request to the server and reports the outcome through
 * SdkCore.initCallback. Depending on the server response it opens a close URL, forces or offers an
 * update, and stores configuration in static GameConfig fields, including the TalkingData ids used
 * to start analytics. Two flags, initFinished and splashFinished, gate finish(): the screen closes
 * only once both the init path and the animation have ended, in whichever order they finish.
 * App-wide lifecycle callbacks are registered here and removed in onDestroy.
 */
package com.talvemex.fqgamesdk.init;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.talvemex.fqgamesdk.config.GameConfig;
import com.talvemex.fqgamesdk.base.BaseActivity;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultInitBody;
import com.talvemex.fqgamesdk.common.SdkCore;
import com.talvemex.fqgamesdk.login.LoginActivity;
import com.talvemex.fqgamesdk.pay.PayActivity;
import com.talvemex.fqgamesdk.utils.AppHelper;
import com.talvemex.fqgamesdk.utils.DeviceUtils;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.RequestBuilder;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;
import com.talvemex.fqgamesdk.utils.ToastHelper;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TalkingDataGA;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class InitActivity extends BaseActivity {

	/**
	 * Set by onInitSuccess and onInitFail; together with splashFinished it decides when
	 * finishIfReady closes the screen.
	 */
	private boolean initFinished = false;
	private boolean splashFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppHelper.getResId("activity_init", "layout"));
		// Registered on the Application, so the callbacks fire for every activity of the app and
		// not only this one; the registration is undone in onDestroy.
		getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
		// Fills the name lists that lifecycleCallbacks compares against.
		loadActivityNames();
		// requestInit runs either here or from onRequestPermissionsResult, so GameConfig.deviceId
		// is already set when the request is built. Request code 1 is the one matched there.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
					1);
		} else {
			String deviceId = DeviceUtils.getDeviceId();
			GameConfig.deviceId = TextUtils.isEmpty(deviceId) ? "" : deviceId;
			requestInit();
		}


		// The splash plays at the same time as the permission prompt and the network request.
		showSplashAnimation();

		LogUtils.log("FQSDK_LOG","onCreate: ");
	}


	/**
	 * Collects the class names of every activity declared in the app's manifest, and separately
	 * lists LoginActivity and PayActivity. If the package lookup fails, manifestActivities stays
	 * empty.
	 */
	private void loadActivityNames() {
		manifestActivities = new ArrayList<>();
		try {
			PackageManager packageManager = AppHelper.getContext().getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(AppHelper.getContext().getPackageName(),
					PackageManager.GET_ACTIVITIES);
			for (ActivityInfo activityInfo : packageInfo.activities) {
				manifestActivities.add(activityInfo.name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		whitelistActivities = new ArrayList<>();
		whitelistActivities.add(LoginActivity.class.getName());
		whitelistActivities.add(PayActivity.class.getName());
	}

	private List<String> manifestActivities;
	private List<String> whitelistActivities;

	private Application.ActivityLifecycleCallbacks lifecycleCallbacks
			= new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {
			String activityName = activity.getClass().getName();
			boolean inList = false;
			for (String manifestActivity : manifestActivities) {
				if (activityName.equals(manifestActivity)) {
					inList = true;
					break;
				}
			}

			boolean inlistwhite = false;
			for (String whiteActivity : whitelistActivities) {
				if (activityName.equals(whiteActivity)) {
					inlistwhite = true;
					break;
				}
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (!AppHelper.isBackground()) {
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}
	};

	/**
	 * Inflates the splash layout over the whole decor view so it covers this activity's content.
	 * It consumes every touch, so nothing beneath it can be tapped while it plays. When the
	 * animator ends, the overlay is removed and splashFinished is set.
	 */
	private void showSplashAnimation() {
		final FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
		final View splashView = LayoutInflater.from(this)
				.inflate(AppHelper.getResId("anim_splash", "layout"), decorView, false);
		splashView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		decorView.addView(splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		Animator animator = AnimatorInflater.loadAnimator(this,
				AppHelper.getResId("splash", "animator"));
		animator.setTarget(splashView);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				decorView.removeView(splashView);

				splashFinished = true;
				finishIfReady();
			}
		});
		animator.start();
	}

	/**
	 * Left empty so Back cannot dismiss the screen before init reports a result.
	 */
	@Override
	public void
	onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	/**
	 * Both flags must be true, e.g. if init ends at 1 s and the splash at 2 s, the first call does
	 * nothing and the second one finishes. isFinishing prevents a second finish().
	 */
	private void finishIfReady() {
		if (!isFinishing() && initFinished && splashFinished) {
			finish();
			Log.d("FQSDK_LOG", "FinishInitActivity: ");
		}
	}

	/**
	 * A denial, an empty result array or another request code leaves deviceId empty, and init
	 * still proceeds.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (1 == requestCode
				&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			String deviceId = DeviceUtils.getDeviceId();
			GameConfig.deviceId = TextUtils.isEmpty(deviceId) ? "" : deviceId;
		} else {
			GameConfig.deviceId = "";
		}
		requestInit();
	}

	/**
	 * Builds the request body from RequestBuilder and sends it. onNext casts the response to
	 * ResultContent<ResultInitBody>, and onError reports init failure.
	 */
	private void requestInit() {
		RetrofitUtils.getInstance().init(RequestBuilder.getInstance().build(), new Observer() {

			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(Object o) {
				handleResponse((ResultContent<ResultInitBody>) o);
			}

			@Override
			public void onError(Throwable e) {
				onInitFail();
				LogUtils.log("FQSDK_LOG", "onError: 回调初始化失败");
			}

			@Override
			public void onComplete() {
			}

			public void handleResponse(ResultContent<ResultInitBody> resultContent) {
				// Only "00000" reads the body. "30046" shows the banned toast before failing, and
				// any other code fails without a message.
				switch (resultContent.getHead().getResponseCode()) {
					case "00000":

						handleInitResult(resultContent.getBody());
						// Runs after handleInitResult so it can use TalkingData ids that
						// applyInitConfig stored; the close and force-update branches do not
						// refresh those ids.
						initTalkingData(InitActivity.this);
						LogUtils.log("FQSDK_LOG", "onNext: " + resultContent.getBody().getIsFloatDisable());
						break;
					case "30046":
						ToastHelper.show(AppHelper.getResId("player_is_banned", "string"));
						onInitFail();
						break;
					default:
						onInitFail();
						break;
				}
				LogUtils.log("FQSDK_LOG", "onNext: " + resultContent.getHead().getResponseCode());
			}
		});
		LogUtils.log("FQSDK_LOG", "init: 发送了Https请求");
	}

	/**
	 * Close state is checked before update state, so a closed game never shows an update dialog. A
	 * forced update ("2") reports nothing until its button is tapped, so initFinished stays false
	 * and the screen stays open. An optional update ("1") stores the config now but reports
	 * success only from the dialog buttons.
	 */
	private void handleInitResult(ResultInitBody initBody) {
		if ("1".equals(initBody.getCloseState())) {
			openUrl(initBody.getCloseUrl());
			onInitFail();
		} else if ("2".equals(initBody.getUpdateState())) {
			showForceUpdateDialog(initBody.getUpdateUrl());
		} else if ("1".equals(initBody.getUpdateState())) {
			showOptionalUpdateDialog(initBody.getUpdateUrl());
			applyInitConfig(initBody);
		} else {
			applyInitConfig(initBody);
			onInitSuccess();
		}
	}

	/**
	 * Copies server settings into static GameConfig fields. Ad params are parsed only when longer
	 * than 20 characters, as "&"-separated key=value pairs. For example,
	 * "td_app_id=AAA&td_game_id=BBB" sets tdAppId to "AAA" and tdGameId to "BBB".
	 */
	private void applyInitConfig(ResultInitBody initBody) {
		if ("1".equals(initBody.getIsFloatDisable())) {
			GameConfig.floatDisabled = true;
		} else {
			GameConfig.floatDisabled = false;
		}
		GameConfig.linkQq = initBody.getLinkQq();
		GameConfig.linkTel = initBody.getLinkTel();
		GameConfig.h5GameUrl = initBody.getH5GameUrl();

		if (!initBody.getAdPrams().equals("") && initBody.getAdPrams().length() > 20) {
			// A pair with a known key but no "=" value makes split("=")[1] throw; the catch shows
			// a toast, and ids parsed before that point stay set.
			try {
				String[] prams = initBody.getAdPrams().split("&");
				for (int i = 0; i < prams.length; i++) {
					if (prams[i].split("=")[0].equals("td_app_id")) {
						GameConfig.tdAppId = prams[i].split("=")[1];
					}
					if (prams[i].split("=")[0].equals("td_game_id")) {
						GameConfig.tdGameId = prams[i].split("=")[1];
					}
				}
				GameConfig.tdDeviceId = TalkingDataAppCpa.getDeviceId(this);
			} catch (Exception e) {
				ToastHelper.show("ID配置错误");
				e.printStackTrace();
			}
		}
	}
	/**
	 * Stays false unless initTalkingData starts both trackers.
	 */
	public static boolean talkingDataEnabled = false;

	/**
	 * Starts both TalkingData trackers with GameConfig.channelId only when both ids are non-empty
	 * and longer than 10 characters; otherwise nothing is started.
	 */
	private void initTalkingData(Context context) {
		PaymentInfo paymentInfo = new PaymentInfo();
		paymentInfo.setTdAppId(GameConfig.tdAppId + "&" + GameConfig.tdGameId);
		if (!GameConfig.tdAppId.equals("") && !GameConfig.tdGameId.equals("")) {

			if (GameConfig.tdAppId.length() > 10 && GameConfig.tdGameId.length() > 10) {

				TalkingDataAppCpa.init(context, GameConfig.tdAppId, GameConfig.channelId);
				TalkingDataGA.init(context, GameConfig.tdGameId, GameConfig.channelId);
				talkingDataEnabled = true;
			}
		}
	}

	/**
	 * Tries the stock browser component first. If that activity does not exist, clearing the
	 * component lets the system choose any handler for the URL.
	 */
	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setComponent(null);
			startActivity(intent);
		}
	}

	/**
	 * Not cancelable and has only an update button, so the user cannot continue past it; tapping
	 * the button opens the URL and reports init failure.
	 */
	private void showForceUpdateDialog(final String url) {
		new AlertDialog.Builder(this)
				.setTitle(AppHelper.getResId("update_title", "string"))
				.setCancelable(false)
				.setPositiveButton(AppHelper.getResId("update", "string"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								openUrl(url);
								onInitFail();
							}
						})
				.create().show();
	}

	/**
	 * Non-cancelable, so the user must pick a button, and both buttons report success; the update
	 * button also opens the URL first.
	 */
	private void showOptionalUpdateDialog(final String url) {
		new AlertDialog.Builder(this)
				.setTitle(AppHelper.getResId("update_title", "string"))
				.setCancelable(false)
				.setPositiveButton(AppHelper.getResId("update", "string"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								openUrl(url);
								onInitSuccess();
							}
						})
				.setNegativeButton(AppHelper.getResId("cancel", "string"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onInitSuccess();
							}
						})
				.create().show();
	}

	/**
	 * The callback runs first; initFinished is then set, and finishIfReady closes the screen only
	 * if the splash has also ended.
	 */
	private void onInitSuccess() {
		SdkCore.initCallback.onSuccess(AppHelper.getString(AppHelper.getResId("init_success", "string")));
		initFinished = true;
		finishIfReady();
	}

	private void onInitFail() {
		SdkCore.initCallback.onFail(AppHelper.getString(AppHelper.getResId("init_fail", "string")));
		initFinished = true;
		finishIfReady();
	}
}
