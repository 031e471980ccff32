// Stand-in for the Huawei HMS agent (sign-in and billing services, not rebuilt here).
package com.huawei.android.hms.agent.game.handler;

public interface LoginHandler {
	/** rtnObj is the signed-in player, a GameUserData, when retCode is 0. */
	void onResult(int retCode, Object rtnObj);

	void onChange();
}
