// Stand-in for TalkingData's game account (an analytics service, not rebuilt): it keeps the last
// account set and what was told about it.
package com.tendcloud.tenddata;

public class TDGAAccount {
	public enum AccountType { ANONYMOUS, REGISTERED }

	public static TDGAAccount current;

	public final String accountId;
	public AccountType accountType;
	public int level;
	public String gameServer;
	public String accountName;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		current = new TDGAAccount(accountId);
		return current;
	}

	public void setAccountType(AccountType type) {
		accountType = type;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setGameServer(String gameServer) {
		this.gameServer = gameServer;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
}
