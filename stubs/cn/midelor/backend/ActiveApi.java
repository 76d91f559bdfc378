package cn.midelor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the payment backend, which can't be had: activity (award) endpoints, and the
 * activity detail page and image that their URLs point to.
 */
class ActiveApi {

    private static final String DETAIL = "spay/active/detail/";

    private static final String IMAGE = "spay/active/image/";

    private Backend backend;

    void register(Backend b) {
        backend = b;
        b.post("spay/active/queryCashierHistory", true, this::queryCashierHistory);
        b.post("spay/active/queryActiveState", true, this::queryActiveState);
        b.post("spay/active/queryMarketing", true, this::queryMarketing);
        b.get(DETAIL, this::detail);
        b.get(IMAGE, this::image);
    }

    /** 商户的活动及该收银员的获奖结果，新的在前 **/
    JsonObject queryCashierHistory(Backend.Call c) {
        State s = Backend.state();
        String mchId = c.str("mchId");
        if (!mchId.isEmpty() && !mchId.equals(c.user.mchId)) {
            return Backend.fail("400", "商户号不正确");
        }
        State.User cashier = s.user(c.num("userId", c.user.id));
        if (cashier == null || !cashier.mchId.equals(c.user.mchId)) {
            return Backend.fail("400", "收银员不存在");
        }
        List<State.Activity> list = new ArrayList<State.Activity>();
        for (State.Activity a : s.activities) {
            if (a.mchId.equals(c.user.mchId)) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong((State.Activity a) -> a.startTime).reversed());
        JsonArray array = new JsonArray();
        for (State.Activity a : list) {
            State.Award award = award(s, a.activeId, cashier.id);
            JsonObject o = new JsonObject();
            o.addProperty("activeId", a.activeId);
            o.addProperty("activeName", a.activeName);
            o.addProperty("content", a.content);
            o.addProperty("activeDetailUrl", backend.baseUrl + DETAIL + a.activeId);
            o.addProperty("activeImageUrl_m", backend.baseUrl + IMAGE + a.activeId);
            o.addProperty("activeOrderId", award == null ? 0 : award.activeOrderId);
            o.addProperty("closingDate", a.closingDate);
            o.addProperty("money", award == null ? 0 : award.money);
            o.addProperty("startTime", String.valueOf(a.startTime));
            array.add(o);
        }
        return Backend.ok(array);
    }

    /**
     * 商户进行中的活动（最近开始的一个）及该收银员的名次；closingDate 为距结束的秒数。
     * 没有进行中的活动时 message 为 ""
     */
    JsonObject queryActiveState(Backend.Call c) {
        State s = Backend.state();
        String mchId = c.str("mchId");
        if (!mchId.isEmpty() && !mchId.equals(c.user.mchId)) {
            return Backend.fail("400", "商户号不正确");
        }
        State.User cashier = s.user(c.num("userId", c.user.id));
        if (cashier == null || !cashier.mchId.equals(c.user.mchId)) {
            return Backend.fail("400", "收银员不存在");
        }
        long now = System.currentTimeMillis();
        State.Activity open = null;
        for (State.Activity a : s.activities) {
            if (a.mchId.equals(c.user.mchId) && a.startTime <= now && now < a.closingDate
                    && (open == null || a.startTime > open.startTime)) {
                open = a;
            }
        }
        if (open == null) {
            return Backend.ok("");
        }
        State.Award award = award(s, open.activeId, cashier.id);
        JsonObject o = new JsonObject();
        o.addProperty("activeId", open.activeId);
        o.addProperty("activeName", open.activeName);
        o.addProperty("activeDetailUrl", backend.baseUrl + DETAIL + open.activeId);
        o.addProperty("activeImageUrl_m", backend.baseUrl + IMAGE + open.activeId);
        o.addProperty("activeOrderId", award == null ? 0 : award.activeOrderId);
        o.addProperty("money", award == null ? 0 : award.money);
        o.addProperty("closingDate", (open.closingDate - now) / 1000);
        return Backend.ok(o);
    }

