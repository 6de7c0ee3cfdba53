/*
 * Shows a one-button message dialog styled with PopupTheme; the button uses the i_know string.
 */
package com.selridor.silk.util;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.selridor.silk.R;

public class DialogUtils {

    public static void showMessage(final Context context, final String message) {
        // Only an Activity can host the dialog, so for any other context nothing is shown. The
        // null button listener just dismisses the dialog.
        if (context instanceof Activity) {
            // @formatter:off
            new AlertDialog.Builder(context, R.style.PopupTheme)
                    .setMessage(message)
                    .setPositiveButton(R.string.i_know, null)
                    .show();
        }
    }
}
