/*
 * Shows a dialog with the transparent popup theme and the progress layout; the one-argument
 * constructor makes it non-cancelable, and the other lets the caller choose.
 */
package com.selridor.silk.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.selridor.silk.R;

public class LoadingDialog extends Dialog {
    
    public LoadingDialog(@NonNull Context context) {
        this(context, false);
    }
    
    public LoadingDialog(@NonNull Context context, boolean cancelable) {
        super(context, R.style.PopupTheme_Transparent);
        setContentView(R.layout.dialog_progress);
        setCancelable(cancelable);
    }
}
