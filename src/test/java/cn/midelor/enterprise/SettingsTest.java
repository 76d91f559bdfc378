/*
 * Exercises the me tab of MainActivity and the screens it launches: each test acts through the
 * views, then checks MainApplication fields, shared preferences or Backend.state(). Tests that
 * change the shared merchant 100000001 have several of its fields restored in @After. ownAdmin
 * adds a fresh admin user, so password and phone changes never touch an account other tests log in
 * with. Helpers read verification codes out of the backend, press dialog buttons, and click a view
 * found by its text.
 */
package cn.midelor.enterprise;

import static cn.midelor.enterprise.PayTest.loggedIn;
import static cn.midelor.enterprise.PayTest.str;
import static cn.midelor.enterprise.PayTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.midelor.backend.Backend;
import cn.midelor.backend.State;
import cn.midelor.enterprise.bussiness.logica.account.LocalAccountManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.logica.user.UserManager;
import cn.midelor.enterprise.bussiness.model.ApplyInfo;
import cn.midelor.enterprise.bussiness.model.UserModel;
import cn.midelor.enterprise.ui.activity.AboutUsActivity;
import cn.midelor.enterprise.ui.activity.CashierManager;
import cn.midelor.enterprise.ui.activity.ChanagePwdActivity;
import cn.midelor.enterprise.ui.activity.ContentTextActivity;
import cn.midelor.enterprise.ui.activity.FeedbackActivity;
import cn.midelor.enterprise.ui.activity.MainActivity;
import cn.midelor.enterprise.ui.activity.SetCodeMoneyActivity;
import cn.midelor.enterprise.ui.activity.SettingActivity;
import cn.midelor.enterprise.ui.activity.SettingMoreActivity;
import cn.midelor.enterprise.ui.activity.StaticCodeActivity;
import cn.midelor.enterprise.ui.activity.WelcomeActivity;
import cn.midelor.enterprise.ui.activity.Zxing.CaptureActivity;
import cn.midelor.enterprise.ui.activity.coupon.CouponActivity;
import cn.midelor.enterprise.ui.activity.marketing.MarketingActivity;
import cn.midelor.enterprise.ui.activity.reward.CashierHistoryActivity;
import cn.midelor.enterprise.ui.activity.shop.ShopActivity;
import cn.midelor.enterprise.ui.activity.shop.ShopAddActivity;
import cn.midelor.enterprise.ui.activity.shop.ShopkeeperActivity;
import cn.midelor.enterprise.ui.activity.user.GoodsNameSetting;
import cn.midelor.enterprise.ui.activity.user.RefundManagerActivity;
import cn.midelor.enterprise.ui.activity.user.ReplactTelActivity;
import cn.midelor.enterprise.ui.activity.user.TuiKuanPwdSettingActivity;
import cn.midelor.enterprise.ui.widget.DialogInfo;
import cn.midelor.enterprise.ui.widget.PullDownListView;

/** The me tab and the screens it opens. */
public class SettingsTest extends AppTest {
    @After
    public void seedMerchantAsBefore() {
        // Puts back the fields that the goods-name, refund-password and coupon tests change; the
        // shop name is restored inside its own test instead.
        State.Merchant m = Backend.state().merchant("100000001");
        m.refundPwd = null;
        m.body = "便利店商品";
        m.bodyStatus = "1";
        m.tmpName = null;
        m.remark = "1";
    }

    private static SettingActivity meTab(String user) throws Exception {
        MainActivity main = loggedIn(user);
        click(main, R.id.main_tab_setting);
        // Once logged in, the me tab is one tab click away; it is then fetched from the
        // LocalActivityManager under the id SettingActivity.
        return (SettingActivity) main.getLocalActivityManager().getActivity("SettingActivity");
    }

    /** A merchant admin of its own, whose account the test may change. */
    private static String ownAdmin() {
        // Math.random() * 1e8 gives 0 to 99999999, padded to eight digits, so the name is always
        // 11 characters starting with 136; for example, 0.0421 gives 13604210000. The id falls in
        // 80000..89998.
        String phone = "136" + String.format("%08d", (long) (Math.random() * 1e8));
        State.User user = new State.User();
        user.id = 80000 + (long) (Math.random() * 9999);
        user.mchId = "100000001";
        user.userName = phone;
        user.password = "123456";
        user.phone = phone;
        user.isAdmin = "1";
        // Adds under the state object's monitor, so the add does not interleave with other code
        // that synchronises on the same object.
        synchronized (Backend.state()) {
            Backend.state().users.add(user);
        }
        return phone;
    }

