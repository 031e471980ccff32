/*
 * Generic envelope for SDK server replies, with the body typed by T. getHead never returns null
 * and Head's getters never return null, so code can compare the response code with equals even
 * when the reply had no head.
 */
package com.talvemex.fqgamesdk.bean.result;

/**
 * Every answer of the SDK server: {"head":{"responseCode","responseMsg"},"body":{...}}.
 */
public class ResultContent<T> {
    private Head head;
    private T body;

    public Head getHead() {
        return head == null ? new Head() : head;
    }

    public T getBody() {
        return body;
    }

    public static class Head {
        private String responseCode;
        private String responseMsg;

        public String getResponseCode() {
            return responseCode == null ? "" : responseCode;
        }

        public String getResponseMsg() {
            return responseMsg == null ? "" : responseMsg;
        }
    }
}
