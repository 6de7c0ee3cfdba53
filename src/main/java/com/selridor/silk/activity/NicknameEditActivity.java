/*
 * Lets the user change their nickname. The field is filled in with the current name, and
 * confirming sends the new name through UserManager, which closes the screen on success and shows
 * the error otherwise.
 */
package com.selridor.silk.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selridor.silk.R;
import com.selridor.silk.list.BaseActivity;
import com.selridor.silk.d.UserManager;
import com.selridor.silk.widget.LoadingDialog;
import com.selridor.silk.widget.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class NicknameEditActivity extends BaseActivity {
    private EditText nicknameInput;
    private View confirmButton;
    private LoadingDialog loadingDialog;

    @Override public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit);
        setToolbarTitle(R.string.set_nickname);
        confirmButton = findViewById(R.id.confirm);
        nicknameInput = findViewById(R.id.edit_text);
        // Input is capped at 15 characters while typing, so submit needs no separate length check.
        nicknameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        nicknameInput.setSingleLine();
        confirmButton.setOnClickListener((v) -> submitNickname());

        // Showing the dialog disables the confirm button and dismissing it enables the button
        // again, so a second submit cannot start while a request is running.
        loadingDialog = new LoadingDialog(getContext()) {
            @Override public void dismiss() {
                super.dismiss();
                confirmButton.setEnabled(true);
            }

            @Override public void show() {
                super.show();
                confirmButton.setEnabled(false);
            }
        };
        nicknameInput.setText(UserManager.getInstance().getName());
    }

    private void submitNickname() {
        String nickname = nicknameInput.getText().toString();
        // Only a fully empty string is rejected; a name made only of spaces is sent as it is.
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showMessage(getString(R.string.blank_nickname_hint));
        } else {
            loadingDialog.show();
            UserManager.getInstance().updateName(nickname)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> loadingDialog.dismiss())
                .subscribe(this::finish, ToastUtil::showError);
        }
    }
}
