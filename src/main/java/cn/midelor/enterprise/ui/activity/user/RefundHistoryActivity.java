/*
 * Lists the merchant's refund orders in a PullDownListView, one page per call to
 * OrderManager.queryUserRefundOrder, using the merchant ID from MainApplication. loadData handles
 * the first load and pull-to-refresh (page 0, list replaced) as well as load-more (page pageIndex,
 * rows appended). It keeps pageIndex, the more flag and auto-load-more in step with whether a page
 * came back empty. Tapping a row fetches that refund's details by its out-refund number through
 * RefundManager and opens RefundRecordOrderDetailsActivity with the result.
 */
package cn.midelor.enterprise.ui.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.order.OrderManager;
import cn.midelor.enterprise.bussiness.logica.refund.RefundManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.ui.activity.TemplateActivity;
import cn.midelor.enterprise.ui.adapter.RefundHistoryAdapter;
import cn.midelor.enterprise.ui.widget.PullDownListView;

/**
 * 退款记录：商户的退款（最新的在前），下拉刷新，上拉加载下一页；点一条打开退款详情
 */
public class RefundHistoryActivity extends TemplateActivity
    implements PullDownListView.OnRefreshListioner, AdapterView.OnItemClickListener
{
    private PullDownListView pullDownListView;

    private TextView tvEmpty;

    private RefundHistoryAdapter adapter;

    /**
     * The adapter's backing list. It is changed in place, and onItemClick reads it to map a tapped
     * position to an order.
     */
    private List<Order> list = new ArrayList<Order>();

    /** 下一次加载的页码（从 0 开始） **/
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_history);
        titleBar.setTitle(R.string.refund_history_title);
        tvEmpty = getViewById(R.id.refund_history_empty);
        pullDownListView = getViewById(R.id.refund_history_pulldown);
        pullDownListView.setRefreshListioner(this);
        // Auto load-more is on at the start and after every refresh; an empty load-more page turns
        // it off.
        pullDownListView.setAutoLoadMore(true);
        adapter = new RefundHistoryAdapter(this, list, 3);
        pullDownListView.mListView.setAdapter(adapter);
        pullDownListView.mListView.setOnItemClickListener(this);

        // Only the first load shows the blocking dialog; pull gestures pass false and rely on the
        // list's own indicator.
        loadData(true, false);
    }

    /**
     * 加载一页退款记录
     * @param flag 是否显示加载框
     * @param isLoadMore true 加载下一页，false 从第一页重新加载
     */
    private void loadData(final boolean flag, final boolean isLoadMore)
    {
        // A refresh always asks for page 0, whatever pageIndex holds.
        int page = isLoadMore ? pageIndex : 0;
        OrderManager.getInstance().queryUserRefundOrder("", null, MainApplication.merchantId, "", page,
            new UINotifyListener<List<Order>>()
            {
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
                public void onPreExecute()
                {
                    super.onPreExecute();
                    if (flag)
                    {
                        showLoading(false, getString(R.string.public_loading));
                    }
                }

                @Override
                public void onPostExecute()
                {
                    super.onPostExecute();
                    dismissLoading();
                }

                @Override
                public void onSucceed(List<Order> result)
                {
                    super.onSucceed(result);
                    dismissLoading();
                    // The matching completion call resets the pull indicator even when the result
                    // turns out to be null.
                    if (isLoadMore)
                    {
                        pullDownListView.onLoadMoreComplete();
                    }
                    else
                    {
                        pullDownListView.onRefreshComplete();
                    }
                    // null 表示出错（已由 onError 提示）
                    if (result == null)
                    {
                        return;
                    }
                    // The list is cleared only after a refresh succeeds, so the old rows stay
                    // visible if it fails.
                    if (!isLoadMore)
                    {
                        list.clear();
                        pageIndex = 0;
                    }
                    // 页码只在本页有记录时前进；空页表示没有更多了
                    if (result.size() > 0)
                    {
                        // For example, a refresh returning 20 rows leaves 20 in the list and sets
                        // pageIndex to 1, so the next load-more asks for page 1. If page 1 is
                        // empty, pageIndex stays at 1 and auto-loading stops.
                        list.addAll(result);
                        pageIndex++;
                        pullDownListView.setMore(true);
                    }
                    else
                    {
                        // An empty first page after a refresh also marks that there is nothing
                        // more, but leaves auto-load-more as onRefresh set it.
                        pullDownListView.setMore(false);
                        if (isLoadMore)
                        {
                            pullDownListView.setAutoLoadMore(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The empty view depends on the whole list, not on the last page.
                    tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
    }

    @Override
    public void onRefresh()
    {
        // This turns back on the auto-loading that an earlier empty page may have switched off.
        pullDownListView.setAutoLoadMore(true);
        loadData(false, false);
    }

    @Override
    public void onLoadMore()
    {
        loadData(false, true);
    }

    /**
     * 列表有一行表头，所以记录下标为 position - 1
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // For example, tapping the first record gives position 1 and index 0, while position 0,
        // the header, is ignored.
        int index = position - 1;
        // Any position outside the records is ignored.
        if (index < 0 || index >= list.size())
        {
            return;
        }
        Order order = list.get(index);
        RefundManager.getInstant().queryRefundDetail(order.getOutRefundNo(), MainApplication.merchantId,
            new UINotifyListener<Order>()
            {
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
                public void onPreExecute()
                {
                    super.onPreExecute();
                    showLoading(false, getString(R.string.public_loading));
                }

                @Override
                public void onPostExecute()
                {
                    super.onPostExecute();
                    dismissLoading();
                }

                @Override
                public void onSucceed(Order result)
                {
                    super.onSucceed(result);
                    dismissLoading();
                    // A null detail opens nothing; any error message has already come through
                    // onError.
                    if (result != null)
                    {
                        RefundRecordOrderDetailsActivity.startActivity(RefundHistoryActivity.this, result);
                    }
                }
            });
    }
}
