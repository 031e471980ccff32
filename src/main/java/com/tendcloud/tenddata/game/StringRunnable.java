/*
 * Wraps one message and a PushCallbackHost in a Runnable; running it passes the message to the
 * host's deliverPassThrough.
 */
package com.tendcloud.tenddata.game;

class StringRunnable implements Runnable {
    final String message;

    final PushCallbackHost owner;

    StringRunnable(PushCallbackHost owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        this.owner.deliverPassThrough(this.message);
    }
}
