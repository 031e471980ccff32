/*
 * Tests payment, role upload and the exit dialog, starting from LoginTest's launch. A payment goes
 * from FqGame.pay or AppActivity.pay through PayActivity, which startPay builds from the recorded
 * intent and which must finish at once, then to an order at sdk/pay/init and a PayReq handed to
 * HMSAgent.Pay. The outcome arrives on the pays callback, which records it in results. Role data
 * reaches the server, HMSAgent.Game and TDGAAccount, and exit shows a confirm dialog whose
 * positive button calls Lua and kills the process.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.config.GameConfig;
import com.talvemex.fqgamesdk.init.InitActivity;
import com.talvemex.fqgamesdk.pay.PayActivity;
import com.talvemex.fqgamesdk.result.IResult;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TDGAAccount;

import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PayRoleExitTest {
	/**
	 * Each entry is ok: or fail: followed by the callback's text, so asserts compare whole lists.
	 */
	private final List<String> results = new ArrayList<>();
	private final IResult<String> pays = new IResult<String>() {
		public void onSuccess(String s) {
			results.add("ok:" + s);
		}

		public void onFail(String msg) {
			results.add("fail:" + msg);
		}
	};
	private AppActivity activity;
	private StandInServer server;

	@Before
	public void setUp() {
		activity = LoginTest.launch().get();
		server = TestServer.get();
		// ShadowProcess keeps its killed-process records statically, so they are cleared to make
		// wasKilled reflect only this test.
		ShadowProcess.clearKilledProcesses();
	}

	/**
	 * Returns null when no activity was started, which the not-logged-in test relies on; otherwise
	 * it runs PayActivity, which must finish on its own.
	 */
	private Intent startPay() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent != null) {
			assertTrue(Robolectric.buildActivity(PayActivity.class, intent).setup().get().isFinishing());
		}
		return intent;
	}

	private void pay(String amount) {
		PaymentInfo info = new PaymentInfo();
		info.setOrderAmount(amount);
		// The bill number is B plus the amount, for example B6.
		info.setCpBillNo("B" + amount);
		FqGame.pay(activity, info, pays);
		startPay();
	}

	/**
	 * Opens the exit dialog for Lua callback fn and checks its title and cancel text before
	 * returning it.
	 */
	private AlertDialog exit(int fn) {
		AppActivity.exit(fn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出游戏吗？", shadowOf(dialog).getTitle());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		return dialog;
	}

	@Test
	public void payOrdersAndUnpaidReachesPayCallback() {
		LoginTest.login(1);
		AppActivity.pay("6", "元宝", "剑客", "B100", GameConfig.uid, 2);
		// The outcome of this Lua-started payment is delivered through FqGame.sIResultPay, so pays
		// is placed there to observe it.
		FqGame.sIResultPay = pays;
		startPay();
		TestServer.await("pay", () -> !results.isEmpty());
		assertEquals(Arrays.asList("fail:支付失败"), results);
		Map<String, String> order = server.received("sdk/pay/init");
		assertEquals("B100", order.get("cpBillNo"));
		PayReq req = HMSAgent.Pay.lastRequest;
		// The amount 6 becomes 6.00 in the request; the request id is FQ plus 18 digits and the
		// sign is 64 hex characters.
		assertEquals("6.00", req.amount);
		assertTrue(req.requestId.matches("FQ\\d{18}") && req.sign.matches("[0-9a-f]{64}"));
		assertEquals("890086000102512345", req.merchantId);
		assertEquals("100512345", req.applicationID);
	}

	@Test
	public void roleUploadReachesHmsServerAndTalkingData() {
		LoginTest.login(1);
		InitActivity.talkingDataEnabled = true;
		// Arguments are the uid, level 12, role name and Lua callback 3.
		AppActivity.uploadRoleData(GameConfig.uid, "12", "剑客", 3);
		TestServer.await("role", () -> TalkingDataAppCpa.events.contains("role:剑客"));
		assertEquals("剑客", server.received("sdk/role").get("roleName"));
		// The saved player has area 1, the level as rank and the role name as role.
		assertEquals("1:12:剑客", HMSAgent.Game.savedPlayer.area + ":" + HMSAgent.Game.savedPlayer.rank + ":"
				+ HMSAgent.Game.savedPlayer.role);
		TDGAAccount account = TDGAAccount.current;
		assertEquals(GameConfig.uid, account.accountId);
		assertEquals(TDGAAccount.AccountType.REGISTERED, account.accountType);
		assertEquals(12, account.level);
		// The account gets game server 1 and the role name as its account name, so the
		// concatenation reads 1 followed by the name.
		assertEquals("1剑客", account.gameServer + account.accountName);
	}

	@Test
	public void exitConfirmCallsLuaAndKillsTheProcess() {
		exit(4).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.await("exit", () -> !Cocos2dxLuaJavaBridge.received(4).isEmpty());
		assertEquals(Arrays.asList(""), Cocos2dxLuaJavaBridge.received(4));
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void notLoggedInPayAndRoleDoNothingAndExitCancelled() {
		// When not logged in, pay only shows a toast and never starts PayActivity, and role upload
		// saves nothing.
		pay("6");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(startPay());
		AppActivity.uploadRoleData("u1", "1", "r", 3);
		assertNull(HMSAgent.Game.savedPlayer);

		exit(5).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets any work posted by cancel run before the check that Lua got
		// nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Cocos2dxLuaJavaBridge.received(5).isEmpty());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(results.isEmpty() && HMSAgent.Pay.lastRequest == null);
	}

	@Test
	public void refusedOrderAndForeignSignFail() throws Exception {
		LoginTest.login(1);
		// An amount of 0 is refused before HMSAgent is asked, with the same message in the toast
		// and in the failure.
		pay("0");
		TestServer.await("refusal", () -> !results.isEmpty());
		assertEquals("订单信息不完整", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("fail:订单信息不完整"), results);
		assertNull(HMSAgent.Pay.lastRequest);
		results.clear();

		PayResultInfo paid = new PayResultInfo();
		paid.setOrderID("H1");
		paid.setAmount("6.00");
		paid.setRequestId("FQ1");
		// The answer is signed with a freshly generated RSA key, so the signature is well formed
		// but comes from a key the app does not have; the payment still fails.
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		signer.update(PaySignUtil.getSignData(paid).getBytes("UTF-8"));
		paid.setSign(Base64.getEncoder().encodeToString(signer.sign()));
		HMSAgent.Pay.answer(0, paid);
		pay("6");
		TestServer.await("pay", () -> !results.isEmpty());
		assertEquals(Arrays.asList("fail:支付失败"), results);
		assertNotNull(HMSAgent.Pay.lastRequest);
	}
}
