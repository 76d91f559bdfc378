/*
 * Exercises the bills tab and the screens it leads to, as merchant 100000001 logged in as admin.
 * This covers the per-day order stream with its totals, filter and paging, and the order details
 * actions: sync and reverse, pay again, confirm, the card dialog and printing. It also covers
 * refunds with and without a refund password, and the refund history and write-off lists. Orders
 * are made either through the app's OrderManager calls, with results collected by the call helper,
 * or by adding State.Order rows directly. The merchant's refund password and the printer's power
 * are shared state that outlives a test, so @After resets both.
 */
package cn.midelor.enterprise;

import static cn.midelor.enterprise.PayTest.cameraSees;
import static cn.midelor.enterprise.PayTest.loggedIn;
import static cn.midelor.enterprise.PayTest.str;
import static cn.midelor.enterprise.PayTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.print.sdk.PrinterInstance;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.midelor.backend.Backend;
import cn.midelor.backend.State;
import cn.midelor.enterprise.bussiness.logica.order.OrderManager;
import cn.midelor.enterprise.bussiness.logica.refund.RefundManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.bussiness.model.QRcodeInfo;
import cn.midelor.enterprise.ui.activity.MainActivity;
import cn.midelor.enterprise.ui.activity.OneDiCodeActivity;
import cn.midelor.enterprise.ui.activity.OrderDetailsActivity;
import cn.midelor.enterprise.ui.activity.OrderStreamNewActivity;
import cn.midelor.enterprise.ui.activity.PayResultActivity;
import cn.midelor.enterprise.ui.activity.RefundOrderDetailsActivity;
import cn.midelor.enterprise.ui.activity.SettingActivity;
import cn.midelor.enterprise.ui.activity.ShowQRcodeActivity;
import cn.midelor.enterprise.ui.activity.WelcomeActivity;
import cn.midelor.enterprise.ui.activity.Zxing.CaptureActivity;
import cn.midelor.enterprise.ui.activity.user.RefundHistoryActivity;
import cn.midelor.enterprise.ui.activity.user.RefundManagerActivity;
import cn.midelor.enterprise.ui.activity.user.RefundRecordOrderDetailsActivity;
import cn.midelor.enterprise.ui.activity.user.VerificationDetails;
import cn.midelor.enterprise.ui.widget.PullDownListView;
import cn.midelor.enterprise.ui.widget.WxCardDialog;

/** The bills tab, order details, printing and refunds, on orders of the cashier tab and the seed. */
public class BillsTest extends AppTest {
    @After
    public void noRefundPassword() {
        // Backend state outlives each test, so a refund password left set would make later refunds
        // ask for it.
        Backend.state().merchant("100000001").refundPwd = null;
        PrinterInstance.powerOff();
    }

    private static OrderStreamNewActivity billsTab() throws Exception {
        MainActivity main = loggedIn("admin");
        click(main, R.id.main_tab_order);
        // The tab's content is an embedded activity, looked up in MainActivity's
        // LocalActivityManager by its id.
        return (OrderStreamNewActivity) main.getLocalActivityManager().getActivity("OrderStreamNewActivity");
    }

