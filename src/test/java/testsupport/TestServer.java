package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** One stand-in server for the test run, and a wait that runs the main looper meanwhile. */
public final class TestServer {
	private static StandInServer server;

	public static synchronized StandInServer get() {
		if (server == null) {
			try {
				server = StandInServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("fqgame.server", server.url());
		System.setProperty("lexun.report.server", server.url() + "report");
		return server;
	}

	/** Launches the game's activity as Android would, with its permissions granted and the server up. */
	public static ActivityController<AppActivity> launchApp() {
		get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		clearFileProviderPaths();
		// The manifest targets 23; Robolectric's Android 15 raises a lower target to its minimum, 24.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 23;
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		return Robolectric.buildActivity(AppActivity.class).setup();
	}

	/** A new process starts with FileProvider's path cache empty; Robolectric keeps it (and old test dirs). */
	private static void clearFileProviderPaths() {
		try {
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			// time moves on while waiting, so a paused Choreographer's frames run too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
