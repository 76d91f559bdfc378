/*
 * Shows one day's transaction statistics for a date the user picks: total count, total amount and
 * one row per wallet. onResume and the date picker both call load, which queries the deal-scatter
 * data for searchDate. DealScatterFragmentActivity.walletRows is handed the response and the list
 * the adapter shows, and it returns the totals. Buttons open the order stream page and the deal
 * scatter page.
 */
package cn.midelor.enterprise.ui.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.order.OrderManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.ui.activity.user.DealScatterFragmentActivity;
import cn.midelor.enterprise.ui.adapter.TotalActivityAdapter;
import cn.midelor.enterprise.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据统计 
 */
public class TotalActivity extends BaseActivity implements View.OnClickListener {

    private TextView ll_total_date_tv;

    private ListView total_listview;

    /**
     * Milliseconds of the day being shown; it starts at the current time and changes only through
     * the date picker.
     */
    private long searchDate;

    private Calendar calendar = null;

    private Button deal_trend_btn;

    private Button deal_scatter_btn;

    private LinearLayout totle_money_more_btn;
    
    private TextView totle_count_tv;
    
    private TextView totle_money_tv;

    /**
     * Filled with five empty maps in initObject and shared with the adapter, so rows are refreshed
     * by notifying the adapter rather than by replacing the list.
     */
    private List<Map<String, String>> list;

    private TotalActivityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.statistic_data);

        // Order matters: initObject creates the adapter that initView attaches, and initView binds
        // the buttons that initListener uses.
        initObject();
        initView();
        initListener();
    }

    private void initObject() {
        searchDate = System.currentTimeMillis();
        list = new ArrayList<Map<String, String>>();

        for (int i = 0; i < 5; i++) {
            list.add(new HashMap<String, String>());
        }

        adapter = new TotalActivityAdapter(this, list);
    }

    /** 打开标签时查询 searchDate 那天的数据 **/
    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    /** 那天的笔数、金额和各钱包一行，与交易分布同一接口 **/
    private void load() {
        OrderManager.getInstance().queryDealScatter(DateUtil.formatYYMD(searchDate),
            new UINotifyListener<List<Map<String, String>>>() {
                @Override
                public void onError(Object object) {
                    super.onError(object);
                    // A null error shows no toast.
                    if (object != null) {
                        showToastInfo(object.toString());
                    }
                }

                @Override
                public void onSucceed(List<Map<String, String>> result) {
                    super.onSucceed(result);
                    if (result != null) {
                        // Count comes from index 0 and amount from index 1; the adapter is
                        // notified afterwards so the rows redraw. A null result leaves the
                        // previous figures.
                        long[] total = DealScatterFragmentActivity.walletRows(TotalActivity.this, result, list);
                        totle_count_tv.setText(String.valueOf(total[0]));
                        totle_money_tv.setText(MainApplication.feeFh + DateUtil.formatMoneyUtils(total[1]));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
    }

    private void initListener() {
        getViewById(R.id.total_search_date).setOnClickListener(this);
        deal_scatter_btn.setOnClickListener(this);
        totle_money_more_btn.setOnClickListener(this);
    }

    private void initView() {
        deal_scatter_btn = getViewById(R.id.deal_scatter_btn);
        ll_total_date_tv = getViewById(R.id.ll_total_date_tv);
        totle_count_tv = getViewById(R.id.totle_count_tv);
        totle_money_tv = getViewById(R.id.totle_money_tv);
        deal_trend_btn = getViewById(R.id.deal_trend_btn);
        total_listview = getViewById(R.id.total_listview);
        totle_money_more_btn = getViewById(R.id.totle_money_more_btn);

        ll_total_date_tv.setText("(" + DateUtil.formatYYMD(searchDate) + ")");
        total_listview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.total_search_date:
            showDatetimeDialog();
            break;
        case R.id.totle_money_more_btn:
        	showPage(OrderStreamNewActivity.class);
            break;
        case R.id.deal_scatter_btn:
            showPage(DealScatterFragmentActivity.class);
            break;

        default:
            break;
        }

    }

    public void showDatetimeDialog() {
        // The picker opens on the date currently shown.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(searchDate);

        dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                // Only the date is replaced, and the time of day from the previous searchDate is
                // kept. Month is zero-based as DatePicker passes it; e.g. picking March gives 2.
                calendar.set(year, month, dayOfMonth);
                searchDate = calendar.getTimeInMillis();
                ll_total_date_tv.setText("(" + DateUtil.formatYYMD(searchDate) + ")");
                load();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        dialog.show();
    }
}
