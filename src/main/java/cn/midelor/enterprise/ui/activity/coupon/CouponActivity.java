/*
 * Lists the WxCard entries of one store, loaded by ShopManager.queryCards with the shop id from
 * the shopModel extra. A result replaces the contents of the list field, which CouponAdapter reads
 * directly, and switches between the list and the empty text. Errors only show a toast. The title
 * bar spinner is visible from onPreExecute to onPostExecute.
 */
package cn.midelor.enterprise.ui.activity.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.logica.shop.ShopManager;
import cn.midelor.enterprise.bussiness.logica.threading.UINotifyListener;
import cn.midelor.enterprise.bussiness.model.ShopModel;
import cn.midelor.enterprise.bussiness.model.WxCard;
import cn.midelor.enterprise.ui.activity.TemplateActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店的微信卡券：标题、券码和状态（未使用/已核销）
 */
public class CouponActivity extends TemplateActivity
{
    private ListView listView;
    
    private TextView tvEmpty;
    
    private CouponAdapter adapter;
    
    /**
     * The adapter's only data; it changes only in onSucceed, which then calls
     * notifyDataSetChanged.
     */
    private List<WxCard> list = new ArrayList<WxCard>();
    
    /**
     * 打开门店 shopModel 的卡券列表
     */
    public static void startActivity(Context context, ShopModel shopModel)
    {
        Intent it = new Intent();
        // A non-activity context has no task to join, so NEW_TASK is added, as Android requires
        // when starting from outside an activity.
        if (!(context instanceof Activity))
        {
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        it.setClass(context, CouponActivity.class);
        it.putExtra("shopModel", shopModel);
        context.startActivity(it);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        listView = getViewById(R.id.coupon_list);
        tvEmpty = getViewById(R.id.coupon_empty);
        adapter = new CouponAdapter();
        listView.setAdapter(adapter);
        
        ShopModel shopModel = (ShopModel)getIntent().getSerializableExtra("shopModel");
        // A missing extra sends a null shop id to queryCards instead of failing here.
        loadData(shopModel == null ? null : shopModel.getShopId());
    }
    
    private void loadData(String shopId)
    {
        ShopManager.getInstance().queryCards(shopId, new UINotifyListener<List<WxCard>>()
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
                // 管理类可能在工作线程里调用 onError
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
            public void onSucceed(List<WxCard> result)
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
                // The empty text and the list are toggled together so that only one is visible; an
                // empty result shows only the empty text.
                tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }
    
    @Override
    protected void setupTitleBar()
    {
        super.setupTitleBar();
        titleBar.setTitle(R.string.coupon_title);
    }
    
    private class CouponAdapter extends BaseAdapter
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
            // Rows are inflated once and then reused; the ViewHolder kept in the tag avoids
            // repeated findViewById calls.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.item_coupon, parent, false);
                holder = new ViewHolder();
                holder.tvTitle = (TextView)convertView.findViewById(R.id.item_coupon_title);
                holder.tvCode = (TextView)convertView.findViewById(R.id.item_coupon_code);
                holder.tvState = (TextView)convertView.findViewById(R.id.item_coupon_state);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            WxCard card = list.get(position);
            holder.tvTitle.setText(card.getTitle());
            // coupon_code is a format string that takes the card code.
            holder.tvCode.setText(getString(R.string.coupon_code, card.getCardCode()));
            // "1" 已核销，其它为未使用
            holder.tvState.setText("1".equals(card.getState()) ? R.string.coupon_state_1 : R.string.coupon_state_0);
            return convertView;
        }
    }
    
    private static class ViewHolder
    {
        TextView tvTitle, tvCode, tvState;
    }
}
