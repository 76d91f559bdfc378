package cn.midelor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the payment backend, which can't be had: order endpoints of the cashier (native QR
 * pay, micropay, query, reverse, the pay SDK's result and gateway, bank-card pay, card write-off,
 * WeChat red packet), of the bills (order lists and totals, order detail, refundable orders, write-off
 * records, affirming a WAP order) and the page the customer's wallet opens when it scans a code
 * (GET spay/qr/&lt;orderNo&gt;), which plays the customer paying.
 * <p>
 * Order state: "1" waiting, "2" paid, "3" closed, "4" reversed; tradeState (OrderStatusEnum of the
 * app): 1, 2, 3, 8, and 4 for a paid order refunded in full. Money is fen. Dates in requests are
 * "yyyy-MM-dd" (server local time).
 */
class OrderApi {

    private static final String QR = "spay/qr/";

    /** 单笔金额上限（分） **/
    private static final long MAX_MONEY = 5000000;

    /** 扫码支付（生成二维码）的支付方式 **/
    private static final List<String> NATIVE = Arrays.asList("pay.weixin.native", "pay.weixin.native.intl",
            "pay.alipay.native", "pay.alipay.nativev2", "pay.tenpay.native", "pay.qq.jspay", "pay.jdpay.native");

    private static final String POS = "pay.pos.card";

    private static final String WRITE_OFF = "pay.weixin.writeoff";

    /** 需商户确认的支付方式（WAP、公众号支付） **/
    private static final List<String> AFFIRM = Arrays.asList("pay.weixin.jspay", "pay.alipay.wappay",
            "pay.alipay.wappayv2", "pay.tenpay.wappay");

    /** 列表每页条数（请求未带 pageSize 时） **/
    private static final long PAGE_SIZE = 20;

    private static final Map<String, String> NAMES = new HashMap<String, String>();

    static {
        NAMES.put("pay.weixin.micropay", "微信刷卡支付");
        NAMES.put("pay.weixin.native", "微信扫码支付");
        NAMES.put("pay.weixin.native.intl", "微信扫码支付");
        NAMES.put("pay.weixin.redpack", "微信红包");
        NAMES.put(WRITE_OFF, "微信卡券核销");
        NAMES.put("pay.alipay.micropay", "支付宝条码支付");
        NAMES.put("pay.alipay.native", "支付宝扫码支付");
        NAMES.put("pay.alipay.nativev2", "支付宝扫码支付");
        NAMES.put("pay.qq.micropay", "QQ钱包刷卡支付");
        NAMES.put("pay.tenpay.native", "QQ钱包扫码支付");
        NAMES.put("pay.qq.jspay", "QQ钱包扫码支付");
        NAMES.put("pay.jdpay.micropay", "京东钱包刷卡支付");
        NAMES.put("pay.jdpay.native", "京东钱包扫码支付");
        NAMES.put("pay.weixin.jspay", "微信公众号支付");
        NAMES.put(POS, "银行卡支付");
    }

    private Backend backend;

