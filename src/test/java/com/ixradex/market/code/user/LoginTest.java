/*
 * Covers the login module. It tests registration with its local checks and the server's
 * duplicate-email answer, email login with a wrong and a right password, keeping the login across
 * a simulated restart, and phone login with its SMS countdown and code check. Each form is filled
 * by typing into its fields and tapping its button, and server answers are awaited through toasts
 * or the activity finishing. The SMS code is read from what is printed to standard output, so the
 * test never hard-codes it.
 */
package com.ixradex.market.code.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixradex.market.AppTest;
import com.ixradex.market.MyApp;
import com.ixradex.market.R;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.MainActivity;
import com.ixradex.market.code.user.widget.login.EmailLoginFragment;
import com.ixradex.market.code.user.widget.login.LoginActivity;
import com.ixradex.market.code.user.widget.login.PhoneLoginFragment;
import com.ixradex.market.code.user.widget.login.RegisterActivity;
import com.ixradex.market.other.utils.user.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Types both fields and taps the button; server answers are awaited by the caller. */
    private static void submit(View root, int first, String firstText, int second, String secondText, int button) {
        type(root, first, firstText);
        type(root, second, secondText);
        click(root.findViewById(button));
    }

    @Test
    public void registerReturnsToEmailLoginWithTheEmail() {
        LoginActivity login = open(LoginActivity.class, null);
        View email = tab(login, EmailLoginFragment.class);
        click(email.findViewById(R.id.login_to_register));
        Intent toRegister = nextStartedForResult(login);
        RegisterActivity register = open(RegisterActivity.class, toRegister);
        View root = register.getWindow().getDecorView();

        // A malformed email and a three-character password are checked right after the tap without
        // waiting, so these checks run before any request.
        submit(root, R.id.register_email_editText, "erin@", R.id.register_password_editText, "erin1234",
                R.id.register_button);
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        submit(root, R.id.register_email_editText, "erin@example.com", R.id.register_password_editText, "123",
                R.id.register_button);
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        // An email already registered is refused by the server, and the screen stays open.
        submit(root, R.id.register_email_editText, "alice@example.com", R.id.register_password_editText,
                "secret1", R.id.register_button);
        waitFor(() -> ShadowToast.showedToast("该邮箱已注册"));
        assertFalse(register.isFinishing());

        submit(root, R.id.register_email_editText, "erin@example.com", R.id.register_password_editText,
                "erin1234", R.id.register_button);
        // The new email registers and the screen finishes. Its result, handed back by hand, fills
        // the login tab's email field and moves focus to the password.
        waitFor(register::isFinishing);
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(),
                shadowOf(register).getResultIntent());
        assertEquals("erin@example.com", text(email, R.id.login_email_editText));
        assertTrue(email.findViewById(R.id.login_password_editText).isFocused());
        // The new account can then log in with the chosen password.
        assertEquals("erin@example.com", login("erin@example.com", "erin1234").getEmail());
    }

    @Test
    public void emailLoginShowsInMineAndSurvivesARestart() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        View email = tab(login, EmailLoginFragment.class);
        submit(email, R.id.login_email_editText, "alice@example.com", R.id.login_password_editText, "alice999",
                R.id.login_button);
        waitFor(() -> ShadowToast.showedToast("邮箱或密码错误"));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());

        submit(email, R.id.login_email_editText, "alice@example.com", R.id.login_password_editText, "alice123",
                R.id.login_button);
        waitFor(login::isFinishing);
        // Success finishes with LOGIN as the result code and stores the user with id 1.
        assertEquals(MyRequestCode.LOGIN, shadowOf(login).getResultCode());
        assertEquals(1, UserManager.getInstance().getUserInfo().getId());
        MainActivity main = open(MainActivity.class, null);
        click(main.findViewById(R.id.main_bottom_mine));
        assertEquals("Alice", text(main, R.id.mine_username));

        // A new start: no UserManager yet, then the application's onCreate reads what was saved
        String token = UserManager.getInstance().getToken();
        // The singleton field is cleared by reflection so that no login state stays in memory, and
        // the token must then be restored from what was saved.
        Field instance = UserManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ((MyApp) RuntimeEnvironment.getApplication()).onCreate();
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals(token, UserManager.getInstance().getToken());
        MainActivity again = open(MainActivity.class, null);
        click(again.findViewById(R.id.main_bottom_mine));
        TextView fans = again.findViewById(R.id.mine_my_fans_count);
        assertEquals("Alice", text(again, R.id.mine_username));
        // A fans count of 3 comes from a request made with the restored token, which shows the
        // token still works.
        waitFor(() -> "3".equals(fans.getText().toString()));
    }

    @Test
    public void phoneLoginCountsDownAndTakesTheServersCode() {
        LoginActivity login = open(LoginActivity.class, null);
        View phone = tab(login, PhoneLoginFragment.class);
        Button getCode = phone.findViewById(R.id.login_get_smsCode_button);
        // Seven digits fail the phone format check, and the button stays enabled because no
        // countdown starts.
        type(phone, R.id.login_phone_editText, "1380000");
        click(getCode);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());

        // Standard output is swapped for a buffer while the code is requested, and the finally
        // block restores it even if the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            type(phone, R.id.login_phone_editText, "13800000001");
            click(getCode);
            waitFor(() -> getCode.getText().toString().endsWith("秒"));
        } finally {
            System.setOut(out);
        }
        assertFalse(getCode.isEnabled());
        // After ten seconds of looper time the label must show 48 to 50 seconds left, a range that
        // allows for timing at the edges.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        int left = Integer.parseInt(getCode.getText().toString().replace("秒", ""));
        assertTrue("left " + left, left >= 48 && left <= 50);
        Matcher m = Pattern.compile("SMS code for 13800000001: (\\d+)").matcher(printed.toString());
        assertTrue(m.find());
        String code = m.group(1);

        // The wrong code is sure to differ from the real one: 111111 if the real code is 000000,
        // and 000000 otherwise.
        submit(phone, R.id.login_phone_editText, "13800000001", R.id.login_smsCode_editText,
                code.equals("000000") ? "111111" : "000000", R.id.login_button);
        waitFor(() -> ShadowToast.showedToast("验证码错误"));
        assertFalse(login.isFinishing());
        // Sixty more seconds end the countdown, so the label returns to the get-code text and the
        // button is enabled again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(login.getString(R.string.text_get_sms_code), getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // The code taken from the output logs in as user 1.
        type(phone, R.id.login_smsCode_editText, code);
        click(phone.findViewById(R.id.login_button));
        waitFor(login::isFinishing);
        assertEquals(1, UserManager.getInstance().getUserInfo().getId());
    }
}
