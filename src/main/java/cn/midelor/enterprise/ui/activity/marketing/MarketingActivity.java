/*
 * Shows the merchant's marketing activities from HistoryRankingManager.queryMarketing. Each row
 * gives the name, and the info line holds the content with the closing date below it. Tapping a
 * row opens AwardDetiActivity with that activity's detail URL. The ArrayAdapter holds the data
 * itself, so onSucceed refills it and toggles the empty view; errors only show a toast.
 */
package cn.midelor.enterprise.ui.activity.marketing;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.order.HistoryRankingManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.AwardModel;
import cn.midelor.enterprise.ui.activity.TemplateActivity;
import cn.midelor.enterprise.ui.activity.reward.AwardDetiActivity;
import cn.midelor.enterprise.utils.DateUtil;

import java.util.List;

/**
 * 营销活动：商户的活动（名称、内容、截止日期），点一行打开活动详情
 */
public class MarketingActivity extends TemplateActivity
{
    private ListView listView;
    
    /**
     * Holds the AwardModel items; the overridden getView binds them, so the default toString
     * rendering is never used.
     */
    private ArrayAdapter<AwardModel> adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketing);
        listView = getViewById(R.id.marketing_list);
        adapter = new ArrayAdapter<AwardModel>(this, R.layout.item_name_info)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Reuses convertView when one is given; the two TextViews are looked up by id on
                // every bind.
                View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_name_info, parent, false);
                AwardModel award = getItem(position);
                ((TextView)v.findViewById(R.id.item_name)).setText(award.getActiveName());
                ((TextView)v.findViewById(R.id.item_info)).setText(award.getContent() + "\n"
                    + getString(R.string.cashier_history_closing, DateUtil.formatYYMD(award.getClosingDate())));
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // adapter.getItem reads the same position the row shows, so the URL belongs to the
                // tapped item.
                AwardDetiActivity.startActivity(MarketingActivity.this, adapter.getItem(position).getActiveDetailUrl());
            }
        });
        
        // Loaded once in onCreate; nothing on this page reloads it.
        HistoryRankingManager.getInstance().queryMarketing(new UINotifyListener<List<AwardModel>>()
        {
            @Override
            public void onPreExecute()
            {
                super.onPreExecute();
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
                // With the default notify-on-change setting, clear and addAll each refresh the
                // list, so no explicit notifyDataSetChanged is needed.
                adapter.clear();
                adapter.addAll(result);
                // Only the empty view is toggled; the list stays visible even when it is empty.
                getViewById(R.id.marketing_empty).setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
    
    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        titleBar.setTitle(R.string.marketing_title);
    }
}
