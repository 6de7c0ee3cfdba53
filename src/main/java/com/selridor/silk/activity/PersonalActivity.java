/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender and signature. Nickname
 * and signature are edited on their own screens, and onResume reloads every field from UserManager
 * so those edits show on return. Gender is changed in place through a chooser. A new avatar takes
 * three steps: the user picks an image (request 100), crops it (request 200), and then the cropped
 * file is uploaded and its name recorded on the user.
 */
package com.selridor.silk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.selridor.silk.R;
import com.selridor.silk.clip.ImageClipActivity;
import com.selridor.silk.list.BaseActivity;
import com.selridor.silk.d.UserManager;
import com.selridor.silk.provider.http.ApiManager;
import com.selridor.silk.util.AndroidUtils;
import com.selridor.silk.util.ImageUtils;
import com.selridor.silk.util.Logger;
import com.selridor.silk.widget.LoadingDialog;
import com.selridor.silk.widget.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

// 用户基本资料
public class PersonalActivity extends BaseActivity {
    LoadingDialog loadingDialog;
    ImageView avatarView;
    TextView nicknameView;
    TextView genderView;
    TextView signView;

    /**
     * Request code for the image picker; the crop screen answers with 200, and onActivityResult
     * uses the two codes to tell which step finished.
     */
    private int pickImageRequestCode = 100;
    final UserManager userManager = UserManager.getInstance();

    @Override public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_base_data);
        setToolbarTitle(R.string.personal_data);
        loadingDialog = new LoadingDialog(this);
        avatarView = findViewById(R.id.user_avatar);
        nicknameView = findViewById(R.id.nickname);
        genderView = findViewById(R.id.gender);
        signView = findViewById(R.id.sign);
        avatarView.setOnClickListener((view) -> AndroidUtils.pickImage(getContext(), pickImageRequestCode));
        findViewById(R.id.nickname_layout).setOnClickListener((view) -> AndroidUtils.startActivity(getContext(), NicknameEditActivity.class));
        findViewById(R.id.sign_layout).setOnClickListener((view) -> AndroidUtils.startActivity(getContext(), SignEditActivity.class));
        findViewById(R.id.gender_layout).setOnClickListener((view) -> {
            String[] genders = new String[]{getString(R.string.female), getString(R.string.male)};
            new AlertDialog.Builder(getContext(), R.style.PopupTheme).setItems(genders, (dialog, which) -> {
                loadingDialog.show();
                // The item index becomes the sex code by adding one: female (index 0) is sent as 1
                // and male (index 1) as 2. The label changes only after the update completes.
                userManager.updateSex(which + 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> loadingDialog.dismiss())
                    .subscribe(() -> genderView.setText(genders[which]), ToastUtil::showError);

            }).show();
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, as when picking or cropping is backed out of, ends the flow without
        // an upload.
        if (data == null) {
            return;
        }
        if (requestCode == pickImageRequestCode) {
            Uri result = data.getData();
            // The picked image's URI goes to the crop screen, whose result comes back under
            // request code 200.
            ImageClipActivity.start(getContext(), result, 200);
        } else if (requestCode == 200) {
            String filePath = data.getStringExtra("clip_file_path");
            uploadAvatar(filePath);
        }
    }

    private void uploadAvatar(String filePath) {
        // The stored file name is built from the user's phone, "avatar_" followed by the number,
        // so each user keeps a single avatar name.
        String fileName = "avatar_" + userManager.getPhone();
        // andThen starts the avatar update only after the upload completes; an upload failure
        // skips the update and goes straight to the error handler.
        ApiManager.getInstance().getOssStorage()
            .uploadFile(fileName, filePath)
            .andThen(userManager.updateAvatar(fileName))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
                ToastUtil.showMessage(getString(R.string.avatar_update_success));
                refreshAvatar();
            }, (e) -> {
                Logger.logError("fail to upload avatar ,error = %s", e);
                ToastUtil.showError(e);
            });
    }

    private void refreshAvatar() {
        ImageUtils.loadImage(avatarView, userManager.getAvatar(), R.drawable.icon_playlist_default);
    }

    @Override protected void onResume() {
        super.onResume();
        refreshAvatar();
        nicknameView.setText(userManager.getName());
        genderView.setText(getString(userManager.isFemaleUser() ? R.string.female : R.string.male));
        signView.setText(userManager.getSign());
    }
}
