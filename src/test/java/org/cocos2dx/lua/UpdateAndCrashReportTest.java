/*
 * Tests the update download and crash reporting. download starts DownloadService with the APK URL,
 * waits for the DownloadManager request, checks its URI and its destination in the public
 * Downloads folder, then sets the final status and sends the completion broadcast. On success the
 * installer must open and the service stop itself; on failure neither happens.
 * MessageExceptionHandler writes crash reports into ErrormsgTask's report dir, the next launch
 * sends them, and a file is deleted only once the server accepts it.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.leon.fqmlhz.d.R;
import com.lexun.game.cocos2dx.MessageExceptionHandler;
import com.lexun.sqlt.lexunframemessageback.bean.BaseJsonBean;
import com.lexun.sqlt.task.ErrormsgTask;
import com.talvemex.fqgamesdk.download.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndCrashReportTest {
	private static final String APK_URL = "http://127.0.0.1:8360/dl/fqmlhz.apk";
	private Application app;
	private StandInServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = TestServer.get();
		// reports is shared across tests, so it is cleared to make reports.get(0) this test's own
		// report.
		server.reports.clear();
		// as on a device, the public folders lie in external storage (Robolectric keeps them apart)
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
	}

	private static File apk() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "fqmlhz.apk");
	}

	/** Starts the update download from the launched game and ends it with the given status. */
	private ServiceController<DownloadService> download(AppActivity game, int status) {
		// Drops the start that the launch records, so the installer intent is the next recorded
		// start.
		shadowOf(game).getNextStartedActivity();
		Intent start = new Intent(app, DownloadService.class).putExtra(app.getString(R.string.key_download_url), APK_URL);
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create();
		assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(start, 0, 1)); // no restart without the intent
		DownloadManager manager = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		TestServer.await("enqueue", () -> shadowOf(manager).getRequestCount() == 1);
		// An unfiltered query returns the single enqueued request as its first row.
		Cursor row = manager.query(new DownloadManager.Query());
		assertTrue(row.moveToFirst());
		long id = row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID));
		DownloadManager.Request request = shadowOf(manager).getRequest(id);
		assertEquals(APK_URL, shadowOf(request).getUri().toString());
		assertEquals(apk(), new File(shadowOf(request).getDestination().getPath()));
		shadowOf(request).setStatus(status);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		TestServer.await("broadcast", () -> true);
		return service;
	}

	@Test
	public void completedDownloadOpensTheInstaller() throws Exception {
		AppActivity game = TestServer.launchApp().get();
		// The APK is created beforehand, as a finished download would leave it.
		apk().getParentFile().mkdirs();
		assertTrue(apk().createNewFile());
		ServiceController<DownloadService> service = download(game, DownloadManager.STATUS_SUCCESSFUL);
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer gets a content URI for the external Downloads path with read permission,
		// plus FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a
		// service context.
		assertEquals("content://com.leon.fqmlhz.d.fileprovider/external/Download/fqmlhz.apk", install.getDataString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void failedDownloadInstallsNothing() {
		AppActivity game = TestServer.launchApp().get();
		ServiceController<DownloadService> service = download(game, DownloadManager.STATUS_FAILED);
		assertNull(shadowOf(game).getNextStartedActivity());
		// A failed download leaves the service running.
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void uncaughtExceptionIsReportedAndItsFileDeleted() throws Exception {
		// The handler writes one file per uncaught exception into the report dir; join makes sure
		// the worker has died before the dir is listed.
		Thread.setDefaultUncaughtExceptionHandler(MessageExceptionHandler.getInstance(app));
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		}, "worker");
		worker.start();
		worker.join();
		File[] saved = ErrormsgTask.getReportDir(app).listFiles();
		assertEquals(1, saved.length);

		// Launching the game sends stored reports; the file is gone once the server has accepted
		// it, and the report names the thread and the exception.
		TestServer.launchApp();
		TestServer.await("report sent", () -> !saved[0].exists());
		assertTrue(server.reports.get(0).contains("thread: worker"));
		assertTrue(server.reports.get(0).contains("java.lang.IllegalStateException: boom"));
	}

	@Test
	public void refusedOrUnsentReportsKeepTheirFiles() throws Exception {
		File dir = ErrormsgTask.getReportDir(app);
		dir.mkdirs();
		// The empty a.log is refused and kept, while b.log has content and is sent and deleted.
		File refused = Files.write(new File(dir, "a.log").toPath(), new byte[0]).toFile();
		File taken = Files.write(new File(dir, "b.log").toPath(), "boom".getBytes()).toFile();
		TestServer.launchApp();
		TestServer.await("b.log sent", () -> !taken.exists());
		assertTrue(refused.exists());

		Map<String, BaseJsonBean> answers = new HashMap<>();
		// A task run directly reports each file to the listener by its path; the refused file gets
		// a result of 0, and after lexun.report.server points at a closed local port, the failed
		// send gives a null answer.
		ErrormsgTask task = new ErrormsgTask(null).setContext(app).setListener((info, path) -> answers.put(path, info));
		task.exec();
		TestServer.await("refusal", () -> answers.containsKey(refused.getPath()));
		assertEquals(0, answers.remove(refused.getPath()).result);
		System.setProperty("lexun.report.server", "http://127.0.0.1:1/report");
		task.exec();
		TestServer.await("failed send", () -> answers.containsKey(refused.getPath()));
		assertNull(answers.get(refused.getPath()));
		TestServer.get();
	}
}
