/*
 * Immutable pair of uid and token, which LoginLauncher builds from the server's answer and hands
 * to the login callback.
 */
package com.talvemex.fqgamesdk.bean.cp;

/**
 * The account the SDK server gave for a verified Huawei player.
 */
public class LoginInfo {
    private final String uid;
    private final String token;

    public LoginInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
