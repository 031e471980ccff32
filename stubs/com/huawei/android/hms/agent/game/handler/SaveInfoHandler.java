// Stand-in for the Huawei HMS agent (sign-in and billing services, not rebuilt here).
package com.huawei.android.hms.agent.game.handler;

public interface SaveInfoHandler {
	void onResult(int retCode);
}
