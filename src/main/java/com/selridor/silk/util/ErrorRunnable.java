/*
 * Wraps a PlayCallback so AudioPlayer can post its onError call through a Handler; run() simply
 * forwards to the callback.
 */
package com.selridor.silk.util;

final class ErrorRunnable implements Runnable {

    private final AudioPlayer.PlayCallback callback;

    private ErrorRunnable(AudioPlayer.PlayCallback callback) {
        this.callback = callback;
    }

    static Runnable create(AudioPlayer.PlayCallback callback) {
        return new ErrorRunnable(callback);
    }

    @Override
    public void run() {
        callback.onError();
    }
}
