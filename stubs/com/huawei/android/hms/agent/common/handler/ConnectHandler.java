// Stand-in for the Huawei HMS agent (sign-in and billing services, not rebuilt here).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
	void onConnect(int rst);
}
