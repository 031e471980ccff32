/*
 * Assembles SDK server requests as a relative path plus ordered form fields. Every request starts
 * from the same base fields, read from the manifest meta-data, the package and GameConfig.
 * RetrofitUtils later posts the path against the server address and sends the fields as the form
 * body. Each builder adds its own fields after the base ones, and a key it repeats overwrites the
 * base value in place.
 */
package com.talvemex.fqgamesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talvemex.fqgamesdk.bean.cp.RoleInfo;
import com.talvemex.fqgamesdk.config.GameConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the SDK server's requests: a path under the server address and its form fields. Every
 * request carries the Huawei app id and cp id from the manifest and the device and channel ids.
 */
public class RequestBuilder {
    /**
     * Holds no state, so the one shared instance serves every caller; each build starts a fresh
     * Request.
     */
    private static final RequestBuilder INSTANCE = new RequestBuilder();

    public static RequestBuilder getInstance() {
        return INSTANCE;
    }

    public static class Request {
        final String path;
        /**
         * LinkedHashMap keeps insertion order, so fields go into the form in the order they were
         * put.
         */
        final Map<String, String> fields = new LinkedHashMap<>();

        Request(String path) {
            this.path = path;
        }

        /**
         * Returns this so puts can chain. A null value is stored as "" so the map never holds
         * null, which Retrofit's FieldMap refuses.
         */
        Request put(String key, String value) {
            fields.put(key, value == null ? "" : value);
            return this;
        }
    }

    private Request create(String path) {
        // Read at each build, so the base fields reflect GameConfig as it is at that moment; a
        // deviceId or channelId that is still null goes out as "".
        Context context = AppHelper.getContext();
        return new Request(path)
                .put("appId", metaValue(context, "com.huawei.hms.client.appid"))
                .put("cpId", metaValue(context, "com.huawei.hms.client.cpid"))
                .put("packageName", context.getPackageName())
                .put("deviceId", GameConfig.deviceId)
                .put("channelId", GameConfig.channelId);
    }

    /**
     * The manifest holds these as "key=value"; the part after "=" is the id.
     */
    private static String metaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String value = metaData == null ? null : metaData.getString(key);
            if (value == null) {
                return "";
            }
            // Only the first "=" splits: "appid=12345" gives "12345", "a=b=c" gives "b=c", and a
            // value without "=" is returned whole.
            int at = value.indexOf('=');
            return at < 0 ? value : value.substring(at + 1);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives "", just as a missing key does.
            return "";
        }
    }

    public Request build() {
        return create("sdk/init");
    }

    public Request buildRoleRequest(RoleInfo roleInfo) {
        // The token comes from GameConfig, not from roleInfo, so it is whatever GameConfig holds
        // when the request is built.
        return create("sdk/role")
                .put("uid", roleInfo.getUid())
                .put("token", GameConfig.token)
                .put("gameServerId", roleInfo.getGameServerId())
                .put("roleLev", roleInfo.getRoleLev())
                .put("roleName", roleInfo.getRoleName());
    }

    /**
     * appId and cpId as HMS sign-in had them replace the manifest's.
     */
    public Request buildLoginRequest(String appId, String cpId, String ts, String playerId,
                                     String playerLevel, String gameAuthSign) {
        // Putting appId and cpId again replaces the manifest values but keeps their first
        // positions, ahead of packageName.
        return create("sdk/login")
                .put("appId", appId)
                .put("cpId", cpId)
                .put("ts", ts)
                .put("playerId", playerId)
                .put("playerLevel", playerLevel)
                .put("gameAuthSign", gameAuthSign);
    }

    public Request buildPayInitRequest(String cpBillNo, String extraInfo, String orderAmount,
                                       String payChannel, String roleName, String remark, String uid,
                                       String payFlag, String subject, String serverId, String payScene,
                                       String productName, String productDesc, String cpId, String appId) {
        // Fifteen caller values plus GameConfig.token; cpId and appId come last and overwrite the
        // manifest values in place, as in the login request.
        return create("sdk/pay/init")
                .put("cpBillNo", cpBillNo)
                .put("extraInfo", extraInfo)
                .put("orderAmount", orderAmount)
                .put("payChannel", payChannel)
                .put("roleName", roleName)
                .put("remark", remark)
                .put("uid", uid)
                .put("token", GameConfig.token)
                .put("payFlag", payFlag)
                .put("subject", subject)
                .put("serverId", serverId)
                .put("payScene", payScene)
                .put("productName", productName)
                .put("productDesc", productDesc)
                .put("cpId", cpId)
                .put("appId", appId);
    }
}
