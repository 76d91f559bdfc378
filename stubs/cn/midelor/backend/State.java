package cn.midelor.backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the payment backend, which can't be had: its in-memory state (merchants, users,
 * SMS codes, sessions, activities, upgrade info, orders ...), seeded from seed.json. The members are
 * plain and public so that a test can read or set them (lock on this object while the server runs).
 */
public class State {

    public static class Merchant {
        public String mchId;

        public String mchName;

        public String mchLogo = "";

        /** "1" 资料完整，"0" 未完善 **/
        public String remark;

        public String phone;

        /** 以 | 分隔的交易类型 **/
        public String serviceType;

        public String signKey;

        public String feeFh = "¥";

        /** 审核通过的商品名称 **/
        public String body = "";

        /** 单笔限额（分），0 为不限（OrderApi） **/
        public long singleLimit = 2000000;

        /** 退款密码，null 为未设置（RefundApi） **/
        public String refundPwd;

        // ---- 商户资料与门店（ShopApi） ----

        /** 商户类型：1 个体，2 企业；未填写时为 null **/
        public Integer merchantType;

        /** 负责人 **/
        public String principal = "";

        /** 地址 **/
        public String address = "";

        /** 行业 **/
        public String industry = "";

        /** 商户的门店（至多一个） **/
        public List<Shop> shops = new ArrayList<Shop>();

        // ---- 商品名称审核（MchApi） ----

        /** 提交待审核的商品名称，没有时为 null **/
        public String tmpName;

        /** 商品名称审核状态："0" 审核中，"1" 通过，"2" 未通过 **/
        public String bodyStatus = "1";
    }

    /** 商户的门店 **/
    public static class Shop {
        public String shopId;

        public String name;

        public String address;

        public String phone;
    }

    public static class User {
        public long id;

        public String mchId;

        /** 登录名 **/
        public String userName;

        public String password;

        public String realName;

        public String phone;

        public String isAdmin = "0";

        public String isOrderAuth = "0";

        public String isRefundAuth = "0";

        public int isActivityAuth;

        public int isTotalAuth;

        /** "1" 启用，"0" 禁用 **/
        public String enabled = "1";

        /** 部门（StaffApi） **/
        public String deptname = "";
    }

    public static class BaseItem {
        public long id;

        public String name;

        /** "1" 行业，"2" 银行 **/
        public String type;
    }

    public static class Activity {
        public String activeId;

        public String mchId;

        public String activeName;

        public String content;

        /** ms **/
        public long startTime;

        /** ms **/
        public long closingDate;

        /** seed.json only: days from load time, turned into startTime / closingDate **/
        public Integer startDays;

        public Integer closeDays;
    }

    /** 某收银员在某活动中的获奖结果 **/
    public static class Award {
        public String activeId;

        public long userId;

        /** 名次 **/
        public long activeOrderId;

        /** 分 **/
        public long money;
    }

    public static class Release {
        public int versionCode;

        public String versionName;

        /** ms **/
        public long dateTime;

        public String message = "";

        public boolean mustUpgrade;

        public String apkName;

        /** APK 内容；为 null 时下载时生成 **/
        public transient byte[] apk;
    }

    public static class Order {
        public String orderNo;

        public String mchId;

        public long userId;

        public String openId;

        public String tradeType;

        /** 分 **/
        public long money;

        public String state;

        /** ms **/
        public long addTime;

        // ---- 收银（OrderApi） ----

        /** 商户订单号（支付 SDK 下单时为 SDK 的 outTradeNo）；为 null 时同 orderNo **/
        public String orderNoMch;

        /** 第三方（钱包）交易单号，支付时生成 **/
        public String transactionId;

        public String body;

        /** 下单客户端，如 SPAY_AND **/
        public String client;

        /** 优惠金额（分） **/
        public long daMoney;

        /** 使用的卡券 **/
        public List<Card> wxCardList = new ArrayList<Card>();

        /** 支付时间 ms，未支付时为 0 **/
        public long notifyTime;

        /** 付款人、钱包及银行卡（支付时填写） **/
        public String wxUserName;

        public String bankType;

        public String bankTypeDisplay;

        public String bankCardName;

        /** 刷卡支付的付款码 **/
        public String authCode;

        /** 支付 SDK 的 tokenId **/
        public String tokenId;

        // ---- 账单与退款（OrderApi、RefundApi） ----

        /** 已退款金额（分，受理的退款之和） **/
        public long refundMoney;

        /** 审核中的退款金额（分；退款即时受理，通常为 0） **/
        public long rfMoneyIng;

        /** WAP/公众号支付的订单：0 未确认，1 已确认 **/
        public int affirm;

        /** seed.json only: the order's day (days before load time) and time "HH:mm:ss", turned into addTime **/
        public Integer days;

        public String time;
    }

    /** 商户的一笔退款（即时受理） **/
    public static class Refund {
        public String outRefundNo;

        /** 退款的订单 **/
        public String orderNo;

        public String mchId;

        /** 申请退款的收银员 **/
        public long userId;

        /** 退款金额（分） **/
        public long money;

        /** 退款状态：0 审核中，1 受理，2 失败，3 成功 **/
        public int refundState = 1;

        /** 申请时间 ms **/
        public long addTime;

