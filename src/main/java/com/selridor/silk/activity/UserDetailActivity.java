/*
 * Shows another user's public profile, picked by the id passed to start, and offers two actions on
 * that user: add to collection and add to black list. The profile is loaded once and drawn on the
 * main thread. Both actions call the API and turn any failure into an error response with
 * ErrorHandler.toErrorData. Each maps the result to one toast message and dismisses its own
 * LoadingDialog when the call ends.
 */
package com.selridor.silk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selridor.silk.R;
import com.selridor.silk.list.BaseActivity;
import com.selridor.silk.d.UserManager;
import com.selridor.silk.provider.http.ApiManager;
import com.selridor.silk.provider.http.ErrorHandler;
import com.selridor.silk.provider.http.model.UserOperatorReq;
import com.selridor.silk.util.AndroidUtils;
import com.selridor.silk.util.ImageUtils;
import com.selridor.silk.widget.LoadingDialog;
import com.selridor.silk.widget.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class UserDetailActivity extends BaseActivity {
    @Override public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_detail);
        setToolbarTitle(R.string.user_detail);
        ImageView avatarView = findViewById(R.id.user_avatar);
        TextView nicknameView = findViewById(R.id.nickname);
        ImageView genderView = findViewById(R.id.gender);
        TextView signView = findViewById(R.id.sign);

        // A missing extra gives id 0, which is then used for loading and for both actions.
        long targetId = getIntent().getLongExtra("key_target_id", 0);
        findViewById(R.id.add_black_list).setOnClickListener((v) -> addToBlackList(targetId));
        findViewById(R.id.add_collection).setOnClickListener((v) -> addToCollection(targetId));

        UserManager.getInstance().getUserProfile(targetId).observeOn(AndroidSchedulers.mainThread()).subscribe((entity -> {
            // An empty or null name is shown as "--"; the signature is shown as returned.
            nicknameView.setText(TextUtils.isEmpty(entity.getName()) ? "--" : entity.getName());
            setGenderIcon(genderView, UserManager.isFemale(entity.getSex()));
            signView.setText(entity.getSign());
            ImageUtils.loadImage(avatarView, entity.getAvatar(), R.drawable.icon_playlist_default);
        }));
    }

    private void setGenderIcon(ImageView genderView, boolean female) {
        genderView.setImageResource(female ? R.drawable.ic_woman : R.drawable.ic_man);
    }

    private void addToCollection(long targetId) {
        LoadingDialog dialog = new LoadingDialog(this);
        ApiManager.getInstance().getApiService()
            .collectUser(UserOperatorReq.add(targetId))
            .onErrorReturn(ErrorHandler::toErrorData)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(CollectionDismissAction.create(dialog))
            .subscribe(data -> {
                String content;
                // Code 3002 means the collection list is full and 3001 that this user is already
                // in it; any other failure shows the response's error text.
                if (data.isSuccess()) {
                    content = getString(R.string.collect_successfully);
                } else if (data.code == 3002) {
                    content = getString(R.string.full_collection_list);
                } else if (data.code == 3001) {
                    content = getString(R.string.already_in_collection_list);
                } else {
                    content = data.getError();
                }
                ToastUtil.showMessage(content);
            });
    }

    private void addToBlackList(long targetId) {
        LoadingDialog dialog = new LoadingDialog(this);
        ApiManager.getInstance().getApiService()
            .blockUser(UserOperatorReq.add(targetId))
            .onErrorReturn(ErrorHandler::toErrorData)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(BlackListDismissAction.create(dialog))
            .subscribe(data -> {
                String content;
                // The codes match the collection case: 3002 means the black list is full, 3001
                // that the user is already on it, and anything else shows the error text.
                if (data.isSuccess()) {
                    content = getString(R.string.put_black_successfully);
                } else if (data.code == 3002) {
                    content = getString(R.string.full_black_list);
                } else if (data.code == 3001) {
                    content = getString(R.string.already_in_black_list);
                } else {
                    content = data.getError();
                }
                ToastUtil.showMessage(content);
            });
    }

    public static void start(Context context, long targetId) {
        Intent starter = new Intent(context, UserDetailActivity.class);
        // initContent reads the id back under the same key.
        starter.putExtra("key_target_id", targetId);
        AndroidUtils.startActivitySafely(context, starter);
    }
}
