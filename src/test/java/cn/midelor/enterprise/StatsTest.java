/*
 * Covers the statistics tab after login (today's count and money, picking another day, the order
 * stream and the scatter screen) and the work that runs beside the screens: the heartbeat, the
 * connectivity broadcast, an activity push and an expired session. It reuses PayTest's static
 * helpers for logging in, entering amounts and reading texts, and AppTest's for clicking and
 * waiting. Several tests change Backend.state() or MainApplication's static fields directly. The
 * figures expected for yesterday come from the backend's seeded data.
 */
package cn.midelor.enterprise;

import static cn.midelor.enterprise.PayTest.amount;
import static cn.midelor.enterprise.PayTest.cameraSees;
import static cn.midelor.enterprise.PayTest.cashierTab;
import static cn.midelor.enterprise.PayTest.loggedIn;
import static cn.midelor.enterprise.PayTest.str;
import static cn.midelor.enterprise.PayTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.midelor.backend.Backend;
import cn.midelor.enterprise.service.HearbateService;
import cn.midelor.enterprise.ui.activity.MainActivity;
import cn.midelor.enterprise.ui.activity.OrderStreamNewActivity;
import cn.midelor.enterprise.ui.activity.PayActivity;
import cn.midelor.enterprise.ui.activity.PayResultActivity;
import cn.midelor.enterprise.ui.activity.TotalActivity;
import cn.midelor.enterprise.ui.activity.WelcomeActivity;
import cn.midelor.enterprise.ui.activity.Zxing.CaptureActivity;
import cn.midelor.enterprise.ui.activity.reward.CashierHistoryActivity;
import cn.midelor.enterprise.ui.activity.user.DealScatterFragmentActivity;

