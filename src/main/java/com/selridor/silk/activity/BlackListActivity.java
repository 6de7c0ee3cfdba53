/*
 * Shows the blocked-user list through UserListActivity, which gets its data from requestUsers and
 * its toolbar title from getTitleId. Tapping a user asks whether to lift the block.
 */
package com.selridor.silk.activity;

import android.support.v7.app.AlertDialog;

import com.selridor.silk.R;
import com.selridor.silk.provider.Data;
import com.selridor.silk.provider.http.ApiManager;
import com.selridor.silk.provider.http.ErrorHandler;
import com.selridor.silk.provider.http.model.UserInfoResp;
import com.selridor.silk.provider.http.model.UserOperatorReq;
import com.selridor.silk.widget.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

import java.util.List;

public class BlackListActivity extends UserListActivity {
    @Override
    public Single<Data<List<UserInfoResp>>> requestUsers() {
        return ApiManager.getInstance().getApiService().getBlackList();
    }

    @Override
    public void onUserClick(UserInfoResp item) {
        // Nothing is sent until the user confirms; OK then sends a remove request to the block
        // endpoint. onErrorReturn turns a failed call into an error Data, so the one subscriber
        // handles both outcomes: success drops the row from the adapter locally, and anything else
        // toasts the error text. The result is observed on the main thread because it touches the
        // adapter.
        new AlertDialog.Builder(getContext(), R.style.PopupTheme)
                .setMessage(getString(R.string.is_remove_black_list, item.name))
                .setPositiveButton(R.string.ok, (dialog, which) -> ApiManager.getInstance()
                        .getApiService()
                        .blockUser(UserOperatorReq.remove(item.id))
                        .onErrorReturn(ErrorHandler::toErrorData)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                            if (data.isSuccess()) {
                                getAdapter().removeData(item);
                            } else {
                                ToastUtil.showMessage(data.getError());
                            }
                        }))
                .show();
    }

    @Override
    public int getTitleId() {
        return R.string.black_list;
    }
}
