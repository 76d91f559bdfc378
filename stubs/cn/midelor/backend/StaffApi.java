package cn.midelor.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the payment backend, which can't be had: the admin's cashier (staff) endpoints
 * (list a page, add or update, delete). Requests are signed with the merchant's signKey; only the
 * merchant's admin may use them. A new cashier logs in with its phone and the password "123456".
 */
class StaffApi {

    /** 新收银员的初始密码 **/
    static final String INIT_PWD = "123456";

    void register(Backend b) {
        b.post("spay/user/queryPageCashier", true, this::queryPageCashier);
        b.post("spay/user/saveOrUpdateSpayUser", true, this::saveOrUpdate);
        b.post("spay/user/deleteSpayUser", true, this::delete);
    }

    /** 商户的收银员（不含管理员），按 id 排序，分页 {"pageCount","data"} **/
    JsonObject queryPageCashier(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (State.User u : s.users) {
            if (u.mchId.equals(c.user.mchId) && !"1".equals(u.isAdmin)) {
                JsonObject j = new JsonObject();
                j.addProperty("id", u.id);
                j.addProperty("phone", u.phone);
                j.addProperty("realname", u.realName);
                j.addProperty("deptname", u.deptname);
                j.addProperty("isRefundAuth", u.isRefundAuth);
                j.addProperty("isOrderAuth", u.isOrderAuth);
                j.addProperty("isTotalAuth", String.valueOf(u.isTotalAuth));
                j.addProperty("isActivityAuth", String.valueOf(u.isActivityAuth));
                j.addProperty("enabled", u.enabled);
                rows.add(j);
            }
        }
        rows.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        return OrderApi.page(rows, c);
    }

    /** 没有 id 时新建收银员（登录名为手机号，初始密码 123456），否则修改该收银员 **/
    JsonObject saveOrUpdate(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        String phone = c.str("phone");
        if (!phone.matches("1\\d{10}")) {
            return Backend.fail("400", "手机号码格式不正确");
        }
        if (c.str("realname").isEmpty()) {
            return Backend.fail("400", "姓名不能为空");
        }
        State.User u = null;
        if (!c.str("id").isEmpty()) {
            u = s.user(c.num("id", -1));
            if (u == null || !u.mchId.equals(c.user.mchId)) {
                return Backend.fail("400", "收银员不存在");
            }
            if ("1".equals(u.isAdmin)) {
                return Backend.fail("400", "不能修改管理员");
            }
        }
        for (State.User o : s.users) {
            if (o != u && (phone.equals(o.phone) || phone.equals(o.userName))) {
                return Backend.fail("400", "该手机号已被使用");
            }
        }
        if (u == null) {
            u = new State.User();
            for (State.User o : s.users) {
                u.id = Math.max(u.id, o.id);
            }
            u.id++;
            u.mchId = c.user.mchId;
            u.userName = phone;
            u.password = INIT_PWD;
            s.users.add(u);
        }
        u.phone = phone;
        u.realName = c.str("realname");
        u.deptname = c.str("deptname");
        u.isRefundAuth = flag(c, "isRefundAuth");
        u.isOrderAuth = flag(c, "isOrderAuth");
        u.isTotalAuth = Integer.parseInt(flag(c, "isTotalAuth"));
        u.isActivityAuth = Integer.parseInt(flag(c, "isActivityAuth"));
        u.enabled = flag(c, "enabled");
        return Backend.ok("保存成功");
    }

    /** 删除收银员；管理员不能删除 **/
    JsonObject delete(Backend.Call c) {
        State s = Backend.state();
        JsonObject error = check(c);
        if (error != null) {
            return error;
        }
        State.User u = s.user(c.num("id", -1));
        if (u == null || !u.mchId.equals(c.user.mchId)) {
            return Backend.fail("400", "收银员不存在");
        }
        if ("1".equals(u.isAdmin)) {
            return Backend.fail("400", "不能删除管理员");
        }
        s.users.remove(u);
        s.sessions.values().removeIf(id -> id == u.id);
        return Backend.ok("删除成功");
    }

    /** 商户号、签名（OrderApi.check）且须为管理员 **/
    private static JsonObject check(Backend.Call c) {
        JsonObject error = OrderApi.check(c);
        if (error == null && !"1".equals(c.user.isAdmin)) {
            error = Backend.fail("400", "没有管理收银员的权限");
        }
        return error;
    }

    /** 开关参数："1" 为开，其余为关 **/
    private static String flag(Backend.Call c, String key) {
        return "1".equals(c.str(key)) ? "1" : "0";
    }
}
