/*
 * Records a voice clip in a dialog and posts it. The record button starts AudioRecorder, whose
 * amplitude callback drives the elapsed-time label and the VoiceLineView level. The complete
 * button stops recording and either rejects a short clip or uploads the file and then creates an
 * announcement with its name. Whenever the dialog closes, the dismiss listener deletes the
 * recording file and stops the recorder, so every path that ends the dialog also discards the
 * file.
 */
package com.selridor.silk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.selridor.silk.R;
import com.selridor.silk.d.UserManager;
import com.selridor.silk.provider.http.ApiManager;
import com.selridor.silk.provider.http.model.AnnounceReq;
import com.selridor.silk.provider.http.ErrorHandler;
import com.selridor.silk.util.AudioRecorder;
import com.selridor.silk.util.DialogUtils;
import com.selridor.silk.util.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.Locale;

public class RecorderDialog extends Dialog {
    
    private final TextView      timeView;
    private final VoiceLineView voiceLine;
    private final AudioRecorder recorder;
    
    public RecorderDialog(@NonNull Context context) {
        super(context, R.style.PopupTheme_Transparent);
        setCanceledOnTouchOutside(false);
        // The limit dialogs after posting need the activity; the dialog's own context is a wrapper.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        setContentView(R.layout.dialog_recorder);
        timeView = findViewById(R.id.time);
        voiceLine = findViewById(R.id.voice_line);
        voiceLine.pause();
        showTime(0);
        // The value from getPhone plus the current time gives each dialog instance its own file
        // name.
        String fileName = "voice_post_" + UserManager.getInstance().getPhone() + "_" + System.currentTimeMillis();
        recorder = new AudioRecorder(context, fileName, new AudioRecorder.RecordCallback() {
            @Override
            public void onError() {
                Logger.logInfo("fail to recorder ");
                ToastUtil.showResId(R.string.audio_fail);
                RecorderDialog.this.dismiss();
            }
            
            @Override
            public void onAmplitude(double amplitude, long duration) {
                RecorderDialog.this.showTime(duration);
                RecorderDialog.this.voiceLine.setVolume((int) amplitude);
            }
            
            @Override
            public void onRecorded(File record) {
                // Only a toast here; the dialog stays open, and the file is posted only through
                // the complete button.
                ToastUtil.showResId(R.string.reach_max_duration);
            }
        });
        findViewById(R.id.record).setOnClickListener(v -> {
            Logger.logError("start to record audio");
            restartRecording();
            voiceLine.resume();
        });
        findViewById(R.id.complete).setOnClickListener(v -> {
            recorder.stop();
            voiceLine.pause();
            // Durations are in milliseconds, as showTime treats them, so clips under ten seconds
            // are rejected, and dismiss then deletes the file.
            if (recorder.getDuration() < 10000) {
                ToastUtil.showResId(R.string.audio_too_short);
                dismiss();
            } else {
                postRecording();
            }
        });
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
        setOnDismissListener(dialog -> {
            Logger.logError("dismiss audio recorder dialog");
            deleteRecording();
        });
    }
    
    /**
     * Returns quietly if no file was written, leaving the dialog open. The upload finishes before
     * createAnnounce runs; onErrorReturn turns a failure in either step into error data, so the
     * subscriber always receives a result, and it handles that result on the main thread.
     */
    private void postRecording() {
        File file = recorder.getFile();
        if (!file.exists()) {
            return;
        }
        Logger.logError("start to post audio file = %s", file);
        ApiManager.getInstance().getOssStorage()
                .uploadFile(file.getName(), file.getAbsolutePath())
                .andThen(ApiManager.getInstance().getApiService().createAnnounce(new AnnounceReq(file.getName())))
                .onErrorReturn(ErrorHandler::toErrorData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        Logger.logError("upload file successfully");
                        ToastUtil.showResId(R.string.post_success);
                        dismiss();
                    } else if (data.code == 3003) {
                        dismiss();
                        DialogUtils.showMessage(getOwnerActivity(), getContext().getString(R.string.post_too_quick));
                    } else if (data.code == 3002) {
                        dismiss();
                        DialogUtils.showMessage(getOwnerActivity(), getContext().getString(R.string.chance_has_been_used_up));
                    } else {
                        // Any other failure only shows the error, keeping the dialog open and the
                        // file in place.
                        ToastUtil.showMessage(data.getError());
                    }
                });
    }
    
    /**
     * Example: 75000 becomes 75 seconds, which is 1 minute and 15 seconds, shown as 01:15.
     */
    private void showTime(long duration) {
        duration /= 1000;
        long minutes = duration / 60;
        String time = String.format(Locale.getDefault(), "%02d:%02d", minutes, duration % 60);
        timeView.setText(time);
    }
    
    /**
     * A take still in progress has its file deleted and the recorder stopped before the new start;
     * a take that is already stopped is not deleted here.
     */
    private void restartRecording() {
        if (recorder.isRecording()) {
            deleteRecording();
        }
        showTime(0);
        recorder.start();
    }
    
    private void deleteRecording() {
        // Stop is called whether or not the file could be deleted.
        if (recorder.getFile().delete()) {
            Logger.logError("delete record file successfully");
        } else {
            Logger.logWarn("delete record file unsuccessfully, file = %s", recorder.getFile());
        }
        recorder.stop();
    }
}
