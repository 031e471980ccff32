// Stand-in for the Huawei HMS agent (sign-in and billing services, not rebuilt here).
package com.huawei.android.hms.agent.pay.handler;

public interface PayHandler {
	void onResult(int retCode, Object rtnObj);
}
