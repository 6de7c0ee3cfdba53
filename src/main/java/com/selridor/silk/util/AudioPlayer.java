/*
 * Plays short audio clips identified by a key. play() downloads the clip through ApiManager, then
 * playFile() runs it on a MediaPlayer that is rebuilt for each clip. The methods share the player,
 * the key of the current clip and a map from key to callback. A callback is removed as it is
 * notified, so it gets at most one onComplete or onError, posted to the main thread. Calling play
 * with the key that is playing stops it; calling play with a different key first ends the previous
 * clip.
 */
package com.selridor.silk.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selridor.silk.provider.http.ApiManager;

import java.io.File;
import java.util.HashMap;

public class AudioPlayer {

    /**
     * Callbacks are posted to the main looper, so they run on the main thread after the current
     * call returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaPlayer mediaPlayer;

    private HashMap<String, PlayCallback> callbacks = new HashMap<>();

    private String current = null;

    /**
     * stop and reset run only while playing; their errors are logged and release still runs.
     * Setting the field to null is what makes isPlaying return false.
     */
    private void releasePlayer() {
        if (null == mediaPlayer) {
            return;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        } catch (Exception e) {
            Logger.logError("fail to stop play ,error = %S", e);
        }
        mediaPlayer.release();
        mediaPlayer = null;
        Logger.logError("release media player");
    }

    /**
     * onComplete is told before the player is released, so a clip stopped early is reported the
     * same way as one that finished.
     */
    private void finishPlayback(String key) {
        notifyComplete(key);
        releasePlayer();
    }

    private void playFile(String key, File file) {
        try {
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            // On a natural end, current is cleared and the player releases itself.
            mediaPlayer.setOnCompletionListener(mp -> {
                notifyComplete(key);
                current = null;
                releasePlayer();
            });
            // prepare() is synchronous. A failure in setDataSource, prepare or start ends in
            // onError for this key.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Logger.logDebug("fail to play file = %s, error = %s ", file, e);
            notifyError(key);
        }
    }

    private void notifyComplete(String key) {
        // Each callback is told once and then let go.
        final PlayCallback callback = callbacks.remove(key);
        if (callback != null) {
            handler.post(CompleteRunnable.create(callback));
        }
    }

    private void notifyError(String key) {
        final PlayCallback callback = callbacks.remove(key);
        if (null != callback) {
            handler.post(ErrorRunnable.create(callback));
        }
    }

    public void play(final String key, final PlayCallback callback) {
        // current != null 上一次播放没有结束
        if (!TextUtils.isEmpty(current) && !current.equals(key)) {
            // 确保上一次请求有回调
            if (callbacks.get(current) != null) {
                // 上一次的停止
                finishPlayback(current);
            }
        }
        // 如果正在播放 则取消当前播放
        if (isPlaying(key)) {
            // 如果点的是正在播放的,则停止播放
            Logger.logInfo("file = %s is playing", key);
            // Tapping the key that is playing acts as a stop: onComplete is posted and no new
            // download starts.
            finishPlayback(key);
            return;
        }

        // 准备播放
        current = key;
        // This replaces any callback already stored under the same key.
        callbacks.put(current, callback);
        final String url = ApiManager.buildOssUrl(current);

        // Plays the clip once downloaded, unless another key was picked meanwhile; a download
        // failure reports onError() for this key.
        ApiManager.getInstance().downloadFile(url, "", "").subscribe(file -> {
            // 下载成功 直接播放
            Logger.logError("start to play voice, file = %s", file);
            // A download that finishes after play() moved on to another key is dropped. The
            // earlier key's callback was already told onComplete at the switch.
            if (key.equals(current)) {
                playFile(key, file);
            }
        }, error -> {
            // 下载失败 通知失败
            Logger.logError("fail to play voice, error = %s", error);
            notifyError(key);
        });
    }

    public boolean isPlaying(String key) {
        if (null == mediaPlayer) {
            return false;
        }

        try {
            // isPlaying() can throw in an illegal player state; that case is read as not playing.
            return mediaPlayer.isPlaying() && !TextUtils.isEmpty(key) && key.equals(current);
        } catch (Exception e) {
            Logger.logError("fail to get play status, error = %s", e);
            return false;
        }
    }

    public interface PlayCallback {

        void onError();

        void onComplete();
    }
}
