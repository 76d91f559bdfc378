/*
 * Lets a merchant look up paid orders and refunds by number, then open the details of one of them.
 * Launch flags are read from the intent bundle, then the views and listeners are set up. Tapping
 * search sends the typed number to one of three order or refund queries, chosen by those flags.
 * Each query's success path goes through mySuccessd, which filters the returned orders into the
 * shared list and binds the list view to a new adapter. Tapping a row fetches that order's details
 * and opens one of three detail screens, chosen by the same flags.
 */
package cn.midelor.enterprise.ui.activity.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.bussiness.model.OrderSearchResult;
import cn.midelor.enterprise.ui.activity.BaseActivity;
import cn.midelor.enterprise.ui.activity.OrderDetailsActivity;
import cn.midelor.enterprise.ui.activity.RefundOrderDetailsActivity;
import cn.midelor.enterprise.ui.activity.Zxing.CaptureActivity;
import cn.midelor.enterprise.ui.adapter.RefundHistoryAdapter;
import cn.midelor.enterprise.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 退款管理界面，查询已支付的订单查询
 */
public class RefundManagerActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    private Button refund_history_btn;
    private LinearLayout refund_back_btn;
    private EditText refund_search_input;
    private ImageView refund_search_clear_btn;
    private ListView refund_search_result_list;
    private LinearLayout ll_refund_search_default;
    /**
     * These are the rows behind the result list. The adapter is built over this same list, so
     * onItemClick can index it by the clicked position, and clearing it empties the visible list
     * once the adapter is notified.
     */
    private List<Order> list;
    /**
     * Replaced on every non-empty result and null until the first one, which is why notifyListView
     * checks it before notifying.
     */
    private RefundHistoryAdapter adapter;
    private Button but_seach;
    private LinearLayout but_scan;
    private TextView refund_des;
    private LinearLayout ll_refund_history;
    /**
     * Stays -1 unless the bundle supplies a value. When it is -1, the date queries send a null
     * date string instead of one formatted by DateUtil.formatYYMD.
     */
    private long searchTime = -1;//查询退款日期
    /**
     * Stays -1 only when no bundle arrives, and then initView runs a start-up query with empty
     * text. A bundle without this key yields 0, so that start-up query is skipped.
     */
    private int serchType = -1;//0：首页交易流水查询有跳转过来  1：流水首页详情查询
    /**
     * 是否是首页交易流水点击搜索跳转
     */
    private boolean isFromOrderStreamSearch;
    /**
     * Passed as true only to the start-up query, so its error text is not shown. Manual searches
     * pass false.
     */
    boolean prompt = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_manager);

        // Must run before initView, which reads isFromOrderStreamSearch and serchType to set
        // button visibility and to decide on the start-up query.
        getIntentValue();
        // The list must exist before any query callback reaches mySuccessd, which clears and fills
        // it.
        initObject();
        initView();
        initListener();
    }

    private void getIntentValue() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            isFromOrderStreamSearch = bundle.getBoolean("isFromOrderStreamSearch", false);
            serchType = bundle.getInt("serchType", 0);
            searchTime = bundle.getLong("searchTime", -1);
        }
    }

    private void initObject() {
        list = new ArrayList<Order>();
    }

    private void initListener() {
        /** 历史退款记录 */
        refund_history_btn.setOnClickListener(this);
        refund_back_btn.setOnClickListener(this);
        refund_search_clear_btn.setOnClickListener(this);
        /** 输入框 */
        refund_search_input.addTextChangedListener(this);
        but_seach.setOnClickListener(this);
        but_scan.setOnClickListener(this);
        refund_search_result_list.setOnItemClickListener(this);
        // Tapping the field while it is empty swaps the scan button for the search button.
        refund_search_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchContent = refund_search_input.getText().toString();
                if (!TextUtils.isEmpty(searchContent)) {

                } else {
                    but_seach.setVisibility(View.VISIBLE);
                    but_scan.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initView() {
        refund_history_btn = this.getViewById(R.id.refund_history_btn);
        refund_back_btn = this.getViewById(R.id.refund_back_btn);
        refund_search_input = this.getViewById(R.id.refund_search_input);
        refund_search_clear_btn = this.getViewById(R.id.refund_search_clear_btn);
        refund_search_result_list = this.getViewById(R.id.refund_search_result_list);
        ll_refund_search_default = this.getViewById(R.id.ll_refund_search_default);
        but_seach = this.getViewById(R.id.but_seach);
        but_scan = this.getViewById(R.id.but_scan);
        refund_des = this.getViewById(R.id.refund_des);
        ll_refund_history = this.getViewById(R.id.ll_refund_history);

        // From the order-stream search, only the search button is offered and the description and
        // history areas are hidden. Otherwise the screen starts with the scan button, and
        // onTextChanged switches to search once text is typed.
        if (isFromOrderStreamSearch) {
            but_seach.setVisibility(View.VISIBLE);
            but_scan.setVisibility(View.GONE);
            refund_des.setVisibility(View.GONE);
            ll_refund_history.setVisibility(View.GONE);
        } else {
            but_seach.setVisibility(View.GONE);
            but_scan.setVisibility(View.VISIBLE);
        }
        // With no launch bundle, the refund-order query runs at once with empty text. Because
        // prompt is true, any failure there stays silent.
        if (serchType == -1) {
            search("", prompt);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回
            case R.id.refund_back_btn:
                finish();
                break;
            // 清理输入框
            case R.id.refund_search_clear_btn:
                // Setting empty text triggers onTextChanged, which makes the clear button
                // INVISIBLE; the next call then makes it GONE. notifyListView empties the rows
                // behind the default panel.
                refund_search_input.setText("");
                refund_search_clear_btn.setVisibility(View.GONE);
                refund_search_result_list.setVisibility(View.GONE);
                ll_refund_search_default.setVisibility(View.VISIBLE);
                notifyListView();
                break;
            //搜索按钮
            case R.id.but_seach:
                // In order-stream mode, serchType picks the query: 0 searches successful payments
                // and 1 searches user refunds with the passed date. Any other value does nothing.
                // Outside that mode the typed number goes to search with prompt false, so errors
                // are shown.
                if (isFromOrderStreamSearch) {
                    if (serchType == 0) {
                        searchOrderStream();
                    } else if (serchType == 1) {
                        searchRefundByDate();
                    }
                } else {
                    final String search = refund_search_input.getText().toString().trim();
                    if (search == null || search.length() < 1) {
                        showToastInfo(getStringById(R.string.please_enter_number));
                    } else {
                        search(search, false);
                    }
                }

                break;
            //扫描按钮
            case R.id.but_scan:
                // Opens the scanner, passing the refund pay-type constant from MainApplication.
                CaptureActivity.startActivity(RefundManagerActivity.this, MainApplication.PAY_TYPE_REFUND);
                break;
            // 跳转到历史记录
            case R.id.refund_history_btn:
                showPage(RefundHistoryActivity.class);
                break;


        }

    }

    /**
     * Sends the typed number, the formatted searchTime (or null when it is -1) and the merchant id
     * to queryUserRefundOrder. The result goes to mySuccessd with adapter type 1. An empty field
     * only shows the enter-number toast and sends nothing.
     */
    private void searchRefundByDate() {
        final String searchContent = refund_search_input.getText().toString().trim();
        if (searchContent == null || searchContent.length() < 1) {
            showToastInfo(getStringById(R.string.please_enter_number));
        } else {
            String queryTime = null;
            if (searchTime != -1) {
                queryTime = DateUtil.formatYYMD(searchTime);
            }
            // searchContent is final so the callback can pass the same text to mySuccessd as the
            // filter and the adapter's search content.
            OrderManager.getInstance().queryUserRefundOrder(searchContent, queryTime, MainApplication.merchantId, null, 0, new UINotifyListener<List<Order>>() {

                @Override
                public void onPreExecute() {
                    showLoading(false, getStringById(R.string.public_data_loading));
                    super.onPreExecute();
                }

                @Override
                public void onError(Object object) {
                    super.onError(object);
                    dismissLoading();
                    if (object != null) {
                        showToastInfo(object.toString());
                    }
                }

                @Override
                public void onSucceed(List<Order> result) {
                    super.onSucceed(result);
                    dismissLoading();
                    // Unlike search, an empty or null result is passed straight on here, so
                    // mySuccessd shows the not-found toast rather than returning to the default
                    // panel.
                    mySuccessd(result, searchContent, 1);
                }
            });
        }
    }

    /**
     * The list only gains rows in mySuccessd, which sets adapter right after filling it. So
     * whenever rows exist there is an adapter to notify.
     */
    private void notifyListView() {
        if (list != null && list.size() > 0) {
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Queries refund orders by number for the current merchant. A non-empty result goes to
     * mySuccessd with adapter type 2. An empty or null result returns to the default panel with no
     * toast. prompt only controls whether error text is shown.
     */
    private void search(final String search, final boolean prompt) {
        OrderManager.getInstance().queryRefundOrder(search, MainApplication.merchantId, 0, new UINotifyListener<List<Order>>() {
            @Override
            public void onPreExecute() {
                // Uses showNewLoading with true, unlike the other queries here, which call
                // showLoading with false.
                showNewLoading(true, getStringById(R.string.public_data_loading));
                super.onPreExecute();
            }

            /**
             * 异常处理情况
             */
            @Override
            public void onError(Object object) {
                super.onError(object);
                dismissLoading();
                // Error text appears only for manual searches (prompt false). Null errors and the
                // empty string are never shown.
                if (object != null && !"".equals(object) && !prompt) {
                    RefundManagerActivity.this.showToastInfo(object.toString());
                }
            }

            /**
             * 返回的结果
             */
            @Override
            public void onSucceed(List<Order> result) {
                super.onSucceed(result);
                dismissLoading();
                if (result != null && result.size() > 0) {
                    mySuccessd(result, search, 2);
                } else {
                    // INVISIBLE keeps the clear button's layout space while hiding it.
                    refund_search_clear_btn.setVisibility(View.INVISIBLE);
                    refund_search_result_list.setVisibility(View.GONE);
                    ll_refund_search_default.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    public void onScanClick(View view) {
    }

    /**
     * Rebuilds list from result and binds a new RefundHistoryAdapter with type and search; a null
     * or empty result only shows the not-found toast and leaves the current rows as they are. Each
     * order number is split after character 10: if the head contains search, the tail decides.
     * Example: for 1234567890ABC, search 456 is in the head but not in ABC, so the row is dropped;
     * search XYZ misses the head, so the row is kept. Numbers of 10 characters or fewer use the
     * whole string for both parts, so they are always kept.
     */
    protected void mySuccessd(List<Order> result, String search, int type) {
        if (result != null && result.size() > 0) {
            String outTradeNo;// 前10为订单号码
            String outRefundNo = "";//后面为退款流水号
            // Earlier rows are dropped so each search replaces the list instead of adding to it.
            if (list.size() > 0) {
                list.clear();
            }
            for (Order item : result) {
                // getOutTradeNo must be non-null for every returned order, since its length is
                // read without a check.
                if (item.getOutTradeNo().length() > 10) {
                    outTradeNo = item.getOutTradeNo().substring(0, 10);
                    outRefundNo = item.getOutTradeNo().substring(10);
                } else {
                    outTradeNo = item.getOutTradeNo();
                    outRefundNo = item.getOutTradeNo();

                }

                if (outTradeNo.contains(search)) {//退款的订单流水号中，包含有退款时的交易流水号
                    if (outRefundNo.contains(search)) {//退款的退款流水号中，包含有退款时的交易流水号
                        list.add(item);
                    }
                } else {//如果没有
                    list.add(item);
                }
            }
            refund_search_result_list.setVisibility(View.VISIBLE);
            ll_refund_search_default.setVisibility(View.GONE);
            // A new adapter is built over the same list each time, so the list view is rebound
            // rather than just notified.
            adapter = new RefundHistoryAdapter(RefundManagerActivity.this, list, type);
            adapter.setSeachContent(search);
            refund_search_result_list.setAdapter(adapter);
        } else {
            showToastInfo(getStringById(R.string.records_not_found));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Fires before onTextChanged on every edit and always shows the search button. In normal mode
     * onTextChanged then sets the final button state; in order-stream mode the search button is
     * already the only one shown.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        but_scan.setVisibility(View.GONE);
        but_seach.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field rather than s and trims it, so whitespace-only text counts as empty: the
        // clear button becomes INVISIBLE and, outside order-stream mode, the scan button returns.
        String searchContent = refund_search_input.getText().toString().trim();
        if (searchContent != null && searchContent.length() > 0) {
            refund_search_clear_btn.setVisibility(View.VISIBLE);
            if (!isFromOrderStreamSearch) {
                but_scan.setVisibility(View.GONE);
                but_seach.setVisibility(View.VISIBLE);
            }

        } else {
            if (!isFromOrderStreamSearch) {
                but_scan.setVisibility(View.VISIBLE);
                but_seach.setVisibility(View.GONE);
            }
            refund_search_clear_btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each path fetches details for the clicked order and opens a screen only on a non-null
     * result. serchType 0 opens payment details by outTradeNo, and serchType 1 opens the refund
     * record by outRefundNo. Outside order-stream mode, refund order details open by outTradeNo.
     * In order-stream mode with any other serchType nothing happens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Order order = list.get(position);

        if (isFromOrderStreamSearch) {//首页的交易流水查询进入
            if (serchType == 0) {
                OrderManager.getInstance().queryOrderDetail(order.getOutTradeNo(), MainApplication.merchantId, true, new UINotifyListener<Order>() {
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
                    public void onSucceed(final Order result) {
                        super.onSucceed(result);
                        dismissLoading();
                        if (result != null) {
                            OrderDetailsActivity.startActivity(RefundManagerActivity.this, result);
                        }
                    }

                });
            } else if (serchType == 1) {
                // This lookup is keyed by the order's outRefundNo, unlike the two outTradeNo
                // lookups.
                RefundManager.getInstant().queryRefundDetail(order.getOutRefundNo(), MainApplication.merchantId, new UINotifyListener<Order>() {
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
                    public void onSucceed(final Order result) {
                        super.onSucceed(result);
                        dismissLoading();
                        if (result != null) {
                            RefundRecordOrderDetailsActivity.startActivity(RefundManagerActivity.this, result);
                        }
                    }

                });
            }
        } else {
            OrderManager.getInstance().queryOrderDetail(order.getOutTradeNo(), MainApplication.merchantId, true, new UINotifyListener<Order>() {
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
                public void onSucceed(final Order result) {
                    super.onSucceed(result);
                    dismissLoading();
                    if (result != null) {
                        RefundOrderDetailsActivity.startActivity(RefundManagerActivity.this, result);
                    }
                }

            });
        }


    }

    /**
     * 搜索退款的交易
     */
    private void searchOrderStream() {
        // Only orders with the successful-payment status are searched; the status is sent as its
        // value.
        OrderStatusEnum orderState = OrderStatusEnum.PAY_SUCCESS;
        // With no merchant id the search stops silently, before the empty-text check, so not even
        // the enter-number toast appears.
        if (TextUtils.isEmpty(MainApplication.merchantId)) {
            return;
        }

        String searchContent = refund_search_input.getText().toString().trim();
        if (searchContent == null || searchContent.length() < 1) {
            showToastInfo(getStringById(R.string.please_enter_number));
            return;
        }
        String queryTime = null;
        if (searchTime != -1) {
            queryTime = DateUtil.formatYYMD(searchTime);
        }
        // The date argument is null when no searchTime came in. The callback passes result.orders,
        // or null for a null result, to mySuccessd with type 2, so an empty search shows the
        // not-found toast.
        OrderManager.getInstance().queryOrderData(searchContent, 0, orderState.getValue(), queryTime, 3, null, new
                UINotifyListener<OrderSearchResult>() {
                    @Override
                    public void onPostExecute() {
                        super.onPostExecute();
                    }

                    @Override
                    public void onSucceed(OrderSearchResult result) {
                        super.onSucceed(result);
                        dismissLoading();
                        if (result == null) {
                            mySuccessd(null, searchContent, 2);
                        } else {
                            mySuccessd(result.orders, searchContent, 2);
                        }
                    }

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        showLoading(false, getStringById(R.string.public_data_loading));
                    }

                    @Override
                    public void onError(Object object) {
                        super.onError(object);
                        dismissLoading();
                        if (object != null) {
                            showToastInfo(object.toString());
                        }
                    }
                });
    }
}