    void register(Backend b) {
        backend = b;
        b.post("spay/order/wxRedpack", true, this::wxRedpack);
        b.post("spay/order/unifiedNativePay", true, this::unifiedNativePay);
        b.post("spay/order/micropay", true, this::micropay);
        b.post("spay/order/query", true, this::query);
        b.post("spay/order/reverse", true, this::reverse);
        b.post("spay/order/updateTradeState", true, this::updateTradeState);
        b.post("spay/order/getOrderNum", true, this::getOrderNum);
        b.post("spay/order/posPay", true, this::posPay);
        b.post("spay/card/writeOff", true, this::writeOff);
        b.post("spay/order/queryOrderData", true, this::queryOrderData);
        b.post("spay/order/queryOrderTotal", true, this::queryOrderTotal);
        b.post("spay/order/queryOrderDetail", true, this::queryOrderDetail);
        b.post("spay/order/queryRefundOrder", true, this::queryRefundOrder);
        b.post("spay/order/unifiedPayReverse", true, this::unifiedPayReverse);
        b.post("spay/order/orderAffirm", true, this::orderAffirm);
        b.post("spay/order/dealScatter", true, this::dealScatter);
        b.post("spay/card/queryHeXiaoRecord", true, this::queryHeXiaoRecord);
        b.post("spay/card/queryVardDetail", true, this::queryVardDetail);
        b.post("spay/gateway/pay", false, this::gatewayPay);
        b.get(QR, this::customerPay);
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

    /** 扫码支付下单：生成（或为未支付的 outTradeNo 重新生成）收款二维码 **/
    JsonObject unifiedNativePay(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        String service = c.str("service");
        if (!NATIVE.contains(service)) {
            return Backend.fail("400", "不支持的支付方式");
        }
        long money = c.num("money", -1);
        error = checkMoney(s.merchant(c.user.mchId), money);
        if (error != null) {
            return error;
        }
        State.Order o = existingOrNew(s, c);
        if (o == null) {
            return Backend.fail("400", "订单不存在或已支付");
        }
        o.tradeType = service;
        o.money = money;
        o.daMoney = Math.max(0, c.num("discountAmount", 0));
        o.wxCardList = cards(s, c.user.mchId, c.str("wxCardList"), o.wxCardList);

        JsonObject msg = new JsonObject();
        msg.addProperty("uuId", backend.baseUrl + QR + o.orderNo);
        msg.addProperty("orderNo", o.orderNo);
        msg.addProperty("totalMoney", String.valueOf(money));
        msg.addProperty("discountAmount", 0);
        msg.addProperty("isMark", 0);
        return Backend.ok(msg);
    }

    /** 刷卡支付：按付款码认出钱包并收款；付款码以 9999 结尾的付款人要输密码，应答 202 **/
    JsonObject micropay(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        String authCode = c.str("authCode");
        String wallet = wallet(authCode);
        if (wallet == null) {
            return Backend.fail("400", "付款码无效");
        }
        long money = c.num("money", -1);
        error = checkMoney(s.merchant(c.user.mchId), money);
        if (error != null) {
            return error;
        }
        State.Order o = existingOrNew(s, c);
        if (o == null) {
            return Backend.fail("400", "订单不存在或已支付");
        }
        o.tradeType = wallet;
        o.money = money;
        o.authCode = authCode;
        o.daMoney = Math.max(0, c.num("discountAmount", 0));
        o.wxCardList = cards(s, c.user.mchId, c.str("wxCardList"), o.wxCardList);
        if (authCode.endsWith("9999")) {
            // 付款人在手机上输密码：订单仍待支付，由 spay/qr/<orderNo> 完成支付
            return Backend.fail("202", o.orderNo);
        }
        pay(o);
        JsonObject msg = new JsonObject();
        msg.addProperty("orderNo", o.orderNo);
        msg.add("order", orderJson(s, o));
        return Backend.ok(msg);
    }

    /** 查询订单 **/
    JsonObject query(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        State.Order o = find(s, c.user.mchId, c.str("orderNo"));
        if (o == null) {
            return Backend.fail("400", "订单不存在");
        }
        return Backend.ok(orderJson(s, o));
    }

    /** 撤销未支付的订单 **/
    JsonObject reverse(Backend.Call c) {
        return reverse(c, c.str("orderNo"));
    }

    /** 撤销未支付的订单（订单详情页，参数为 outTradeNo），同 reverse **/
    JsonObject unifiedPayReverse(Backend.Call c) {
        return reverse(c, c.str("outTradeNo"));
    }

    private static JsonObject reverse(Backend.Call c, String no) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        State.Order o = find(s, c.user.mchId, no);
        if (o == null) {
            return Backend.fail("400", "订单不存在");
        }
        if ("2".equals(o.state)) {
            return Backend.fail("400", "订单已支付，不能撤销");
        }
        o.state = "4";
        return Backend.ok(orderJson(s, o));
    }

