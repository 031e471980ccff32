/*
 * Two outcomes, a typed result or a failure message, in the same shape as ICallBack.
 */
package com.talvemex.fqgamesdk.result;

/**
 * The game's callback for an SDK operation.
 */
public interface IResult<T> {
    void onSuccess(T t);

    void onFail(String msg);
}
