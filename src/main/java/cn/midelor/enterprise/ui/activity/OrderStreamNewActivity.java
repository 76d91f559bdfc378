/*
 * Shows a merchant's daily order records in three swipeable tabs: paid orders, card write-offs and
 * refunds. Each tab has its own list, its own adapter and pull-down view, its own page counter and
 * its own query date. The orderState field picks which of these every shared entry point (refresh,
 * load more, date picker, item tap, search button) acts on. A refresh resets the tab's page
 * counter to 0 and replaces its list. A load-more asks for the next page and appends, and an empty
 * page turns auto load-more off. Paid and refund tabs also fetch a count and total for the header,
 * while the write-off tab shows a row count taken from its first result.
 */
package cn.midelor.enterprise.ui.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.enums.OrderStatusEnum;
import cn.midelor.enterprise.bussiness.logica.order.OrderManager;
import cn.midelor.enterprise.bussiness.logica.refund.RefundManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.City;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.bussiness.model.OrderSearchResult;
import cn.midelor.enterprise.bussiness.model.RefundTotal;
import cn.midelor.enterprise.ui.activity.user.RefundManagerActivity;
import cn.midelor.enterprise.ui.activity.user.RefundRecordOrderDetailsActivity;
import cn.midelor.enterprise.ui.activity.user.VerificationDetails;
import cn.midelor.enterprise.ui.adapter.RefundHistoryAdapter;
import cn.midelor.enterprise.ui.adapter.RefundViewPagerAdapter;
import cn.midelor.enterprise.ui.widget.PullDownListView;
import cn.midelor.enterprise.utils.DateUtil;
import cn.midelor.enterprise.utils.HandlerManager;
import cn.midelor.enterprise.utils.HelpUI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Page index 0 is the paid-order stream, 1 is write-offs and 2 is refunds, matching the order
 * views are added in initData; onClick, onPageSelected, setTextColor and setDateTextState all rely
 * on these same indexes.
 */
public class OrderStreamNewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullDownListView.OnRefreshListioner, ViewPager.OnPageChangeListener {
    private TextView tx_type;
    private LinearLayout lay_pay_type;

    /**
     * 流水账单,退款账单
     */
    private Button order_stream_left_btn, order_stream_right_btn, order_stream_hexiao_btn;

    /**
     * Holds the three list pages; changing its current page triggers onPageSelected, which is
     * where a tab's data is actually loaded.
     */
    private ViewPager order_stream_viewpager;

    /**
     * 各列表的查询日期
     */
    private long searchRefundTime, searchReceTime, searchHeXiaoTime;
    /**
     * 流水,退款 核销,适配器
     */
    private RefundHistoryAdapter receivablesAdapter, refundAdapter;

    /**
     * Selects which tab's list, date and page counter every shared callback works on; it is set
     * before any load so that loadMoreDate and onLoadMore branch to the right query.
     */
    private OrderStatusEnum orderState;

    private LinearLayout ll_order_stream_date;

    private ImageView order_stream_down_ico;

    private RefundViewPagerAdapter adaper;
    /**
     * 时间，和总条数
     */
    private TextView ll_order_stream_date_tv, order_stream_count_tv;

    /**
     * These lists are created once in initObject and handed to the adapters, then only cleared and
     * refilled in place, so the adapters keep seeing the same list objects.
     */
    private List<Order> receivablesList, refundList, hexiaoList;

    private PullDownListView stream_pullDown, refund_pullDown, hexiao_pullDown;

    private ListView stream_orderListView, hexiaoListView, refund_orderListView;

    private ImageView order_stream_search_btn;

    private TextView tvTotal;

    private View stream_list_null, refund_list_null, hexiao_list_null;

    private TextView order_stream_money_ico;

    private RefundHistoryAdapter hexiaoAdaper;

    private TextView ll_order_stream_date_title_tv;

    /**
     * Set to false after each tab's first successful response.
     */
    private boolean isFirstInitReceivables = true;

    private boolean isFirstInitRefund = true;

    private boolean isFirstInitHX = true;

    private List<View> views;

    private View order_stream_left_bottomLine, order_stream_right_bottomLine, order_stream_hexiao_bottomLine;

    /**
     * Both sizes are in pixels, as read from getTextSize, and are applied with COMPLEX_UNIT_PX.
     */
    private float textSize, minTextSize;

    /**
     * Used only to delay closing the pull-down header and footer after a response.
     */
    private Handler mHandler = new Handler();

    /**
     * total is shown in the header whenever a page is selected and is reset to "0.00" when a
     * paid-order refresh comes back empty.
     */
    private String total = "0.00", refundTotal = "0.00";

    /**
     * Current paid-order status filter as a numeric string, defaulting to "2"; it is passed to
     * Integer.parseInt before each paid-order search, so it must stay a valid integer.
     */
    private String payType = "2";

