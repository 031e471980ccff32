/*
 * Drives FqGame.init end to end under Robolectric. Each test writes key=value lines to a temporary
 * settings file that the shared test server uses as its init answer. It then launches the
 * InitActivity that init starts and waits for a result or a new dialog. The asserts check the
 * callback results, the GameConfig and SdkCore state, and the fields the server received.
 */
package com.talvemex.fqgamesdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.talvemex.fqgamesdk.common.FqGame;
import com.talvemex.fqgamesdk.common.SdkCore;
import com.talvemex.fqgamesdk.config.GameConfig;
import com.talvemex.fqgamesdk.result.IResult;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    /**
     * Expected callback entries: start records each success as "ok:" plus its text and each
     * failure as "fail:" plus the message.
     */
    private static final String OK = "ok:初始化成功", FAIL = "fail:初始化失败";
    private final List<String> results = new ArrayList<>();
    private StandInServer server;
    private File settings;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        settings = File.createTempFile("init", ".properties");
        server.useInitSettings(settings);
        // Static flags and GameConfig fields outlive a single test, so they are reset here to keep
        // one test's outcome from leaking into the next.
        SdkCore.initialized = false;
        InitActivity.talkingDataEnabled = false;
        GameConfig.tdAppId = GameConfig.tdGameId = GameConfig.h5GameUrl = GameConfig.deviceId = "";
        TalkingDataAppCpa.events.clear();
        // Granted by default so the device id can be read; refusedPhonePermissionStillInits
        // revokes it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        FqGame.onCreate(game);
    }

    @After
    public void tearDown() {
        server.useInitSettings(null);
        settings.delete();
    }

    /** FqGame.init starts InitActivity; it is launched as Android would and answers on the main thread. */
    private InitActivity start(String initSettings) throws Exception {
        results.clear();
        Files.write(settings.toPath(), initSettings.getBytes(StandardCharsets.UTF_8));
        FqGame.init(game, new IResult<String>() {
            public void onSuccess(String s) {
                results.add("ok:" + s);
            }

            public void onFail(String msg) {
                results.add("fail:" + msg);
            }
        });
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The dialog showing before launch, kept so the wait can tell a newly shown update dialog
        // from an old one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        InitActivity init = Robolectric.buildActivity(InitActivity.class, intent).setup().get();
        // Waits for either a callback or a new dialog, because the forced and optional update
        // cases answer only after a button click.
        TestServer.await("init answer", () -> !results.isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != before);
        return init;
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, so the results are in place
        // before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertBrowser(Activity activity, String url) {
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    @Test
    public void initAppliesServerConfigAndFinishesAfterSplash() throws Exception {
        ShadowChoreographer.setPaused(true); // the splash runs only as the test moves the clock
        shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        InitActivity init = start("responseCode=00000\nisFloatDisable=1\nlinkQq=12345\n"
                + "h5GameUrl=http://127.0.0.1/h5\n");
        assertEquals(Arrays.asList(OK), results);
        assertTrue(SdkCore.initialized);
        assertTrue(GameConfig.floatDisabled);
        assertEquals("12345", GameConfig.linkQq);
        assertEquals("http://127.0.0.1/h5", FqGame.getH5GameUrl());
        // The appId read from the manifest meta-data, as RequestBuilder.metaValue returns it after
        // the "=".
        assertEquals("100512345", server.received("sdk/init").get("appId"));
        assertEquals("860000000000001", server.received("sdk/init").get("deviceId"));
        assertFalse(init.isFinishing());
        // Twenty steps of 100 ms move the clock 2 s, past the splash, after which the activity is
        // finishing.
        for (int frame = 0; frame < 20; frame++) { // the splash lasts 1.5 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(init.isFinishing());
    }

    @Test
    public void closedAndForcedUpdateFail() throws Exception {
        // With checkActivities on, starting an activity that nothing resolves throws, so each
        // browser URL gets a resolve entry below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no stock browser here
        for (String url : new String[] {"http://127.0.0.1/closed", "http://127.0.0.1/new.apk"}) {
            shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ResolveInfo());
        }
        // A closed server opens its URL and fails init at once, with no dialog.
        InitActivity init = start("closeState=1\ncloseUrl=http://127.0.0.1/closed\n");
        assertBrowser(init, "http://127.0.0.1/closed");
        assertEquals(Arrays.asList(FAIL), results);
        assertFalse(SdkCore.initialized);

        // A forced update shows a dialog and reports nothing until the positive button opens the
        // URL; then init fails.
        init = start("updateState=2\nupdateUrl=http://127.0.0.1/new.apk\n");
        assertTrue(results.isEmpty());
        click(DialogInterface.BUTTON_POSITIVE);
        assertBrowser(init, "http://127.0.0.1/new.apk");
        assertEquals(Arrays.asList(FAIL), results);
    }

    @Test
    public void optionalUpdateSucceedsWithEitherButton() throws Exception {
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            start("updateState=1\nupdateUrl=http://127.0.0.1/new.apk\n");
            assertTrue(results.isEmpty());
            click(button);
            assertEquals(Arrays.asList(OK), results);
        }
    }

    @Test
    public void bannedRefusedAndNetworkErrorFail() throws Exception {
        start("responseCode=30046\n");
        // Code 30046 is the only case here whose toast text is checked; 30001 is checked by its
        // result alone.
        assertEquals("该账号已被封禁", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(FAIL), results);
        start("responseCode=30001\n");
        assertEquals(Arrays.asList(FAIL), results);

        int port;
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the request fails with a connection error and takes the onError
        // path.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // Sets the server address property to the closed port, which the test expects to make init
        // fail even though the settings hold a success code.
        System.setProperty("fqgame.server", "http://127.0.0.1:" + port + "/");
        start("responseCode=00000\n");
        assertEquals(Arrays.asList(FAIL), results);
        assertFalse(SdkCore.initialized);
    }

    @Test
    public void adPramsStartTalkingData() throws Exception {
        // The adPrams value itself holds "=" and "&" pairs, which init is expected to split into
        // tdAppId and tdGameId.
        start("adPrams=td_app_id=TDAPP12345678&td_game_id=TDGAME12345678\n");
        assertEquals("TDAPP12345678", GameConfig.tdAppId);
        assertEquals("TDGAME12345678", GameConfig.tdGameId);
        assertTrue(InitActivity.talkingDataEnabled);
        // The recorded event is "init:", the app id, and a trailing ":" with nothing after it.
        assertEquals(Arrays.asList("init:TDAPP12345678:"), TalkingDataAppCpa.events);
        assertEquals("TDGAME12345678", TalkingDataGA.gameId);
    }

    @Test
    public void refusedPhonePermissionStillInits() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // A stale id, so the assert can see it replaced by "" when the phone id cannot be read.
        GameConfig.deviceId = "old";
        // No callback here; completion is watched through SdkCore.initialized instead.
        FqGame.init(game, null);
        InitActivity init = Robolectric.buildActivity(InitActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(init).getLastRequestedPermission().requestedPermissions[0]);
        // Simulates the user refusing the permission dialog, with request code 1.
        init.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        TestServer.await("init", () -> SdkCore.initialized);
        assertEquals("", GameConfig.deviceId);
    }
}
