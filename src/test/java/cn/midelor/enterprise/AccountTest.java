/*
 * Drives the account screens end to end through the AppTest helpers. Each test starts
 * WelcomeActivity or RegisterNewActivity, types into fields, clicks, and follows the screens they
 * start with next. Verification codes are read back from Backend.state() once the app's request
 * has reached it. Outcomes are checked through toasts, finishing activities, MainApplication's
 * session fields and the backend's user list. Registration and reset tests use a random phone, so
 * they never depend on which users earlier tests left behind.
 */
package cn.midelor.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.midelor.backend.Backend;
import cn.midelor.backend.State;
import cn.midelor.enterprise.ui.activity.IntroductionActivity;
import cn.midelor.enterprise.ui.activity.MainActivity;
import cn.midelor.enterprise.ui.activity.ProtocolActivity;
import cn.midelor.enterprise.ui.activity.RegisterNewActivity;
import cn.midelor.enterprise.ui.activity.WelcomeActivity;
import cn.midelor.enterprise.ui.activity.user.FindPassWordActivity;

/** Register, forgot password, the introduction and the agreements, all from the login screen. */
public class AccountTest extends AppTest {
    private static String newPhone() {
        // Zero-pads a random 8-digit suffix. For example, 0.0421 * 1e8 becomes 4210000, which
        // formats as "04210000" and gives "13704210000", the 11-digit shape starting with 1 that
        // VerifyUtil.TYPE_PHONE accepts.
        return "137" + String.format("%08d", (long) (Math.random() * 1e8));
    }

    private static String code(String phone, String key) throws Exception {
        // The code request runs in the background, so this polls until the backend has recorded a
        // code for this phone and purpose key, then reads it.
        waitFor(() -> Backend.state().lastCode(phone, key) != null);
        return Backend.state().lastCode(phone, key);
    }

    private static void loginOpensMain(String name, String pwd) throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        type(welcome, R.id.user_name, name);
        type(welcome, R.id.userPwd, pwd);
        click(welcome, R.id.btn_login);
        // Login counts as successful only if the welcome screen starts MainActivity; otherwise
        // next fails with "timed out".
        next(welcome, MainActivity.class);
    }

    @Test
    public void registeredMerchantLogsIn() throws Exception {
        String phone = newPhone();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(welcome, R.id.register);
        RegisterNewActivity register = next(welcome, RegisterNewActivity.class);
        type(register, R.id.register_phone, phone);
        click(register, R.id.register_get_code);
        type(register, R.id.register_code, code(phone, "register"));
        type(register, R.id.register_pwd, "pass12345");
        type(register, R.id.register_repeat_pwd, "pass12345");
        click(register, R.id.register_submit);
        // The register screen finishing is the success signal; the toast is checked after it, so
        // it is the latest one shown.
        waitFor(register::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.register_success), toast());

        // Clears MainApplication's session statics and the network session, so the login that
        // follows depends on the stored credentials and not on a leftover session.
        freshProcess();
        loginOpensMain(phone, "pass12345");
        assertEquals(phone, MainApplication.phone);
        // A newly registered account is expected to come back with remark "0".
        assertEquals("0", MainApplication.remark);
    }

    @Test
    public void registerRefusesAWrongCodeAndDifferentPasswords() throws Exception {
        String phone = newPhone();
        RegisterNewActivity register = Robolectric.buildActivity(RegisterNewActivity.class).setup().get();
        type(register, R.id.register_phone, phone);
        // Uses a made-up code with no code requested, and mismatched passwords. The mismatch toast
        // is asserted straight after the click, with no waiting.
        type(register, R.id.register_code, "000000");
        type(register, R.id.register_pwd, "pass12345");
        type(register, R.id.register_repeat_pwd, "pass54321");
        click(register, R.id.register_submit);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tx_pass_notdiff), toast());

        type(register, R.id.register_repeat_pwd, "pass12345");
        click(register, R.id.register_submit);
        // With matching passwords the request reaches the backend, which rejects the code. The
        // screen must stay open and no user may exist for the phone.
        waitFor(() -> "验证码错误".equals(toast()));
        assertTrue(!register.isFinishing());
        assertNull(Backend.state().userByName(phone, null));
    }

    @Test
    public void forgottenPasswordIsResetWithTheRightCodeAndThenLogsIn() throws Exception {
        String phone = newPhone();
        // The reset path needs an existing user, so one is added straight into backend state. The
        // add is synchronized on the state object, as the other direct edits in these tests are.
        State.User user = new State.User();
        // Random id: 90000 + (long)(rand * 9999) falls in 90000..99998.
        user.id = 90000 + (long) (Math.random() * 9999);
        user.mchId = "100000001";
        user.userName = phone;
        user.password = "old-pass1";
        user.phone = phone;
        synchronized (Backend.state()) {
            Backend.state().users.add(user);
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // tv_versionName is the view on the welcome screen that starts FindPassWordActivity.
        click(welcome, R.id.tv_versionName);
        FindPassWordActivity find = next(welcome, FindPassWordActivity.class);
        type(find, R.id.userPhone, phone);
        click(find, R.id.getCode);
        String code = code(phone, "pwdCode");
        type(find, R.id.newPwd, "new-pass1");
        type(find, R.id.repeatPwd, "new-pass1");
        // A wrong code goes first: the reset must be refused before the real code, read back from
        // the backend, is accepted.
        type(find, R.id.code, "000000");
        click(find, R.id.confirm);
        waitFor(() -> "验证码错误".equals(toast()));
        type(find, R.id.code, code);
        click(find, R.id.confirm);
        waitFor(find::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tx_modify_succ), toast());

        // The new password must log in; the old one is not tried.
        loginOpensMain(phone, "new-pass1");
    }

    @Test
    public void introductionAndAgreementsOpen() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(welcome, R.id.introduction);
        next(welcome, IntroductionActivity.class);

        RegisterNewActivity register = Robolectric.buildActivity(RegisterNewActivity.class).setup().get();
        // The register screen's protection link must start ProtocolActivity showing the privacy
        // text under its title.
        click(register, R.id.register_protection_link);
        ProtocolActivity protocol = next(register, ProtocolActivity.class);
        assertTrue(((TextView) protocol.findViewById(R.id.tv_protocol_body)).getText().toString().contains("隐私"));
        assertEquals("用户隐私保护条款", ((TextView) protocol.findViewById(R.id.titleBarTitle)).getText().toString());
    }
}
