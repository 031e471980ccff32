/*
 * Gathers static helpers for the push client: framing message objects as a one-byte type tag plus
 * body, with an optional four-byte length prefix; reading and caching the device id and app id
 * from manifest meta-data; checking, starting and pinging PushService and PushReceiverService; and
 * small utilities for JSON, hashing, notification permission and repeat-message checks. The caches
 * are static fields shared by every caller in the process, with no locking. Most methods catch
 * Throwable and report or swallow it, returning null, false or a default instead of throwing.
 */
package com.tendcloud.tenddata.game;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.gametalkingdata.push.service.PushService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

final class PushHelper {
    /**
     * These are the tag bytes placed first in every framed message.
     */
    public static final byte TYPE_RECORD = 0;
    public static final byte TYPE_NOTICE = 1;
    public static final byte TYPE_ACK = 2;
    /**
     * Process-wide caches; each is filled on the first non-empty lookup, and a null or empty
     * result is looked up again on the next call.
     */
    private static String cachedDeviceId;
    private static String appId;
    private static String rawAppId;
    /**
     * Member names looked up on AppOpsManager by reflection in isNotificationAllowed.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static int lastState = -1;

    /**
     * Undoes serialize for two of its three types: it drops the tag byte and parses the rest as
     * cls, without checking that the tag matches cls. For example {1, a, b} with PushNotice.class
     * parses the body {a, b}. Null, an empty array or any other cls gives null, and a parse
     * failure is reported and also gives null.
     */
    static Object deserialize(byte[] bytes, Class cls) {
        Object result = null;
        if (bytes != null && bytes.length >= 1) {
            try {
                // the first byte is the type tag, the rest is the message body
                byte[] dataBytes = new byte[bytes.length - 1];
                System.arraycopy(bytes, 1, dataBytes, 0, bytes.length - 1);
                if (cls == PushMessages.PushNotice.class) {
                    result = PushMessages.PushNotice.parseFrom(dataBytes);
                } else if (cls == PushMessages.PushRecord.class) {
                    result = PushMessages.PushRecord.parseFrom(dataBytes);
                }
            } catch (Throwable e) {
                ErrorReporter.postSDKError(e);
            }

            return result;
        } else {
            return result;
        }
    }

    /**
     * Picks the tag by runtime type and puts it before the encoded body, so a 5-byte body becomes
     * 6 bytes with the tag first. Any other object, null included, gives null, as does an encoding
     * failure.
     */
    static byte[] serialize(Object obj) {
        try {
            byte tag = -1;
            byte[] resultBytes = null;
            if (obj instanceof PushMessages.PushNotice) {
                resultBytes = PushMessages.PushNotice.toBytes((PushMessages.PushNotice)obj);
                tag = TYPE_NOTICE;
            } else if (obj instanceof PushMessages.PushRecord) {
                resultBytes = PushMessages.PushRecord.toBytes((PushMessages.PushRecord)obj);
                tag = TYPE_RECORD;
            } else if (obj instanceof PushMessages.PushAck) {
                resultBytes = PushMessages.PushAck.toBytes((PushMessages.PushAck)obj);
                tag = TYPE_ACK;
            }

            if (resultBytes == null) {
                return null;
            } else {
                ByteBuffer buffer = ByteBuffer.allocate(resultBytes.length + 1);
                buffer.put(tag);
                buffer.put(resultBytes);
                return buffer.array();
            }
        } catch (Throwable e) {
            ErrorReporter.postSDKError(e);
            return null;
        }
    }

    /**
     * Prepends the body length as a four-byte big-endian int, ByteBuffer's default order; a 3-byte
     * body becomes 7 bytes starting 00 00 00 03. Nothing is caught here, so null input throws.
     */
    static byte[] withLengthPrefix(byte[] pushNoticeBytes) {
        ByteBuffer buffer = ByteBuffer.allocate(pushNoticeBytes.length + 4);
        buffer.putInt(pushNoticeBytes.length);
        buffer.put(pushNoticeBytes);
        return buffer.array();
    }