        /** 退款时间 ms **/
        public long refundTime;

        /** seed.json only, as for Order **/
        public Integer days;

        public String time;
    }

    public static class Heartbeat {
        public long lastTime;

        public int count;
    }

    public static class Device {
        public long userId;

        public String imei;

        public String imsi;

        public long time;
    }

    // ---- seeded from seed.json ----

    public List<Merchant> merchants = new ArrayList<Merchant>();

    public List<User> users = new ArrayList<User>();

    public List<BaseItem> baseData = new ArrayList<BaseItem>();

    public List<Activity> activities = new ArrayList<Activity>();

    public List<Award> awards = new ArrayList<Award>();

    public Release release = new Release();

    /** 微信红包金额（分） **/
    public long redpackMoney;

    // ---- 收银（OrderApi）：商户的微信卡券 ----

    /** 商户的微信卡券 **/
    public static class Card {
        public String cardId;

        public String mchId;

        /** 卡券码，12 位数字 **/
        public String cardCode;

        public String title;

        /** 减免金额（分） **/
        public long reduceCost;

        /** "0" 未使用，"1" 已核销 **/
        public String state = "0";

        /** 核销时间 ms，未核销时为 0 **/
        public long useTime;

        /** 核销的收银员 **/
        public long useUserId;

        public String shopId;
    }

    public List<Card> cards = new ArrayList<Card>();

    // ---- runtime ----

    public List<Order> orders = new ArrayList<Order>();

    public List<Refund> refunds = new ArrayList<Refund>();

    /** 发出的短信，每条一行 "SMS to <telephone>: <code> (<key>)" **/
    public transient List<String> smsLog = new ArrayList<String>();

    /** telephone|key -> 验证码 **/
    public transient Map<String, String> codes = new HashMap<String, String>();

    /** 会话 token -> userId **/
    public transient Map<String, Long> sessions = new HashMap<String, Long>();

    /** userId -> 心跳 **/
    public transient Map<Long, Heartbeat> heartbeats = new LinkedHashMap<Long, Heartbeat>();

    public transient List<Device> devices = new ArrayList<Device>();

    final transient SecureRandom random = new SecureRandom();

    // ---- 账户（UserApi）：意见反馈、代理商申请、各城市的代理商电话 ----

    public static class Feedback {
        public String mchId;

        public long userId;

        public String content;

        /** ms **/
        public long time;
    }

    /** 代理商申请（agentApplyContact） **/
    public static class Application {
        public String name;

        public String phone;

        /** 所在城市（客户端放在 agentContactAddress 里） **/
        public String address;

        public String company;

        /** ms **/
        public long time;
    }

    /** 城市（如 "深圳市"）-> 代理商电话 **/
    public Map<String, String> agentPhones = new LinkedHashMap<String, String>();

    public transient List<Feedback> feedbacks = new ArrayList<Feedback>();

    public transient List<Application> applications = new ArrayList<Application>();

    public State() {
    }

    static State load(InputStream in) {
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            State s = new Gson().fromJson(r, State.class);
            long now = System.currentTimeMillis();
            for (Activity a : s.activities) {
                if (a.startDays != null) {
                    a.startTime = now + a.startDays * 86400000L;
                }
                if (a.closeDays != null) {
                    a.closingDate = now + a.closeDays * 86400000L;
                }
            }
            // 账单的历史：种子订单和退款落在载入前的某天某时，支付在下单后 6 秒
            for (Order o : s.orders) {
                if (o.days != null) {
                    o.addTime = dayTime(o.days, o.time);
                    o.notifyTime = "2".equals(o.state) ? o.addTime + 6000 : 0;
                }
            }
            for (Refund f : s.refunds) {
                if (f.days != null) {
                    f.addTime = dayTime(f.days, f.time);
                    f.refundTime = f.addTime;
                }
            }
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("can't read seed.json", e);
        }
    }

    /** days 天前（本地时区）那天的 time（"HH:mm:ss"）的 ms **/
    static long dayTime(int days, String time) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        String[] t = time.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(t[1]));
        c.set(Calendar.SECOND, Integer.parseInt(t[2]));
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** 最近发给 telephone 的 key 类验证码，没有时为 null **/
    public synchronized String lastCode(String telephone, String key) {
        return codes.get(telephone + "|" + key);
    }

    public Merchant merchant(String mchId) {
        for (Merchant m : merchants) {
            if (m.mchId.equals(mchId)) {
                return m;
            }
        }
        return null;
    }

    public User user(long id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    /** 按登录名查用户；mchId 非空时限定商户 **/
    public User userByName(String userName, String mchId) {
        for (User u : users) {
            if (u.userName.equals(userName) && (mchId == null || mchId.isEmpty() || u.mchId.equals(mchId))) {
                return u;
            }
        }
        return null;
    }

    /** 按手机号查用户；mchId 非空时限定商户 **/
    public User userByPhone(String phone, String mchId) {
        for (User u : users) {
            if (phone.equals(u.phone) && (mchId == null || mchId.isEmpty() || u.mchId.equals(mchId))) {
                return u;
            }
        }
        return null;
    }

    User sessionUser(String token) {
        Long id = token == null ? null : sessions.get(token);
        return id == null ? null : user(id);
    }

    String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }
}
