package com.selridor.silk.activity;

import com.selridor.silk.widget.LoadingDialog;

import io.reactivex.functions.Action;

/**
 * run() only dismisses the held dialog. One instance is made for each black-list request.
 */
final class BlackListDismissAction implements Action {
    private final LoadingDialog dialog;

    private BlackListDismissAction(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    static BlackListDismissAction create(LoadingDialog dialog) {
        return new BlackListDismissAction(dialog);
    }

    @Override public void run() {
        dialog.dismiss();
    }
}
