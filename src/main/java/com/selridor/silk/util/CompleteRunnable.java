/*
 * Wraps a PlayCallback so AudioPlayer can post its onComplete call through a Handler; run() simply
 * forwards to the callback.
 */
package com.selridor.silk.util;

final class CompleteRunnable implements Runnable {

    private final AudioPlayer.PlayCallback callback;

    private CompleteRunnable(AudioPlayer.PlayCallback callback) {
        this.callback = callback;
    }

    static Runnable create(AudioPlayer.PlayCallback callback) {
        return new CompleteRunnable(callback);
    }

    @Override
    public void run() {
        callback.onComplete();
    }
}
