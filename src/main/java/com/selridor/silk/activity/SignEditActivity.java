/*
 * Lets the user change their personal signature. The field is filled in with the current
 * signature, and confirming sends the text through UserManager; the screen closes on success and
 * shows the error otherwise.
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

public class SignEditActivity extends BaseActivity {
    private EditText signInput;
    private View confirmButton;
    private LoadingDialog loadingDialog;

    @Override public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit);
        setToolbarTitle(R.string.personal_sign);
        confirmButton = findViewById(R.id.confirm);
        signInput = findViewById(R.id.edit_text);
        // Typing is limited to 30 characters, so submit needs no length check of its own.
        signInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        signInput.setSingleLine();
        confirmButton.setOnClickListener((v) -> submitSign());

        // show disables the confirm button and dismiss enables it again, which blocks a second
        // submit while an update is running.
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
        signInput.setText(UserManager.getInstance().getSign());
    }

    private void submitSign() {
        String sign = signInput.getText().toString();
        // Only a fully empty text is rejected; text made only of spaces is accepted.
        if (TextUtils.isEmpty(sign)) {
            ToastUtil.showMessage(getString(R.string.blank_personal_sign_hint));
        } else {
            loadingDialog.show();
            // The result is moved to the main thread before doFinally and the subscriber touch
            // views, and doFinally runs after both success and error, so the button is always
            // enabled again.
            UserManager.getInstance().updateSign(sign)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> loadingDialog.dismiss())
                .subscribe(this::finish, ToastUtil::showError);
        }
    }
}
