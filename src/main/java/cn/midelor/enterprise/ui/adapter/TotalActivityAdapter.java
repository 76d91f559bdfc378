/*
 * Fills a list of name and value rows straight from the caller's list of string maps, reusing
 * recycled rows.
 */
package cn.midelor.enterprise.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.midelor.enterprise.R;

import java.util.List;
import java.util.Map;

/**
 * 数据统计列表：每行显示 Map 中 "name" 和 "value" 的值
 */
public class TotalActivityAdapter extends BaseAdapter {
    private Context context;

    private List<Map<String, String>> list;

    public TotalActivityAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list is read live, so it must not be null, and the caller notifies the adapter after
        // changing it.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row layout is inflated only when no recycled view is offered. Both texts are
            // looked up and rewritten on every call, so a reused row never keeps the previous
            // item's values.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_total_activity, parent, false);
        }
        Map<String, String> item = list.get(position);
        ((TextView) convertView.findViewById(R.id.total_item_name)).setText(item.get("name"));
        ((TextView) convertView.findViewById(R.id.total_item_value)).setText(item.get("value"));
        return convertView;
    }
}