    /**
     * The latest dialog must be an AlertDialog; idling the main looper afterwards runs whatever
     * its positive button posted.
     */
    private static void okDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one. It returns that
     * view's performClick result, which is true only when the view has a click listener, so false
     * means not found or not clickable.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String code(String phone, String key) throws Exception {
        // Codes arrive in the background, so this polls the backend until one exists for that
        // phone and purpose key, then reads it again.
        waitFor(() -> Backend.state().lastCode(phone, key) != null);
        return Backend.state().lastCode(phone, key);
    }

    @Test
    public void merchantInfoAndTheShopsCoupons() throws Exception {
        SettingActivity me = meTab("admin");
        click(me, R.id.ll_shopinfo);
        ShopkeeperActivity keeper = next(me, ShopkeeperActivity.class);
        assertEquals("美德乐便利店", text(keeper, R.id.shopkeeper_mch_name));

        click(me, R.id.ll_coupon);
        CouponActivity coupons = next(me, CouponActivity.class);
        ListView list = coupons.findViewById(R.id.coupon_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class,
            new Intent().putExtra("shopModel", LocalAccountManager.getInstance().shopModel)).setup().get();
        click(shop, R.id.shop_edit);
        ShopAddActivity edit = next(shop, ShopAddActivity.class);
        // An empty shop name keeps the edit screen open. A valid one is saved, the screen finishes
        // and the backend's first shop carries the new name, which the test then puts back by
        // hand.
        type(edit, R.id.shop_add_name, "");
        click(edit, R.id.shop_add_save);
        assertFalse(edit.isFinishing());
        type(edit, R.id.shop_add_name, "美德乐便利店(总店)");
        click(edit, R.id.shop_add_save);
        waitFor(edit::isFinishing);
        assertEquals("美德乐便利店(总店)", Backend.state().merchant("100000001").shops.get(0).name);
        Backend.state().merchant("100000001").shops.get(0).name = "美德乐便利店(科技园店)";

        // With remark set to "0", the coupon entry shows a dialog first, and its ok button leads
        // to the merchant details screen instead of the coupons.
        Backend.state().merchant("100000001").remark = "0";
        click(me, R.id.ll_coupon);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogInfo);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_ok).performClick();
        ShopkeeperActivity incomplete = next(me, ShopkeeperActivity.class);
        waitFor(() -> "美德乐便利店".equals(text(incomplete, R.id.shopkeeper_mch_name)));
    }

    @Test
    public void adminAddsEditsAndDeletesACashier() throws Exception {
        SettingActivity me = meTab("admin");
        click(me, R.id.empManager);
        CashierManager staff = next(me, CashierManager.class);
        ListView rows = ((PullDownListView) staff.findViewById(R.id.cashier_list)).mListView;
        // The search loop skips index 0 and the last index, so those rows are never matched;
        // waiting for more than three rows waits for the new cashier to be listed.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
        click(staff, R.id.rightButLay);
        // Saving the empty form must raise a validation toast. The phone is then randomised under
        // 135 so each run creates a new user.
        click(staff, R.id.cashier_save);
        assertNotNull(toast());
        String phone = "135" + String.format("%08d", (long) (Math.random() * 1e8));
        type(staff, R.id.cashier_phone, phone);
        type(staff, R.id.cashier_realname, "王收银");
        click(staff, R.id.cashier_save);
        waitFor(() -> Backend.state().userByName(phone, "100000001") != null);
        long id = Backend.state().userByName(phone, "100000001").id;
        waitFor(() -> rows.getAdapter().getCount() > 3);
        // Clicking the row whose UserModel id matches selects that cashier; delete then asks, and
        // ok removes the user from the backend.
        for (int i = 1; i < rows.getAdapter().getCount() - 1; i++) {
            if (((UserModel) rows.getAdapter().getItem(i)).getId() == id) {
                rows.performItemClick(null, i, i);
            }
        }
        click(staff, R.id.cashier_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_ok).performClick();
        waitFor(() -> Backend.state().user(id) == null);
    }

    @Test
    public void goodsNameRefusesPunctuationAndGoesThroughReview() throws Exception {
        SettingActivity me = meTab("admin");
        click(me, R.id.bodyLay);
        GoodsNameSetting goods = next(me, GoodsNameSetting.class);
        // The full-width comma is refused with a toast and nothing is submitted; the name without
        // punctuation is then submitted and the screen closes.
        type(goods, R.id.goods_name_edit, "茶叶，饮料");
        click(goods, R.id.goods_name_submit_btn);
        assertEquals(str(R.string.not_contain_special), toast());
        type(goods, R.id.goods_name_edit, "茶叶饮料");
        click(goods, R.id.goods_name_submit_btn);
        waitFor(goods::isFinishing);

        // Opened right after the submit, the screen shows the under-review text; by the next
        // visit, MainApplication.body holds the new name.
        click(me, R.id.bodyLay);
        GoodsNameSetting review = next(me, GoodsNameSetting.class);
        assertEquals(str(R.string.tx_verify_loading), text(review, R.id.body_info));
        click(me, R.id.bodyLay);
        next(me, GoodsNameSetting.class);
        assertEquals("茶叶饮料", MainApplication.body);
    }

    @Test
    public void ownAccountFormsChangeTheServersRecords() throws Exception {
        String phone = ownAdmin();
        SettingActivity me = meTab(phone);
        // ChanagePwdActivity is built on its own rather than from the tab. A wrong old password
        // keeps it open, and the right one stores the new password for this user.
        ChanagePwdActivity pwd = Robolectric.buildActivity(ChanagePwdActivity.class).setup().get();
        type(pwd, R.id.chanage_pwd_old, "wrong-pass");
        type(pwd, R.id.chanage_pwd_new, "pass67890");
        type(pwd, R.id.chanage_pwd_repeat, "pass67890");
        click(pwd, R.id.chanage_pwd_submit);
        assertFalse(pwd.isFinishing());
        type(pwd, R.id.chanage_pwd_old, "123456");
        click(pwd, R.id.chanage_pwd_submit);
        waitFor(pwd::isFinishing);
        assertEquals("pass67890", Backend.state().userByName(phone, null).password);

        click(me, R.id.replaceTel);
        ReplactTelActivity tel = next(me, ReplactTelActivity.class);
        // The new phone keeps the last eight digits and swaps 136 for 134; its code is read from
        // the backend under replacePhone, and the changed password must be given.
        String newPhone = "134" + phone.substring(3);
        type(tel, R.id.replace_tel_phone, newPhone);
        click(tel, R.id.replace_tel_get_code);
        type(tel, R.id.replace_tel_code, code(newPhone, "replacePhone"));
        type(tel, R.id.replace_tel_pwd, "pass67890");
        click(tel, R.id.replace_tel_submit);
        waitFor(tel::isFinishing);
        assertEquals(newPhone, MainApplication.phone);

        me.changeRefundPwd(null);
        TuiKuanPwdSettingActivity refundPwd = next(me, TuiKuanPwdSettingActivity.class);
        idle(300);
        type(refundPwd, R.id.tuikuan_pwd_new, "246810");
        type(refundPwd, R.id.tuikuan_pwd_repeat, "246810");
        click(refundPwd, R.id.tuikuan_pwd_submit);
        waitFor(refundPwd::isFinishing);
        assertEquals("246810", Backend.state().merchant("100000001").refundPwd);

        // Feedback refuses an empty message and finishes only once text is sent.
        me.onFeedback(null);
        FeedbackActivity feedback = next(me, FeedbackActivity.class);
        click(feedback, R.id.feedback_send);
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.feedback_content, "希望增加会员卡功能");
        click(feedback, R.id.feedback_send);
        waitFor(feedback::isFinishing);
    }

    @Test
    public void staticCodeTakesAFixedAmountAndClearsIt() throws Exception {
        SettingActivity me = meTab("admin");
        click(me, R.id.ll_static_code);
        StaticCodeActivity code = next(me, StaticCodeActivity.class);
        assertNotNull(((BitmapDrawable) ((ImageView) code.findViewById(R.id.img)).getDrawable()).getBitmap());
        // The first confirm saves the plain code and toasts. Resetting the toasts keeps that first
        // toast from satisfying the wait after the second save.
        click(code, R.id.confirm);
        waitFor(() -> "保存成功".equals(toast()));
        ShadowToast.reset();
        click(code, R.id.rightButLay);
        SetCodeMoneyActivity money = next(code, SetCodeMoneyActivity.class);
        // OK with no amount keeps the form open; 12 with a remark closes it, and the code screen's
        // amount text then shows 12.
        click(money, R.id.code_money_ok);
        assertFalse(money.isFinishing());
        type(money, R.id.code_money, "12");
        type(money, R.id.code_remark, "早餐");
        click(money, R.id.code_money_ok);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(money.isFinishing());
        assertTrue(text(code, R.id.tx_money).contains("12"));
        // the fixed-amount code is a new image beside the saved one
        click(code, R.id.confirm);
        waitFor(() -> "保存成功".equals(toast()));
        // With an amount set, the right button clears it, and the amount text is hidden.
        click(code, R.id.rightButLay);
        assertEquals(View.GONE, code.findViewById(R.id.tx_money).getVisibility());
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        SettingActivity me = meTab("admin");
        click(me, R.id.refundLay);
        next(me, RefundManagerActivity.class);
        click(me, R.id.lay_scan);
        // Scan and write-off open the same CaptureActivity, told apart by the payType extra.
        assertEquals(MainApplication.PAY_TYPE_REFUND, next(me, CaptureActivity.class).getIntent().getStringExtra("payType"));
        click(me, R.id.write_off);
        assertEquals(MainApplication.PAY_TYPE_WRITE_OFF, next(me, CaptureActivity.class).getIntent().getStringExtra("payType"));
        click(me, R.id.marketingLay);
        MarketingActivity marketing = next(me, MarketingActivity.class);
        ListView list = marketing.findViewById(R.id.marketing_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        click(me, R.id.lay_prize);
        next(me, CashierHistoryActivity.class);
        me.onHelpPage(null);
        // The help URL points at the question page with a tel parameter, the version check answers
        // with the no-new-version toast, and exit asks before signing out.
        assertTrue(next(me, ContentTextActivity.class).getIntent().getStringExtra("url").contains("spay/question?tel="));
        me.onAboutus(null);
        next(me, AboutUsActivity.class);
        me.onCheckVersion(null);
        waitFor(() -> str(R.string.show_no_version).equals(toast()));
        me.onExit(null);
        assertEquals(str(R.string.show_sign_out),
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_message)).getText().toString());
    }

    @Test
    public void languageSwitchComesBackToTheMeTabAndLogoutForgetsTheLogin() throws Exception {
        SettingActivity me = meTab("admin");
        click(me, R.id.lay_choise);
        // Picking traditional Chinese restarts MainActivity with the me tab checked, saves zh_tw
        // under language in spay_settings and relabels the screens; picking simplified Chinese
        // restarts it again.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(R.string.language_zh_tw)));
        MainActivity again = next(me, MainActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.main_tab_setting)).isChecked());
        assertEquals("zh_tw", RuntimeEnvironment.getApplication()
            .getSharedPreferences("spay_settings", Context.MODE_PRIVATE).getString("language", ""));
        SettingActivity tw = (SettingActivity) again.getLocalActivityManager().getActivity("SettingActivity");
        assertEquals("退出登錄", text(tw, R.id.ll_logout));
        assertEquals("商戶資料", ((TextView) ((ViewGroup) tw.findViewById(R.id.ll_shopinfo)).getChildAt(0)).getText().toString());
        click(tw, R.id.lay_choise);
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "簡體中文"));
        SettingActivity cn = (SettingActivity) next(tw, MainActivity.class).getLocalActivityManager()
            .getActivity("SettingActivity");
        assertEquals("退出登录", text(cn, R.id.ll_logout));

        // Logout goes through the first me tab instance. After ok, the stored user name is empty,
        // and after freshProcess the account manager reports no login.
        click(me, R.id.ll_logout);
        okDialog();
        next(me, WelcomeActivity.class);
        assertEquals("", RuntimeEnvironment.getApplication()
            .getSharedPreferences("login", Context.MODE_PRIVATE).getString("user_name", ""));
        freshProcess();
        assertFalse(LocalAccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void settingMoreHoldsTheSameJobsWithATitleBar() throws Exception {
        loggedIn("admin");
        // SettingMoreActivity is built directly after login. Its help URL carries question_zh_
        // rather than the me tab's tel parameter, and the left title button finishes it.
        SettingMoreActivity more = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
        click(more, R.id.ll_static_code);
        next(more, StaticCodeActivity.class);
        more.onHelpPage(null);
        assertTrue(next(more, ContentTextActivity.class).getIntent().getStringExtra("url").contains("question_zh_"));
        click(more, R.id.leftButtonLay);
        assertTrue(more.isFinishing());
    }

    @Test
    public void agentPhoneApplicationAndAuthorityAreAnswered() throws Exception {
        loggedIn("admin");
        // Three calls share one array, each listener filling its own slot; the test waits until
        // all three are non-null, whatever order they complete in.
        Object[] got = new Object[3];
        UserManager.getAgentPhone("深圳市", new UINotifyListener<String>() {
            @Override
            public void onSucceed(String result) {
                got[0] = result;
            }
        });
        ApplyInfo apply = new ApplyInfo();
        apply.setName("赵先生");
        apply.setPhone("13700001111");
        apply.setCity("深圳市");
        apply.setCompany("赵记商行");
        UserManager.addApply(apply, new UINotifyListener<Boolean>() {
            @Override
            public void onSucceed(Boolean result) {
                got[1] = result;
            }
        });
        UserManager.existAuth(MainApplication.userId, 1, new UINotifyListener<Integer>() {
            @Override
            public void onSucceed(Integer result) {
                got[2] = result;
            }
        });
        waitFor(() -> got[0] != null && got[1] != null && got[2] != null);
        // The agent phone may hold only digits and dashes, the application answers true, and
        // existAuth for this user with 1 answers 2.
        assertTrue(got[0].toString().matches("[0-9-]+"));
        assertEquals(true, got[1]);
        assertEquals(2, got[2]);
    }
}
