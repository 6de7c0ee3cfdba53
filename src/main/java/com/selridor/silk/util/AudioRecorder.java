/*
 * Records microphone audio to one file in the app's external cache directory. While recording it
 * reports level samples; when the length limit is hit it reports the finished file. start()
 * prepares a fresh MediaRecorder, starts it and polls amplitude on the main thread every 500 ms.
 * stop() cancels polling, releases the recorder and stamps the stop time that getDuration() uses.
 * The recording flag links the two: stop() does nothing unless start() succeeded, and each session
 * overwrites the same file.
 */
package com.selridor.silk.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class AudioRecorder {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A single Runnable instance is kept so that removeCallbacks in stop() can find and cancel the
     * reposted poll.
     */
    private final Runnable pollRunnable = () -> pollAmplitude();

    private final File file;

    private final RecordCallback callback;

    private boolean recording = false;

    private MediaRecorder recorder;

    private long startTime;

    private long stopTime;

    public AudioRecorder(final Context context, final String fileName, final RecordCallback callback) {
        // The file location is fixed at construction.
        this.file = new File(context.getExternalCacheDir(), fileName);
        this.callback = callback;
    }

    private MediaRecorder createRecorder() {
        final MediaRecorder recorder = new MediaRecorder();
        // When the maximum duration is reached, the recorder stops itself here, and onRecorded
        // fires only if that stop succeeded. A manual stop() never calls onRecorded, so the owner
        // reads getFile() itself.
        recorder.setOnInfoListener((mr, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                if (stop()) {
                    callback.onRecorded(file);
                }
            }
        });
        // MediaRecorder requires this order: audio source, output format, encoder and output file,
        // then prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        // 最大录音时长
        final int maxDuration = 3 * 60 * 1000;
        // 3 * 60 * 1000 = 180000 ms, which is three minutes.
        recorder.setMaxDuration(maxDuration);

        try {
            recorder.prepare();
        } catch (Exception e) {
            Logger.logError("fail to start recorder, error = %s", e);
            recorder.release();
            return null;
        }
        return recorder;
    }

    private void pollAmplitude() {
        // CHECKSTYLE:OFF
        final int maxAmplitude = 150;
        // CHECKSTYLE:ON
        final double amplitude = recorder.getMaxAmplitude() / (double) maxAmplitude;
        // getMaxAmplitude gives the peak since the previous call. Dividing by 150 and taking
        // 20·log10 gives decibels above that floor: a peak of 1500 gives a ratio of 10 and a level
        // of 20. Peaks at or below 150 are skipped.
        if (amplitude > 1) {
            callback.onAmplitude(20 * Math.log10(amplitude), System.currentTimeMillis() - startTime);
        }
        // 设置 收音部门0.5s 轮询一次
        final int pollDuration = 500;
        // The poll reposts itself, so sampling continues until stop() removes it.
        handler.postDelayed(pollRunnable, pollDuration);
    }

    public long getDuration() {
        // Milliseconds from the last successful start to the last stop. During a new recording it
        // still uses the previous stop time.
        return stopTime - startTime;
    }

    public File getFile() {
        return file;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Stops any previous session first, which is a no-op if it is no longer recording. A prepare
     * or start failure reports onError() and leaves recording false.
     */
    public void start() {
        if (recorder != null) {
            stop();
        }
        recorder = createRecorder();
        if (recorder == null) {
            callback.onError();
            return;
        }
        try {
            recorder.start();
        } catch (Exception e) {
            // The microphone may be busy.
            Logger.logError("fail to start recorder, error = %s", e);
            recorder.release();
            callback.onError();
            return;
        }
        // startTime is set before the first poll, so the reported durations count from a
        // successful start.
        startTime = System.currentTimeMillis();
        handler.post(() -> pollAmplitude());
        // The flag is set last, so a failed start leaves stop() a no-op.
        recording = true;
    }

    public boolean stop() {
        Logger.logDebug(" try to stop recorder, isRecording = %s", recording);
        if (!recording) {
            return false;
        }
        // 停止轮询,做释放工作
        handler.removeCallbacks(pollRunnable);
        // stop, reset and release must run in that order. True is returned only when all three
        // succeed.
        try {
            recorder.stop();
            recorder.reset();
            recorder.release();
            return true;
        } catch (Exception e) {
            Logger.logError("fail to stop recorder ,error = %s", e);
            // 停止录音失败，做出错提醒
            recorder.release();
            callback.onError();
        } finally {
            // The finally block runs on both paths, so a failed stop still ends the session and
            // records stopTime.
            recording = false;
            stopTime = System.currentTimeMillis();
        }
        return false;
    }

    /**
     * 描述 : 录音状态的回调
     */
    public interface RecordCallback {

        void onRecorded(File file);

        /**
         * amplitude is in decibels above the 150 floor; duration is milliseconds since start.
         */
        void onAmplitude(double amplitude, long duration);

        void onError();
    }
}
