// Stand-in for the Huawei HMS agent (sign-in and billing services, not rebuilt here).
package com.huawei.hms.support.api.entity.game;

public class GamePlayerInfo {
	public String area;
	public String rank;
	public String role;
	public String sociaty;
}
