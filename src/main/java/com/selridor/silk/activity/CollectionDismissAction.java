package com.selridor.silk.activity;

import com.selridor.silk.widget.LoadingDialog;

import io.reactivex.c.a;

/**
 * a() only dismisses the held dialog. One instance is made for each collection request.
 */
final class CollectionDismissAction implements a {
    private final LoadingDialog dialog;

    private CollectionDismissAction(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    static CollectionDismissAction create(LoadingDialog dialog) {
        return new CollectionDismissAction(dialog);
    }

    @Override public void a() {
        dialog.dismiss();
    }
}
