/*
 * Launches the game activity once and checks everything its start-up wires in: the GL surface with
 * a hidden WebView above it, the HMSAgent connection, the uncaught-exception handler, a
 * connectivity receiver and location updates. It then follows the InitActivity start until the SDK
 * reports itself initialised. Finally it tears the activity down and checks that the receiver, the
 * location listener and the keep-screen-on flag have all been released.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.huawei.android.hms.agent.HMSAgent;
import com.lexun.game.cocos2dx.Lua_SDK;
import com.lexun.game.cocos2dx.MessageExceptionHandler;
import com.talvemex.fqgamesdk.common.SdkCore;
import com.talvemex.fqgamesdk.init.InitActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launchSetsUpTheGameAndInitialisesTheSdk() {
		// SdkCore.initialized is static and other tests may leave it true, so it is reset;
		// otherwise the wait for init below would pass at once.
		SdkCore.initialized = false;
		ActivityController<AppActivity> controller = TestServer.launchApp();
		AppActivity activity = controller.get();

		FrameLayout frame = activity.getContentView();
		assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(frame.getChildAt(1) instanceof WebView);
		assertEquals(View.GONE, frame.getChildAt(1).getVisibility());
		assertSame(activity, HMSAgent.connected);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MessageExceptionHandler);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertTrue(hasReceiverFor(app, ConnectivityManager.CONNECTIVITY_ACTION));
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());

		Intent init = shadowOf(activity).getNextStartedActivity();
		assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());
		// Robolectric does not run the recorded activity, so InitActivity is built from that
		// intent by hand.
		Robolectric.buildActivity(InitActivity.class, init).setup();
		TestServer.await("init", () -> SdkCore.initialized);

		Lua_SDK.setKeepScreenOn(true);
		// Idling the main looper runs any work posted by the keep-screen-on call before teardown,
		// so the final assert shows that destroy clears the flag.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(hasReceiverFor(app, ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Scans the application's registered receivers for one whose filter lists the action.
	 */
	private static boolean hasReceiverFor(ShadowApplication app, String action) {
		for (ShadowApplication.Wrapper wrapper : app.getRegisteredReceivers()) {
			if (wrapper.getIntentFilter().hasAction(action)) {
				return true;
			}
		}
		return false;
	}
}
