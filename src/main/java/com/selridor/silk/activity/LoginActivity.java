/*
 * Runs phone-and-code login. The send button requests an SMS code for a valid phone, then starts a
 * 60-second countdown that blocks resending. A shared text watcher restyles the enter button when
 * both fields look valid, and the enter button validates again, with hints, before calling
 * UserManager.login. readPhone and readAuthCode hold the validation for both paths: with showHint
 * false they fail silently, and with true they show a toast or dialog.
 */
package com.selridor.silk.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selridor.silk.App;
import com.selridor.silk.R;
import com.selridor.silk.list.BaseActivity;
import com.selridor.silk.listener.SimpleTextWatcher;
import com.selridor.silk.d.UserManager;
import com.selridor.silk.provider.http.ApiManager;
import com.selridor.silk.provider.http.ErrorHandler;
import com.selridor.silk.provider.http.model.SendSMSReq;
import com.selridor.silk.util.AndroidUtils;
import com.selridor.silk.widget.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class LoginActivity extends BaseActivity {
    private TextView phoneInput;
    private TextView authCodeInput;
    private Button enterButton;
    private FloatingActionButton fab;
    private TextView countDownView;
    /**
     * Non-null only while a countdown runs; startCountDown uses it as the guard against starting a
     * second one.
     */
    private Disposable countDownTimer;

    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        // Remembers the last style applied, so resources are set only when validity flips, not on
        // every keystroke. It starts false, so the first valid input applies the enabled style.
        private boolean buttonEnabled = false;

        @Override
        public void afterTextChanged(Editable s) {
            // Both readers are called without hints, so invalid input just yields an empty string
            // here. The button stays clickable either way; only its look changes.
            final String phone = readPhone(false);
            final String authCode = readAuthCode(false);

            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(authCode)) {
                if (buttonEnabled) return;

                buttonEnabled = true;
                enterButton.setTextColor(App.getResColor(R.color.colorAccent));
                enterButton.setBackgroundResource(R.drawable.shape_green_input);
            } else {
                if (!buttonEnabled) return;

                buttonEnabled = false;
                enterButton.setTextColor(App.getResColor(R.color.white_low));
                enterButton.setBackgroundResource(R.drawable.shape_white_low);
            }
        }
    };

    private void startCountDown() {
        if (countDownTimer != null) return;

        // interval waits one second before its first tick, and tick n maps to 60 - n. Tick 0 gives
        // 60, which disables the send button and shows the counter; tick 60 gives 0, which
        // restores the button and disposes the timer. The counter therefore runs from 60 down to 0
        // over about a minute.
        countDownTimer = Observable.interval(1, TimeUnit.SECONDS)
                .map(tick -> (int) (60 - tick))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(secondsLeft -> {
                    if (secondsLeft == 60) {
                        fab.setEnabled(false);
                        fab.setImageDrawable(null);
                        countDownView.setVisibility(View.VISIBLE);

                    } else if (secondsLeft == 0) {
                        fab.setEnabled(true);
                        fab.setImageResource(R.drawable.ic_send_white_24dp);
                        countDownView.setVisibility(View.GONE);

                        countDownTimer.dispose();
                        // Clearing the field lets a later successful SMS request start a new
                        // countdown.
                        countDownTimer = null;
                    }

                    // Runs for every value, including 0 after the counter has been hidden.
                    countDownView.setText(String.valueOf(secondsLeft));
                });
    }

    private void submitLogin() {
        String phone = readPhone(true);
        if (TextUtils.isEmpty(phone)) return;
        String authCode = readAuthCode(true);
        if (TextUtils.isEmpty(authCode)) return;

        // On success the activity finishes. Error code 701 gets a non-cancelable dialog with the
        // auth-code error whose button clears the code field; any other error is toasted.
        UserManager.getInstance()
                .login(phone, authCode)
                .subscribe(this::finish, e -> {
                    if (ErrorHandler.toErrorCode(e) == 701) {
                        new AlertDialog.Builder(getContext(), R.style.PopupTheme)
                                .setMessage(R.string.auth_code_error)
                                .setPositiveButton(R.string.i_know, (dialog, which) -> authCodeInput.setText(""))
                                .setCancelable(false)
                                .show();
                    } else {
                        ToastUtil.showError(e);
                    }
                });
    }

    public String readAuthCode(boolean showHint) {
        String input = authCodeInput.getText().toString();
        if (TextUtils.isEmpty(input)) {
            if (showHint) {
                ToastUtil.showMessage(getString(R.string.please_input_auth_code));
            }
            return "";
        } else if (input.length() != 4) {
            if (showHint) {
                ToastUtil.showMessage(getString(R.string.please_input_correct_auth_code));
            }
            return "";
        }
        return input;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        AndroidUtils.setTransparentStatusBar(this);

        phoneInput = findViewById(R.id.phone);
        authCodeInput = findViewById(R.id.auth_code);
        enterButton = findViewById(R.id.enter);
        countDownView = findViewById(R.id.count_down);

        phoneInput.addTextChangedListener(textWatcher);
        authCodeInput.addTextChangedListener(textWatcher);

        enterButton.setOnClickListener(v -> submitLogin());

        findViewById(R.id.close).setOnClickListener(v -> finish());

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            String phone = readPhone(true);
            if (TextUtils.isEmpty(phone)) return;

            // Disabled before the request so it can't be sent twice. The error path re-enables it,
            // while on success the countdown keeps it off until it reaches zero.
            fab.setEnabled(false);

            ApiManager.getInstance()
                    .getApiService()
                    .sendSms(new SendSMSReq(phone))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        ToastUtil.showMessage(getString(R.string.send_successfully));
                        startCountDown();
                    }, throwable -> {
                        fab.setEnabled(true);
                        ToastUtil.showError(throwable);
                    });
        });
    }

    public String readPhone(boolean showHint) {
        String input = phoneInput.getText().toString();

        if (TextUtils.isEmpty(input)) {
            if (showHint) {
                ToastUtil.showMessage(getString(R.string.please_input_phone));
            }
            return "";
        } else if (input.length() != 11) {
            if (showHint) {
                new AlertDialog.Builder(getContext(), R.style.PopupTheme)
                        .setTitle(R.string.please_input_correct_phone)
                        .setMessage(R.string.correct_phone_example)
                        .show();
            }
            return "";
        }
        return input;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the interval so it no longer updates views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.dispose();
        }
    }

}
