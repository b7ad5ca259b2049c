/*
 * Exercises the account screens against a fresh server per test: phone entry routing, sign-up,
 * password and SMS-code login, password reset, and the account page's rename, password, phone,
 * avatar and log-out actions. Screens are started with Robolectric, fields are filled via type,
 * and buttons are clicked; since replies arrive from background work, every check waits through
 * waitFor, which idles the main looper until a condition holds. SMS codes are read back from the
 * server with lastSmsCode, so no test needs to know a code in advance. Results are checked in the
 * 用户 preferences, in toasts, and in refreshes, which counts local 用户信息刷新 broadcasts.
 */
package com.mimetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimetia.R;
import com.mimetia.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Accounts: phone entry, sign-up, password and SMS-code login, reset, the account page. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * A number already registered on the server, with password user1234 in the tests that log in
     * with it.
     */
    private static final String USER = "13800000003";
    private StubServer server;
    private Context context;
    /**
     * Counts local 用户信息刷新 broadcasts; a new test instance starts it at zero.
     */
    private int refreshes;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // Registered on the application's LocalBroadcastManager so any screen's broadcast is
        // counted.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                refreshes++;
            }
        }, new IntentFilter("用户信息刷新"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls at most 200 times at 50 ms, about 10 seconds, then idles once more and asserts, so a
     * timeout fails the test instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    private SharedPreferences user() {
        return context.getSharedPreferences("用户", Context.MODE_PRIVATE);
    }

    /**
     * Every account screen that needs a phone number reads it from the 手机号 extra.
     */
    private <T extends Activity> T open(Class<T> screen, String phone) {
        Intent intent = new Intent(context, screen).putExtra("手机号", phone);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Clicks the given send button, waits until the server has recorded a code for that phone, and
     * returns it.
     */
    private String code(Activity a, int sendButton, String phone) throws InterruptedException {
        a.findViewById(sendButton).performClick();
        waitFor(() -> server.lastSmsCode(phone) != null);
        return server.lastSmsCode(phone);
    }

    /**
     * Success is judged by the login screen finishing; a refused password leaves it open and
     * waitFor fails.
     */
    private void login(String phone, String password) throws InterruptedException {
        LoginActivity a = open(LoginActivity.class, phone);
        type(a, R.id.login_password, password);
        a.findViewById(R.id.login_button).performClick();
        waitFor(a::isFinishing);
    }

    private void toastShows(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneEntryOpensLoginForRegisteredAndSignUpForNewNumbers() throws Exception {
        String[][] cases = {{USER, LoginActivity.class.getName()}, {"13900000001", SignActivity.class.getName()}};
        for (String[] c : cases) {
            LoginOrSignActivity a = Robolectric.buildActivity(LoginOrSignActivity.class).setup().get();
            type(a, R.id.login_phone, c[0]);
            a.findViewById(R.id.login_next).performClick();
            // peek leaves the intent in place, so the getNextStartedActivity below still returns
            // it.
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(c[1], next.getComponent().getClassName());
            assertEquals(c[0], next.getStringExtra("手机号"));
            // Each case's phone-entry screen must also finish after handing on.
            waitFor(a::isFinishing);
        }
    }

    @Test
    public void signUpWithTheSmsCodeSignsTheNewUserIn() throws Exception {
        String phone = "13900000002";
        SignActivity a = open(SignActivity.class, phone);
        type(a, R.id.code, code(a, R.id.send_code_button, phone));
        type(a, R.id.input_password, "abcd1234");
        type(a, R.id.confirm_input_password, "abcd1234");
        a.findViewById(R.id.sign_up_button).performClick();
        waitFor(a::isFinishing);
        assertFalse(user().getString("token", "").isEmpty());
        // The default name carries the last four digits of the phone, here 0002 for 13900000002.
        assertEquals("用户0002", user().getString("name", ""));
        assertEquals(0, user().getInt("type", -1));
        // Exactly one refresh broadcast is expected after signing up.
        assertEquals(1, refreshes);
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersRemark() throws Exception {
        String phone = "13900000003";
        SignActivity a = open(SignActivity.class, phone);
        // Chooses a code that cannot match the one sent: if the server sent 000000, 111111 is
        // typed, otherwise 000000.
        String wrong = code(a, R.id.send_code_button, phone).equals("000000") ? "111111" : "000000";
        type(a, R.id.code, wrong);
        type(a, R.id.input_password, "abcd1234");
        type(a, R.id.confirm_input_password, "abcd1234");
        a.findViewById(R.id.sign_up_button).performClick();
        toastShows("验证码错误");
        assertFalse(a.isFinishing());
        // A refused sign-up must store no token.
        assertEquals("", user().getString("token", ""));
    }

    @Test
    public void passwordLoginStoresTheUserAndAWrongPasswordIsShown() throws Exception {
        LoginActivity a = open(LoginActivity.class, USER);
        type(a, R.id.login_password, "wrongpass1");
        a.findViewById(R.id.login_button).performClick();
        // The server's remark for the bad password shows as a toast and the screen stays open.
        toastShows("密码错误");
        assertFalse(a.isFinishing());
        // A second account logs in successfully; its stored id and creator_id show the whole user
        // record was saved.
        login("13800000002", "creator123");
        assertEquals("10002", user().getString("id", ""));
        assertEquals("201", user().getString("creator_id", ""));
        // Only the successful login sends a refresh; the refused one sends none.
        assertEquals(1, refreshes);
    }

    @Test
    public void smsCodeLoginCountsDownAndSignsIn() throws Exception {
        CodeLoginActivity a = open(CodeLoginActivity.class, USER);
        String code = code(a, R.id.code_login_send, USER);
        // getText returns a CharSequence, so contentEquals compares the label without converting
        // it; right after sending, the countdown shows 60s.
        waitFor(() -> "60s".contentEquals(a.sendCodeButton.getText()));
        assertFalse(a.sendCodeButton.isEnabled());
        type(a, R.id.code_login_code, code);
        a.findViewById(R.id.code_login_button).performClick();
        waitFor(a::isFinishing);
        assertEquals("10003", user().getString("id", ""));
    }

    @Test
    public void resetPasswordCountdownEndsReadyAndTheNewPasswordLogsIn() throws Exception {
        ForgotPasswordActivity a = open(ForgotPasswordActivity.class, USER);
        String code = code(a, R.id.code_button, USER);
        waitFor(() -> !a.sendCodeButton.isEnabled());
        // Advances the main looper's clock 61 seconds, past the 60-second countdown, so the button
        // must be enabled again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(a.sendCodeButton.isEnabled());
        assertEquals("获取验证码", a.sendCodeButton.getText().toString());
        // Compares the background's fill colour as a single ARGB int.
        assertEquals(0xFF3F51B5, ((GradientDrawable) a.sendCodeButton.getBackground()).getColor().getDefaultColor());
        type(a, R.id.code, code);
        type(a, R.id.new_password, "newpass123");
        type(a, R.id.confirm_password, "newpass123");
        a.findViewById(R.id.commit).performClick();
        waitFor(a::isFinishing);
        // commit writes synchronously, so the following login starts signed out.
        user().edit().clear().commit();
        login(USER, "newpass123");
        assertEquals("10003", user().getString("id", ""));
    }

    @Test
    public void accountPageRenamesChangesPasswordAndPhone() throws Exception {
        login(USER, "user1234");
        String token = user().getString("token", "");
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        page.findViewById(R.id.name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.change_input)).setText("新名字");
        // The test expects clicking change_cancel to save the typed name, update the page and
        // close the dialog.
        dialog.findViewById(R.id.change_cancel).performClick();
        waitFor(() -> "新名字".equals(user().getString("name", "")));
        assertEquals("新名字", page.nameText.getText().toString());
        assertFalse(dialog.isShowing());

        page.findViewById(R.id.change_password).performClick();
        // Only the started intent is checked; the password screen is then built on its own.
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        ChangePasswordActivity pw = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(pw, R.id.change_password_old, "user1234");
        type(pw, R.id.change_password_new, "changed123");
        pw.findViewById(R.id.change_password_commit).performClick();
        waitFor(pw::isFinishing);
        // A successful password change must store a different token.
        assertNotEquals(token, user().getString("token", ""));

        String phone = "13900000009";
        ChangePhoneActivity ph = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        // Two codes are needed: one sent to the current number and one sent to the new number.
        type(ph, R.id.change_phone_old_code, code(ph, R.id.change_phone_old_send, USER));
        type(ph, R.id.change_phone_new_phone, phone);
        type(ph, R.id.change_phone_new_code, code(ph, R.id.change_phone_new_send, phone));
        ph.findViewById(R.id.change_phone_commit).performClick();
        waitFor(ph::isFinishing);
        assertEquals(5687, shadowOf(ph).getResultCode());
        // The stored phone is masked to the first three and last four digits, so 13900000009
        // becomes 139****0009.
        assertEquals("139****0009", user().getString("phone", ""));
        user().edit().clear().commit();
        // Logging in with the new number and the changed password shows both changes reached the
        // server; login fails the test if the screen does not finish.
        login(phone, "changed123");
    }

    @Test
    public void anAvatarThatIsNotAnImageIsRefused() throws Exception {
        login(USER, "user1234");
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        File note = new File(context.getCacheDir(), "note.txt");
        Files.write(note.toPath(), "not an image".getBytes());
        // Robolectric's decoder otherwise makes a bitmap of any file.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Delivers the picker result straight to onActivityResult, with the path extra pointing at
        // the text file.
        page.onActivityResult(0x19bb, 0x1FEE, new Intent().putExtra("path", note.getPath()));
        toastShows("头像上传异常");
        // The loading dialog must be dismissed after the failed upload.
        assertFalse(page.loadingDialog.isShowing());
    }

    @Test
    public void logOutClearsTheUser() throws Exception {
        login(USER, "user1234");
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Only the first three digits are compared, since the page shows the phone masked.
        assertEquals(USER.substring(0, 3), ((TextView) page.findViewById(R.id.phone_text)).getText().toString().substring(0, 3));
        page.findViewById(R.id.logout_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        // Logging out must leave the 用户 preferences empty.
        assertTrue(user().getAll().isEmpty());
        // Two refreshes: one from the login above and one from logging out.
        assertEquals(2, refreshes);
    }
}
