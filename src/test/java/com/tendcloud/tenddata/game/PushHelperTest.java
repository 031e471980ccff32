/*
 * Exercises PushHelper's static helpers under Robolectric: the byte framing that serialize,
 * withLengthPrefix and deserialize apply to push messages, how a service command reaches
 * PushService, the last-message-id bookkeeping, the pass-through broadcast, and the id, JSON and
 * country helpers. PushHelper caches device and app ids in static fields, and PushService keeps
 * the commands it receives in a static list. setUp clears both before every test, because a value
 * cached by one test would otherwise leak into the next, and idRules depends on starting with
 * empty caches.
 */
package com.tendcloud.tenddata.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;

import com.gametalkingdata.push.service.PushService;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {
    private Application app;

    /**
     * Nulls each cache by reflection, so the names must match PushHelper's static fields exactly;
     * after a rename getDeclaredField throws NoSuchFieldException and every test fails in setup.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PushService.commands.clear();
        for (String name : new String[] {"cachedDeviceId", "appId", "rawAppId"}) {
            Field field = PushHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void recordIsFramedAndReadBack() {
        PushMessages.PushRecord record = new PushMessages.PushRecord();
        record.messageId = "m1";
        record.sendId = "s1";
        record.appId = "game-1";
        record.content = "hello".getBytes();
        // The result is a length prefix followed by the frame, and the frame itself begins with a
        // one-byte type tag.
        byte[] framed = PushHelper.withLengthPrefix(PushHelper.serialize(record));

        // ByteBuffer reads big-endian by default, so the prefix is a big-endian int that counts
        // only the bytes after it: a 20-byte framed array carries 16.
        assertEquals(framed.length - 4, ByteBuffer.wrap(framed).getInt());
        assertEquals(PushHelper.TYPE_RECORD, framed[4]);
        // deserialize expects the frame without its prefix, starting at the type tag, which is why
        // the copy starts at index 4.
        byte[] frame = Arrays.copyOfRange(framed, 4, framed.length);
        PushData data = PushHelper.convertRecord(
                (PushMessages.PushRecord) PushHelper.deserialize(frame, PushMessages.PushRecord.class));
        assertEquals(Arrays.asList("m1", "s1", "game-1", "hello"),
                Arrays.asList(data.messageId, data.sendId, data.appId, data.content));
    }

    @Test
    public void serviceCommandReachesPushService() {
        // Robolectric only records startService, so the test takes the recorded intent and runs
        // PushService's onStartCommand itself; the command has to travel inside that intent for
        // PushService.commands to hold it.
        PushHelper.sendServiceCommand(app, PushConstants.CMD_PING);

        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        assertEquals(Collections.singletonList(PushConstants.CMD_PING), PushService.commands);
    }

    @Test
    public void lastMessageIdIsRecognised() {
        // The last-id helpers are called only after a PushCallbackHost exists for the app.
        new PushCallbackHost(app);
        assertFalse(PushHelper.isLastMsgId("m7"));

        PushHelper.saveLastMsgId("m7");
        // Saving an empty id leaves the stored m7 in place, and an empty id never matches, as the
        // asserts below show.
        PushHelper.saveLastMsgId("");
        assertTrue(PushHelper.isLastMsgId("m7"));
        assertFalse(PushHelper.isLastMsgId("m8"));
        assertFalse(PushHelper.isLastMsgId(""));
    }

    @Test
    public void runnableDeliversPassThroughBroadcast() {
        // run delivers on the calling thread; the broadcast is limited to the app's own package
        // and carries the JSON string unparsed.
        new StringRunnable(new PushCallbackHost(app), "{\"k\":1}").run();

        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(PushConstants.MEDIA_PASSTHROUGH_ACTION, sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
        assertEquals("{\"k\":1}", sent.getStringExtra(PushConstants.MESSAGE_STRING_KEY));
    }

    @Test
    public void framingRules() {
        PushMessages.PushNotice notice = new PushMessages.PushNotice();
        notice.title = "标题";
        byte[] noticeFrame = PushHelper.serialize(notice);
        // Non-ASCII text comes back intact, so the notice encoding keeps full Unicode.
        assertEquals(PushHelper.TYPE_NOTICE, noticeFrame[0]);
        assertEquals("标题", ((PushMessages.PushNotice) PushHelper.deserialize(noticeFrame,
                PushMessages.PushNotice.class)).title);

        PushMessages.PushAck ack = new PushMessages.PushAck();
        ack.messageId = "m1";
        byte[] ackFrame = PushHelper.serialize(ack);
        assertEquals(PushHelper.TYPE_ACK, ackFrame[0]);
        // An ack serializes with its own tag, but deserialize gives null for it, and an
        // unsupported object such as a String serializes to null.
        assertNull(PushHelper.deserialize(ackFrame, PushMessages.PushAck.class));
        assertNull(PushHelper.serialize("text"));
        // deserialize returns null instead of throwing for null input, for a short array of
        // arbitrary bytes and for a valid frame with one trailing byte, so callers must check for
        // null.
        assertNull(PushHelper.deserialize(null, PushMessages.PushRecord.class));
        assertNull(PushHelper.deserialize(new byte[] {0, 0, 0, 0, 9}, PushMessages.PushRecord.class));
        assertNull(PushHelper.deserialize(Arrays.copyOf(noticeFrame, noticeFrame.length + 1),
                PushMessages.PushNotice.class));
    }

    @Test
    public void idRules() {
        // An empty ANDROID_ID yields an empty id and is not cached, because the next non-empty
        // value is returned; once a non-empty id is read it stays cached, so changing the setting
        // to c3d4 still returns a1b2.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals("", PushHelper.getDeviceId(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", PushHelper.getDeviceId(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "c3d4");
        assertEquals("a1b2", PushHelper.getDeviceId(app));
        // The push service key is always 32 lowercase hex characters.
        assertTrue(PushHelper.getPushServiceKey(app).matches("[0-9a-f]{32}"));

        assertEquals("FQMLHZ2018PUSH", PushHelper.getRawAppId(app));
        // getAppId is the raw app id with a game- prefix.
        assertEquals("game-FQMLHZ2018PUSH", PushHelper.getAppId(app));
    }

    @Test
    public void jsonAndCountryRules() {
        // Every value comes back as its string form, numbers and nested objects alike, and input
        // that is not JSON yields null.
        HashMap map = PushHelper.jsonToMap("{\"n\":1,\"o\":{\"a\":true}}");
        assertEquals("1", map.get("n"));
        assertEquals("{\"a\":true}", map.get("o"));
        assertNull(PushHelper.jsonToMap("not json"));

        // Locale.setDefault is process-wide, so the saved default is restored in finally to keep
        // later tests unaffected.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            // With a China locale the country code is returned, but for another country the result
            // is its display name in the default locale set above.
            assertEquals("CN", PushHelper.getCountryCode(withLocale(Locale.CHINA)));
            assertEquals("美国", PushHelper.getCountryCode(withLocale(Locale.US)));
        } finally {
            Locale.setDefault(saved);
        }
    }

    /**
     * Builds a context whose resources report the given locale without changing the application's
     * own configuration.
     */
    private Context withLocale(Locale locale) {
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(locale);
        return app.createConfigurationContext(config);
    }
}
