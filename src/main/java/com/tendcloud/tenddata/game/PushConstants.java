/*
 * Collects the constants the push code shares: broadcast action names, intent extra keys, service
 * command values, preference file names and keys, and message field keys. Several entries alias
 * platform Intent constants so callers can use them through this one interface along with the
 * custom strings.
 */
package com.tendcloud.tenddata.game;

import android.content.Intent;

/**
 * Shared action names, extra keys and preference keys.
 */
public interface PushConstants {
    //系统广播，用户在锁屏页面上解锁设备时发出的广播
    String USER_PRESENT_ACTION =Intent.ACTION_USER_PRESENT;
    //系统广播，删除包触发的广播
    String PACKAGE_REMOVED_ACTION =Intent.ACTION_PACKAGE_REMOVED;
    /**
     * Aliases the platform extra of the same meaning, so it can be set or read by the same name as
     * the other keys here.
     */
    String DONT_KILL_APP_EXTRA = Intent.EXTRA_DONT_KILL_APP;
    String CMD_ACTION = "android.intent.action.CMD";
    //接收通知的action
    String NOTIFICATION_SHOW_ACTION = "android.talkingdata.action.notification.SHOW";
    //广播的action
    String MEDIA_MESSAGE_ACTION = "android.talkingdata.action.media.MESSAGE";
    //静默广播的action
    String MEDIA_SILENT_ACTION = "android.talkingdata.action.media.SILENT";
    //点击消息广播的action
    String MEDIA_CLICK_ACTION = "android.talkingdata.action.media.CLICK";
    //token广播的action
    String MEDIA_TOKEN_ACTION = "android.talkingdata.action.media.TD.TOKEN";
    //广播的action
    String MEDIA_PASSTHROUGH_ACTION = "android.talkingdata.action.media.PASSTHROUGH";

    /**
     * Marked deprecated, so any use draws a compiler warning; it holds a different string from
     * MESSAGE_STRING_KEY, so the two keys never read each other's data.
     */
    @Deprecated
    String LEGACY_MESSAGE_STRING_KEY = "message_string";

    String MPUSH_TOKEN_KEY = "mpush_token";
    String APP_KEY = "app";
    String ID_KEY = "id";
    String TITLE_KEY = "title";
    String CONTENT_KEY = "content";
    String ACTION_KEY = "action";
    /**
     * Keys are matched as exact strings, so these short values cannot be renamed without changing
     * every place that writes the data.
     */
    String TYPE_KEY = "tp";
    String EX_KEY = "ex";
    String CT_KEY  = "ct";
    //pushSDK版本
    String SDK_VERSION = "1.7.5";
    //android o
    int ANDROID_O_API = 26;
    String VENDOR_NAME = "talkingdata";
    String APP_PREF_KEY = "app";
    //pushSDK sp prefs 的版本的file
    String VERSION_PREFS_FILE = "talkingdata_app_version_preferences_file";
    //pushSDK sp prefs 的进程的file
    String PROCESS_PREFS_FILE = "talkingdata_app_process_preferences_file";
    //pushSDK sp prefs 默认的file
    String DEFAULT_PREFS_FILE = "talkingdata_app_default_push_preferences";
    //application里获取appID的key
    String APP_ID_KEY = "MPUSH_APPID";
    String STATIS_ONLY_KEY = "mpush_statis_only";
    String DB_APP_ID_KEY = "mpush_db_appid";
    String SHARED_LINE_ERROR_KEY = "mpush_shared_line_error";
    //是否允许显示msg
    String SHOW_MSG_KEY = "push_show_msg";
    String MESSAGE_KEY = "mpush_message";
    String MESSAGE_STRING_KEY = "mpush_message_string";
    String LOCAL_PUSH_TYPE = "local-push";
    /**
     * PushHelper puts this extra on intents for PushService: CMD_PING from schedulePing, or
     * whatever command sendServiceCommand receives, which it leaves off when blank.
     */
    String SERVICE_CMD_EXTRA = "service-cmd";
    String CMD_START = "service-start";
    String CMD_PING = "service-ping";
    //重新激活
    String CMD_RELIVE = "service-relive";
    //唤醒开
    String CMD_WAKE_UP = "service-wake-up";
    String CLIENT_INITED_CMD = "Client-Inited";
    //push package的名字
    String PUSH_PACKAGE = "com.mrocker.talkingdata.mpush";

    String SERVER_URL = "http://push-gateway.example";
    /**
     * Holds null rather than text, so calling any method on it throws NullPointerException.
     */
    String UNSET_VALUE = null;
    /**
     * These are the same action strings the platform uses for boot completion and connectivity
     * change, written here as literals.
     */
    String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";
    String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
}