    /**
     * Registered under key 6 in onCreate, so other screens can ask this one to reload the
     * paid-order list through HandlerManager.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    // A new filter or refresh starts from the first page again.
                    paySuccessOrderpageIndex = 0;
                    // A refresh from the details screen carries no filter and keeps the current one.
                    if (msg.obj != null) {
                        payType = (String) msg.obj;
                    }
                    // An empty filter skips both requests and leaves the list as it is.
                    if (payType != null && !"".equals(payType)) {
                        search(true, Integer.parseInt(payType), false);
                        // A status value of 5 reads the refund date with trade flag "1"; any other
                        // state reads the paid-order date with trade flag "0".
                        if (orderState.getValue().intValue() == 5) {
                            queryTotal(payType, DateUtil.formatYYMD(searchRefundTime), "1");
                        } else {
                            queryTotal(payType, DateUtil.formatYYMD(searchReceTime), "0");
                        }
                    }

                    break;
            }

        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these steps matters. initObject must run first, because it creates the
        // lists, adapters, views list and query dates that initView and initData read.
        // initListener needs the list views that initData pulls out of the inflated pages.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_stream_new_layout);
        initObject();
        initView();
        initData();
        initListener();
        // Loads the first page of the paid-order tab, since initObject left orderState at
        // PAY_SUCCESS.
        loadMoreDate(true);
        textSize = tvTotal.getTextSize();
        // The write-off tab shows a text label instead of an amount, so onPageSelected switches to
        // this smaller size there. For example, a 60 px total becomes 34 px.
        minTextSize = textSize - 26;
        // Other screens reach the handler above through HandlerManager under key 6.
        HandlerManager.registerHandler(6, handler);
    }

    private void initData() {

        // All three pages inflate the same layout, so each lookup below must be done on its own
        // page view to get that page's own pull-down, list and empty view.
        View viewPagerStream = View.inflate(OrderStreamNewActivity.this, R.layout.view_pager_refund, null);
        View viewPagerRefund = View.inflate(OrderStreamNewActivity.this, R.layout.view_pager_refund, null);
        View viewPagerHexiao = View.inflate(OrderStreamNewActivity.this, R.layout.view_pager_refund, null);

        // Added in page-index order (stream, write-off, refund), which is why the refund view is
        // added last even though it is inflated second.
        views.add(viewPagerStream);
        views.add(viewPagerHexiao);
        views.add(viewPagerRefund);

        stream_pullDown = (PullDownListView) viewPagerStream.findViewById(R.id.refund_pulldown);
        refund_pullDown = (PullDownListView) viewPagerRefund.findViewById(R.id.refund_pulldown);

        stream_pullDown.setAutoLoadMore(true);
        refund_pullDown.setAutoLoadMore(true);

        // Auto load-more for this page is switched on in loadMoreDate when the write-off tab is
        // first loaded.
        hexiao_pullDown = (PullDownListView) viewPagerHexiao.findViewById(R.id.refund_pulldown);

        stream_orderListView = stream_pullDown.mListView;
        refund_orderListView = refund_pullDown.mListView;
        hexiaoListView = hexiao_pullDown.mListView;

        stream_list_null = viewPagerStream.findViewById(R.id.order_stream_list_null);
        refund_list_null = viewPagerRefund.findViewById(R.id.order_stream_list_null);
        hexiao_list_null = viewPagerHexiao.findViewById(R.id.order_stream_list_null);

        stream_orderListView.setAdapter(receivablesAdapter);
        refund_orderListView.setAdapter(refundAdapter);
        hexiaoListView.setAdapter(hexiaoAdaper);
        adaper = new RefundViewPagerAdapter(views);
        order_stream_viewpager.setAdapter(adaper);
        // Every page change from here on goes through onPageSelected, which reloads the newly
        // shown tab.
        order_stream_viewpager.setOnPageChangeListener(this);
        order_stream_viewpager.setCurrentItem(0);
    }

    private void initListener() {
        order_stream_left_btn.setOnClickListener(this);
        order_stream_hexiao_btn.setOnClickListener(this);
        order_stream_right_btn.setOnClickListener(this);
        ll_order_stream_date.setOnClickListener(this);
        order_stream_search_btn.setOnClickListener(this);
        stream_orderListView.setOnItemClickListener(this);
        refund_orderListView.setOnItemClickListener(this);
        hexiaoListView.setOnItemClickListener(this);

        stream_pullDown.setRefreshListioner(this);
        refund_pullDown.setRefreshListioner(this);
        hexiao_pullDown.setRefreshListioner(this);

        // Opens a popup to choose the paid-order status filter.
        lay_pay_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each entry's number is the status code string that becomes the filter, and the
                // same codes (1, 2, 3, 4, 8) are the cases handled in queryTotal's switch.
                List<City> bunisArrs = new ArrayList<City>();
                City c = new City();
                c.setCity(getString(R.string.stream_receivable));
                c.setNumber("1");
                bunisArrs.add(c);

                City c1 = new City();
                c1.setCity(getString(R.string.tv_payment));
                c1.setNumber("2");
                bunisArrs.add(c1);

                City c2 = new City();
                c2.setCity(getString(R.string.tv_receive));
                c2.setNumber("8");
                bunisArrs.add(c2);

                City c3 = new City();
                c3.setCity(getString(R.string.tv_close));
                c3.setNumber("3");
                bunisArrs.add(c3);

                City c4 = new City();
                c4.setCity(getString(R.string.tv_refund));
                c4.setNumber("4");
                bunisArrs.add(c4);

                // Handed this activity's handler, whose case 6 stores msg.obj as payType and
                // reloads.
                HelpUI.initPopWindow(OrderStreamNewActivity.this, bunisArrs, tx_type, 8, handler);

            }
        });
    }

    private void initView() {

        tx_type = getViewById(R.id.tx_type);
        lay_pay_type = getViewById(R.id.lay_pay_type);
        order_stream_viewpager = getViewById(R.id.order_stream_viewpager);
        ll_order_stream_date = getViewById(R.id.ll_order_stream_date);
        order_stream_money_ico = getViewById(R.id.order_stream_money_ico);
        order_stream_money_ico.setText(MainApplication.feeFh);
        order_stream_left_btn = getViewById(R.id.order_stream_left_btn);
        order_stream_right_btn = getViewById(R.id.order_stream_right_btn);
        tvTotal = getViewById(R.id.order_stream_totle_money_tv);
        order_stream_count_tv = getViewById(R.id.order_stream_count_tv);
        ll_order_stream_date_tv = getViewById(R.id.ll_order_stream_date_tv);
        order_stream_search_btn = getViewById(R.id.order_stream_search_btn);
        order_stream_hexiao_btn = getViewById(R.id.order_stream_hexiao_btn);
        order_stream_down_ico = getViewById(R.id.order_stream_down_ico);
        ll_order_stream_date_title_tv = getViewById(R.id.ll_order_stream_date_title_tv);
        // Relies on initObject having already set searchReceTime to the current time; otherwise
        // the label would show the epoch date.
        ll_order_stream_date_tv.setText("(" + DateUtil.formatYYMD(searchReceTime) + ")");
        order_stream_left_bottomLine = getViewById(R.id.order_stream_left_bottom_line);
        order_stream_right_bottomLine = getViewById(R.id.order_stream_right_bottom_line);
        order_stream_hexiao_bottomLine = getViewById(R.id.order_stream_hexiao_bottom_line);
    }

    /**
     * Every query date starts at the current time, and the paid-order tab is selected first.
     */
    private void initObject() {
        views = new ArrayList<View>();
        searchRefundTime = System.currentTimeMillis();
        searchReceTime = System.currentTimeMillis();
        searchHeXiaoTime = System.currentTimeMillis();
        orderState = OrderStatusEnum.PAY_SUCCESS;
        receivablesList = new ArrayList<Order>();
        refundList = new ArrayList<Order>();
        hexiaoList = new ArrayList<Order>();
        // Each adapter is bound to its own list here; the integer argument is passed through
        // unchanged to RefundHistoryAdapter.
        receivablesAdapter = new RefundHistoryAdapter(this, receivablesList, 2);
        refundAdapter = new RefundHistoryAdapter(this, refundList, 3);
        hexiaoAdaper = new RefundHistoryAdapter(this, hexiaoList, 4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 去加载列表数据
     *
     * @param flag 是否需要显示dialog
     */
    private void loadMoreDate(boolean flag) {
        // Despite its name, this method reloads the current tab from its first page. It resets the
        // page counter and turns auto load-more back on, since an earlier empty load-more may have
        // switched it off.
        if (orderState == OrderStatusEnum.PAY_SUCCESS) {
            paySuccessOrderpageIndex = 0;
            stream_pullDown.setAutoLoadMore(true);
            search(flag, Integer.parseInt(payType), false);
            queryTotal(payType, DateUtil.formatYYMD(searchReceTime), "0");
        } else if (orderState == OrderStatusEnum.RETURN_PRODUCT) {
            refundOrderpageIndex = 0;
            refund_pullDown.setAutoLoadMore(true);
            // The refund total uses the ORTHER_FIAIL status value with trade flag "1", while paid
            // orders use the chosen payType with flag "0".
            searchRefundRecord(flag, false);
            queryTotal(String.valueOf(OrderStatusEnum.ORTHER_FIAIL.getValue()), DateUtil.formatYYMD(searchRefundTime),
                    "1");

        } else if (orderState == OrderStatusEnum.HEXIAO) {
            queryHeXiaoRecordIndex = 0;
            hexiao_pullDown.setAutoLoadMore(true);
            // The write-off tab fetches no separate total; searchReHeXiao writes the header from
            // the rows it gets back.
            searchReHeXiao(flag, false);
        }
    }

    /**
     * Fetches the record count and turnover for one status and day, then writes "label + count +
     * unit" to the count text and the formatted turnover to the header total.
     */
    private void queryTotal(final String state, String time, String tradeFlag) {
        OrderManager.getInstance().queryOrderTotal(MainApplication.merchantId, state, time, tradeFlag,
                new UINotifyListener<RefundTotal>() {
                    @Override
                    public void onError(Object object) {
                        super.onError(object);
                        dismissLoading();
                        if (object != null) {
                            showToastInfo(object.toString());
                        }
                    }

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        showLoading(false, getStringById(R.string.public_data_loading));
                    }

                    @Override
                    public void onSucceed(RefundTotal result) {

                        super.onSucceed(result);
                        dismissLoading();
                        if (result != null) {

                            // state is parsed again here, so it must be numeric. A code with no
                            // case, such as the refund tab's ORTHER_FIAIL value if it is none of
                            // these, leaves the count text unchanged but still updates the total.
                            switch (Integer.parseInt(state)) {
                            case 1:// 交易失败
                                order_stream_count_tv.setText(getStringById(R.string.fail_receivables)
                                        + result.getTradeNum() + getStringById(R.string.stream_cases));
                                break;

                            case 2:// 交易成功,支付收款
                                order_stream_count_tv.setText(getStringById(R.string.success_receivables)
                                        + result.getTradeNum() + getStringById(R.string.stream_cases));
                                break;

                            case 3:// 已经关闭
                                order_stream_count_tv.setText(getStringById(R.string.order_close)
                                        + result.getTradeNum() + getStringById(R.string.stream_cases));
                                break;

                            case 4:// 退款中
                                order_stream_count_tv.setText(getStringById(R.string.tv_refunding)
                                        + result.getTradeNum() + getStringById(R.string.stream_cases));
                                break;
                            case 5:// 退款受理 退款成功
                                order_stream_count_tv.setText(getStringById(R.string.refund_accepted)
                                        + result.getTradeNum() + getStringById(R.string.stream_cases));
                                break;
                            case 8:
                                order_stream_count_tv.setText(getStringById(R.string.cz_receivables)
                                        + result.getTradeNum() + getStringById(R.string.stream_cases));
                                break;
                            }
                            // Runs for every non-null result, so the total tracks the last reply
                            // even when the count label is not changed.
                            tvTotal.setText(DateUtil.formatMoneyUtils(result.getTurnover()));
                        }
                    }

                });
    }

    /**
     * Zero-based page numbers for each tab; each goes up by one after every non-empty page and is
     * reset to 0 by loadMoreDate or the handler. For example, after two non-empty pages the next
     * load-more asks for page 2.
     */
    private int queryHeXiaoRecordIndex = 0, refundOrderpageIndex = 0, paySuccessOrderpageIndex = 0;

    /**
     * The page number is sent as a string along with the chosen write-off date.
     */
    private void searchReHeXiao(final boolean flag, final boolean isLoadMore) {
        OrderManager.getInstance().queryHeXiaoRecord(DateUtil.formatYYMD(searchHeXiaoTime),
                String.valueOf(queryHeXiaoRecordIndex), new UINotifyListener<List<Order>>() {
                    @Override
                    public void onError(Object object) {
                        dismissLoading();
                        super.onError(object);
                        if (object != null) {
                            showToastInfo(object.toString());
                        }
                        // Both the header and the footer are closed on error, because the same
                        // callback serves refreshes and load-mores.
                        hexiao_pullDown.onRefreshComplete();
                        hexiao_pullDown.onLoadMoreComplete();
                    }

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // The blocking loading dialog is shown only for explicit loads;
                        // pull-to-refresh and load-more pass false and rely on the list's own
                        // indicator.
                        if (flag) {
                            showLoading(false, getStringById(R.string.public_data_loading));
                        }
                    }

                    @Override
                    public void onSucceed(List<Order> result) {

                        super.onSucceed(result);
                        dismissLoading();
                        isFirstInitHX = false;
                        // A null result skips myNotifyData entirely, so the empty-state handling
                        // below is what clears the list in that case.
                        if (result != null)
                            myNotifyData(result, hexiao_list_null, hexiaoList, hexiao_pullDown, hexiaoListView,
                                    hexiaoAdaper, isLoadMore);
                        if (result != null && result.size() > 0) {
                            queryHeXiaoRecordIndex++;
                            hexiao_pullDown.setVisibility(View.VISIBLE);
                            // The header shows the total row count reported by the first row, not
                            // the size of this page. For example, a first page of 10 rows whose
                            // first row reports 37 shows the label, 37 and the unit.
                            tvTotal.setText(getString(R.string.stream_hexiao) + ":" + result.get(0).getTotalRows()
                                    + getString(R.string.tx_zhang));
                            hexiao_pullDown.setMore(true);
                            setPullDownListViewState(hexiao_pullDown, getStringById(R.string.refresh_successfully));
                        } else {
                            // The header is closed after a short delay whether or not myNotifyData
                            // already scheduled its own close.
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    hexiao_pullDown.onRefreshComplete();
                                }
                            }, 500);
                            if (isLoadMore) {
                                // Reaching the end stops the footer from asking for more until the
                                // next refresh turns it back on.
                                hexiao_pullDown.setAutoLoadMore(false);

                            } else {
                                // On an empty refresh, the header shows the no-cards text and the
                                // list is emptied, even if a null result skipped myNotifyData.
                                tvTotal.setText(R.string.tx_no_cards);
                                hexiao_list_null.setVisibility(View.VISIBLE);
                                hexiaoList.clear();
                                hexiaoAdaper.notifyDataSetChanged();
                            }
                        }

                    }

                });
    }

    private void searchRefundRecord(final boolean flag, final boolean isLoadMore) {
        // Fetches one page of refunds for the refund date; unlike searchReHeXiao, the result goes
        // to myNotifyData even when null, which handles that case itself.
        OrderManager.getInstance().queryUserRefundOrder("", DateUtil.formatYYMD(searchRefundTime),
                MainApplication.merchantId, "", refundOrderpageIndex, new UINotifyListener<List<Order>>() {
                    @Override
                    public void onError(Object object) {
                        super.onError(object);
                        dismissLoading();
                        if (object != null) {
                            showToastInfo(object.toString());
                        }
                        refund_pullDown.onRefreshComplete();
                        refund_pullDown.onLoadMoreComplete();
                    }

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        if (flag) {
                            showLoading(false, getStringById(R.string.public_data_loading));
                        }
                    }

                    @Override
                    public void onSucceed(List<Order> result) {
                        super.onSucceed(result);
                        dismissLoading();
                        isFirstInitRefund = false;
                        myNotifyData(result, refund_list_null, refundList, refund_pullDown, refund_orderListView,
                                refundAdapter, isLoadMore);

                        if (result != null && refundList != null && result.size() > 0) {
                            refund_pullDown.setVisibility(View.VISIBLE);
                            refundOrderpageIndex++;
                            refund_pullDown.setMore(true);
                            setPullDownListViewState(refund_pullDown, getStringById(R.string.refresh_successfully));
                        } else {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refund_pullDown.onRefreshComplete();
                                }
                            }, 500);

                            if (isLoadMore) {
                                refund_pullDown.setAutoLoadMore(false);
                            } else {
                                refundList.clear();
                                refundAdapter.notifyDataSetChanged();
                                refund_list_null.setVisibility(View.VISIBLE);
                                // Cleared along with the list when a refresh finds no refunds.
                                refundTotal = "0.00";
                            }
                        }
                    }


                });
    }

    /**
     * Adds up getRefundMoney over all orders as a long, then divides by 100 before formatting. For
     * example, 150 and 250 give 400 and then 4.0. An empty list gives 0, and a null list throws
     * NullPointerException in the for-each.
     */
    protected String getRefundTotal(List<Order> result) {
        long totle = 0;
        for (Order order : result) {
            totle += order.getRefundMoney();
        }
        return DateUtil.formatMoneyUtil(totle / 100.0d);
    }

    /**
     * 通知数据改变，刷新UI
     *
     * @param result
     */
    private void myNotifyData(List<Order> result, final View emptyView, final List<Order> list,
                              final PullDownListView pull, final ListView listView, final BaseAdapter adapter,
                              boolean isLoadMore) {
        // A load-more that returns null only turns off the "more" state and leaves the list
        // untouched.
        if (isLoadMore && result == null) {
            pull.setMore(false);
        } else {

            if (!isLoadMore) {
                // A refresh shows the success text, collapses the header after 800 ms, and clears
                // the list so the new page replaces the old rows instead of being appended.
                pull.onfinish(getStringById(R.string.refresh_successfully));
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pull.onRefreshComplete();
                    }
                }, 800);

                list.clear();
            } else {
                // A load-more keeps the existing rows and closes the footer after 1000 ms.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pull.onLoadMoreComplete();
                    }
                }, 1000);
            }
            if (result != null) {
                list.addAll(result);
                adapter.notifyDataSetChanged();
            }

            // Decided from the list after merging, not from result. So an empty load-more keeps
            // earlier rows visible, while an empty refresh shows the empty view.
            if (list.size() > 0) {
                pull.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                pull.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Time of the last accepted paid-order search, in milliseconds; 0 means no search yet.
     */
    private long lastSearchTime = 0;

    // 交易支付成功
    private void search(final boolean flag, final Integer state, final boolean isLoadMore) {
        // A call within 300 ms of the last accepted one is dropped; a dropped load-more ends, so
        // the footer can load again. For example, after a call at 1000 ms, a call at 1200 ms is
        // ignored and one at 1400 ms goes through. lastSearchTime is updated even when the merchant id is
        // empty and no request is sent.
        if (lastSearchTime <= 0 || (System.currentTimeMillis() - lastSearchTime) > 300) {
            lastSearchTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(MainApplication.merchantId)) {

                // Sends the current page, status filter and paid-order date; the remaining fixed
                // arguments are passed as they are.
                OrderManager.getInstance().queryOrderData("", paySuccessOrderpageIndex, state,
                        DateUtil.formatYYMD(searchReceTime), 3, null, new UINotifyListener<OrderSearchResult>() {
                            @Override
                            public void onError(Object object) {
                                super.onError(object);
                                dismissLoading();
                                if (object != null) {
                                    showToastInfo(object.toString());
                                }
                                stream_pullDown.onRefreshComplete();
                                stream_pullDown.onLoadMoreComplete();
                            }

                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();
                                if (flag) {
                                    showLoading(false, getStringById(R.string.public_data_loading));
                                }
                            }

                            @Override
                            public void onSucceed(OrderSearchResult result) {
                                super.onSucceed(result);
                                dismissLoading();
                                isFirstInitReceivables = false;
                                if (result != null)
                                    myNotifyData(result.orders, stream_list_null, receivablesList, stream_pullDown,
                                            stream_orderListView, receivablesAdapter, isLoadMore);

                                if (result != null && result.orders != null && result.orders.size() > 0) {
                                    // Only a non-empty page moves the counter, so a failed or
                                    // empty load-more retries the same page next time.
                                    paySuccessOrderpageIndex++;
                                    stream_pullDown.setMore(true);

                                } else {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            stream_pullDown.onRefreshComplete();
                                        }
                                    }, 500);

                                    if (isLoadMore) {
                                        stream_pullDown.setAutoLoadMore(false);
                                    } else {
                                        // An empty refresh shows the failure text in the header,
                                        // clears the rows, resets total and writes a no-records
                                        // message that depends on the status filter.
                                        stream_pullDown.onfinish(getStringById(R.string.refresh_failure));
                                        receivablesList.clear();
                                        receivablesAdapter.notifyDataSetChanged();
                                        stream_list_null.setVisibility(View.VISIBLE);
                                        total = "0.00";
                                        if (OrderStatusEnum.PAY_SUCCESS.getValue() == state) {
                                            order_stream_count_tv.setText(getStringById(R.string.no_payment_records));
                                        } else if (OrderStatusEnum.PAY_FAILL.getValue() == state) {
                                            order_stream_count_tv.setText(getStringById(R.string.no_pay_records));
                                        } else if (OrderStatusEnum.PAY_CLOSE.getValue() == state) {
                                            order_stream_count_tv.setText(getStringById(R.string.order_close));
                                        } else if (OrderStatusEnum.RETURN_PRODUCT.getValue() == state) {
                                            order_stream_count_tv.setText(getStringById(R.string.tv_no_refunding));
                                        } else {
                                            order_stream_count_tv.setText(getStringById(R.string.no_cz_records));
                                        }
                                    }
                                }
                            }

                            ;
                        });
            }
        } else if (isLoadMore) {
            // A load-more dropped by the 300 ms guard still closes its footer so the user can pull
            // again.
            stream_pullDown.onLoadMoreComplete();
        }
    }

    /**
     * 设置下拉刷新完成的状态
     *
     * @param pull
     * @param desc
     */
    protected void setPullDownListViewState(final PullDownListView pull, String desc) {
        // Shows the given text on the header, then collapses it after 500 ms.
        pull.onfinish(desc);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pull.onRefreshComplete();
            }
        }, 500);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_order_stream_date:// 日期弹框

                showDatetimeDialog();
                break;

            // The search screen gets the current tab's date and a search type: 0 for paid orders,
            // 1 for refunds. In the write-off tab neither value is put into the bundle, and the
            // button is hidden there.
            case R.id.order_stream_search_btn:// 搜索

                Bundle b = new Bundle();
                b.putBoolean("isFromOrderStreamSearch", true);
                if (orderState == OrderStatusEnum.PAY_SUCCESS) {
                    b.putLong("searchTime", searchReceTime);
                    b.putInt("serchType", 0);
                } else if (orderState == OrderStatusEnum.RETURN_PRODUCT) {
                    b.putLong("searchTime", searchRefundTime);
                    b.putInt("serchType", 1);
                }

                showPage(RefundManagerActivity.class, b);
                break;
            case R.id.order_stream_left_btn:
                // The tab buttons only set the state and switch pages; the data is loaded in
                // onPageSelected, which sets orderState again for the page it lands on.
                orderState = OrderStatusEnum.PAY_SUCCESS;

                order_stream_viewpager.setCurrentItem(0);

                break;

            case R.id.order_stream_hexiao_btn:
                lay_pay_type.setVisibility(View.GONE);
                order_stream_search_btn.setVisibility(View.GONE);
                orderState = OrderStatusEnum.HEXIAO;
                order_stream_viewpager.setCurrentItem(1);
                break;
            case R.id.order_stream_right_btn:
                lay_pay_type.setVisibility(View.GONE);
                orderState = OrderStatusEnum.RETURN_PRODUCT;
                order_stream_viewpager.setCurrentItem(2);
                break;

        }

    }

    /**
     * 设置流水账单界面的数据
     */
    private void setStreamData() {

        // orderState must already be PAY_SUCCESS when this runs, since loadMoreDate branches on
        // it; onPageSelected sets it just before the call.
        loadMoreDate(true);
        ll_order_stream_date_tv.setText("(" + DateUtil.formatYYMD(searchReceTime) + ")");
        setTextColor(0);
    }

    /**
     * 设置 退款账单界面的数据
     */
    private void setRefundData() {

        loadMoreDate(true);
        ll_order_stream_date_tv.setText("(" + DateUtil.formatYYMD(searchRefundTime) + ")");
        setTextColor(2);
    }

    /**
     * i uses the page indexes: 0 paid orders, 1 write-offs, 2 refunds. Any other value changes
     * nothing.
     */
    private void setTextColor(int i) {
        String selectedColor = "#3f4c5d", notSelectedColor = "#999999";
        switch (i) {
            case 0:
                order_stream_left_btn.setTextColor(Color.parseColor(selectedColor));
                order_stream_left_bottomLine.setVisibility(View.VISIBLE);
                order_stream_right_bottomLine.setVisibility(View.GONE);
                order_stream_hexiao_bottomLine.setVisibility(View.GONE);
                order_stream_right_btn.setTextColor(Color.parseColor(notSelectedColor));
                order_stream_hexiao_btn.setTextColor(Color.parseColor(notSelectedColor));
                order_stream_count_tv.setVisibility(View.VISIBLE);
                ll_order_stream_date_title_tv.setText(R.string.today_stream);
                break;
            case 1:

                order_stream_left_btn.setTextColor(Color.parseColor(notSelectedColor));
                order_stream_right_btn.setTextColor(Color.parseColor(notSelectedColor));
                order_stream_hexiao_btn.setTextColor(Color.parseColor(selectedColor));

                order_stream_left_bottomLine.setVisibility(View.GONE);
                order_stream_right_bottomLine.setVisibility(View.GONE);
                order_stream_hexiao_bottomLine.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the count's space in the layout, so the header
                // does not shift when switching tabs.
                order_stream_count_tv.setVisibility(View.INVISIBLE);
                ll_order_stream_date_title_tv.setText(R.string.today_hexiao);

                break;
            case 2:
                order_stream_left_btn.setTextColor(Color.parseColor(notSelectedColor));
                order_stream_right_btn.setTextColor(Color.parseColor(selectedColor));
                order_stream_hexiao_btn.setTextColor(Color.parseColor(notSelectedColor));

                order_stream_left_bottomLine.setVisibility(View.GONE);
                order_stream_right_bottomLine.setVisibility(View.VISIBLE);
                order_stream_hexiao_bottomLine.setVisibility(View.GONE);
                order_stream_count_tv.setVisibility(View.VISIBLE);
                ll_order_stream_date_title_tv.setText(R.string.today_refund);
                break;

            default:
                break;
        }
    }

    /* 获得Calendar 类的实例 */
    private Calendar c = null;

    public void showDatetimeDialog() {
        // The picker opens on the current tab's own query date, so each tab remembers its date
        // separately.
        c = Calendar.getInstance();
        if (orderState == OrderStatusEnum.PAY_SUCCESS) {
            c.setTimeInMillis(searchReceTime);
        } else if (orderState == OrderStatusEnum.RETURN_PRODUCT) {
            c.setTimeInMillis(searchRefundTime);
        } else if (orderState == OrderStatusEnum.HEXIAO) {
            c.setTimeInMillis(searchHeXiaoTime);
        }

        /* 创建一个DatePickerDialog实例 ，并传入当前查询日期*/
        dialog = new DatePickerDialog(OrderStreamNewActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                // The month is zero-based, as both DatePicker and Calendar use it. Only the date
                // changes, so the time of day from the stored query time is kept.
                c.set(year, month, dayOfMonth);
                long time = System.currentTimeMillis();
                // A date later than now is rejected with a toast and nothing reloads. Picking
                // today keeps the stored time of day, which is not in the future, so it is
                // accepted.
                if (c.getTimeInMillis() > time) {
                    showToastInfo(R.string.tx_date);
                } else {
                    if (orderState == OrderStatusEnum.PAY_SUCCESS) {
                        searchReceTime = c.getTimeInMillis();
                        ll_order_stream_date_tv.setText("(" + DateUtil.formatYYMD(searchReceTime) + ")");
                    } else if (orderState == OrderStatusEnum.RETURN_PRODUCT) {
                        searchRefundTime = c.getTimeInMillis();
                        ll_order_stream_date_tv.setText("(" + DateUtil.formatYYMD(searchRefundTime) + ")");
                    } else if (orderState == OrderStatusEnum.HEXIAO) {
                        searchHeXiaoTime = c.getTimeInMillis();
                        ll_order_stream_date_tv.setText("(" + DateUtil.formatYYMD(searchHeXiaoTime) + ")");
                        Log.i("OrderStream", "searchHeXiaoTime-->" + DateUtil.formatYYMD(searchHeXiaoTime));

                    }
                    // Reloads the current tab from page 0 for the new date.
                    loadMoreDate(true);
                }
            }
        }, c.get(Calendar.YEAR), // 传入年份
                c.get(Calendar.MONTH), // 传入月份
                c.get(Calendar.DAY_OF_MONTH) // 传入天数
        );

        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Rows are looked up at position - 1, so the list view's position is taken as one ahead of
        // the backing list. The header and the load-more footer hold no order.
        if (parent.getItemAtPosition(position) == null) {
            return;
        }
        if (orderState == OrderStatusEnum.PAY_SUCCESS) {
            // Reads from the tab's backing list, not from the adapter, so the list and the adapter
            // must stay in step.
            order = receivablesList.get(position - 1);

            OrderManager.getInstance().queryOrderDetail(order.getOutTradeNo(), MainApplication.merchantId, true,
                    new UINotifyListener<Order>() {

                        @Override
                        public void onError(Object object) {
                            super.onError(object);
                            dismissLoading();
                            if (object != null) {
                                showToastInfo(object.toString());
                            }
                        }

                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();
                            showLoading(false, getStringById(R.string.public_data_loading));
                        }

                        @Override
                        public void onSucceed(Order result) {
                            super.onSucceed(result);

                            dismissLoading();
                            if (result != null) {
                                OrderDetailsActivity.startActivity(OrderStreamNewActivity.this, result);
                            }
                        }

                        ;
                    });

        } else if (orderState == OrderStatusEnum.RETURN_PRODUCT) {// 退款
            order = refundList.get(position - 1);
            RefundManager.getInstant().queryRefundDetail(order.getOutRefundNo(), MainApplication.merchantId,
                    new UINotifyListener<Order>() {

                        @Override
                        public void onError(Object object) {
                            super.onError(object);
                            dismissLoading();
                            if (object != null) {
                                showToastInfo(object.toString());
                            }
                        }

                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();
                            showLoading(false, getStringById(R.string.public_data_loading));
                        }

                        @Override
                        public void onSucceed(Order result) {
                            super.onSucceed(result);

                            dismissLoading();
                            if (result != null) {
                                RefundRecordOrderDetailsActivity.startActivity(OrderStreamNewActivity.this, result);
                            }
                        }

                        ;
                    });

        } else if (orderState == OrderStatusEnum.HEXIAO) {
            // The clicked row is kept in the order field because this callback later copies its
            // use time and card code onto the fetched details. That field holds whichever row was
            // clicked last when the callback runs.
            order = hexiaoList.get(position - 1);
            OrderManager.getInstance().queryVardDetail(order.getCardId(), order.getCardCode(),
                    new UINotifyListener<Order>() {

                        @Override
                        public void onError(Object object) {
                            super.onError(object);
                            dismissLoading();
                            if (object != null) {
                                showToastInfo(object.toString());
                            }
                        }

                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();
                            showLoading(false, getStringById(R.string.public_data_loading));
                        }

                        @Override
                        public void onSucceed(Order result) {
                            super.onSucceed(result);

                            dismissLoading();
                            if (result != null) {
                                result.setUseTime(order.getUseTime());
                                result.setCardCode(order.getCardCode());
                                VerificationDetails.startActivity(OrderStreamNewActivity.this, result);
                            }
                        }

                        ;
                    });
        }
    }

    /**
     * Last row tapped in onItemClick; it is read by the write-off detail callback.
     */
    Order order = null;

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the current tab from page 0 without the blocking dialog.
        loadMoreDate(false);

    }

    @Override
    public void onLoadMore() {
        // Asks for the next page of whichever tab is shown, using that tab's own page counter.
        if (orderState == OrderStatusEnum.PAY_SUCCESS) {
            search(false, Integer.parseInt(payType), true);
        } else if (orderState == OrderStatusEnum.RETURN_PRODUCT) {
            searchRefundRecord(false, true);
        } else if (orderState == OrderStatusEnum.HEXIAO) {
            searchReHeXiao(false, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Before the switch, the header is set back to the stored total at full size. The
        // write-off case then shrinks it and replaces it with a label, and for the other tabs
        // queryTotal's reply later overwrites it.
        tvTotal.setText(total);
        tvTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        switch (position) {
            case 0:
                lay_pay_type.setVisibility(View.VISIBLE);
                // orderState is set before the data call so that loadMoreDate loads this page's
                // list.
                orderState = OrderStatusEnum.PAY_SUCCESS;
                setStreamData();
                break;
            case 1:
                order_stream_search_btn.setVisibility(View.GONE);
                lay_pay_type.setVisibility(View.GONE);
                order_stream_money_ico.setVisibility(View.GONE);
                orderState = OrderStatusEnum.HEXIAO;
                tvTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                tvTotal.setText(R.string.tx_carde_total);
                setHeXiaoData();
                break;
            case 2:
                lay_pay_type.setVisibility(View.GONE);
                orderState = OrderStatusEnum.RETURN_PRODUCT;
                setRefundData();
                break;
        }
        // Runs after the case's own visibility changes. For page 1 it leaves the search button as
        // hidden above.
        setDateTextState(position);
    }

    private void setHeXiaoData() {
        loadMoreDate(true);
        ll_order_stream_date_tv.setText("(" + DateUtil.formatYYMD(searchHeXiaoTime) + ")");
        setTextColor(1);

    }

    /**
     * Pages 0 and 2 show the date, the search button and the currency sign. Page 1 shows the date
     * arrow but hides the currency sign, and the date picker stays enabled on every page.
     */
    private void setDateTextState(int index) {

        switch (index) {

            case 0:
            case 2:
                ll_order_stream_date_tv.setVisibility(View.VISIBLE);
                order_stream_down_ico.setVisibility(View.VISIBLE);
                order_stream_search_btn.setVisibility(View.VISIBLE);
                order_stream_money_ico.setVisibility(View.VISIBLE);
                ll_order_stream_date.setEnabled(true);
                break;
            case 1:
                order_stream_down_ico.setVisibility(View.VISIBLE);
                order_stream_money_ico.setVisibility(View.GONE);
                ll_order_stream_date.setEnabled(true);

                break;

        }

    }

}
