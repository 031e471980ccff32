/*
 * Holds the init settings from the SDK server; each private field is read only through a getter
 * that passes it through orEmpty.
 */
package com.talvemex.fqgamesdk.bean.result;

/**
 * The server's init settings. A field the server leaves out reads as "", never null, because the
 * init code calls equals on them and copies them into GameConfig.
 */
public class ResultInitBody {
    private String closeState;
    private String closeUrl;
    private String updateState;
    private String updateUrl;
    private String isFloatDisable;
    private String linkQq;
    private String linkTel;
    private String h5GameUrl;
    private String adPrams;

    /**
     * Turns a missing value into "", so that getCloseState().equals(...) still works when the
     * server left out closeState.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getCloseState() {
        return orEmpty(closeState);
    }

    public String getCloseUrl() {
        return orEmpty(closeUrl);
    }

    public String getUpdateState() {
        return orEmpty(updateState);
    }

    public String getUpdateUrl() {
        return orEmpty(updateUrl);
    }

    /**
     * The value is text too, so turning it into a boolean such as GameConfig.floatDisabled is left
     * to the caller.
     */
    public String getIsFloatDisable() {
        return orEmpty(isFloatDisable);
    }

    public String getLinkQq() {
        return orEmpty(linkQq);
    }

    public String getLinkTel() {
        return orEmpty(linkTel);
    }

    public String getH5GameUrl() {
        return orEmpty(h5GameUrl);
    }

    public String getAdPrams() {
        return orEmpty(adPrams);
    }
}
