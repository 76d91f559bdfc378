/*
 * Backs one ListView of order-like rows with five text fields, filled differently by type. The top
 * field holds the order or refund number with any search match highlighted, the next holds the
 * other number or the trade name, and the rest hold the time, the amount with the currency prefix,
 * and a state text. The adapter keeps the caller's list by reference and reads it on every
 * getCount and getView, so changes appear after notifyDataSetChanged. Setting the search text also
 * triggers a redraw.
 */
package cn.midelor.enterprise.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.enums.OrderStatusEnum;
import cn.midelor.enterprise.bussiness.model.Order;
import cn.midelor.enterprise.utils.DateUtil;

import java.util.List;

/**
 * 订单 / 退款 / 核销记录列表。type：1 退款搜索结果，2 收款订单，3 退款记录，4 卡券核销记录。
 * 显示的就是传入的 list，调用者改了 list 后调用 notifyDataSetChanged()
 */
public class RefundHistoryAdapter extends BaseAdapter {
    private Context context;

    private List<Order> list;

    private int type;

    /** 搜索的内容，在单号中高亮 **/
    private String seachContent;

    public RefundHistoryAdapter(Context context, List<Order> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    /**
     * 设置搜索内容，单号中与之相同的部分高亮显示
     */
    public void setSeachContent(String seachContent) {
        this.seachContent = seachContent;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view rather than a crash.
        return list == null ? 0 : list.size();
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
        ViewHolder holder;
        // Rows are recycled. A new row is inflated, with its views cached in a ViewHolder tag,
        // only when no old row is offered; otherwise the cached holder is reused. Every branch
        // below must therefore overwrite each field it relies on.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_refund_history, parent, false);
            holder = new ViewHolder();
            holder.no = (TextView) convertView.findViewById(R.id.refund_item_no);
            holder.name = (TextView) convertView.findViewById(R.id.refund_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.refund_item_time);
            holder.money = (TextView) convertView.findViewById(R.id.refund_item_money);
            holder.state = (TextView) convertView.findViewById(R.id.refund_item_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Order order = list.get(position);
        // A type other than 1 to 4 leaves the row's texts as they were: either layout defaults or
        // a recycled row's content.
        switch (type) {
            case 1:// 退款搜索结果
                holder.no.setText(highlight(order.getOutTradeNo()));
                holder.name.setText(context.getString(R.string.refund_item_refund_no, order.getOutRefundNo()));
                holder.time.setText(time(order.getAddTime()));
                holder.money.setText(MainApplication.feeFh + DateUtil.formatMoneyUtils(order.getRefundMoney()));
                holder.state.setText(refundState(order.getRefundState()));
                break;
            case 2:// 收款订单
                holder.no.setText(highlight(order.getOutTradeNo()));
                String tradeName = order.getTradeName();
                // When the order has no trade name, one is derived from its trade type.
                if (TextUtils.isEmpty(tradeName)) {
                    tradeName = Order.TradeTypetoStr.getTradeNameForType(order.getTradeType());
                }
                holder.name.setText(tradeName);
                // The numeric add_time field is used when positive; otherwise the string add time
                // is parsed by time().
                holder.time.setText(order.add_time > 0 ? DateUtil.formatTime(order.add_time) : time(order.getAddTime()));
                holder.money.setText(MainApplication.feeFh + DateUtil.formatMoneyUtils(order.money));
                holder.state.setText(OrderStatusEnum.getDisplayNameByVaue(order.tradeState));
                break;
            case 3:// 退款记录
                holder.no.setText(highlight(order.getOutRefundNo()));
                holder.name.setText(context.getString(R.string.refund_item_order_no, order.getOutTradeNo()));
                holder.time.setText(time(order.getAddTime()));
                holder.money.setText(MainApplication.feeFh + DateUtil.formatMoneyUtils(order.getRefundMoney()));
                holder.state.setText(refundState(order.getRefundState()));
                break;
            case 4:// 卡券核销
                holder.no.setText(order.getBody());
                holder.name.setText(context.getString(R.string.coupon_code, order.getCardCode()));
                holder.time.setText(time(order.getUseTime()));
                // Coupon rows have no amount, so the field is cleared to keep a recycled row from
                // showing an old one.
                holder.money.setText("");
                holder.state.setText(R.string.coupon_state_1);
                break;
        }
        return convertView;
    }

    /**
     * 单号中与搜索内容相同的部分高亮
     */
    private CharSequence highlight(String no) {
        if (no == null) {
            return "";
        }
        // Only the first occurrence is highlighted. Example: number "A1234B" with search "23"
        // gives start 2, so characters 2 and 3 get the link color. An empty search, or no match,
        // returns the plain string.
        int start = TextUtils.isEmpty(seachContent) ? -1 : no.indexOf(seachContent);
        if (start < 0) {
            return no;
        }
        SpannableString span = new SpannableString(no);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_link)), start,
                start + seachContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 毫秒时间的文字显示为 "yyyy-MM-dd HH:mm:ss"，其他文字原样显示
     */
    private static String time(String time) {
        // Null or empty input gives ""; text that is not a whole number, such as "abc", is
        // returned unchanged.
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            return DateUtil.formatTime(Long.parseLong(time));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /**
     * 退款状态：0 审核中，1 已受理，2 失败，3 成功
     */
    private String refundState(int state) {
        switch (state) {
            case 0:
                return context.getString(R.string.refund_item_state_0);
            case 1:
                return context.getString(R.string.refund_item_state_1);
            case 2:
                return context.getString(R.string.refund_item_state_2);
            // Every other value, including negatives, shows the state 3 text.
            default:
                return context.getString(R.string.refund_item_state_3);
        }
    }

    private static class ViewHolder {
        TextView no, name, time, money, state;
    }
}
