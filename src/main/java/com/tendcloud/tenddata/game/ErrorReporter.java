/*
 * Sends caught push errors to the error log with one fixed message.
 */
package com.tendcloud.tenddata.game;

/**
 * Reports failures that the push helpers catch and do not rethrow.
 */
final class ErrorReporter {
    private ErrorReporter() {
    }

    static void postSDKError(Throwable e) {
        Logger.error("[push] sdk error", e);
    }
}
