// Stand-in for the TalkingData game analytics SDK (an analytics service, not rebuilt): it records
// the init call.
package com.tendcloud.tenddata;

import android.content.Context;

public class TalkingDataGA {
	public static String gameId;
	public static String channelId;

	public static void init(Context context, String appId, String channel) {
		gameId = appId;
		channelId = channel;
	}
}
