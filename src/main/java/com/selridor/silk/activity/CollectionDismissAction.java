package com.selridor.silk.activity;

import com.selridor.silk.widget.LoadingDialog;

import io.reactivex.functions.Action;

/**
 * run() only dismisses the held dialog. One instance is made for each collection request.
 */
final class CollectionDismissAction implements Action {
    private final LoadingDialog dialog;

    private CollectionDismissAction(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    static CollectionDismissAction create(LoadingDialog dialog) {
        return new CollectionDismissAction(dialog);
    }

    @Override public void run() {
        dialog.dismiss();
    }
}
