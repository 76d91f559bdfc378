/*
 * Logs a cashier in through the login screen, then starts the award-history screen directly with
 * an activity id, name and description. It checks that the screen shows that name and that, once
 * loaded, the list holds two awards whose first entry belongs to that activity with money 5000.
 */
package cn.midelor.enterprise;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.midelor.enterprise.bussiness.model.AwardModel;
import cn.midelor.enterprise.ui.activity.MainActivity;
import cn.midelor.enterprise.ui.activity.WelcomeActivity;
import cn.midelor.enterprise.ui.activity.reward.CashierHistoryActivity;

/** The cashier's award history, as the activity push opens it. */
public class CashierHistoryTest extends AppTest {
    @Test
    public void awardHistoryListsTheMerchantsActivitiesNewestFirst() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        type(welcome, R.id.user_name, "cashier01");
        type(welcome, R.id.userPwd, "123456");
        click(welcome, R.id.btn_login);
        next(welcome, MainActivity.class);

        CashierHistoryActivity.startActivity(welcome, "2", "收银冲量赛", "活动期间收款笔数前三名的收银员可获现金奖励");
        CashierHistoryActivity history = next(welcome, CashierHistoryActivity.class);
        assertEquals("收银冲量赛", ((TextView) history.findViewById(R.id.cashier_history_active_name)).getText().toString());
        ListView list = history.findViewById(R.id.cashier_history_list);
        // The list fills in the background, so the test polls until an adapter exists and holds
        // exactly two rows before it reads item 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        AwardModel newest = (AwardModel) list.getAdapter().getItem(0);
        assertEquals("收银冲量赛", newest.getActiveName());
        assertEquals(5000, newest.getMoney());
    }
}
