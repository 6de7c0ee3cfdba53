/*
 * Checks login by SMS code against the stub: a successful sign-in, a wrong code, input that is too
 * short and is refused before anything is sent, logout from settings, and forced logout once the
 * same number signs in elsewhere. Each test builds the activities it needs with Robolectric. It
 * reads the issued code from stub.smsCode and awaits async results with waitFor.
 */
package com.selridor.silk;

import android.content.DialogInterface;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import com.selridor.silk.activity.LoginActivity;
import com.selridor.silk.activity.MainActivity;
import com.selridor.silk.activity.SettingActivity;
import com.selridor.silk.d.ChatManager;
import com.selridor.silk.d.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends SilkTest {
    private static final String PHONE = "13800138000";

    @Test
    public void logsInWithTheSmsCode() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FloatingActionButton fab = activity.findViewById(R.id.fab);
        TextView countDown = activity.findViewById(R.id.count_down);
        ((TextView) activity.findViewById(R.id.phone)).setText(PHONE);
        // The fab requests the code. It stays disabled while the request runs and through the
        // countdown, which starts at 60.
        fab.performClick();
        assertFalse(fab.isEnabled());
        waitFor(() -> countDown.getVisibility() == View.VISIBLE);
        assertEquals("验证码已发送", lastToast());
        assertEquals("60", countDown.getText().toString());
        assertFalse(fab.isEnabled());

        ((TextView) activity.findViewById(R.id.auth_code)).setText(stub.smsCode("86" + PHONE));
        activity.findViewById(R.id.enter).performClick();
        // A correct code finishes the activity and leaves the user logged in with a non-empty
        // session.
        waitFor(activity::isFinishing);
        UserManager user = UserManager.getInstance();
        assertTrue(user.isLoggedIn());
        assertTrue(user.getSession().length() > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(user.getName(), ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // The default name ends with the number's last four digits.
        assertTrue(user.getName().endsWith("8000"));
    }

    @Test
    public void wrongCodeShowsTheDialogAndClearsTheField() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.phone)).setText(PHONE);
        activity.findViewById(R.id.fab).performClick();
        waitFor(() -> stub.smsCode("86" + PHONE) != null);
        // Picks a code that always differs from the issued one: 1111 if the real code is 0000,
        // otherwise 0000.
        String wrong = stub.smsCode("86" + PHONE).equals("0000") ? "1111" : "0000";
        TextView code = activity.findViewById(R.id.auth_code);
        code.setText(wrong);
        activity.findViewById(R.id.enter).performClick();
        waitFor(() -> shownDialog() != null);
        assertEquals("验证码错误，请重新输入", dialogMessage());
        // Confirming the dialog empties the code field, and the user stays logged out.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", code.getText().toString());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void shortPhoneOrCodeShowsItsHintAndSendsNothing() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.phone)).setText("138001");
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(shownDialog() != null);
        assertTrue(activity.findViewById(R.id.fab).isEnabled());

        ((TextView) activity.findViewById(R.id.phone)).setText(PHONE);
        ((TextView) activity.findViewById(R.id.auth_code)).setText("12");
        activity.findViewById(R.id.enter).performClick();
        idle();
        assertEquals("请输入 4 位验证码", lastToast());
        assertNull(stub.smsCode("86" + PHONE));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logsOutFromSettings() {
        login(PHONE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View exit = settings.findViewById(R.id.exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        idle();
        // Confirming logs out and finishes settings. A fresh SettingActivity then hides the exit
        // row and MainActivity shows an empty name.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.exit).getVisibility());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void sessionEndedElsewhereLogsOutWithTheExpiredDialog() throws Exception {
        login(PHONE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Signing in the same number as a peer leaves this app's session outdated. The next
        // refresh detects it, logs out and shows the expired dialog.
        peer(PHONE, "elsewhere");
        ChatManager.getInstance().refresh();
        waitFor(() -> !UserManager.getInstance().isLoggedIn());
        assertEquals("您的登录状态已失效，请重新登录", dialogMessage());
    }
}