/** The statistics tab and what runs beside the screens. */
public class StatsTest extends AppTest {
    /**
     * "%tF" formats the calendar as yyyy-MM-dd, the form the date label is expected to show inside
     * parentheses.
     */
    private static String yesterday() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        return String.format("%tF", day);
    }

    /**
     * Takes the most recently shown dialog to be the date picker opened just before. It sets
     * yesterday, with Calendar.MONTH zero-based just as updateDate expects, then presses OK.
     * Idling the main looper afterwards lets the date callback run before the caller asserts.
     */
    private static void pickYesterday() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statisticsTabCountsTodaysPaymentsPicksADayAndOpensTheStreamAndTheScatter() throws Exception {
        MainActivity main = loggedIn("admin");
        click(main, R.id.main_tab_total);
        // The tabs are hosted by the LocalActivityManager and are looked up by their ids,
        // "TotalActivity" and "PayActivity".
        TotalActivity total = (TotalActivity) main.getLocalActivityManager().getActivity("TotalActivity");
        waitFor(() -> !text(total, R.id.totle_count_tv).isEmpty());
        int count = Integer.parseInt(text(total, R.id.totle_count_tv));
        // The baseline count and money are recorded first; the money label starts with "¥", which
        // substring(1) strips off.
        BigDecimal money = new BigDecimal(text(total, R.id.totle_money_tv).substring(1));
        click(main, R.id.main_tab_pay);
        PayActivity pay = (PayActivity) main.getLocalActivityManager().getActivity("PayActivity");
        // Two payments of 1500 and 990 fen, that is 15.00 + 9.90 = 24.90 yuan, each paid through
        // the capture screen to the result screen.
        for (String fen : new String[] {"1500", "990"}) {
            click(pay, R.id.lay_Clear);
            amount(pay, fen);
            cameraSees("134567890123456789");
            click(pay, R.id.cib_lay);
            next(next(pay, CaptureActivity.class), PayResultActivity.class);
        }
        click(main, R.id.main_tab_total);
        waitFor(() -> text(total, R.id.totle_count_tv).equals(String.valueOf(count + 2)));
        // Back on the tab the count must rise by exactly 2 and the money by 24.90; for example, a
        // baseline of ¥100.00 must become ¥124.90. The BigDecimal sum keeps the scale of its
        // operands, so this match also needs the label to show two decimals.
        assertEquals("¥" + money.add(new BigDecimal("24.90")), text(total, R.id.totle_money_tv));

        click(total, R.id.total_search_date);
        pickYesterday();
        assertEquals("(" + yesterday() + ")", text(total, R.id.ll_total_date_tv));
        // For yesterday the seeded data gives ¥145.80 over 2 payments and 4 rows in the list.
        waitFor(() -> text(total, R.id.totle_money_tv).equals("¥145.80"));
        assertEquals("2", text(total, R.id.totle_count_tv));
        assertEquals(4, ((ListView) total.findViewById(R.id.total_listview)).getAdapter().getCount());
        click(total, R.id.totle_money_more_btn);
        next(total, OrderStreamNewActivity.class);

        click(total, R.id.deal_scatter_btn);
        DealScatterFragmentActivity scatter = next(total, DealScatterFragmentActivity.class);
        click(scatter, R.id.deal_scatter_date);
        pickYesterday();
        ListView rows = scatter.findViewById(R.id.deal_scatter_list);
        // Each scatter row is a map; the row at index 1 must reach 120.00 and the row at index 0
        // must hold 25.80.
        waitFor(() -> String.valueOf(((Map<?, ?>) rows.getAdapter().getItem(1)).get("value")).contains("120.00"));
        assertTrue(String.valueOf(((Map<?, ?>) rows.getAdapter().getItem(0)).get("value")).contains("25.80"));
    }

    @Test
    public void heartbeatIsPostedAtItsInterval() throws Exception {
        loggedIn("cashier01");
        // The service is created directly; the test then waits for user 10002's first heartbeat
        // and records its count.
        Robolectric.buildService(HearbateService.class).create();
        waitFor(() -> Backend.state().heartbeats.get(10002L) != null);
        int beats = Backend.state().heartbeats.get(10002L).count;
        // Advancing the main looper's clock by exactly one HEARBATE_INTERVAL must produce exactly
        // one more heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HearbateService.HEARBATE_INTERVAL));
        waitFor(() -> Backend.state().heartbeats.get(10002L).count == beats + 1);
    }

    @Test
    public void connectivityChangeReachesTheListeners() throws Exception {
        // A one-element array lets the anonymous listener count changes from inside its method.
        int[] changes = new int[1];
        MainApplication.EventHandler listener = new MainApplication.EventHandler() {
            @Override
            public void onNetChange() {
                changes[0]++;
            }

            @Override
            public void onCityComplite() {
            }
        };
        MainApplication.mListeners.add(listener);
        // Idling the main looper delivers the broadcast. Because mListeners is static, the
        // listener is removed before the assertion so it cannot outlive this test.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        MainApplication.mListeners.remove(listener);
        assertEquals(1, changes[0]);
    }

    @Test
    public void activityPushOpensTheAwardHistory() throws Exception {
        MainActivity main = loggedIn("cashier01");
        // Type "2" makes WelcomeActivity start an intent; a new welcome built from that intent
        // must finish itself and open the award history showing the activity's name.
        WelcomeActivity.startActivity(main, "2", "收银冲量赛", "活动期间收款笔数前三名的收银员可获现金奖励");
        Intent push = shadowOf(main).getNextStartedActivity();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, push).create().get();
        assertTrue(welcome.isFinishing());
        CashierHistoryActivity history = next(welcome, CashierHistoryActivity.class);
        assertEquals("收银冲量赛", text(history, R.id.cashier_history_active_name));
    }

    @Test
    public void expiredSessionTakesTheUserToTheLoginScreen() throws Exception {
        PayActivity pay = cashierTab("admin");
        // Clearing every session under the state's lock makes the next payment request fail, which
        // must bring the user back to the login screen with the msg_need_login toast.
        synchronized (Backend.state()) {
            Backend.state().sessions.clear();
        }
        amount(pay, "100");
        click(pay, R.id.pay_second_chose);
        next(pay, WelcomeActivity.class);
        assertEquals(str(R.string.msg_need_login), toast());
    }
}
