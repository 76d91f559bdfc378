/*
 * Lists the cashier's award records from HistoryRankingManager.queryCashierHistory. When the page
 * is started with an activity name or content, these appear in a header above the list. Loaded
 * records replace the contents of the list field read by HistoryAdapter, and the list and the
 * empty text are toggled together; errors only show a toast. startActivity also works from a
 * non-activity context because it then adds NEW_TASK.
 */
package cn.midelor.enterprise.ui.activity.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.order.HistoryRankingManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.AwardModel;
import cn.midelor.enterprise.ui.activity.TemplateActivity;
import cn.midelor.enterprise.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收银员的获奖记录（最新的在前）。从活动推送打开时，上面显示该活动的名称和内容。
 */
public class CashierHistoryActivity extends TemplateActivity
{
    private ListView listView;
    
    private TextView tvEmpty;
    
    private HistoryAdapter adapter;
    
    /**
     * The adapter's only data; it changes only in onSucceed, which then calls
     * notifyDataSetChanged.
     */
    private List<AwardModel> list = new ArrayList<AwardModel>();
    
    /**
     * 打开获奖记录，上面显示活动 activeName 和内容 content
     */
    public static void startActivity(Context context, String activeId, String activeName, String content)
    {
        Intent it = new Intent();
        // Without an activity there is no task to join, so NEW_TASK is added, as Android requires.
        if (!(context instanceof Activity))
        {
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        it.setClass(context, CashierHistoryActivity.class);
        it.putExtra("activeId", activeId);
        it.putExtra("activeName", activeName);
        it.putExtra("content", content);
        context.startActivity(it);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_history);
        listView = getViewById(R.id.cashier_history_list);
        tvEmpty = getViewById(R.id.cashier_history_empty);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        
        String activeName = getIntent().getStringExtra("activeName");
        String content = getIntent().getStringExtra("content");
        // The header appears when either value is non-empty, and each TextView gets its own value
        // even when the other one is null.
        if (!TextUtils.isEmpty(activeName) || !TextUtils.isEmpty(content))
        {
            getViewById(R.id.cashier_history_header).setVisibility(View.VISIBLE);
            ((TextView)getViewById(R.id.cashier_history_active_name)).setText(activeName);
            ((TextView)getViewById(R.id.cashier_history_active_content)).setText(content);
        }
        
        // The header is filled before loading, so it stays visible even if the query fails.
        loadData();
    }
    
    private void loadData()
    {
        HistoryRankingManager.getInstance().queryCashierHistory(new UINotifyListener<List<AwardModel>>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
                // The spinner is hidden again in onPostExecute.
                titleBar.setRightLodingVisible(true);
            }
            
            @Override
            public void onPostExecute()
            {
                super.onPostExecute();
                titleBar.setRightLodingVisible(false);
            }
            
            @Override
            public void onError(final Object object)
            {
                super.onError(object);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (object != null)
                        {
                            showToastInfo(object.toString());
                        }
                    }
                });
            }
            
            @Override
            public void onSucceed(List<AwardModel> result)
            {
                super.onSucceed(result);
                // null 表示出错（已由 onError 提示）
                if (result == null)
                {
                    return;
                }
                // clear followed by addAll keeps the same list instance that the adapter reads.
                list.clear();
                list.addAll(result);
                adapter.notifyDataSetChanged();
                // Exactly one of the empty text and the list is visible; an empty result shows
                // only the empty text.
                tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }
    
    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        // The back button is turned on explicitly in this page's title bar.
        titleBar.setLeftButtonVisible(true);
        titleBar.setTitle(R.string.cashier_history_title);
    }
    
    private class HistoryAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return list.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id; the rows have no stable ids.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Rows are inflated once and then reused; the ViewHolder kept in the tag avoids four
            // findViewById calls per bind.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.item_cashier_history, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView)convertView.findViewById(R.id.item_history_name);
                holder.tvContent = (TextView)convertView.findViewById(R.id.item_history_content);
                holder.tvMoney = (TextView)convertView.findViewById(R.id.item_history_money);
                holder.tvClosing = (TextView)convertView.findViewById(R.id.item_history_closing);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            AwardModel award = list.get(position);
            holder.tvName.setText(award.getActiveName());
            holder.tvContent.setText(award.getContent());
            // 金额单位为分
            holder.tvMoney.setText(getString(R.string.cashier_history_money, DateUtil.formatMoneyUtils(award.getMoney())));
            // The closing date is formatted with DateUtil.formatYYMD and placed into the same
            // cashier_history_closing string that MarketingActivity uses.
            holder.tvClosing.setText(getString(R.string.cashier_history_closing, DateUtil.formatYYMD(award.getClosingDate())));
            return convertView;
        }
    }
    
    private static class ViewHolder
    {
        TextView tvName, tvContent, tvMoney, tvClosing;
    }
}
