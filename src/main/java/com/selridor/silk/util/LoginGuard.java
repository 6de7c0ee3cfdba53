/*
 * Launches screens only for a logged-in user, as reported by UserManager, and offers a null-safe
 * list emptiness check.
 */
package com.selridor.silk.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.selridor.silk.R;
import com.selridor.silk.activity.LoginActivity;
import com.selridor.silk.d.UserManager;

import java.util.List;

public class LoginGuard {

    /**
     * When the user is logged out, nothing is launched. A long Snackbar on the view offers a
     * button that opens LoginActivity, and false is returned.
     */
    public static boolean startIfLoggedIn(final View view, final Class activity) {
        final Context context = view.getContext();
        if (UserManager.getInstance().isLoggedIn()) {
            AndroidUtils.startActivity(context, activity);
            return true;
        }
        // @formatter:off
        final Snackbar snackbar = Snackbar.make(view, R.string.you_are_not_login, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.go_login, v -> AndroidUtils.startActivity(context, LoginActivity.class)).show();
        // @formatter:on
        return false;
    }

    public static boolean isListEmpty(final List list) {
        // A null list counts as empty.
        return list == null || list.isEmpty();
    }
}
