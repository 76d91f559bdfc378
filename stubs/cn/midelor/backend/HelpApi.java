package cn.midelor.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the payment backend, which can't be had: the help pages (common questions) that the
 * settings screens open, GET without a session: spay/question?tel=..., spay/public/question_zh_cn.html
 * and spay/public/question_zh_tw.html.
 */
class HelpApi {

    private static final String[][] ZH_CN = {
        {"常见问题", "客服电话："},
        {"如何收款？", "在收银台输入金额，扫描顾客的付款码，或让顾客扫描收款二维码。"},
        {"顾客已付款但显示未支付？", "请在账单中查看该笔订单，系统会重新查询支付结果。"},
        {"如何退款？", "在账单中打开已支付的订单，点击退款并输入退款金额；设置了退款密码时需输入退款密码。"},
        {"忘记登录密码？", "在登录页点击“忘记密码”，凭手机短信验证码重新设置。"},
    };

    private static final String[][] ZH_TW = {
        {"常見問題", "客服電話："},
        {"如何收款？", "在收銀台輸入金額，掃描顧客的付款碼，或讓顧客掃描收款二維碼。"},
        {"顧客已付款但顯示未支付？", "請在帳單中查看該筆訂單，系統會重新查詢支付結果。"},
        {"如何退款？", "在帳單中打開已支付的訂單，點擊退款並輸入退款金額；設置了退款密碼時需輸入退款密碼。"},
        {"忘記登錄密碼？", "在登錄頁點擊「忘記密碼」，憑手機簡訊驗證碼重新設置。"},
    };

    void register(Backend b) {
        b.get("spay/question", ex -> page(ex, ZH_CN));
        b.get("spay/public/question_zh_cn.html", ex -> page(ex, ZH_CN));
        b.get("spay/public/question_zh_tw.html", ex -> page(ex, ZH_TW));
    }

    /** 问答页；带 ?tel= 时在末尾写上客服电话 **/
    private static void page(HttpExchange ex, String[][] qa) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(qa[0][0])
            .append("</title></head><body><h2>").append(qa[0][0]).append("</h2>");
        for (int i = 1; i < qa.length; i++) {
            html.append("<h4>").append(qa[i][0]).append("</h4><p>").append(qa[i][1]).append("</p>");
        }
        String tel = tel(ex.getRequestURI().getRawQuery());
        if (!tel.isEmpty()) {
            html.append("<p>").append(qa[0][1]).append(tel.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        }
        Backend.send(ex, 200, "text/html;charset=UTF-8", Backend.utf8(html.append("</body></html>").toString()));
    }

    private static String tel(String query) {
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith("tel=")) {
                return URLDecoder.decode(kv.substring(4), StandardCharsets.UTF_8).trim();
            }
        }
        return "";
    }
}
