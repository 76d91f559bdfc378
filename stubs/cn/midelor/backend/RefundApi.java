package cn.midelor.backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

/**
 * Stand-in for the payment backend, which can't be had: the refund endpoints (the refunds of a day
 * or by number, a refund's detail, applying for a refund, the merchant's refund password). A refund
 * is accepted at once (refundState 1) and adds to its order's refundMoney; an order refunded in full
 * has tradeState 4. Money is fen; the order parts reuse {@link OrderApi}.
 */
class RefundApi {

    void register(Backend b) {
        b.post("spay/refund/queryUserRefundOrder", true, this::queryUserRefundOrder);
        b.post("spay/refund/queryRefundDetail", true, this::queryRefundDetail);
        b.post("spay/refund/regisRefund", true, this::regisRefund);
        b.post("spay/refund/refundPwdState", true, this::refundPwdState);
        b.post("spay/refund/checkRefundPwd", true, this::checkRefundPwd);
        b.post("spay/refund/setRefundPwd", true, this::setRefundPwd);
    }

    /** 某天（date 为空时不限）的退款，退款单号或订单号含 search 的，新的在前，分页 **/
    JsonObject queryUserRefundOrder(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = OrderApi.check(c);
        if (error != null) {
            return error;
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (State.Refund r : refunds(s, c.user, c.str("search"), c.str("date"))) {
            rows.add(refundJson(s, r));
        }
        return OrderApi.page(rows, c);
    }

    /** 一笔退款 **/
    JsonObject queryRefundDetail(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = OrderApi.check(c);
        if (error != null) {
            return error;
        }
        for (State.Refund r : s.refunds) {
            if (r.mchId.equals(c.user.mchId) && r.outRefundNo.equals(c.str("outRefundNo"))) {
                return Backend.ok(refundJson(s, r));
            }
        }
        return Backend.fail("400", "退款记录不存在");
    }

    /** 通过了退款密码校验、还没退款的用户：一次校验放行一次退款 **/
    private final Set<Long> pwdPassed = new HashSet<Long>();

    /** 申请退款：已支付订单的可退金额之内，即时受理 **/
    JsonObject regisRefund(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = OrderApi.check(c);
        if (error != null) {
            return error;
        }
        if (!"1".equals(c.user.isAdmin) && !"1".equals(c.user.isRefundAuth)) {
            return Backend.fail("400", "没有退款权限");
        }
        State.Order o = OrderApi.find(s, c.user.mchId, c.str("outTradeNo"));
        if (o == null) {
            return Backend.fail("400", "订单不存在");
        }
        if (!"2".equals(o.state)) {
            return Backend.fail("400", "订单未支付，不能退款");
        }
        long money = c.num("refundMoney", 0);
        if (money < 1) {
            return Backend.fail("400", "退款金额不正确");
        }
        if (money > OrderApi.refundable(o)) {
            return Backend.fail("400", "退款金额超过可退金额");
        }
        String pwd = s.merchant(c.user.mchId).refundPwd;
        if (pwd != null && !pwd.isEmpty() && !pwdPassed.remove(c.user.id)) {
            return Backend.fail("400", "请输入退款密码");
        }
        State.Refund r = new State.Refund();
        r.addTime = System.currentTimeMillis();
        r.refundTime = r.addTime;
        r.outRefundNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(r.addTime))
                + String.format("%04d", s.refunds.size() + 1);
        r.orderNo = o.orderNo;
        r.mchId = o.mchId;
        r.userId = c.user.id;
        r.money = money;
        s.refunds.add(r);
        o.refundMoney += money;
        return Backend.ok("true");
    }

    /** 商户是否设置了退款密码："1" 有，"0" 没有 **/
    JsonObject refundPwdState(Backend.Call c) {
        JsonObject error = OrderApi.check(c);
        if (error != null) {
            return error;
        }
        String pwd = Backend.state().merchant(c.user.mchId).refundPwd;
        return Backend.ok(pwd == null || pwd.isEmpty() ? "0" : "1");
    }

    /** 校验退款密码 **/
    JsonObject checkRefundPwd(Backend.Call c) {
        JsonObject error = OrderApi.check(c);
        if (error != null) {
            return error;
        }
        String pwd = Backend.state().merchant(c.user.mchId).refundPwd;
        if (pwd == null || !pwd.equals(c.str("password"))) {
            return Backend.fail("400", "退款密码错误");
        }
        pwdPassed.add(c.user.id);
        return Backend.ok("true");
    }

    /** 设置退款密码（仅管理员）：已设置时要对的原密码 oldPwd；新密码 newPwd 为 6 位数字 **/
    JsonObject setRefundPwd(Backend.Call c) {
        JsonObject error = OrderApi.check(c);
        if (error != null) {
            return error;
        }
        if (!"1".equals(c.user.isAdmin)) {
            return Backend.fail("400", "没有权限");
        }
        State.Merchant m = Backend.state().merchant(c.user.mchId);
        if (m.refundPwd != null && !m.refundPwd.isEmpty() && !m.refundPwd.equals(c.str("oldPwd"))) {
            return Backend.fail("400", "原退款密码错误");
        }
        if (!c.str("newPwd").matches("\\d{6}")) {
            return Backend.fail("400", "退款密码须为6位数字");
        }
        m.refundPwd = c.str("newPwd");
        return Backend.ok("true");
    }

    /** 会话用户看得到的（订单看得到的）商户退款：某天、退款单号或订单号含 search 的，新的在前 **/
    static List<State.Refund> refunds(State s, State.User u, String search, String date) {
        List<State.Refund> list = new ArrayList<State.Refund>();
        for (State.Refund r : s.refunds) {
            State.Order o = OrderApi.find(s, r.mchId, r.orderNo);
            if (r.mchId.equals(u.mchId) && o != null && OrderApi.sees(u, o.userId) && OrderApi.onDay(r.addTime, date)
                    && (r.outRefundNo.contains(search) || r.orderNo.contains(search))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Long.compare(b.addTime, a.addTime));
        return list;
    }

    /**
     * 退款记录：订单的 JSON 加上退款的字段（refundMoney 为这笔退款，totalFee 为订单金额，addTime、
     * refundTime 为显示用的 "yyyy-MM-dd HH:mm:ss"，userName/useId 为申请人）
     */
    private static JsonObject refundJson(State s, State.Refund r) {
        State.Order o = OrderApi.find(s, r.mchId, r.orderNo);
        JsonObject j = OrderApi.orderJson(s, o);
        SimpleDateFormat text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        j.addProperty("outRefundNo", r.outRefundNo);
        j.addProperty("refundNo", r.outRefundNo);
        j.addProperty("totalFee", o.money);
        j.addProperty("refundMoney", r.money);
        j.addProperty("refundState", r.refundState);
        j.addProperty("addTime", text.format(new Date(r.addTime)));
        j.addProperty("refundTime", text.format(new Date(r.refundTime)));
        j.addProperty("tradeTime", String.valueOf(o.notifyTime));
        State.User u = s.user(r.userId);
        j.addProperty("userName", u == null ? "" : u.realName);
        j.addProperty("useId", String.valueOf(r.userId));
        return j;
    }
}
