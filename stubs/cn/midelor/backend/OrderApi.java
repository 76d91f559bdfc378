package cn.midelor.backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the payment backend, which can't be had: order endpoints (WeChat red packet).
 */
class OrderApi {

    void register(Backend b) {
        b.post("spay/order/wxRedpack", true, this::wxRedpack);
    }

    /** 新订单号：时间加序号 **/
    static String orderNo(State s) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", s.orders.size() + 1);
    }

    /** 给 openId 发红包，记为商户的一笔订单 **/
    JsonObject wxRedpack(Backend.Call c) {
        State s = Backend.state();
        String openId = c.str("openId");
        if (openId.isEmpty()) {
            return Backend.fail("400", "openId不能为空");
        }
        String mchId = c.str("mchId");
        if (!mchId.isEmpty() && !mchId.equals(c.user.mchId)) {
            return Backend.fail("400", "商户号不正确");
        }
        State.Order o = new State.Order();
        o.orderNo = orderNo(s);
        o.mchId = c.user.mchId;
        o.userId = c.user.id;
        o.openId = openId;
        o.tradeType = "pay.weixin.redpack";
        o.money = s.redpackMoney;
        o.state = "2";
        o.addTime = System.currentTimeMillis();
        s.orders.add(o);

        JsonObject msg = new JsonObject();
        msg.addProperty("orderNo", o.orderNo);
        msg.addProperty("money", o.money);
        msg.addProperty("state", o.state);
        return Backend.ok(msg);
    }
}
