/*
 * Drives the welcome screen through each start path: the first-start guide, the base data loaded
 * at start, the seeded admin's login, refused logins, a remembered password and a saved session.
 * Each test builds a fresh WelcomeActivity under Robolectric and uses the typing, clicking,
 * waiting and activity-following helpers inherited from AppTest. The last two tests call
 * freshProcess between a login and a new WelcomeActivity, so they check only what survives a
 * restart.
 */
package cn.midelor.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.security.KeyStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.midelor.enterprise.io.database.access.ShopBankDataDB;
import cn.midelor.enterprise.io.database.access.ShopBaseDataDB;
import cn.midelor.enterprise.service.HearbateService;
import cn.midelor.enterprise.ui.activity.MainActivity;
import cn.midelor.enterprise.ui.activity.WelcomeActivity;
import cn.midelor.enterprise.ui.activity.WelcomeGuideActivity;

/** The start: guide, login, remembered password, auto-enter. */
public class StartTest extends AppTest {
    /**
     * Both fields are filled and the remember box is set before the login click. The welcome
     * activity is returned so the caller can follow where the login leads.
     */
    private WelcomeActivity login(String name, String pwd, boolean remember) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        type(welcome, R.id.user_name, name);
        type(welcome, R.id.userPwd, pwd);
        ((CheckBox) welcome.findViewById(R.id.login_remember)).setChecked(remember);
        click(welcome, R.id.btn_login);
        return welcome;
    }

    @Test
    public void guideShowsOnFirstStartOnly() throws Exception {
        // On a first start the welcome screen hands over to the guide; the pager is moved to item
        // 2, the third page, before guide_enter is clicked.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        WelcomeGuideActivity guide = next(welcome, WelcomeGuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(2);
        click(guide, R.id.guide_enter);
        assertTrue(guide.isFinishing());

        // On the second start every started intent is drained until getNextStartedActivity returns
        // null, and none of them may name the guide, so the guide shows only on the first start.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent started;
        while ((started = shadowOf(again).getNextStartedActivity()) != null) {
            assertTrue(!started.getComponent().getClassName().equals(WelcomeGuideActivity.class.getName()));
        }
    }

    @Test
    public void startLoadsTheBaseDataAndClearIconsEmptyTheirFields() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Both local tables must reach three rows, the base data and the bank data loaded at
        // start, before the name field is used.
        waitFor(() -> ShopBaseDataDB.getInstance().query().size() == 3 && ShopBankDataDB.getInstance().query().size() == 3);

        // The name field gets focus first; the clear icon is then expected to be visible once text
        // has been typed.
        welcome.findViewById(R.id.user_name).requestFocus();
        type(welcome, R.id.user_name, "admin");
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.iv_clearUser).getVisibility());
        click(welcome, R.id.iv_clearUser);
        assertEquals("", ((TextView) welcome.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void seededAdminLogsInAndMainActivityStartsTheHeartbeat() throws Exception {
        MainActivity main = next(login("admin", "123456", false), MainActivity.class);
        // After the seeded admin logs in, the merchant id, shop name and admin flag are read from
        // MainApplication's static fields.
        assertEquals("100000001", MainApplication.merchantId);
        assertEquals("美德乐便利店", MainApplication.mchName);
        assertEquals("1", MainApplication.isAdmin);
        assertEquals(HearbateService.class.getName(),
            shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void refusedLoginsShowTheirMessage() throws Exception {
        login("admin", "wrong-pass", false);
        // The refused password is awaited, because its toast comes back only after a round trip to
        // the backend, and the merchant id must stay empty. The empty-name case is asserted at
        // once against the show_user_name string.
        waitFor(() -> "用户名或密码错误".equals(toast()));
        assertEquals("", MainApplication.merchantId);

        login("", "123456", false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.show_user_name), toast());
    }

    @Test
    public void rememberedPasswordIsFilledInOnTheNextStart() throws Exception {
        next(login("cashier01", "123456", true), MainActivity.class);
        // the stored password's key is the device's, in its key store, not one in the app
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded, with null parameters, before its aliases can be
        // queried.
        keys.load(null);
        assertTrue(keys.containsAlias("AES_KEY_PLACEHOLDER"));
        // After freshProcess a new welcome screen must show the remembered name and the password
        // as plain text in its fields.
        freshProcess();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("cashier01", ((TextView) welcome.findViewById(R.id.user_name)).getText().toString());
        assertEquals("123456", ((TextView) welcome.findViewById(R.id.userPwd)).getText().toString());
    }

    @Test
    public void savedSessionEntersWithoutLogin() throws Exception {
        // The login is made without remember, yet after freshProcess the welcome screen goes
        // straight to MainActivity and the cashier's real name is restored in MainApplication.
        next(login("cashier01", "123456", false), MainActivity.class);
        freshProcess();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        next(welcome, MainActivity.class);
        assertEquals("李收银", MainApplication.realName);
    }
}