    /**
     * Copies each top-level key with its value turned to text by toString, so numbers become
     * strings and nested objects or arrays become their JSON text; malformed input is logged,
     * reported and gives null.
     */
    static HashMap jsonToMap(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator keys = jsonObject.keys();
            HashMap hashMap = new HashMap();

            while(keys.hasNext()) {
                String key = (String)keys.next();
                String value = jsonObject.get(key).toString();
                hashMap.put(key, value);
            }

            return hashMap;
        } catch (Throwable e) {
            Logger.error("getMapFromJsonString error !", e);
            ErrorReporter.postSDKError(e);
            return null;
        }
    }

    /**
     * Returns the locale's display-country name, which is localized text, except that the three
     * listed values map to the code CN; for example a display country of 中国 returns CN. A failure
     * gives null.
     */
    static String getCountryCode(Context context) {
        try {
            String countryCode = context.getResources().getConfiguration().locale.getDisplayCountry();
            return !"中国".equals(countryCode) && !"ZH".equals(countryCode) && !"zh".equals(countryCode) ? countryCode : "CN";
        } catch (Throwable e) {
            ErrorReporter.postSDKError(e);
            return null;
        }
    }

    /**
     * Only a non-empty id is cached, so a null or empty answer from DeviceIdProvider is asked for
     * again next time; an exception from it is swallowed and the current cached value, possibly
     * null or empty, is returned.
     */
    static String getDeviceId(Context context) {
        if (cachedDeviceId != null && !cachedDeviceId.isEmpty()) {
            return cachedDeviceId;
        } else {
            try {
                cachedDeviceId = DeviceIdProvider.getDeviceId(context);
                if (cachedDeviceId != null && !cachedDeviceId.isEmpty()) {
                    return cachedDeviceId;
                }
            } catch (Throwable e) {
            }

            return cachedDeviceId;
        }
    }

    /**
     * Reads the meta-data named by PushConfig.appIdKey once and caches it with the game- prefix,
     * so ABC becomes game-ABC. A missing or empty value caches null, so it is read again and the
     * developer message is logged on every call.
     */
    static String getAppId(Context context) {
        try {
            if (appId != null && !appId.isEmpty()) {
                return appId;
            } else {
                String rawId = AppInfoUtil.getMetaData(context, PushConfig.appIdKey);
                appId = rawId == null || rawId.isEmpty() ? null : "game-" + rawId;
            }
        } catch (Throwable e) {
            Logger.error("get AppId Error", e);
        }

        if (appId == null || appId.isEmpty()) {
            Logger.iForDeveloper("[push] start service error, app id is required");
        }

        return appId;
    }

    /**
     * Same lookup as getAppId but caches the meta-data value unprefixed, in its own field; an
     * empty value is stored but read again next call, because the cache check rejects it.
     */
    static String getRawAppId(Context context) {
        try {
            if (rawAppId != null && !rawAppId.isEmpty()) {
                return rawAppId;
            } else {
                rawAppId = AppInfoUtil.getMetaData(context, PushConfig.appIdKey);
            }
        } catch (Throwable e) {
            Logger.error("get rawAppId Error", e);
        }

        if (rawAppId == null || rawAppId.isEmpty()) {
            Logger.eForDeveloper("[push] app id is null");
        }

        return rawAppId;
    }

    /**
     * Hashes a fixed prefix, the SDK identity value and the device id into 32 lowercase hex
     * characters. A null device id joins as the text null, and if hashing fails the result is an
     * empty string.
     */
    static String getPushServiceKey(Context context) {
        String key = "com.talkingdata.push.service" + PushConfig.sdkIdentity.getValue() + getDeviceId(context);
        return md5Hex(key);
    }

    /**
     * Starts PushService in the given package only when the running check says no, but starts
     * PushReceiverService every time. Once the package context is created and
     * SdkVersion.isAtLeast(ANDROID_O_API) holds, the check always reports running, so only the
     * receiver service is started.
     */
    static void ensureServiceRunning(Context context, String packageName) {
        try {
            if (!isServiceRunningInPackage(context, packageName, PushService.class.getName())) {
                startPushServiceInPackage(context, packageName);
            }

            startServiceInPackage(context, packageName);
        } catch (Throwable e) {
            ErrorReporter.postSDKError(e);
        }
    }

    static boolean isServiceRunningInPackage(Context context, String packageName, String serviceClassName) {
        try {
            // Any failure, such as the package not being installed, reads as not running.
            Context packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            return isServiceRunning(packageContext, serviceClassName);
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * Names the target by package and class, so the intent does not rely on intent filters to
     * resolve.
     */
    static void startPushServiceInPackage(Context context, String packageName) {
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, PushService.class.getName());
            context.startService(intent);
        } catch (Throwable e) {
            ErrorReporter.postSDKError(e);
        }

    }

    /**
     * Unlike startPushServiceInPackage, a failure here is swallowed without being reported.
     */
    static void startServiceInPackage(Context context, String packageName) {
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, PushReceiverService.class.getName());
            context.startService(intent);
        } catch (Throwable e) {
        }

    }

    /**
     * Arms one RTC_WAKEUP alarm that starts PushService with CMD_PING after intervalMillis; it
     * does not repeat, so each later ping needs another call.
     */
    @SuppressLint({"NewApi"})
    static void schedulePing(Context context, long intervalMillis) {
        try {
            Intent intent = new Intent(context, PushService.class);
            intent.putExtra(PushConstants.SERVICE_CMD_EXTRA, PushConstants.CMD_PING);
            // Cancelling first leaves at most one pending ping for this intent.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(pendingIntent);
            // This is an absolute wall-clock time for RTC_WAKEUP. For example, now plus 60000 fires
            // one minute later.
            long triggerAtMillis = System.currentTimeMillis() + intervalMillis;
            // From KITKAT on, set may be deferred and batched by the system, so setExact is used
            // there to keep the ping time.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                manager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            } else {
                manager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            }
        } catch (Throwable e) {
            ErrorReporter.postSDKError(e);
        }

    }

    static String md5Hex(String source) {
        byte[] digest = md5(source);
        return toHex(digest);
    }

    /**
     * Returns the 16-byte digest, or null if the algorithm is unavailable or input is null;
     * getBytes encodes with the platform default charset.
     */
    static byte[] md5(String input) {
        byte[] result = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(input.getBytes());
            result = digest.digest();
            return result;
        } catch (Throwable e) {
            return result;
        }
    }

    /**
     * Masks each signed byte to 0..255 and pads to two digits, so -1 becomes ff and 10 becomes 0a.
     * Null input throws inside the try and yields an empty string.
     */
    static String toHex(byte[] input) {
        StringBuilder hex = new StringBuilder("");

        try {
            for(int i = 0; i < input.length; ++i) {
                String temp = Integer.toHexString(255 & input[i]);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }

                hex.append(temp);
            }

            return hex.toString();
        } catch (Throwable e) {
            return hex.toString();
        }
    }

    /**
     * Only one id is stored, so each save replaces the last; null or empty ids are ignored and
     * storage errors are swallowed.
     */
    static void saveLastMsgId(String msgId) {
        try {
            if (msgId != null && !msgId.isEmpty()) {
                PushPrefs.setPushLastMsgId(msgId);
            }
        } catch (Throwable e) {
        }

    }

    /**
     * True only when msgId is non-empty and equals the one id kept by saveLastMsgId, so only a
     * repeat of the most recent message is detected. An empty stored value or any exception, such
     * as a null from getPushLastMsgId, gives false.
     */
    static boolean isLastMsgId(String msgId) {
        try {
            if (msgId != null && !msgId.isEmpty()) {
                String temp = PushPrefs.getPushLastMsgId();
                if (temp.equals("")) {
                    return false;
                }

                if (temp.equals(msgId)) {
                    return true;
                }
            }

            return false;
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * Scans running services for one whose class name equals serviceName and whose process is this
     * context's package plus :push, for example com.example.app:push; both must match. When
     * SdkVersion.isAtLeast(ANDROID_O_API) holds it returns true without scanning.
     */
    static boolean isServiceRunning(Context context, String serviceName) {
        try {
            if (SdkVersion.isAtLeast(PushConstants.ANDROID_O_API)) {
                return true;
            } else {
                ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                List servicesList = manager.getRunningServices(Integer.MAX_VALUE);
                if (servicesList.size() <= 0) {
                    return false;
                } else {
                    String processName = context.getPackageName() + ":push";
                    Iterator iterator = servicesList.iterator();

                    ActivityManager.RunningServiceInfo info;
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        info = (ActivityManager.RunningServiceInfo)iterator.next();
                    } while(!info.service.getClassName().equals(serviceName) || !info.process.equals(processName));

                    return true;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.postSDKError(e);
            return false;
        }
    }

    /**
     * Finds every package with a receiver for NOTIFICATION_SHOW_ACTION and removes duplicates
     * through a set, so order is not kept. No matches gives an empty list, and a failure gives
     * null.
     */
    static List getNotificationPackages(Context context) {
        List packageList = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(PushConstants.NOTIFICATION_SHOW_ACTION);
            List receiverList = packageManager.queryBroadcastReceivers(intent, 0);
            Set packageSet = new HashSet();
            Iterator iterator = receiverList.iterator();

            while(iterator.hasNext()) {
                ResolveInfo info = (ResolveInfo)iterator.next();
                packageSet.add(info.activityInfo.packageName);
            }

            packageList = new ArrayList();
            packageList.addAll(packageSet);
            return packageList;
        } catch (Throwable e) {
            ErrorReporter.postSDKError(e);
            return packageList;
        }
    }

    /**
     * When StringUtil.isEmpty reports cmd empty, PushService is still started but the intent
     * carries no command.
     */
    static void sendServiceCommand(Context context, String cmd) {
        try {
            Intent intent = new Intent(context, PushService.class);
            if (!StringUtil.isEmpty(cmd)) {
                intent.putExtra(PushConstants.SERVICE_CMD_EXTRA, cmd);
            }

            context.startService(intent);
        } catch (Throwable e) {
            ErrorReporter.postSDKError(e);
        }

    }

    /**
     * Asks AppOpsManager by reflection whether this uid and package may post notifications. Below
     * KITKAT, or if any reflective step fails, it returns true.
     */
    static boolean isNotificationAllowed(Context context) {
        boolean flag = true;

        try {
            AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = applicationInfo.uid;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Class appOpsClass = AppOpsManager.class;
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                // The field is static, so the argument to get is ignored; the value passes through
                // String.valueOf to become an int.
                int value = Integer.parseInt(String.valueOf(opPostNotificationValue.get(Integer.class)));
                // Every mode other than MODE_ALLOWED counts as blocked.
                flag = Integer.parseInt(String.valueOf(checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg))) == AppOpsManager.MODE_ALLOWED;
            }

            return flag;
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * Copies the id fields directly and decodes content with the platform default charset; a null
     * record or null content throws, as nothing is caught here.
     */
    static PushData convertRecord(PushMessages.PushRecord record) {
        PushData data = new PushData();
        data.messageId = record.messageId;
        data.sendId = record.sendId;
        data.appId = record.appId;
        data.content = new String(record.content);
        return data;
    }
}
