/*
 * Builds a text receipt for an Order from string resources and values held on MainApplication,
 * then sends it to a connected PrinterInstance with init, printText and cutPaper, in that order.
 * tradeTime picks which time the receipt shows.
 */
package cn.midelor.enterprise.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.R;
import cn.midelor.enterprise.bussiness.model.Order;

import com.android.print.sdk.PrinterInstance;

/**
 * 打印交易小票
 */
public class PrintUtils {
    private static final String LINE = "--------------------------------\n";

    /**
     * 打印订单小票：商户名称、商户号、订单号、支付方式、交易时间、金额、收银员
     *
     * @param res       取小票上的文字
     * @param mPrinter  已连接的打印机；为 null 时不打印
     * @param isMchStub true 商户存根，false 顾客存根
     * @param unused    未使用
     * @param order     订单
     */
    public static void printNote(Resources res, PrinterInstance mPrinter, boolean isMchStub, Object unused,
                                 Order order) {
        // Both a printer and an order are needed; otherwise nothing is printed and no error is
        // raised.
        if (mPrinter == null || order == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(res.getString(R.string.print_title)).append('\n');
        sb.append(res.getString(isMchStub ? R.string.print_mch_stub : R.string.print_user_stub)).append('\n');
        sb.append(LINE);
        sb.append(res.getString(R.string.print_mch_name)).append(MainApplication.mchName).append('\n');
        sb.append(res.getString(R.string.print_mch_id)).append(MainApplication.merchantId).append('\n');
        sb.append(res.getString(R.string.print_order_no)).append(order.getOutTradeNo()).append('\n');
        String tradeName = order.getTradeName();
        if (TextUtils.isEmpty(tradeName)) {
            // The order's own trade name wins; the type code is only mapped when that name is
            // empty.
            tradeName = Order.TradeTypetoStr.getTradeNameForType(order.getTradeType());
        }
        sb.append(res.getString(R.string.print_trade_type)).append(tradeName).append('\n');
        sb.append(res.getString(R.string.print_time)).append(tradeTime(order)).append('\n');
        // order.money is in fen, so 1250 prints as "12.50" after MainApplication.feeFh.
        sb.append(res.getString(R.string.print_money)).append(MainApplication.feeFh)
                .append(DateUtil.formatMoneyUtils(order.money)).append('\n');
        String cashier = order.getUserName();
        if (TextUtils.isEmpty(cashier)) {
            // The order's user name wins; MainApplication.realName fills in when it is empty.
            cashier = MainApplication.realName;
        }
        sb.append(res.getString(R.string.print_cashier)).append(cashier).append('\n');
        sb.append(LINE);

        mPrinter.init();
        mPrinter.printText(sb.toString());
        mPrinter.cutPaper();
    }

    /**
     * 交易时间：支付时间，没有时用下单时间
     */
    private static String tradeTime(Order order) {
        try {
            // notifyTime is read as milliseconds; a non-numeric value such as "abc" is printed as
            // it is.
            if (!TextUtils.isEmpty(order.notifyTime)) {
                return DateUtil.formatTime(Long.parseLong(order.notifyTime));
            }
        } catch (NumberFormatException e) {
            return order.notifyTime;
        }
        // add_time is a millisecond value and is used only when positive; otherwise the getAddTime
        // text is used, or "" if that is null.
        if (order.add_time > 0) {
            return DateUtil.formatTime(order.add_time);
        }
        return order.getAddTime() == null ? "" : order.getAddTime();
    }
}
