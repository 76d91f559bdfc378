package cn.midelor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the payment backend, which can't be had: merchant endpoints (base data: industries
 * and banks).
 */
class MchApi {

    void register(Backend b) {
        b.post("spay/mch/getBaseData", false, this::getBaseData);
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
}
