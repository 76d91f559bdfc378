package cn.midelor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the payment backend, which can't be had: merchant endpoints (base data: industries
 * and banks; the goods name shown to payers, whose review the stand-in plays: a name submitted by
 * saveUpBusName is under review ("0") at the next getBusName and approved at the one after).
 */
class MchApi {

    void register(Backend b) {
        b.post("spay/mch/getBaseData", false, this::getBaseData);
        b.post("spay/mch/getBusName", true, this::getBusName);
        b.post("spay/mch/saveUpBusName", true, this::saveUpBusName);
    }

    /** type "1" 行业，"2" 银行 **/
    JsonObject getBaseData(Backend.Call c) {
        String type = c.str("type");
        if (!"1".equals(type) && !"2".equals(type)) {
            return Backend.fail("400", "参数错误");
        }
        JsonArray list = new JsonArray();
        for (State.BaseItem item : Backend.state().baseData) {
            if (type.equals(item.type)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", item.id);
                o.addProperty("name", item.name);
                o.addProperty("type", item.type);
                list.add(o);
            }
        }
        return Backend.ok(list);
    }

    /** 待审核的名称已被查看过一次（显示审核中）的商户 **/
    private final Set<String> reviewing = new HashSet<String>();

    /** 商品名称 {tradeName, status, tmpName}；待审核的名称第一次查询时审核中，第二次查询时审核通过 **/
    JsonObject getBusName(Backend.Call c) {
        JsonObject error = OrderApi.check(c);
        if (error != null) {
            return error;
        }
        State.Merchant m = Backend.state().merchant(c.user.mchId);
        if ("0".equals(m.bodyStatus) && m.tmpName != null && !reviewing.add(m.mchId)) {
            reviewing.remove(m.mchId);
            m.body = m.tmpName;
            m.bodyStatus = "1";
        }
        JsonObject o = new JsonObject();
        o.addProperty("tradeName", m.body);
        o.addProperty("status", m.bodyStatus);
        o.addProperty("tmpName", m.tmpName == null ? m.body : m.tmpName);
        return Backend.ok(o);
    }

    /** 提交商品名称，待审核（status "0"） **/
    JsonObject saveUpBusName(Backend.Call c) {
        JsonObject error = OrderApi.check(c);
        if (error != null) {
            return error;
        }
        if (!"1".equals(c.user.isAdmin)) {
            return Backend.fail("400", "没有设置商品名称的权限");
        }
        String name = c.str("name");
        if (name.isEmpty() || name.length() > 32) {
            return Backend.fail("400", "商品名称不正确");
        }
        State.Merchant m = Backend.state().merchant(c.user.mchId);
        m.tmpName = name;
        m.bodyStatus = "0";
        return Backend.ok("提交成功，等待审核");
    }
}
