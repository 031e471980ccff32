/*
 * Generic two-way result callback: onSuccess takes the typed result and onFail takes a message.
 */
package com.talvemex.fqgamesdk.result;

/**
 * The SDK's internal callback that passes a result on to the game's IResult.
 */
public interface ICallBack<T> {
    void onSuccess(T entity);

    void onFail(String msg);
}
