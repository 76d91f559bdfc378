/*
 * Drives the cashier tab end to end under Robolectric. Each test logs in through the login screen,
 * keys an amount, picks a payment route and follows the launched activities to a receipt, checking
 * both the screens and Backend.state(). Helpers feed input from outside the app: amount presses
 * keypad buttons, cameraSees writes a QR image to a file, and customerPays makes the HTTP request
 * a customer's wallet would. BarcodeManager.scan and CardReader.insert bring in scanner and card
 * input. @After clears ApiConstant.bankType, which the built-in scanner tests set to 3.
 */
package cn.midelor.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import cn.midelor.device.CardReader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.scaner.barcode.BarcodeManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.midelor.backend.Backend;
import cn.midelor.backend.State;
import cn.midelor.enterprise.bussiness.logica.order.OrderManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.bussiness.model.QRcodeInfo;
import cn.midelor.enterprise.io.net.ApiConstant;
import cn.midelor.enterprise.ui.activity.MainActivity;
import cn.midelor.enterprise.ui.activity.OneDiCodeActivity;
import cn.midelor.enterprise.ui.activity.PayActivity;
import cn.midelor.enterprise.ui.activity.PayResultActivity;
import cn.midelor.enterprise.ui.activity.ShowQRcodeActivity;
import cn.midelor.enterprise.ui.activity.WelcomeActivity;
import cn.midelor.enterprise.ui.activity.Zxing.CaptureActivity;
import cn.midelor.enterprise.ui.activity.pos.POSPayActivity;
import cn.midelor.enterprise.ui.activity.reward.AwardDetiActivity;
import cn.midelor.enterprise.ui.activity.user.VerificationDetails;
import cn.midelor.enterprise.ui.widget.GuideDialog;

/** The cashier tab, from the login to the receipt, against the backend stand-in. */
public class PayTest extends AppTest {
    /**
     * Keypad button ids indexed by digit, so KEYS[c - '0'] presses the key for character c; for
     * example, '7' - '0' is 7 and selects onClickListener7.
     */
    private static final int[] KEYS = {R.id.onClickListener0, R.id.onClickListener1, R.id.onClickListener2,
        R.id.onClickListener3, R.id.onClickListener4, R.id.onClickListener5, R.id.onClickListener6,
        R.id.onClickListener7, R.id.onClickListener8, R.id.onClickListener9};

    @After
    public void noScannerDevice() {
        // Two tests set bankType to 3; clearing it keeps later tests from starting with that
        // value.
        ApiConstant.bankType = null;
    }

    /** Logs in and returns the cashier tab that MainActivity opens with. */
    static PayActivity cashierTab(String user) throws Exception {
        // The cashier tab runs as an embedded activity in MainActivity's LocalActivityManager
        // under the id PayActivity, so it is fetched from there rather than launched.
        return (PayActivity) loggedIn(user).getLocalActivityManager().getActivity("PayActivity");
    }

