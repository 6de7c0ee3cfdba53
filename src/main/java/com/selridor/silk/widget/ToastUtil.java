/*
 * Shows short toasts whose view is a centred, padded TextView built with the application context.
 * Each new text first cancels the previous toast if it is still referenced. The last toast is held
 * only weakly in a static field, and showText is synchronized so that concurrent callers cannot
 * interleave the cancel, show and replace steps. Every public method ends in showText, where null
 * text, including a null error message, is ignored.
 */
package com.selridor.silk.widget;

import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.selridor.silk.App;
import com.selridor.silk.R;
import com.selridor.silk.provider.http.ErrorHandler;

import java.lang.ref.WeakReference;

public class ToastUtil {
    
    /**
     * Weak so a finished toast can be collected; if it already was, get returns null and nothing
     * is cancelled.
     */
    private static WeakReference<Toast> lastToast = new WeakReference<>(null);
    
    private static Toast createToast() {
        TextView toastView = new TextView(App.getInstance());
        toastView.setTextColor(App.getResColor(R.color.white));
        toastView.setBackgroundResource(R.drawable.bg_super_toast);
        toastView.setGravity(Gravity.CENTER);
        int paddingV = (int) App.dpToPx(15);
        int paddingH = (int) App.dpToPx(20);
        toastView.setPadding(paddingH, paddingV, paddingH, paddingV);
        Toast toast = new Toast(App.getInstance());
        toast.setView(toastView);
        return toast;
    }
    
    public static void showResId(@StringRes int resId) {
        showText(App.getResString(resId), Toast.LENGTH_SHORT);
    }
    
    private static synchronized void showText(CharSequence text, int duration) {
        if (text == null) {
            return;
        }
        Toast oldToast = lastToast.get();
        if (oldToast != null) {
            oldToast.cancel();
        }
        Toast toast = createToast();
        toast.setDuration(duration);
        if (toast.getView() instanceof TextView) {
            ((TextView) toast.getView()).setText(text);
        }
        toast.show();
        lastToast = new WeakReference<>(toast);
    }
    
    public static void showMessage(String message) {
        showText(message, Toast.LENGTH_SHORT);
    }
    
    public static void showError(Throwable error) {
        showMessage(ErrorHandler.getErrorMessage(error));
    }
}