    /** The stream drops a load that follows the last one within 300 ms: the user picks a day after that. */
    private static void pickDay(OrderStreamNewActivity bills, int daysAgo) throws Exception {
        idle(500);
        click(bills, R.id.ll_order_stream_date);
        Calendar day = Calendar.getInstance();
        // Counts back from today: daysAgo 1 is yesterday.
        day.add(Calendar.DATE, -daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes a 0-based month just like Calendar.MONTH, so the values pass
        // through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Turns a listener-based request into a blocking call: onSucceed stores the result and waitFor
     * idles the looper until it arrives. A null result is stored as "" so it differs from "not
     * yet". Only onSucceed fills got, so a request that fails ends the wait with "timed out".
     */
    private static <T> T call(Consumer<UINotifyListener<T>> request) throws Exception {
        Object[] got = new Object[1];
        request.accept(new UINotifyListener<T>() {
            @Override
            public void onSucceed(T result) {
                got[0] = result == null ? "" : result;
            }
        });
        waitFor(() -> got[0] != null);
        @SuppressWarnings("unchecked")
        T result = "".equals(got[0]) ? null : (T) got[0];
        return result;
    }

    /** An order that the customer never pays: a pay code whose owner must still enter a password. */
    private static String unpaidMicropay(String fen) throws Exception {
        String[] orderNo = new String[1];
        // The request is expected to fail, and the order number is taken from the error object's
        // text with any "SPAY" removed.
        OrderManager.getInstance().doCoverOrder("134567890123459999", fen, "pay.weixin.micropay", null, 0, null,
            new UINotifyListener<QRcodeInfo>() {
                @Override
                public void onError(Object object) {
                    orderNo[0] = object.toString().replace("SPAY", "");
                }
            });
        waitFor(() -> orderNo[0] != null);
        return orderNo[0];
    }

    private static Order paidMicropay(String fen) throws Exception {
        // Succeeds through call, and the paid Order arrives in QRcodeInfo.order.
        QRcodeInfo info = call(l -> OrderManager.getInstance().doCoverOrder("134567890123456700", fen,
            "pay.weixin.micropay", null, 0, null, l));
        return info.order;
    }

    private static OrderDetailsActivity details(String outTradeNo) throws Exception {
        // Fetches details as the app does and hands them over in the "order" extra that
        // OrderDetailsActivity reads when it is created.
        Order order = call(l -> OrderManager.getInstance().queryOrderDetail(outTradeNo, MainApplication.merchantId, true, l));
        return Robolectric.buildActivity(OrderDetailsActivity.class, new Intent().putExtra("order", order)).setup().get();
    }

    @Test
    public void streamOfADayWithItsTotalsFilterAndDetails() throws Exception {
        OrderStreamNewActivity bills = billsTab();
        pickDay(bills, 1);
        // Yesterday's seeded orders: the count text contains 2 and the day's total reads 145.80.
        waitFor(() -> text(bills, R.id.order_stream_count_tv).contains("2"));
        assertEquals("145.80", text(bills, R.id.order_stream_totle_money_tv));
        ListView rows = ((PullDownListView) ((ViewPager) bills.findViewById(R.id.order_stream_viewpager))
            .getChildAt(0).findViewById(R.id.refund_pulldown)).mListView;
        // Four adapter rows for two orders: the adapter counts two extra rows besides the orders,
        // as firstPage's "+ 2" also shows.
        waitFor(() -> rows.getAdapter().getCount() == 4);
        // Both clicks may start screens. next keeps the last matching intent, so the details must
        // be those of row 1's order, 10000000190002.
        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 1, 1);
        OrderDetailsActivity details = next(bills, OrderDetailsActivity.class);
        assertEquals("10000000190002", ((Order) details.getIntent().getSerializableExtra("order")).getOutTradeNo());

        pickDay(bills, 2);
        waitFor(() -> text(bills, R.id.order_stream_totle_money_tv).equals("116.00"));
        // Opens the pay-type filter popup and clicks the entry whose text is tv_close. The day two
        // days back must then show exactly one order of that kind.
        click(bills, R.id.lay_pay_type);
        ViewGroup choices = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
            .getContentView();
        for (int i = 0; i < choices.getChildCount(); i++) {
            View choice = choices.getChildAt(i);
            if (choice instanceof TextView && ((TextView) choice).getText().toString().equals(str(R.string.tv_close))) {
                choice.performClick();
            }
        }
        // The count text is built as order_close + "1" + stream_cases.
        waitFor(() -> text(bills, R.id.order_stream_count_tv).equals(str(R.string.order_close) + "1" + str(R.string.stream_cases)));
    }

    private static State.Order backendOrder(String orderNo) {
        // get throws if no order with that number is in backend state.
        return Backend.state().orders.stream().filter(o -> orderNo.equals(o.orderNo)).findFirst().get();
    }

    @Test
    public void unpaidOrderIsSyncedThenReversed() throws Exception {
        loggedIn("admin");
        String orderNo = unpaidMicropay("700");
        OrderDetailsActivity details = details(orderNo);
        // Syncing the unpaid order first shows show_order_status, then a dialog. Its OK leads to
        // an AlertDialog whose positive button reverses the order.
        click(details, R.id.btn_order_syn);
        waitFor(() -> str(R.string.show_order_status).equals(toast()));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_refund_ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        assertEquals(str(R.string.dialog_order_reverse_succ), toast());
        // The backend holds the reversed order with state "4"; the paid orders in these tests use
        // "2".
        assertEquals("4", backendOrder(orderNo).state);
    }

    @Test
    public void unpaidNativeOrderIsPaidAgainByQrCode() throws Exception {
        loggedIn("admin");
        // A native QR order that nobody pays, so its details offer to pay again.
        QRcodeInfo first = call(l -> OrderManager.getInstance().unifiedNativePay("660", "pay.weixin.native", 0, null, null, l));
        OrderDetailsActivity details = details(first.orderNo);
        click(details, R.id.btn_order_again);
        ShowQRcodeActivity qr = next(details, ShowQRcodeActivity.class);
        QRcodeInfo again = (QRcodeInfo) qr.getIntent().getSerializableExtra("qrcodeInfo");
        // The customer pays the new QR code. Idling the main looper through 2 s of clock time lets
        // the QR screen's scheduled work notice and start PayResultActivity.
        PayTest.customerPays(again.uuId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(qr, PayResultActivity.class);
        // Paying the new code leaves the first order number in state "2".
        assertEquals("2", backendOrder(first.orderNo).state);
    }

    @Test
    public void paidOrderShowsItsFieldsCardsAndBarcode() throws Exception {
        loggedIn("admin");
        // Pays 30.00 with the seeded card 100000000003 in the card list, so the details have a
        // card row whose click shows a WxCardDialog.
        QRcodeInfo paid = call(l -> OrderManager.getInstance().doCoverOrder("134567890123456701", "3000",
            "pay.weixin.micropay", null, 1000, Collections.singletonList(
                Backend.state().cards.stream().filter(c -> "100000000003".equals(c.cardCode)).findFirst().get().cardCode), l));
        OrderDetailsActivity details = details(paid.orderNo);
        assertEquals(paid.orderNo, text(details, R.id.tvOrderCode));
        assertEquals("100000001", text(details, R.id.pay_mchId));
        click(details, R.id.card_lay);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WxCardDialog);
        // The barcode image opens OneDiCodeActivity.
        click(details, R.id.iv_code);
        next(details, OneDiCodeActivity.class);
    }

    @Test
    public void wapOrderIsConfirmed() throws Exception {
        loggedIn("admin");
        OrderDetailsActivity details = details("10000000190007");
        click(details, R.id.order_affirm);
        waitFor(() -> str(R.string.show_affirm_succ).equals(toast()));
        // Confirming the order sets affirm to 1 in backend state.
        assertEquals(1, backendOrder("10000000190007").affirm);
    }

    @Test
    public void receiptIsPrintedOnTheBluetoothPrinter() throws Exception {
        loggedIn("admin");
        Order order = paidMicropay("1234");
        OrderDetailsActivity details = details(order.getOutTradeNo());
        // The first try is made with the printer off. The dialog's positive button starts a
        // connection that fails, and the button text reports the failure.
        click(details, R.id.blue_print);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(details, R.id.blue_print).contains("失败"));

        // Once the printer is powered on as BT-58, the same steps connect. A third click then
        // prints the receipt.
        PrinterInstance.powerOn("BT-58");
        click(details, R.id.blue_print);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(details, R.id.blue_print).contains("已连接"));
        click(details, R.id.blue_print);
        assertTrue(PrinterInstance.printed().contains(order.getOutTradeNo()));
        // 1234 fen prints as 12.34.
        assertTrue(PrinterInstance.printed().contains("12.34"));
    }

    @Test
    public void partialRefundBehindTheRefundPasswordThenTheRestIsRefused() throws Exception {
        loggedIn("admin");
        Order order = paidMicropay("5000");
        // The password is set after the order is paid, on the shared merchant record; @After
        // clears it.
        Backend.state().merchant("100000001").refundPwd = "654321";
        RefundManagerActivity manager = Robolectric.buildActivity(RefundManagerActivity.class).setup().get();
        // A search with nothing typed is refused with a toast and no wait.
        click(manager, R.id.but_seach);
        assertEquals(str(R.string.please_enter_number), toast());
        type(manager, R.id.refund_search_input, order.getOutTradeNo());
        click(manager, R.id.but_seach);
        ListView found = manager.findViewById(R.id.refund_search_result_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        RefundOrderDetailsActivity refund = next(manager, RefundOrderDetailsActivity.class);
        // Lets the refund screen finish loading before its button is used.
        idle(300);
        click(refund, R.id.refund_details_btn);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_refund_input)).setText("20");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_refund_ok).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_refund_input)).setText("000000");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_refund_ok).performClick();
        waitFor(() -> "退款密码错误".equals(toast()));

        click(refund, R.id.refund_details_btn);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_refund_input)).setText("20");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_refund_ok).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_refund_input)).setText("654321");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_refund_ok).performClick();
        waitFor(refund::isFinishing);
        // The 20 entered in the dialog is stored as 2000 fen in refundMoney.
        assertEquals(2000, backendOrder(order.getOutTradeNo()).refundMoney);

        String[] refused = new String[1];
        // Calls RefundManager directly. On a 5000 fen order with 2000 already refunded, 3000
        // remain, so 3001 is one fen too many and must be refused.
        RefundManager.getInstant().regisRefund(order.getOutTradeNo(), null, 5000, 3001, new UINotifyListener<Boolean>() {
            @Override
            public void onError(Object object) {
                refused[0] = object.toString();
            }
        });
        waitFor(() -> refused[0] != null);
        assertEquals("退款金额超过可退金额", refused[0]);
    }

    @Test
    public void scannedOrderOpensItsRefundAndTheHistoryListsIt() throws Exception {
        loggedIn("admin");
        Order order = paidMicropay("800");
        // The capture screen will decode this order number; opened with PAY_TYPE_REFUND, it starts
        // the refund details.
        cameraSees(order.getOutTradeNo());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
            new Intent().putExtra("payType", MainApplication.PAY_TYPE_REFUND)).setup().get();
        RefundOrderDetailsActivity refund = next(capture, RefundOrderDetailsActivity.class);
        idle(300);
        click(refund, R.id.refund_details_btn);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_refund_input)).setText("8");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_refund_ok).performClick();
        waitFor(refund::isFinishing);

        RefundHistoryActivity history = Robolectric.buildActivity(RefundHistoryActivity.class).setup().get();
        ListView rows = ((PullDownListView) history.findViewById(R.id.refund_history_pulldown)).mListView;
        // Row 1 must be this refund's order; a count above 2 means there are entries besides the
        // two extra rows.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2
            && order.getOutTradeNo().equals(((Order) rows.getAdapter().getItem(1)).getOutTradeNo()));
        rows.performItemClick(null, 1, 1);
        next(history, RefundRecordOrderDetailsActivity.class);
    }

    @Test
    public void writeOffAndRefundTabsAndTheStreamSearch() throws Exception {
        OrderStreamNewActivity bills = billsTab();
        // Card 100000000001 is scanned in write-off mode, and its backend state turns to "1" once
        // written off.
        cameraSees("100000000001");
        Robolectric.buildActivity(CaptureActivity.class,
            new Intent().putExtra("payType", MainApplication.PAY_TYPE_WRITE_OFF)).setup();
        waitFor(() -> Backend.state().cards.stream().anyMatch(c -> "100000000001".equals(c.cardCode) && "1".equals(c.state)));
        click(bills, R.id.order_stream_hexiao_btn);
        idle(100);
        // After the tab switch, the total must sit below the date bar rather than overlapping it.
        assertTrue(bills.findViewById(R.id.order_stream_totle_money_tv).getTop()
            >= bills.findViewById(R.id.ll_order_stream_date).getBottom());
        ListView cards = ((PullDownListView) ((ViewPager) bills.findViewById(R.id.order_stream_viewpager))
            .getChildAt(1).findViewById(R.id.refund_pulldown)).mListView;
        waitFor(() -> cards.getAdapter().getCount() > 2);
        // Row 1 is the first written-off card, and clicking it opens VerificationDetails.
        cards.performItemClick(null, 1, 1);
        next(bills, VerificationDetails.class);

        click(bills, R.id.order_stream_right_btn);
        pickDay(bills, 1);
        // On the right-hand tab, yesterday's total reads 20.00.
        waitFor(() -> text(bills, R.id.order_stream_totle_money_tv).equals("20.00"));
        click(bills, R.id.order_stream_search_btn);
        RefundManagerActivity search = next(bills, RefundManagerActivity.class);
        // A 10-digit fragment of the 14-digit order numbers must still yield exactly one match.
        type(search, R.id.refund_search_input, "1000000018");
        click(search, R.id.but_seach);
        ListView found = search.findViewById(R.id.refund_search_result_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
    }

    /** Paid orders of 1.00 on a day with no others. */
    private static void paidOrders(int daysAgo, int from, int to) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        synchronized (Backend.state()) {
            for (int i = from; i < to; i++) {
                State.Order o = new State.Order();
                // Order numbers are unique per day and index: daysAgo 30 and i 5 give
                // 10000000300000 + 3000 + 5 = 10000000303005.
                o.orderNo = String.valueOf(10000000300000L + daysAgo * 100 + i);
                o.mchId = "100000001";
                o.userId = 10001;
                o.tradeType = "pay.weixin.micropay";
                // 100 fen is 1.00, and state "2" matches the other paid orders.
                o.money = 100;
                o.state = "2";
                o.addTime = day.getTimeInMillis();
                o.body = "便利店商品";
                Backend.state().orders.add(o);
            }
        }
    }

    /** Picks a day with that many paid orders and waits for the first page of its list. */
    private static ListView firstPage(OrderStreamNewActivity bills, int daysAgo, int orders) throws Exception {
        paidOrders(daysAgo, 0, orders);
        pickDay(bills, daysAgo);
        ListView rows = ((PullDownListView) ((ViewPager) bills.findViewById(R.id.order_stream_viewpager))
            .getChildAt(0).findViewById(R.id.refund_pulldown)).mListView;
        // Pages hold 20 orders and the list adds 2 rows, so 2 orders show as 4 rows and 25 orders
        // show as 22 until the next page loads.
        waitFor(() -> rows.getAdapter().getCount() == Math.min(orders, 20) + 2);
        return rows;
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aFirstPageThatFitsTheScreenStillLoadsTheNextPage() throws Exception {
        OrderStreamNewActivity bills = billsTab();
        ListView rows = firstPage(bills, 30, 2);
        // the other pages are looked at while the short list still lays out
        click(bills, R.id.order_stream_hexiao_btn);
        rows.requestLayout();
        idle(1000);
        click(bills, R.id.order_stream_right_btn);
        rows.requestLayout();
        idle(1000);
        click(bills, R.id.order_stream_left_btn);
        // 23 more orders make 25 on that day. Picking it again reloads a full first page of 20.
        paidOrders(30, 2, 25);
        pickDay(bills, 30);
        waitFor(() -> rows.getAdapter().getCount() == 20 + 2);
        idle(500);
        ((ViewGroup) rows.getChildAt(rows.getChildCount() - 1)).getChildAt(0).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 25 + 2);
    }

    @Test
    public void draggingToTheLastRowLoadsTheNextPage() throws Exception {
        ListView rows = firstPage(billsTab(), 31, 25);
        idle(500);
        // Repeats a drag from near the bottom to the top, at most 20 times, until a second page
        // has arrived. Each drag is a down, moves 10 px apart with 10 ms steps, then an up.
        for (int i = 0; i < 20 && rows.getAdapter().getCount() == 20 + 2; i++) {
            long at = SystemClock.uptimeMillis();
            rows.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, rows.getHeight() - 5, 0));
            for (int y = rows.getHeight() - 15; y > 0; y -= 10) {
                rows.dispatchTouchEvent(MotionEvent.obtain(at, at += 10, MotionEvent.ACTION_MOVE, 50, y, 0));
            }
            rows.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 50, 5, 0));
            idle(100);
        }
        // 25 orders plus the 2 extra rows.
        waitFor(() -> rows.getAdapter().getCount() == 25 + 2);
    }

    @Test
    public void orderPushShowsTheBillsTab() throws Exception {
        // Opens the welcome screen the way an order push does, before anyone is logged in, and
        // builds it from the intent the application started.
        WelcomeActivity.startActivity(RuntimeEnvironment.getApplication());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        type(welcome, R.id.user_name, "admin");
        type(welcome, R.id.userPwd, "123456");
        click(welcome, R.id.btn_login);
        MainActivity pushed = next(welcome, MainActivity.class);
        // Coming in through the push path must select the bills tab once login finishes.
        assertTrue(((RadioButton) pushed.findViewById(R.id.main_tab_order)).isChecked());
        click(pushed, R.id.main_tab_setting);
        SettingActivity me = (SettingActivity) pushed.getLocalActivityManager().getActivity("SettingActivity");
        click(me, R.id.ll_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out from the settings tab must return to a welcome screen that stays open.
        assertFalse(next(me, WelcomeActivity.class).isFinishing());

        MainActivity main = loggedIn("admin");
        WelcomeActivity.startActivity(main);
        Intent push = shadowOf(main).getNextStartedActivity();
        // While a user is logged in, the pushed welcome screen must finish at once.
        assertTrue(Robolectric.buildActivity(WelcomeActivity.class, push).create().get().isFinishing());
        // Runs the posted work so the running MainActivity switches to the bills tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_order)).isChecked());
    }
}
