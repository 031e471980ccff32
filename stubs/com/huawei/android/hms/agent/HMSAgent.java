// Stand-in for the Huawei HMS agent (sign-in and billing services, not rebuilt here).
// Connect always succeeds. Game sign-in answers, by default, the player signed in on this device;
// billing answers unpaid (cancelled) unless a test's own call set another answer.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.provider.Settings;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;

public final class HMSAgent {
	public static final int PAY_CANCELED = 30000;
	public static Activity connected;

	public static void connect(Activity activity, ConnectHandler handler) {
		connected = activity;
		handler.onConnect(0);
	}

	public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
		handler.onResult(0);
	}

	public static final class Game {
		public static int loginCount;
		public static boolean floatWindowShown;
		public static GamePlayerInfo savedPlayer;
		private static boolean answerSet;
		private static int answerCode;
		private static GameUserData answerUser;

		/** For tests: the next sign-in answers this instead of the device's player. */
		public static void answer(int retCode, GameUserData user) {
			answerSet = true;
			answerCode = retCode;
			answerUser = user;
		}

		public static void reset() {
			answerSet = false;
			answerUser = null;
			loginCount = 0;
			floatWindowShown = false;
			savedPlayer = null;
		}

		public static void login(LoginHandler handler, int forceLogin) {
			loginCount++;
			if (answerSet) {
				answerSet = false;
				handler.onResult(answerCode, answerUser);
			} else {
				handler.onResult(0, devicePlayer());
			}
		}

		private static GameUserData devicePlayer() {
			String androidId = connected == null ? null
					: Settings.Secure.getString(connected.getContentResolver(), Settings.Secure.ANDROID_ID);
			GameUserData user = new GameUserData();
			user.setPlayerId("hw" + Integer.toHexString(String.valueOf(androidId).hashCode()));
			user.setDisplayName("玩家" + user.getPlayerId());
			user.setIsAuth(1);
			user.setPlayerLevel(1);
			user.setTs(String.valueOf(System.currentTimeMillis()));
			user.setGameAuthSign(Integer.toHexString((user.getPlayerId() + user.getTs()).hashCode()));
			return user;
		}

		public static void savePlayerInfo(GamePlayerInfo info, SaveInfoHandler handler) {
			savedPlayer = info;
			handler.onResult(0);
		}

		public static void showFloatWindow(Activity activity) {
			floatWindowShown = true;
		}

		public static void hideFloatWindow(Activity activity) {
			floatWindowShown = false;
		}
	}

	public static final class Pay {
		public static PayReq lastRequest;
		private static boolean answerSet;
		private static int answerCode;
		private static Object answerResult;

		/** For tests only: the next payment answers this; without it every payment is unpaid. */
		public static void answer(int retCode, Object payResultInfo) {
			answerSet = true;
			answerCode = retCode;
			answerResult = payResultInfo;
		}

		public static void reset() {
			answerSet = false;
			answerResult = null;
			lastRequest = null;
		}

		public static void pay(PayReq request, PayHandler handler) {
			lastRequest = request;
			if (answerSet) {
				answerSet = false;
				handler.onResult(answerCode, answerResult);
			} else {
				handler.onResult(PAY_CANCELED, null);
			}
		}
	}
}
