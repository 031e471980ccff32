package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	private AppActivity activity;

	@Before
	public void launch() {
		Cocos2dxLuaJavaBridge.clear();
		activity = TestServer.launchApp().get();
		shadowOf(activity).getNextStartedActivity();
	}

	private WebView load(String url, int flag) {
		activity.LoadWebView(url, 10, 20, 300, 200, flag);
		return activity.getWebView();
	}

	@Test
	public void webViewLoadsAndHandsWebToLuaUrlsToTheGame() {
		WebView view = load("http://game.test/page", 0);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(300, lp.width);
		assertEquals(20, lp.topMargin);
		assertEquals("http://game.test/page", shadowOf(view).getLastLoadedUrl());

		activity.setWebViewCallBack(7);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://game.test/webtolua?gold=5");
		TestServer.await("lua", () -> !Cocos2dxLuaJavaBridge.received(7).isEmpty());
		assertEquals("http://game.test/webtolua?gold=5", Cocos2dxLuaJavaBridge.received(7).get(0));
		assertEquals(-1, activity.getContentView().indexOfChild(view));
		assertNotSame(view, activity.getWebView());
	}

	@Test
	public void urlRouting() {
		WebView view = load("<p>pay</p>", 1);
		ShadowWebView shadow = shadowOf(view);
		assertEquals("<p>pay</p>", shadow.getLastLoadDataWithBaseURL().data);
		WebViewClient client = shadow.getWebViewClient();

		AppActivity.setRefererStr("http://shop.test");
		client.shouldOverrideUrlLoading(view, "https://wx.tenpay.com/pay?id=1");
		assertEquals(Collections.singletonMap("Referer", "http://shop.test"), shadow.getLastAdditionalHttpHeaders());
		client.shouldOverrideUrlLoading(view, "http://game.test/next");
		assertEquals("http://game.test/next", shadow.getLastLoadedUrl());

		client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=9");
		Intent app = shadowOf(activity).getNextStartedActivity();
		assertEquals("weixin", app.getData().getScheme());
		assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

		view = load("http://game.test/", 0);
		shadowOf(view).getDownloadListener().onDownloadStart("download://cdn.test/g.apk", "", "", "", 0);
		assertEquals("http://cdn.test/g.apk", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://game.test/web_to_client_goback");
		assertNotSame(view, activity.getWebView());
	}

	@Test
	public void visibleViewOnlyIsReloadedAndRemoveTakesItOut() {
		WebView hidden = activity.getWebView();
		activity.loadUrl("http://game.test/x", 0);
		assertNull(shadowOf(hidden).getLastLoadedUrl());

		WebView view = load("http://game.test/a", 0);
		activity.loadUrl("http://game.test/b", 0);
		assertEquals("http://game.test/b", shadowOf(view).getLastLoadedUrl());
		activity.reloadWebView();
		assertEquals(1, shadowOf(view).getReloadInvocations());
		activity.removeWebView();
		assertEquals(-1, activity.getContentView().indexOfChild(view));
	}

	@Test
	public void alipayBackButtonHidesAndTellsLua() {
		activity.LoadAlipayWebView(9, "http://pay.test/", 0, 0, 100, 100, 0);
		View back = activity.getWebView().getChildAt(0);
		back.performClick();
		assertEquals(View.GONE, back.getVisibility());
		TestServer.await("lua", () -> !Cocos2dxLuaJavaBridge.received(9).isEmpty());
		assertEquals("1", Cocos2dxLuaJavaBridge.received(9).get(0));
		WebView view = activity.getWebView();
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://pay.test/web_to_client_goback");
		activity.LoadAlipayWebView(9, "http://pay.test/", 0, 0, 100, 100, 0);
		assertEquals(View.VISIBLE, activity.getWebView().getChildAt(0).getVisibility());
	}

	@Test
	public void fileChooserStartsOnceWhilePendingAndHandsThePickToThePage() {
		AppActivity.webChromeClient chrome = activity.new webChromeClient();
		List<Uri> picked = new ArrayList<>();
		chrome.openFileChooser(picked::add);
		chrome.openFileChooser(uri -> { });
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(3, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
		assertNull(shadowOf(activity).getNextStartedActivity());
		Uri file = Uri.parse("content://media/external/file/7");
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(Collections.singletonList(file), picked);
		chrome.openFileChooser(picked::add);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void networkCallbackGetsWifiMobileOrNone() {
		activity.setNetWorkCallBack(5);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, true);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		broadcast();
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
		broadcast();
		shadowOf(cm).setActiveNetworkInfo(null);
		broadcast();
		assertEquals(java.util.Arrays.asList("0", "1", "3"), Cocos2dxLuaJavaBridge.received(5));
	}

	private static NetworkInfo network(int type, boolean available) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, available,
				NetworkInfo.State.CONNECTED);
	}

	private void broadcast() {
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestServer.await("broadcast", () -> true);
	}
}