    /** 记下支付 SDK 的支付结果 **/
    JsonObject updateTradeState(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        State.Order o = find(s, c.user.mchId, c.str("outTradeNo"));
        if (o == null) {
            o = find(s, c.user.mchId, c.str("tokenId"));
        }
        if (o == null) {
            return Backend.fail("400", "订单不存在");
        }
        if (!c.str("tokenId").isEmpty()) {
            o.tokenId = c.str("tokenId");
        }
        if ("1".equals(o.state)) {
            if (!c.str("service").isEmpty()) {
                o.tradeType = c.str("service");
            }
            if (c.num("money", 0) > 0) {
                o.money = c.num("money", 0);
            }
            if ("2".equals(c.str("state"))) {
                pay(o);
            }
        }
        return Backend.ok("true");
    }

    /** 银行卡支付前取订单号：生成一笔未支付订单（金额可为 0，支付时确定） **/
    JsonObject getOrderNum(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        long money = c.num("money", -1);
        if (money < 0 || money > MAX_MONEY) {
            return Backend.fail("400", "金额不正确");
        }
        State.Order o = newOrder(s, c);
        o.tradeType = POS;
        o.money = money;
        return Backend.ok(o.orderNo);
    }

    /** 银行卡支付 getOrderNum 取得的订单 **/
    JsonObject posPay(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        State.Order o = find(s, c.user.mchId, c.str("orderNo"));
        if (o == null) {
            return Backend.fail("400", "订单不存在");
        }
        if (!"1".equals(o.state)) {
            return Backend.fail("400", "2".equals(o.state) ? "订单已支付" : "订单已关闭");
        }
        String cardNo = c.str("cardNo");
        if (!cardNo.matches("\\d{12,19}")) {
            return Backend.fail("400", "银行卡号无效");
        }
        long money = c.num("money", -1);
        error = checkMoney(s.merchant(c.user.mchId), money);
        if (error != null) {
            return error;
        }
        o.tradeType = POS;
        o.money = money;
        o.bankCardName = cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
        pay(o);
        return Backend.ok(orderJson(s, o));
    }

    /** 核销商户的微信卡券 **/
    JsonObject writeOff(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        State.Card card = card(s, c.user.mchId, c.str("cardCode"));
        if (card == null) {
            return Backend.fail("400", "卡券不存在");
        }
        if ("1".equals(card.state)) {
            return Backend.fail("400", "卡券已核销");
        }
        card.state = "1";
        card.useTime = System.currentTimeMillis();
        card.useUserId = c.user.id;
        return Backend.ok(writeOffJson(s, card));
    }

    // ---- 账单 ----

    /** 账单：某天（date 为空时不限）某状态的订单，订单号含 orderNo 的，新的在前，分页 **/
    JsonObject queryOrderData(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (State.Order o : orders(s, c.user, c.str("state"), c.str("date"), c.str("orderNo"))) {
            rows.add(orderJson(s, o));
        }
        return page(rows, c);
    }