    /** Logs in from the login screen; MainActivity opens. */
    static MainActivity loggedIn(String user) throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        type(welcome, R.id.user_name, user);
        type(welcome, R.id.userPwd, "123456");
        click(welcome, R.id.btn_login);
        return next(welcome, MainActivity.class);
    }

    /**
     * Each character must be a digit: any other gives an index outside 0..9 and throws
     * ArrayIndexOutOfBoundsException. An empty string presses nothing.
     */
    static void amount(PayActivity pay, String digits) {
        for (char c : digits.toCharArray()) {
            click(pay, KEYS[c - '0']);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The customer's wallet opening the URL that the QR code holds. */
    static void customerPays(String url) throws Exception {
        // The whole body is read before the status is checked, so the request completes. A status
        // of 400 or above makes getInputStream throw an IOException, which fails the test before
        // the assertion.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            in.readAllBytes();
        }
        assertEquals(200, conn.getResponseCode());
    }

    /** Puts a QR code of that text where the camera stand-in takes its picture from. */
    static void cameraSees(String text) throws Exception {
        // Asks for a 300 by 300 matrix so each cell maps to one bitmap pixel: set cells become
        // opaque black, the rest opaque white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Each call overwrites the same relative path, so only the latest text is on disk; the
        // target directory must already exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/camera.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first search in child order that returns the first Button found, or null when the tree
     * holds none.
     */
    static Button button(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void keypadShiftsDigitsInAsFenAndRefusesBadAmounts() throws Exception {
        PayActivity pay = cashierTab("admin");
        // Choosing a pay route with nothing keyed shows the enter-amount toast instead of moving
        // on.
        click(pay, R.id.pay_second_chose);
        assertEquals(str(R.string.please_input_amount), toast());

        // Digits enter as fen from the right, so 1234 reads 12.34, and the clear key drops the
        // last digit to leave 1.23.
        amount(pay, "1234");
        assertEquals("12.34", text(pay, R.id.et_money));
        assertEquals("壹拾贰元叁角肆分", text(pay, R.id.tv_money_uppercase));
        click(pay, R.id.onClickListenerClear);
        assertEquals("1.23", text(pay, R.id.et_money));
        click(pay, R.id.lay_Clear);
        amount(pay, "1234567");
        assertEquals("12345.67", text(pay, R.id.et_money));
        click(pay, R.id.lay_Clear);
        // 5000001 fen is 50000.01, one fen over the limit the toast names. 3000000 fen gets past
        // that toast but is refused later in a dialog, which is why the test polls for the dialog.
        amount(pay, "5000001");
        assertEquals("50000.01", text(pay, R.id.et_money));
        click(pay, R.id.pay_second_chose);
        assertEquals(str(R.string.not_exceed_5w), toast());

        click(pay, R.id.lay_Clear);
        amount(pay, "3000000");
        click(pay, R.id.pay_second_chose);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
            && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_message) != null);
        assertEquals("超过单笔限额",
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_message)).getText().toString());
    }

    @Test
    public void qrCodeIsPaidByTheCustomerAndTheReceiptShowsIt() throws Exception {
        PayActivity pay = cashierTab("admin");
        // 888 keyed in fen is 8.88; the QR screen's amount text is stripped to digits and dots
        // before comparing.
        amount(pay, "888");
        click(pay, R.id.pay_second_chose);
        ShowQRcodeActivity qr = next(pay, ShowQRcodeActivity.class);
        QRcodeInfo info = (QRcodeInfo) qr.getIntent().getSerializableExtra("qrcodeInfo");
        String orderNo = info.orderNo;
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img)).getDrawable()).getBitmap();
        assertNotNull(code);
        assertEquals("8.88", text(qr, R.id.tv_money).replaceAll("[^0-9.]", ""));

        // info.uuId holds the URL the QR code encodes. Opening it pays the order, and advancing
        // the main looper two seconds lets the QR screen's scheduled work notice and open the
        // receipt.
        customerPays(info.uuId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PayResultActivity receipt = next(qr, PayResultActivity.class);
        Order order = (Order) receipt.getIntent().getSerializableExtra("order");
        assertEquals("2", order.state);
        assertEquals(orderNo, order.getOutTradeNo());
        assertTrue(text(receipt, R.id.tx_receivable).contains("8.88"));
        assertEquals("100000001", text(receipt, R.id.pay_mchId));
        click(receipt, R.id.iv_code);
        OneDiCodeActivity big = next(receipt, OneDiCodeActivity.class);
        assertEquals(order.getOrderNoMch(), big.getIntent().getStringExtra("code"));
    }

    @Test
    public void walletPagesFollowTheMerchantsServices() throws Exception {
        PayActivity pay = cashierTab("admin");
        ViewPager pager = pay.findViewById(R.id.viewPager);
        Set<View> pages = new HashSet<>();
        // Paging through eight positions collects every child view the pager shows. The set counts
        // each distinct page view once, and four are expected.
        for (int i = 0; i < 8; i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                pages.add(pager.getChildAt(c));
            }
        }
        assertEquals(4, pages.size());

        // A fresh PayActivity is built after the change so its setup sees the service list holding
        // only the two micropay types; the pager is then hidden and the scan button shown.
        MainApplication.serviceType = "pay.weixin.micropay|pay.alipay.micropay";
        PayActivity micropayOnly = Robolectric.buildActivity(PayActivity.class).setup().get();
        assertFalse(micropayOnly.findViewById(R.id.viewPager).isShown());
        assertTrue(micropayOnly.findViewById(R.id.cib_lay).isShown());
    }

    @Test
    public void scanFromTheQrScreenPaysAndClosesIt() throws Exception {
        PayActivity pay = cashierTab("admin");
        amount(pay, "990");
        click(pay, R.id.pay_second_chose);
        ShowQRcodeActivity qr = next(pay, ShowQRcodeActivity.class);
        // The image is written before the capture screen opens, so the code is already there when
        // it reads.
        cameraSees("134567890123456781");
        click(qr, R.id.confirm);
        CaptureActivity capture = next(qr, CaptureActivity.class);
        PayResultActivity receipt = next(capture, PayResultActivity.class);
        // The 990 fen keyed earlier arrives as Order.money 990, and the QR screen underneath has
        // been finished.
        assertEquals(990, ((Order) receipt.getIntent().getSerializableExtra("order")).money);
        assertTrue(qr.isFinishing());
    }

    @Test
    public void unpaidQrCodeTimesOutAndCloses() throws Exception {
        PayActivity pay = cashierTab("admin");
        amount(pay, "100");
        click(pay, R.id.pay_three_chose);
        ShowQRcodeActivity qr = next(pay, ShowQRcodeActivity.class);
        // 61 steps of two seconds is 122 seconds of looper time, and the short sleeps let
        // background threads answer between steps. A dialog then appears, and six more looper
        // seconds close the QR screen.
        for (int i = 0; i < 61; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(10);
        }
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(qr.isFinishing());
    }

    @Test
    public void qrScreenExplainsTheScanAndAsksBeforeLeaving() throws Exception {
        PayActivity pay = cashierTab("admin");
        amount(pay, "100");
        click(pay, R.id.pay_first_chose);
        ShowQRcodeActivity qr = next(pay, ShowQRcodeActivity.class);
        // The right title button opens the scan guide and the left one asks before leaving; only
        // the dialog's ok button finishes the QR screen.
        click(qr, R.id.rightButLay);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);

        click(qr, R.id.leftButtonLay);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.dialog_pay_unFinished),
            ((TextView) ask.findViewById(R.id.dialog_info_message)).getText().toString());
        assertFalse(qr.isFinishing());
        ask.findViewById(R.id.dialog_info_ok).performClick();
        assertTrue(qr.isFinishing());
    }

    @Test
    public void cameraScanOfTheCustomersCodePays() throws Exception {
        PayActivity pay = cashierTab("admin");
        amount(pay, "1500");
        // The customer's code is placed before capture opens; the receipt's order records the
        // WeChat micropay type and 1500 fen.
        cameraSees("134567890123456789");
        click(pay, R.id.cib_lay);
        CaptureActivity capture = next(pay, CaptureActivity.class);
        PayResultActivity receipt = next(capture, PayResultActivity.class);
        Order order = (Order) receipt.getIntent().getSerializableExtra("order");
        assertEquals("pay.weixin.micropay", order.getTradeType());
        assertEquals(1500, order.money);

        // A capture screen built directly with money and payType extras reads the five-digit code,
        // shows the invalid-code toast and stays open.
        cameraSees("99999");
        CaptureActivity refused = Robolectric.buildActivity(CaptureActivity.class,
            new Intent().putExtra("money", "100").putExtra("payType", "pay.weixin.micropay")).setup().get();
        waitFor(() -> "付款码无效".equals(toast()));
        assertFalse(refused.isFinishing());
    }

    @Test
    public void posPaymentReadsTheBankCard() throws Exception {
        cashierTab("admin");
        // A one-element array lets the anonymous listener hand back the order number. Once it is
        // set, the card is inserted before POSPayActivity starts.
        String[] orderNo = new String[1];
        OrderManager.getInstance().getOrderNum(null, "5000", new UINotifyListener<String>() {
            @Override
            public void onSucceed(String result) {
                orderNo[0] = result;
            }
        });
        waitFor(() -> orderNo[0] != null);
        CardReader.insert("6222021234567890345");
        POSPayActivity pos = Robolectric.buildActivity(POSPayActivity.class, new Intent()
            .putExtra("money", "5000").putExtra("orderNo", orderNo[0])).setup().get();
        PayResultActivity receipt = next(pos, PayResultActivity.class);
        assertEquals("2", ((Order) receipt.getIntent().getSerializableExtra("order")).state);
    }

    @Test
    public void customerWhoNeverEntersThePasswordIsReversed() throws Exception {
        PayActivity pay = cashierTab("admin");
        amount(pay, "300");
        cameraSees("284567890123459999");
        click(pay, R.id.cib_lay);
        CaptureActivity capture = next(pay, CaptureActivity.class);
        // Six rounds of 100 ms of real time and five seconds of looper time give the capture
        // screen thirty looper seconds without the customer confirming. The outcome is judged from
        // the backend's order record, not from any screen.
        for (int i = 0; i < 6; i++) {
            idle(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        waitFor(() -> Backend.state().orders.stream().anyMatch(o -> "4".equals(o.state) && o.money == 300));
    }

    @Test
    public void builtInScannerPaysAndAnInterruptedPaymentLetsTheNextOneThrough() throws Exception {
        ApiConstant.bankType = 3;
        PayActivity pay = cashierTab("admin");
        amount(pay, "200");
        click(pay, R.id.cib_lay);
        assertTrue(BarcodeManager.scan("134567890123459999"));
        shadowOf(Looper.getMainLooper()).idle();
        // The first scan leaves a progress dialog: its button interrupts the payment, and the
        // positive button of the alert that follows confirms that. Half a second of idling lets
        // this settle before the second 200-fen payment must reach a receipt.
        Dialog progress = ShadowDialog.getLatestDialog();
        button(progress.getWindow().getDecorView()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);

        click(pay, R.id.lay_Clear);
        amount(pay, "200");
        click(pay, R.id.cib_lay);
        assertTrue(BarcodeManager.scan("134567890123456780"));
        PayResultActivity receipt = next(pay, PayResultActivity.class);
        assertEquals(200, ((Order) receipt.getIntent().getSerializableExtra("order")).money);
    }

    /** Customers who must enter a password confirm on the phone 13 s, then 3 s, after the scan. */
    @Test
    public void eachPasswordCustomerOnTheScannerGetsEveryPoll() throws Exception {
        ApiConstant.bankType = 3;
        PayActivity pay = cashierTab("admin");
        // before holds the index of the order this round creates. A helper thread waits for that
        // order to appear, sleeps 13 and then 3 real seconds, and opens the order's pay URL, while
        // the main thread scans and waits for the receipt.
        for (int confirmAfter : new int[] {13, 3}) {
            int before = Backend.state().orders.size();
            new Thread(() -> {
                try {
                    while (Backend.state().orders.size() == before) {
                        Thread.sleep(10);
                    }
                    Thread.sleep(confirmAfter * 1000L);
                    customerPays(Backend.start().baseUrl + "spay/qr/" + Backend.state().orders.get(before).orderNo);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            click(pay, R.id.lay_Clear);
            amount(pay, "600");
            click(pay, R.id.cib_lay);
            assertTrue(BarcodeManager.scan("134567890123459999"));
            PayResultActivity receipt = next(pay, PayResultActivity.class);
            assertEquals("2", ((Order) receipt.getIntent().getSerializableExtra("order")).state);
        }
    }

    @Test
    public void paySdkPaysAndTheResultIsRecorded() throws Exception {
        PayActivity pay = cashierTab("admin");
        amount(pay, "4200");
        // The SDK payment is confirmed only through the backend record carrying a tokenId; the
        // keypad then reading 0.00 shows the amount was reset after the result.
        click(pay, R.id.rl_wxpay);
        waitFor(() -> Backend.state().orders.stream().anyMatch(o -> "2".equals(o.state) && o.money == 4200
            && o.tokenId != null));
        waitFor(() -> "0.00".equals(text(pay, R.id.et_money)));
    }

    @Test
    public void writeOffOfAWeChatCard() throws Exception {
        PayActivity pay = cashierTab("admin");
        // The left title button opens capture for a card code; the details screen receives the
        // scanned code and the backend updates that card's state.
        cameraSees("100000000002");
        pay.findViewById(R.id.leftButtonLay).performClick();
        CaptureActivity capture = next(pay, CaptureActivity.class);
        VerificationDetails details = next(capture, VerificationDetails.class);
        assertEquals("100000000002", ((Order) details.getIntent().getSerializableExtra("order")).getCardCode());
        assertTrue(Backend.state().cards.stream().anyMatch(c -> "100000000002".equals(c.cardCode) && "1".equals(c.state)));
    }

    @Test
    public void cashierSeesThePromotionOnceADayAndOpensIt() throws Exception {
        // The closing date of activity 2 is moved to 36 hours from now and restored in finally,
        // because Backend.state() is shared with later tests.
        State.Activity race = Backend.state().activities.stream().filter(a -> "2".equals(a.activeId)).findFirst().get();
        long closing = race.closingDate;
        race.closingDate = System.currentTimeMillis() + 36 * 3600000L;
        try {
            PayActivity pay = cashierTab("cashier01");
            waitFor(() -> pay.findViewById(R.id.lay_rotating).isShown());
            // a day and a half left counts down from 35 hours and some
            waitFor(() -> text(pay, R.id.tx_time).startsWith(str(R.string.tx_active_down) + "35" + str(R.string.tx_hour)));
            click(pay, R.id.lay_rotating);
            AwardDetiActivity award = next(pay, AwardDetiActivity.class);
            assertTrue(award.getIntent().getStringExtra("url").contains("spay/active/detail/2"));
        } finally {
            race.closingDate = closing;
        }
    }

    @Test
    public void backAsksToExit() throws Exception {
        MainActivity main = loggedIn("admin");
        // A full back key press, down then up, shows the sign-out question instead of finishing
        // MainActivity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals(str(R.string.show_sign_out),
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_message)).getText().toString());
    }
}
