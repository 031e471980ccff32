// Stand-in for the TalkingData ad-tracking SDK (an analytics service, not rebuilt): it records the
// calls that the game SDK makes, so they can be seen.
package com.tendcloud.appcpa;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataAppCpa {
	public static final List<String> events = new ArrayList<>();

	public static void init(Context context, String appId, String channelId) {
		events.add("init:" + appId + ":" + channelId);
	}

	public static String getDeviceId(Context context) {
		return "td-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void onLogin(String accountId) {
		events.add("login:" + accountId);
	}

	public static void onCreateRole(String roleName) {
		events.add("role:" + roleName);
	}
}
