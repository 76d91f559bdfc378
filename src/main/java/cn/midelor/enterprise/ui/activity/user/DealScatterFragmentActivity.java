/*
 * Shows the paid order count and amount for each wallet on one selected day, plus a total row, in
 * a ListView backed by list. load formats searchDate, asks OrderManager for that day's figures,
 * and show rebuilds list through walletRows and then appends the total. Tapping the date opens a
 * DatePickerDialog set to searchDate; picking a day updates searchDate and calls load again.
 * walletRows and row are static and take a Context, so another screen can build the same rows into
 * its own list.
 */
package cn.midelor.enterprise.ui.activity.user;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.order.OrderManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.ui.activity.TemplateActivity;
import cn.midelor.enterprise.ui.adapter.TotalActivityAdapter;
import cn.midelor.enterprise.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易分布：某天（默认今天）各钱包（微信、支付宝、QQ钱包、京东钱包）已支付订单的笔数和金额，及合计
 */
public class DealScatterFragmentActivity extends TemplateActivity
{
    /** 服务端的钱包名，顺序同 R.array.deal_scatter_wallets **/
    private static final String[] WALLETS = {"weixin", "alipay", "qq", "jdpay"};

    private TextView dateTv;

    /**
     * The selected day in epoch millis. Only its date part reaches the server, because load
     * formats it with formatYYMD.
     */
    private long searchDate;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place, never replaced.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    private TotalActivityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_scatter);
        titleBar.setTitle(R.string.total_scatter);
        // It starts as now, so the first load covers today.
        searchDate = System.currentTimeMillis();
        dateTv = getViewById(R.id.deal_scatter_date_tv);
        adapter = new TotalActivityAdapter(this, list);
        ((ListView)getViewById(R.id.deal_scatter_list)).setAdapter(adapter);
        getViewById(R.id.deal_scatter_date).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDatetimeDialog();
            }
        });
        load();
    }

    private void load()
    {
        // The label is set before the query, so it shows the requested day even if the request
        // fails.
        dateTv.setText(DateUtil.formatYYMD(searchDate));
        OrderManager.getInstance().queryDealScatter(DateUtil.formatYYMD(searchDate),
            new UINotifyListener<List<Map<String, String>>>()
            {
                @Override
                public void onPreExecute()
                {
                    super.onPreExecute();
                    showLoading(false, getString(R.string.wait_a_moment));
                }

                @Override
                public void onError(final Object object)
                {
                    super.onError(object);
                    if (object != null)
                    {
                        showToastInfo(object.toString());
                    }
                }

                @Override
                public void onPostExecute()
                {
                    super.onPostExecute();
                    dismissLoading();
                }

                @Override
                public void onSucceed(List<Map<String, String>> result)
                {
                    super.onSucceed(result);
                    // A null result leaves the previous rows on screen.
                    if (result != null)
                    {
                        show(result);
                    }
                }
            });
    }

    /** 四个钱包各一行（名称，"N 笔  金额"），最后一行合计 **/
    private void show(List<Map<String, String>> result)
    {
        // walletRows has already cleared list and filled four rows, so after the total row the
        // list holds five.
        long[] total = walletRows(this, result, list);
        list.add(row(this, getString(R.string.deal_scatter_total), total[0], total[1]));
        adapter.notifyDataSetChanged();
    }

    /** 把 list 换成四个钱包各一行，返回合计 {笔数, 金额（分）}；统计标签页也用它 **/
    public static long[] walletRows(Context context, List<Map<String, String>> result, List<Map<String, String>> list)
    {
        String[] names = context.getResources().getStringArray(R.array.deal_scatter_wallets);
        // total[0] sums the counts and total[1] sums the amounts in cents over the four wallets.
        long[] total = new long[2];
        list.clear();
        // Rows follow WALLETS order. names[i] relies on the array resource having the same order
        // and at least four entries.
        for (int i = 0; i < WALLETS.length; i++)
        {
            long count = 0;
            long money = 0;
            // A wallet missing from result keeps 0 and 0 but still gets a row, and if it appears
            // twice the later item wins. For example, a result holding only weixin with count 3
            // and money 1500 gives 3/1500 for weixin, zeros for the others, and total {3, 1500}.
            for (Map<String, String> item : result)
            {
                if (WALLETS[i].equals(item.get("wallet")))
                {
                    // count and money arrive as strings and are parsed as decimal longs.
                    count = Long.parseLong(item.get("count"));
                    money = Long.parseLong(item.get("money"));
                }
            }
            total[0] += count;
            total[1] += money;
            list.add(row(context, names[i], count, money));
        }
        return total;
    }

    private static Map<String, String> row(Context context, String name, long count, long money)
    {
        Map<String, String> row = new HashMap<String, String>();
        row.put("name", name);
        // The value combines the count with feeFh prefixed to the formatMoneyUtils text of the
        // amount.
        row.put("value", context.getString(R.string.deal_scatter_value, String.valueOf(count),
            MainApplication.feeFh + DateUtil.formatMoneyUtils(money)));
        return row;
    }

    /** 选日期后重新查询 **/
    private void showDatetimeDialog()
    {
        final Calendar c = Calendar.getInstance();
        // The dialog opens on the day currently selected.
        c.setTimeInMillis(searchDate);
        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth)
            {
                // The picker's month is zero-based like Calendar.MONTH, so it passes straight
                // through, and the time of day already in c is kept.
                c.set(year, month, dayOfMonth);
                searchDate = c.getTimeInMillis();
                load();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        dialog.show();
    }
}
