package cn.midelor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the payment backend, which can't be had: merchant data, the merchant's shop and
 * its WeChat cards (PersonalManager and ShopManager of the app).
 */
class ShopApi {

    void register(Backend b) {
        b.post("spay/mch/queryMerchantDataByTel", true, this::queryMerchantDataByTel);
        b.post("spay/mch/queryMerchantData", true, this::queryMerchantData);
        b.post("spay/shop/search", true, this::searchShop);
        b.post("spay/shop/save", true, this::saveShop);
        b.post("spay/card/list", true, this::cardList);
    }

    /** 商户资料 JSON（客户端 MerchantTempDataModel 的字段） **/
    static JsonObject merchantData(State.Merchant m) {
        JsonObject o = new JsonObject();
        o.addProperty("mchId", m.mchId);
        o.addProperty("mchName", m.mchName);
        o.addProperty("merchantType", m.merchantType);
        o.addProperty("principal", m.principal);
        o.addProperty("phone", m.phone);
        o.addProperty("industry", m.industry);
        o.addProperty("address", m.address);
        o.addProperty("remark", m.remark);
        return o;
    }

    /** 门店 JSON（客户端 ShopModel 的字段） **/
    static JsonObject shop(State.Merchant m, State.Shop shop) {
        JsonObject o = new JsonObject();
        o.addProperty("shopId", shop.shopId);
        o.addProperty("mchId", m.mchId);
        o.addProperty("name", shop.name);
        o.addProperty("address", shop.address);
        o.addProperty("phone", shop.phone);
        return o;
    }

    /** 请求里的 mchId 为空或是会话用户的商户时返回该商户，否则 null **/
    private static State.Merchant ownMerchant(Backend.Call c) {
        String mchId = c.str("mchId");
        if (!mchId.isEmpty() && !mchId.equals(c.user.mchId)) {
            return null;
        }
        return Backend.state().merchant(c.user.mchId);
    }

    /** 按手机号查会话商户的资料：商户联系电话或本商户某用户的手机号；查不到时 message 为空串 **/
    JsonObject queryMerchantDataByTel(Backend.Call c) {
        State s = Backend.state();
        String phone = c.str("phone");
        State.Merchant m = s.merchant(c.user.mchId);
        if (m == null || phone.isEmpty() || !(phone.equals(m.phone) || s.userByPhone(phone, m.mchId) != null)) {
            return Backend.ok("");
        }
        return Backend.ok(merchantData(m));
    }

    /** 用户 userId（须是本商户的用户）所属商户的资料 **/
    JsonObject queryMerchantData(Backend.Call c) {
        State s = Backend.state();
        State.User u = s.user(c.num("userId", -1));
        if (u == null || !u.mchId.equals(c.user.mchId)) {
            return Backend.fail("400", "用户不存在");
        }
        State.Merchant m = s.merchant(u.mchId);
        if (m == null) {
            return Backend.fail("400", "商户不存在");
        }
        return Backend.ok(merchantData(m));
    }

    /** 商户的门店；没有门店时 result "201" **/
    JsonObject searchShop(Backend.Call c) {
        State.Merchant m = ownMerchant(c);
        if (m == null) {
            return Backend.fail("400", "商户号不正确");
        }
        if (m.shops.isEmpty()) {
            return Backend.fail("201", "商户还没有门店");
        }
        return Backend.ok(shop(m, m.shops.get(0)));
    }

    /** 保存门店：带 shopId 时修改该门店；不带时修改商户已有的门店，没有则新建 **/
    JsonObject saveShop(Backend.Call c) {
        State s = Backend.state();
        State.Merchant m = ownMerchant(c);
        if (m == null) {
            return Backend.fail("400", "商户号不正确");
        }
        String name = c.str("name");
        String address = c.str("address");
        String phone = c.str("phone");
        if (name.isEmpty() || address.isEmpty() || phone.isEmpty()) {
            return Backend.fail("400", "门店名称、地址和电话不能为空");
        }
        String shopId = c.str("shopId");
        State.Shop shop = null;
        if (!shopId.isEmpty()) {
            for (State.Shop sh : m.shops) {
                if (shopId.equals(sh.shopId)) {
                    shop = sh;
                }
            }
            if (shop == null) {
                return Backend.fail("400", "门店不存在");
            }
        } else if (!m.shops.isEmpty()) {
            shop = m.shops.get(0);
        } else {
            long max = 200000000L;
            for (State.Merchant other : s.merchants) {
                for (State.Shop sh : other.shops) {
                    max = Math.max(max, Long.parseLong(sh.shopId));
                }
            }
            shop = new State.Shop();
            shop.shopId = String.valueOf(max + 1);
            m.shops.add(shop);
        }
        shop.name = name;
        shop.address = address;
        shop.phone = phone;
        return Backend.ok(shop(m, shop));
    }

    /** 商户的微信卡券（客户端 WxCard 的字段）；带 shopId 时只列该门店的（及不属于某门店的）卡券 **/
    JsonObject cardList(Backend.Call c) {
        State.Merchant m = ownMerchant(c);
        if (m == null) {
            return Backend.fail("400", "商户号不正确");
        }
        String shopId = c.str("shopId");
        JsonArray list = new JsonArray();
        for (State.Card card : Backend.state().cards) {
            if (!m.mchId.equals(card.mchId)) {
                continue;
            }
            if (!shopId.isEmpty() && card.shopId != null && !card.shopId.isEmpty() && !shopId.equals(card.shopId)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("cardId", card.cardId);
            o.addProperty("cardCode", card.cardCode);
            o.addProperty("title", card.title);
            o.addProperty("reduceCost", card.reduceCost);
            o.addProperty("state", card.state);
            o.addProperty("useTime", card.useTime == 0 ? "" : String.valueOf(card.useTime));
            list.add(o);
        }
        return Backend.ok(list);
    }
}