    /** 账单合计：tradeFlag "0" 为 queryOrderData 所列订单的笔数和金额，"1" 为当天退款的笔数和金额 **/
    JsonObject queryOrderTotal(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        long num = 0;
        long sum = 0;
        if ("1".equals(c.str("tradeFlag"))) {
            for (State.Refund r : RefundApi.refunds(s, c.user, "", c.str("date"))) {
                num++;
                sum += r.money;
            }
        } else {
            for (State.Order o : orders(s, c.user, c.str("state"), c.str("date"), "")) {
                num++;
                sum += o.money;
            }
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("tradeNum", num);
        msg.addProperty("turnover", sum);
        return Backend.ok(msg);
    }

    /** 订单详情 **/
    JsonObject queryOrderDetail(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        State.Order o = find(s, c.user.mchId, c.str("outTradeNo"));
        return o == null ? Backend.fail("400", "订单不存在") : Backend.ok(orderJson(s, o));
    }

    /** 可退款的订单：已支付且未退完、订单号含 search 的，新的在前，分页 **/
    JsonObject queryRefundOrder(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (State.Order o : orders(s, c.user, "2", "", c.str("search"))) {
            if (refundable(o) > 0) {
                rows.add(orderJson(s, o));
            }
        }
        return page(rows, c);
    }

    /** 商户确认 WAP、公众号支付的订单（affirm 0 变为 1） **/
    JsonObject orderAffirm(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        State.Order o = find(s, c.user.mchId, c.str("orderNoMch"));
        if (o == null) {
            return Backend.fail("400", "订单不存在");
        }
        if (!AFFIRM.contains(o.tradeType) || !"2".equals(o.state)) {
            return Backend.fail("400", "该订单无需确认");
        }
        if (o.affirm == 1) {
            return Backend.fail("400", "订单已确认");
        }
        o.affirm = 1;
        return Backend.ok(orderJson(s, o));
    }

    /** 交易分布：某天已支付订单按钱包（由 tradeType 认出）的笔数和金额 [{"wallet","count","money"}] **/
    JsonObject dealScatter(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        String[] wallets = {"weixin", "alipay", "qq", "jdpay"};
        long[] count = new long[4];
        long[] money = new long[4];
        for (State.Order o : orders(s, c.user, "2", c.str("date"), "")) {
            String t = o.tradeType == null ? "" : o.tradeType;
            int i = t.contains("weixin") ? 0 : t.contains("alipay") ? 1
                    : t.contains("qq") || t.contains("tenpay") ? 2 : t.contains("jdpay") ? 3 : -1;
            if (i >= 0) {
                count[i]++;
                money[i] += o.money;
            }
        }
        JsonArray msg = new JsonArray();
        for (int i = 0; i < wallets.length; i++) {
            JsonObject j = new JsonObject();
            j.addProperty("wallet", wallets[i]);
            j.addProperty("count", count[i]);
            j.addProperty("money", money[i]);
            msg.add(j);
        }
        return Backend.ok(msg);
    }

    /** 某天的卡券核销记录，新的在前，分页；每条带当天的核销总数 totalRows **/
    JsonObject queryHeXiaoRecord(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        List<State.Card> used = new ArrayList<State.Card>();
        for (State.Card card : s.cards) {
            if (card.mchId.equals(c.user.mchId) && "1".equals(card.state) && sees(c.user, card.useUserId)
                    && onDay(card.useTime, c.str("date"))) {
                used.add(card);
            }
        }
        used.sort((a, b) -> Long.compare(b.useTime, a.useTime));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (State.Card card : used) {
            JsonObject j = writeOffJson(s, card);
            j.addProperty("totalRows", used.size());
            rows.add(j);
        }
        return page(rows, c);
    }

    /** 一条核销记录 **/
    JsonObject queryVardDetail(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        State.Card card = card(s, c.user.mchId, c.str("cardCode"));
        if (card == null || (!c.str("cardId").isEmpty() && !c.str("cardId").equals(card.cardId))) {
            return Backend.fail("400", "卡券不存在");
        }
        if (!"1".equals(card.state)) {
            return Backend.fail("400", "卡券未核销");
        }
        return Backend.ok(writeOffJson(s, card));
    }

    /** 会话用户看得到的商户订单：某天（date 为空时不限）、某状态（inState）、订单号含 search 的，新的在前 **/
    static List<State.Order> orders(State s, State.User u, String state, String date, String search) {
        List<State.Order> list = new ArrayList<State.Order>();
        for (State.Order o : s.orders) {
            String mchNo = o.orderNoMch == null ? o.orderNo : o.orderNoMch;
            if (o.mchId.equals(u.mchId) && sees(u, o.userId) && onDay(o.addTime, date)
                    && (o.orderNo.contains(search) || mchNo.contains(search)) && inState(o, state)) {
                list.add(o);
            }
        }
        list.sort((a, b) -> Long.compare(b.addTime, a.addTime));
        return list;
    }

    /** 订单是否为账单的状态 state（1 待支付，2 已支付，3 关闭，4 有退款，8 冲正；空为全部） **/
    private static boolean inState(State.Order o, String state) {
        if ("4".equals(state)) {
            return o.refundMoney > 0;
        }
        if ("8".equals(state)) {
            return "4".equals(o.state);
        }
        return state.isEmpty() || state.equals(o.state);
    }

    /** 管理员和有订单权限的收银员看得到商户的全部账单，其他收银员只看到自己的 **/
    static boolean sees(State.User u, long userId) {
        return "1".equals(u.isAdmin) || "1".equals(u.isOrderAuth) || u.id == userId;
    }

    /** time 是否在 date（"yyyy-MM-dd"）那天；date 为空时为 true **/
    static boolean onDay(long time, String date) {
        return date.isEmpty() || date.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)));
    }

    /** 订单还可退的金额（分） **/
    static long refundable(State.Order o) {
        return o.money - o.refundMoney - o.rfMoneyIng;
    }

    /** 分页应答 {"pageCount","data"}：请求的 page（从 0 起）和 pageSize **/
    static JsonObject page(List<JsonObject> rows, Backend.Call c) {
        long size = Math.max(1, c.num("pageSize", PAGE_SIZE));
        long from = Math.max(0, c.num("page", 0)) * size;
        JsonArray data = new JsonArray();
        for (long i = from; i < rows.size() && i < from + size; i++) {
            data.add(rows.get((int) i));
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("pageCount", (rows.size() + size - 1) / size);
        msg.add("data", data);
        return Backend.ok(msg);
    }

    /**
     * 支付 SDK 的网关（不需登录）：带 tokenId（unifiedPay 的订单号）时支付该订单，否则为商户新建订单
     * 并支付（付款人在 SDK 里付款）。不带 tokenId 时须有签名：商户 signKey 的签名，或收银台所填的 "SPAY"
     */
    JsonObject gatewayPay(Backend.Call c) {
        State s = Backend.state();
        String tokenId = c.str("tokenId");
        String outTradeNo = c.str("outTradeNo");
        State.Order o;
        if (!tokenId.isEmpty()) {
            o = find(s, null, tokenId);
            if (o == null || (!c.str("mchId").isEmpty() && !c.str("mchId").equals(o.mchId))) {
                return Backend.fail("400", "订单不存在");
            }
        } else {
            State.Merchant m = s.merchant(c.str("mchId"));
            if (m == null) {
                return Backend.fail("400", "商户不存在");
            }
            if (!"SPAY".equals(c.str("sign")) && !signOk(m, c.body)) {
                return Backend.fail("400", "签名错误");
            }
            long money = fen(c.str("money"));
            JsonObject error = checkMoney(m, money);
            if (error != null) {
                return error;
            }
            o = outTradeNo.isEmpty() ? null : find(s, m.mchId, outTradeNo);
            if (o == null) {
                o = new State.Order();
                o.orderNo = orderNo(s);
                o.mchId = m.mchId;
                o.orderNoMch = outTradeNo.isEmpty() ? null : outTradeNo;
                o.state = "1";
                o.addTime = System.currentTimeMillis();
                o.body = c.str("body").isEmpty() ? m.body : c.str("body");
                o.client = "SPAY_AND";
                s.orders.add(o);
            }
            if ("1".equals(o.state)) {
                o.money = money;
                o.tradeType = c.str("service").isEmpty() ? "pay.weixin.native" : c.str("service");
            }
        }
        if (!"1".equals(o.state) && !"2".equals(o.state)) {
            return Backend.fail("400", "订单已关闭");
        }
        if ("1".equals(o.state)) {
            o.tokenId = tokenId.isEmpty() ? o.orderNo : tokenId;
            pay(o);
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("tokenId", o.tokenId);
        msg.addProperty("service", o.tradeType);
        msg.addProperty("outTradeNo", outTradeNo.isEmpty() ? o.orderNo : outTradeNo);
        msg.addProperty("money", o.money);
        msg.addProperty("state", o.state);
        return Backend.ok(msg);
    }

    /** GET spay/qr/<orderNo>：付款人的钱包扫码付款，待支付的订单变为已支付 **/
    void customerPay(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String no = path.substring(path.lastIndexOf('/') + 1);
        String text;
        int status = 200;
        State s = Backend.state();
        synchronized (s) {
            State.Order o = find(s, null, no);
            if (o == null) {
                status = 404;
                text = "订单不存在";
            } else if ("1".equals(o.state)) {
                pay(o);
                text = "支付成功";
            } else if ("2".equals(o.state)) {
                text = "订单已支付";
            } else if ("4".equals(o.state)) {
                text = "订单已撤销";
            } else {
                text = "订单已关闭";
            }
            if (o != null) {
                text = text + "<br>" + String.format("%.2f", o.money / 100.0) + "元";
            }
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body><h2>" + text
                + "</h2></body></html>";
        Backend.send(ex, status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- 订单 ----

    /** 商户号须为会话用户的商户，签名须正确；不通过时返回错误应答 **/
    static JsonObject check(Backend.Call c) {
        String mchId = c.str("mchId");
        if (!mchId.isEmpty() && !mchId.equals(c.user.mchId)) {
            return Backend.fail("400", "商户号不正确");
        }
        if (!signOk(Backend.state().merchant(c.user.mchId), c.body)) {
            return Backend.fail("400", "签名错误");
        }
        return null;
    }

    /** 金额 1 分至 5 万元；超过商户单笔限额时 result 为 "20" **/
    static JsonObject checkMoney(State.Merchant m, long money) {
        if (money < 1 || money > MAX_MONEY) {
            return Backend.fail("400", "金额不正确");
        }
        if (m.singleLimit > 0 && money > m.singleLimit) {
            return Backend.fail("20", "超过单笔限额");
        }
        return null;
    }

    /** 请求带 outTradeNo 时为商户该笔未支付的订单（没有时为 null），否则为新订单 **/
    private static State.Order existingOrNew(State s, Backend.Call c) {
        String outTradeNo = c.str("outTradeNo");
        if (outTradeNo.isEmpty()) {
            return newOrder(s, c);
        }
        State.Order o = find(s, c.user.mchId, outTradeNo);
        return o != null && "1".equals(o.state) ? o : null;
    }

    /** 会话用户的一笔新的待支付订单 **/
    private static State.Order newOrder(State s, Backend.Call c) {
        State.Merchant m = s.merchant(c.user.mchId);
        State.Order o = new State.Order();
        o.orderNo = orderNo(s);
        o.mchId = m.mchId;
        o.userId = c.user.id;
        o.state = "1";
        o.addTime = System.currentTimeMillis();
        o.body = c.str("body").isEmpty() ? m.body : c.str("body");
        o.client = c.str("client").isEmpty() ? "SPAY_AND" : c.str("client");
        s.orders.add(o);
        return o;
    }

    /** 按订单号（或商户订单号、tokenId）找订单；mchId 不为 null 时限定商户 **/
    static State.Order find(State s, String mchId, String no) {
        if (no == null || no.isEmpty()) {
            return null;
        }
        for (State.Order o : s.orders) {
            if ((mchId == null || mchId.equals(o.mchId))
                    && (no.equals(o.orderNo) || no.equals(o.orderNoMch) || no.equals(o.tokenId))) {
                return o;
            }
        }
        return null;
    }

    /** 付款：订单变为已支付，记下交易单号、时间和付款钱包，核销订单使用的卡券 **/
    static void pay(State.Order o) {
        String type = o.tradeType == null ? "" : o.tradeType;
        String prefix;
        if (type.contains("weixin")) {
            prefix = "4200";
            o.bankType = "CFT";
            o.bankTypeDisplay = "零钱";
            o.wxUserName = "微信用户";
        } else if (type.contains("alipay")) {
            prefix = "2088";
            o.bankType = "ALIPAY";
            o.bankTypeDisplay = "支付宝余额";
            o.wxUserName = "支付宝用户";
        } else if (type.contains("qq") || type.contains("tenpay")) {
            prefix = "1010";
            o.bankType = "QQWALLET";
            o.bankTypeDisplay = "QQ钱包余额";
            o.wxUserName = "QQ钱包用户";
        } else if (type.contains("jdpay")) {
            prefix = "3030";
            o.bankType = "JDPAY";
            o.bankTypeDisplay = "京东钱包";
            o.wxUserName = "京东用户";
        } else {
            prefix = "6000";
            o.bankType = "BANKCARD";
            o.bankTypeDisplay = "银行卡";
        }
        o.notifyTime = System.currentTimeMillis();
        o.transactionId = prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.notifyTime))
                + String.format("%08d", Backend.state().random.nextInt(100000000));
        o.state = "2";
        // 订单使用的卡券随支付核销
        for (State.Card card : o.wxCardList) {
            card.state = "1";
            card.useTime = o.notifyTime;
            card.useUserId = o.userId;
        }
    }

    /** 订单状态对应的交易状态（App 的 OrderStatusEnum）：1 未支付，2 成功（全额退款后 4），3 关闭，8 冲正 **/
    static int tradeState(State.Order o) {
        if ("2".equals(o.state)) {
            return o.money > 0 && o.refundMoney >= o.money ? 4 : 2;
        }
        if ("3".equals(o.state)) {
            return 3;
        }
        return "4".equals(o.state) ? 8 : 1;
    }

    /** 订单 JSON，键名为 App 的 Order 的成员名 **/
    static JsonObject orderJson(State s, State.Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("orderNo", o.orderNo);
        j.addProperty("outTradeNo", o.orderNo);
        j.addProperty("orderNoMch", o.orderNoMch == null ? o.orderNo : o.orderNoMch);
        j.addProperty("transactionId", o.transactionId);
        j.addProperty("money", o.money);
        j.addProperty("state", o.state);
        j.addProperty("tradeState", tradeState(o));
        j.addProperty("tradeType", o.tradeType);
        j.addProperty("tradeName", NAMES.get(o.tradeType));
        j.addProperty("body", o.body);
        j.addProperty("client", o.client);
        j.addProperty("add_time", o.addTime);
        j.addProperty("addTime", String.valueOf(o.addTime));
        if (o.notifyTime > 0) {
            j.addProperty("notify_time", o.notifyTime);
            j.addProperty("notifyTime", String.valueOf(o.notifyTime));
            j.addProperty("tradeTime", String.valueOf(o.notifyTime));
        }
        j.addProperty("daMoney", o.daMoney);
        JsonArray cards = new JsonArray();
        for (State.Card card : o.wxCardList) {
            cards.add(cardJson(card));
        }
        j.add("wxCardList", cards);
        j.addProperty("wxUserName", o.wxUserName);
        j.addProperty("bankTypeDisplay", o.bankTypeDisplay);
        j.addProperty("bankCardName", o.bankCardName);
        State.Merchant m = s.merchant(o.mchId);
        j.addProperty("mchName", m == null ? "" : m.mchName);
        State.User u = s.user(o.userId);
        j.addProperty("userName", u == null ? "" : u.realName);
        j.addProperty("useId", String.valueOf(o.userId));
        j.addProperty("isAgainPay", "1".equals(o.state) ? 1 : 0);
        j.addProperty("affirm", o.affirm);
        j.addProperty("refundMoney", o.refundMoney);
        j.addProperty("rfMoneyIng", o.rfMoneyIng);
        return j;
    }

    // ---- 卡券 ----

    private static State.Card card(State s, String mchId, String cardCode) {
        for (State.Card card : s.cards) {
            if (card.mchId.equals(mchId) && card.cardCode.equals(cardCode)) {
                return card;
            }
        }
        return null;
    }

    /** 请求中的卡券列表（JSON 数组，按 cardCode 找商户的卡券）；没有该参数时为 old **/
    private static List<State.Card> cards(State s, String mchId, String text, List<State.Card> old) {
        if (text.isEmpty()) {
            return old;
        }
        List<State.Card> list = new ArrayList<State.Card>();
        JsonElement e = JsonParser.parseString(text);
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonObject() && item.getAsJsonObject().has("cardCode")) {
                    State.Card card = card(s, mchId, item.getAsJsonObject().get("cardCode").getAsString());
                    if (card != null) {
                        list.add(card);
                    }
                }
            }
        }
        return list;
    }

    /** 核销记录，键名为 App 的 Order 的成员名 **/
    private static JsonObject writeOffJson(State s, State.Card card) {
        JsonObject j = new JsonObject();
        j.addProperty("cardId", card.cardId);
        j.addProperty("cardCode", card.cardCode);
        j.addProperty("body", card.title);
        j.addProperty("useTime", String.valueOf(card.useTime));
        j.addProperty("mchName", s.merchant(card.mchId).mchName);
        State.User u = s.user(card.useUserId);
        j.addProperty("userName", u == null ? "" : u.realName);
        j.addProperty("useId", String.valueOf(card.useUserId));
        j.addProperty("tradeType", WRITE_OFF);
        j.addProperty("tradeName", NAMES.get(WRITE_OFF));
        JsonArray list = new JsonArray();
        list.add(cardJson(card));
        j.add("wxCardList", list);
        return j;
    }

    static JsonObject cardJson(State.Card card) {
        JsonObject j = new JsonObject();
        j.addProperty("cardId", card.cardId);
        j.addProperty("cardCode", card.cardCode);
        j.addProperty("title", card.title);
        j.addProperty("reduceCost", card.reduceCost);
        j.addProperty("state", card.state);
        j.addProperty("useTime", card.useTime > 0 ? String.valueOf(card.useTime) : "");
        return j;
    }

    // ---- 付款码、金额、签名 ----

    /**
     * 付款码（16-24 位数字）对应的刷卡支付方式：10-15 开头微信，25-30 支付宝，91 QQ 钱包，
     * 62 或 18 开头且不是 18 位（微信付款码的长度）的为京东；认不出时为 null
     */
    static String wallet(String authCode) {
        if (!authCode.matches("\\d{16,24}")) {
            return null;
        }
        int prefix = Integer.parseInt(authCode.substring(0, 2));
        if (prefix >= 10 && prefix <= 15) {
            return "pay.weixin.micropay";
        }
        if (prefix >= 25 && prefix <= 30) {
            return "pay.alipay.micropay";
        }
        if (prefix == 91) {
            return "pay.qq.micropay";
        }
        if (prefix == 62 || (prefix == 18 && authCode.length() != 18)) {
            return "pay.jdpay.micropay";
        }
        return null;
    }

    /** 分的文字（可带小数，支付 SDK 以 double 传）转为分；不是数字时为 -1 **/
    private static long fen(String text) {
        try {
            return Math.round(Double.parseDouble(text));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 请求的 sign 是否为商户 signKey 对其余参数的签名 **/
    static boolean signOk(State.Merchant m, JsonObject body) {
        JsonElement sign = body.get("sign");
        return m != null && sign != null && sign.isJsonPrimitive() && sign.getAsString().equals(sign(body, m.signKey));
    }

    /**
     * 签名，与 App 的 SignUtil 相同：参数按名升序，去掉空值和 sign，拼成 k=v&...&key=signKey，
     * 取 UTF-8 的 MD5，大写十六进制
     */
    static String sign(JsonObject body, String key) {
        Map<String, String> params = new TreeMap<String, String>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                params.put(e.getKey(), e.getValue().getAsString());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue().isEmpty() || "sign".equals(e.getKey())) {
                continue;
            }
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(key == null ? "" : key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