    /** 商户的营销活动，新的在前；closingDate 为结束时间（ms） **/
    JsonObject queryMarketing(Backend.Call c) {
        State s = Backend.state();
        String mchId = c.str("mchId");
        if (!mchId.isEmpty() && !mchId.equals(c.user.mchId)) {
            return Backend.fail("400", "商户号不正确");
        }
        List<State.Activity> list = new ArrayList<State.Activity>();
        for (State.Activity a : s.activities) {
            if (a.mchId.equals(c.user.mchId)) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong((State.Activity a) -> a.startTime).reversed());
        JsonArray array = new JsonArray();
        for (State.Activity a : list) {
            JsonObject o = new JsonObject();
            o.addProperty("activeId", a.activeId);
            o.addProperty("activeName", a.activeName);
            o.addProperty("content", a.content);
            o.addProperty("activeDetailUrl", backend.baseUrl + DETAIL + a.activeId);
            o.addProperty("activeImageUrl_m", backend.baseUrl + IMAGE + a.activeId);
            o.addProperty("closingDate", a.closingDate);
            o.addProperty("startTime", String.valueOf(a.startTime));
            array.add(o);
        }
        return Backend.ok(array);
    }

    static State.Award award(State s, String activeId, long userId) {
        for (State.Award w : s.awards) {
            if (w.activeId.equals(activeId) && w.userId == userId) {
                return w;
            }
        }
        return null;
    }

    private static State.Activity activity(State s, HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        String id = path.substring(path.lastIndexOf('/') + 1);
        for (State.Activity a : s.activities) {
            if (a.activeId.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** GET spay/active/detail/<activeId>：活动详情页（名称、内容、时间、排名） **/
    void detail(HttpExchange ex) throws IOException {
        State s = Backend.state();
        StringBuilder html = new StringBuilder();
        synchronized (s) {
            State.Activity a = activity(s, ex);
            if (a == null) {
                Backend.send(ex, 404, "text/html;charset=UTF-8", Backend.utf8("<html><body>活动不存在</body></html>"));
                return;
            }
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            html.append("<html><head><meta charset=\"utf-8\"><title>").append(esc(a.activeName)).append("</title></head><body>");
            html.append("<h2>").append(esc(a.activeName)).append("</h2>");
            html.append("<p>").append(esc(a.content)).append("</p>");
            html.append("<p>").append(f.format(new Date(a.startTime))).append(" ~ ").append(f.format(new Date(a.closingDate)));
            html.append(a.closingDate > System.currentTimeMillis() ? " 进行中" : " 已结束").append("</p><table>");
            List<State.Award> ranks = new ArrayList<State.Award>();
            for (State.Award w : s.awards) {
                if (w.activeId.equals(a.activeId)) {
                    ranks.add(w);
                }
            }
            ranks.sort(Comparator.comparingLong((State.Award w) -> w.activeOrderId));
            for (State.Award w : ranks) {
                State.User u = s.user(w.userId);
                html.append("<tr><td>第").append(w.activeOrderId).append("名</td><td>")
                    .append(esc(u == null ? "" : u.realName)).append("</td><td>")
                    .append(String.format("%.2f", w.money / 100.0)).append("元</td></tr>");
            }
            html.append("</table></body></html>");
        }
        Backend.send(ex, 200, "text/html;charset=UTF-8", Backend.utf8(html.toString()));
    }

    /** GET spay/active/image/<activeId>：活动图片（按活动生成的色块 PNG） **/
    void image(HttpExchange ex) throws IOException {
        State s = Backend.state();
        String id;
        synchronized (s) {
            State.Activity a = activity(s, ex);
            id = a == null ? null : a.activeId;
        }
        if (id == null) {
            Backend.send(ex, 404, "text/plain;charset=UTF-8", Backend.utf8("no such image"));
            return;
        }
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE0, 0x40, 0x30));
        g.fillRect(0, 0, 320, 160);
        g.setColor(new Color(Math.abs(id.hashCode()) & 0xFFFFFF));
        g.fillOval(100, 20, 120, 120);
        g.dispose();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(img, "png", buf);
        Backend.send(ex, 200, "image/png", buf.toByteArray());
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
