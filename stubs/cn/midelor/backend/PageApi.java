package cn.midelor.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the payment backend, which can't be had: the H5 pages that the merchant's static
 * receive code (StaticCodeActivity) opens on the payer's phone, GET without a session:
 * spay/payMoney?mchId&amp;userId&amp;mchName[&amp;userName]&amp;sign&amp;client&amp;body&amp;fp-lang (the payer enters the
 * amount) and spay/payMoneyNew?mchId&amp;userId&amp;sign&amp;client&amp;body&amp;fixedMoney&amp;fp-lang (fixed amount, fen).
 * The sign is the merchant's signKey over every parameter but sign and fp-lang (decoded values).
 * The same URL with &amp;pay=&lt;fen&gt; (for payMoneyNew any pay value: fixedMoney is paid) plays the payer
 * paying with WeChat (pay.weixin.jspay): a paid order of that merchant and cashier.
 */
class PageApi {

    /** 也匹配 spay/payMoneyNew **/
    private static final String PAY_MONEY = "spay/payMoney";

    private static final String JSPAY = "pay.weixin.jspay";

    void register(Backend b) {
        b.get(PAY_MONEY, this::payMoney);
    }

    /** 收款页（金额及付款按钮），带 pay 参数时付款 **/
    void payMoney(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean fixed = path.endsWith("payMoneyNew");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int status = 200;
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>付款</title></head><body>");
        State s = Backend.state();
        synchronized (s) {
            State.Merchant m = s.merchant(q.getOrDefault("mchId", ""));
            State.User u = m == null ? null : s.user(num(q.get("userId")));
            if (u == null || !u.mchId.equals(m.mchId) || !signOk(m, q)) {
                status = 400;
                html.append("<h2>收款码无效</h2>");
            } else {
                long money = num(fixed ? q.get("fixedMoney") : q.get("pay"));
                String body = q.getOrDefault("body", "").isEmpty() ? m.body : q.get("body");
                html.append("<h2>").append(esc(m.mchName)).append("</h2><p>").append(esc(body)).append("</p>");
                JsonObject error = q.containsKey("pay") || fixed ? OrderApi.checkMoney(m, money) : null;
                if (error != null) {
                    status = 400;
                    html.append("<p>").append(esc(error.get("message").getAsString())).append("</p>");
                } else if (q.containsKey("pay")) {
                    State.Order o = new State.Order();
                    o.orderNo = OrderApi.orderNo(s);
                    o.mchId = m.mchId;
                    o.userId = u.id;
                    o.state = "1";
                    o.addTime = System.currentTimeMillis();
                    o.body = body;
                    o.client = q.getOrDefault("client", "");
                    o.tradeType = JSPAY;
                    o.money = money;
                    s.orders.add(o);
                    OrderApi.pay(o);
                    html.append("<h2>支付成功</h2><p>").append(yuan(money)).append("元</p><p>").append(o.orderNo).append("</p>");
                } else {
                    // 付款表单：原参数原样带回，加上 pay
                    html.append("<form method=\"get\" action=\"").append(path.substring(path.lastIndexOf('/') + 1)).append("\">");
                    for (Map.Entry<String, String> e : q.entrySet()) {
                        html.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"")
                            .append(esc(e.getValue())).append("\">");
                    }
                    if (fixed) {
                        html.append("<p>金额：").append(yuan(money)).append("元</p><input type=\"hidden\" name=\"pay\" value=\"")
                            .append(money).append("\">");
                    } else {
                        html.append("<p>金额（分）：<input type=\"number\" name=\"pay\" min=\"1\"></p>");
                    }
                    html.append("<button type=\"submit\">微信支付</button></form>");
                }
            }
        }
        html.append("</body></html>");
        Backend.send(ex, status, "text/html;charset=UTF-8", Backend.utf8(html.toString()));
    }

    /** 签名：除 sign、fp-lang、pay 外的全部参数 **/
    private static boolean signOk(State.Merchant m, Map<String, String> q) {
        JsonObject params = new JsonObject();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!"sign".equals(e.getKey()) && !"fp-lang".equals(e.getKey()) && !"pay".equals(e.getKey())) {
                params.addProperty(e.getKey(), e.getValue());
            }
        }
        return OrderApi.sign(params, m.signKey).equals(q.get("sign"));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                }
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String yuan(long fen) {
        return String.format("%.2f", fen / 100.0);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
