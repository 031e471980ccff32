/*
 * Turns one SDK server answer into a call to onAnswer or onFail; subclasses supply the field a
 * good body must hold and the fallback message. Failures are toasted before onFail runs, so this
 * relies on the main-thread delivery RetrofitUtils gives.
 */
package com.talvemex.fqgamesdk.utils;

import com.talvemex.fqgamesdk.bean.result.ResultContent;

import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An SDK server answer that must carry a body field: it goes to onAnswer; a refusal (the server's
 * message) or a network error is toasted and goes to onFail.
 */
public abstract class ServerObserver implements Observer<ResultContent<JSONObject>> {
    private final String requiredField;
    private final String failMsg;

    protected ServerObserver(String requiredField, String failMsg) {
        this.requiredField = requiredField;
        this.failMsg = failMsg;
    }

    protected abstract void onAnswer(JSONObject body);

    protected abstract void onFail(String msg);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(ResultContent<JSONObject> result) {
        JSONObject body = result.getBody();
        // optString gives "" for a missing field, so code "00000" with a body that lacks
        // requiredField still fails; the toast shows the server's message if there is one, else
        // failMsg.
        if ("00000".equals(result.getHead().getResponseCode()) && body != null
                && !body.optString(requiredField).isEmpty()) {
            onAnswer(body);
        } else {
            fail(result.getHead().getResponseMsg().isEmpty() ? failMsg : result.getHead().getResponseMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.log("FQSDK_LOG", failMsg + ": " + e);
        // The toast and onFail get failMsg with a fixed suffix; the exception itself goes only to
        // the log.
        fail(failMsg + "，请检查网络");
    }

    @Override
    public void onComplete() {
    }

    private void fail(String msg) {
        ToastHelper.show(msg);
        onFail(msg);
    }
}
