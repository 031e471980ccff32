/*
 * Covers the SDK login flow: AppActivity.loginSdk and FqGame.login go through HMSAgent.Game, post
 * a signed form to the server's sdk/login, and leave the account in GameConfig and SdkCore.
 * PayRoleExitTest reuses launch and the static login, so launch must reset every static the SDK
 * keeps between tests before it starts the game. launch also marks the SDK initialised itself, so
 * no test has to wait for InitActivity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.talvemex.fqgamesdk.bean.cp.LoginInfo;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.common.SdkCore;
import com.talvemex.fqgamesdk.config.GameConfig;
import com.talvemex.fqgamesdk.init.InitActivity;
import com.talvemex.fqgamesdk.result.IResult;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Toast shown when the user is logged out; both account switching and a second logout show it.
	 */
	static final String OUT = "用户已退出，请重新登录";
	private ActivityController<AppActivity> app;
	private final List<String> results = new ArrayList<>();

	// fresh SDK state, initialised (init has its own tests)
	static ActivityController<AppActivity> launch() {
		// The statics are reset before the launch, while initialized is set only afterwards,
		// because the launch's InitActivity start is discarded without running.
		SdkCore.initialized = SdkCore.loggedIn = SdkCore.switchingAccount = InitActivity.talkingDataEnabled = false;
		GameConfig.uid = GameConfig.token = "";
		HMSAgent.Game.reset();
		HMSAgent.Pay.reset();
		Cocos2dxLuaJavaBridge.clear();
		TalkingDataAppCpa.events.clear();
		ActivityController<AppActivity> app = TestServer.launchApp();
		shadowOf(app.get()).getNextStartedActivity();
		SdkCore.initialized = true;
		return app;
	}

	/**
	 * Calls loginSdk with Lua callback fn and waits for the account JSON that Lua receives.
	 */
	static String login(int fn) {
		AppActivity.loginSdk(fn);
		TestServer.await("login", () -> !Cocos2dxLuaJavaBridge.received(fn).isEmpty());
		return Cocos2dxLuaJavaBridge.received(fn).get(0);
	}

	@Before
	public void setUp() {
		app = launch();
	}

	/**
	 * A non-null user is queued as HMSAgent.Game's answer, with code 0, before logging in; when
	 * user is null, no answer is queued.
	 */
	private void login(GameUserData user) {
		if (user != null) {
			HMSAgent.Game.answer(0, user);
		}
		FqGame.login(app.get(), new IResult<LoginInfo>() {
			public void onSuccess(LoginInfo info) {
				results.add("ok:" + info.getUid());
			}

			public void onFail(String msg) {
				results.add("fail:" + msg);
			}
		});
	}

	private static GameUserData player(String id, int isAuth) {
		GameUserData user = new GameUserData();
		user.setPlayerId(id);
		user.setIsAuth(isAuth);
		return user;
	}

	@Test
	public void loginSdkHandsLuaTheAccount() throws Exception {
		InitActivity.talkingDataEnabled = true;
		JSONObject account = new JSONObject(login(1));
		Map<String, String> form = TestServer.get().received("sdk/login");
		// The form carries the configured appId and cpId, a playerId starting with hw, level 1,
		// and a non-empty timestamp and signature.
		assertEquals("100512345", form.get("appId"));
		assertEquals("890086000102512345", form.get("cpId"));
		assertTrue(form.get("playerId").startsWith("hw"));
		assertEquals("1", form.get("playerLevel"));
		assertFalse(form.get("ts").isEmpty() || form.get("gameAuthSign").isEmpty());
		assertEquals(1001, account.getInt("appId"));
		assertEquals(GameConfig.uid, account.getString("uid"));
		assertEquals(GameConfig.token, account.getString("token"));
		assertTrue(GameConfig.uid.startsWith("u") && SdkCore.loggedIn && HMSAgent.Game.floatWindowShown);
		// With talkingDataEnabled, the login is reported exactly once to TalkingDataAppCpa as a
		// login event for the uid.
		assertEquals(Arrays.asList("login:" + GameConfig.uid), TalkingDataAppCpa.events);
	}

	@Test
	public void switchAccountCallsBackLoginAndNextLoginAsksHms() {
		login(1);
		// backLogin registers callback 2, which switchAccount calls with an empty string after it
		// clears uid, token and session.
		AppActivity.backLogin(2);
		FqGame.switchAccount();
		TestServer.await("backLogin", () -> !Cocos2dxLuaJavaBridge.received(2).isEmpty());
		assertEquals(Arrays.asList(""), Cocos2dxLuaJavaBridge.received(2));
		assertEquals("", GameConfig.uid + GameConfig.token + GameConfig.session);
		assertEquals(OUT, ShadowToast.getTextOfLatestToast());
		login(3);
		// The login after the switch asks HMSAgent again instead of reusing the cleared account,
		// so the count reaches 2.
		assertEquals(2, HMSAgent.Game.loginCount);
	}

	@Test
	public void loginRules() {
		// While uninitialised, login only shows a toast and never reaches HMSAgent.
		SdkCore.initialized = false;
		login(null);
		assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, HMSAgent.Game.loginCount);

		SdkCore.initialized = true;
		login(player("p1", 0));
		login(player("", 1));
		// Only one failure is recorded for the two attempts, and it is the empty-id one;
		// SdkCore.loggedIn stays false.
		TestServer.await("refusal", () -> !results.isEmpty());
		assertEquals(Arrays.asList("fail:缺少玩家ID"), results);
		assertEquals("缺少玩家ID", ShadowToast.getTextOfLatestToast());
		assertFalse(SdkCore.loggedIn);

		login(null);
		TestServer.await("login", () -> results.size() == 2);
		login(null);
		assertEquals(3, HMSAgent.Game.loginCount);
		assertEquals(2, results.size());
	}

	@Test
	public void floatWindowOnlyWhenLoggedInAndLogout() {
		// Resuming before login shows no float window; once logged in, pause hides it and resume
		// shows it again.
		app.pause().resume();
		assertFalse(HMSAgent.Game.floatWindowShown);
		login(1);
		app.pause();
		assertFalse(HMSAgent.Game.floatWindowShown);
		app.resume();
		assertTrue(HMSAgent.Game.floatWindowShown);

		FqGame.logout();
		assertFalse(SdkCore.loggedIn);
		assertEquals("", GameConfig.uid);
		// After logout, pausing does not hide the float window, and a second logout shows the
		// logged-out toast.
		app.pause();
		assertTrue(HMSAgent.Game.floatWindowShown);
		ShadowToast.reset();
		FqGame.logout();
		assertEquals(OUT, ShadowToast.getTextOfLatestToast());
	}
}
