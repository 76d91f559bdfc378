package cn.midelor.backend;

import com.google.gson.JsonObject;

/**
 * Stand-in for the payment backend, which can't be had: the account endpoints
 * (verification codes, registration, password reset, login, device activation, heartbeat, phone and
 * password change, feedback), the employee/ permission and agent endpoints and the agent application.
 */
class UserApi {

    private static final String TEL = "1\\d{10}";

    void register(Backend b) {
        b.post("spay/user/getAuthCode", false, this::getAuthCode);
        b.post("spay/user/spayRegis", false, this::spayRegis);
        b.post("spay/user/setPasswordForPhone", false, this::setPasswordForPhone);
        b.post("spay/user/login", false, this::login);
        b.post("spay/user/activateDevice", false, this::activateDevice);
        b.post("spay/user/heartbeat", true, this::heartbeat);
        b.post("spay/user/updatePhone", false, this::updatePhone);
        b.post("spay/user/feedback", true, this::feedback);
        // employee/ 与 agentApplyContact/ 接口以 result 0 为成功；请求里的 "clientType "（带空格）不用
        b.post("employee/updatePwd", true, this::updatePwd);
        b.post("employee/checkin_user", true, this::checkinUser);
        b.post("employee/getAgentPhone", false, this::getAgentPhone);
        b.post("agentApplyContact/AgentApplyContactAction_doAdd", false, this::addApply);
    }

    /** 发验证码：生成 6 位数字，记下并写入短信日志 **/
    JsonObject getAuthCode(Backend.Call c) {
        State s = Backend.state();
        String tel = c.str("telephone");
        String key = c.str("key");
        if (!tel.matches(TEL)) {
            return Backend.fail("400", "请输入正确的手机号");
        }
        if ("register".equals(key)) {
            if (s.userByPhone(tel, null) != null) {
                return Backend.fail("400", "该手机号已注册");
            }
        } else if ("pwdCode".equals(key)) {
            if (s.userByPhone(tel, null) == null) {
                return Backend.fail("400", "该手机号未注册");
            }
        } else if (!"replacePhone".equals(key)) {
            return Backend.fail("400", "参数错误");
        }
        String code = String.format("%06d", s.random.nextInt(1000000));
        s.codes.put(tel + "|" + key, code);
        String line = "SMS to " + tel + ": " + code + " (" + key + ")";
        s.smsLog.add(line);
        Backend.sms(line);
        return Backend.ok("验证码已发送");
    }

    /** 注册：新商户（资料未完善）及其管理员，登录名为手机号 **/
    JsonObject spayRegis(Backend.Call c) {
        State s = Backend.state();
        String tel = c.str("telephone");
        String password = c.str("password");
        if (!tel.matches(TEL)) {
            return Backend.fail("400", "请输入正确的手机号");
        }
        String code = s.codes.get(tel + "|register");
        if (code == null || !code.equals(c.str("phoneCode"))) {
            return Backend.fail("400", "验证码错误");
        }
        if (password.isEmpty()) {
            return Backend.fail("400", "密码不能为空");
        }
        if (!password.equals(c.str("repPassword"))) {
            return Backend.fail("400", "两次密码不一致");
        }
        if (s.userByPhone(tel, null) != null) {
            return Backend.fail("400", "该手机号已注册");
        }
        long mchId = 0;
        for (State.Merchant m : s.merchants) {
            mchId = Math.max(mchId, Long.parseLong(m.mchId));
        }
        State.Merchant m = new State.Merchant();
        m.mchId = String.valueOf(mchId + 1);
        m.mchName = "商户" + tel;
        m.remark = "0";
        m.phone = tel;
        m.serviceType = s.merchants.isEmpty() ? "" : s.merchants.get(0).serviceType;
        m.signKey = s.newToken();
        s.merchants.add(m);

        long userId = 0;
        for (State.User u : s.users) {
            userId = Math.max(userId, u.id);
        }
        State.User u = new State.User();
        u.id = userId + 1;
        u.mchId = m.mchId;
        u.userName = tel;
        u.password = password;
        u.realName = "";
        u.phone = tel;
        u.isAdmin = "1";
        u.isOrderAuth = "1";
        u.isRefundAuth = "1";
        u.isActivityAuth = 1;
        u.isTotalAuth = 1;
        s.users.add(u);
        s.codes.remove(tel + "|register");

        JsonObject msg = new JsonObject();
        msg.addProperty("mchId", m.mchId);
        msg.addProperty("remark", m.remark);
        msg.addProperty("phone", tel);
        return Backend.ok(msg);
    }

    /** 凭短信验证码重设密码 **/
    JsonObject setPasswordForPhone(Backend.Call c) {
        State s = Backend.state();
        String tel = c.str("telephone");
        String password = c.str("password");
        String code = s.codes.get(tel + "|pwdCode");
        if (code == null || !code.equals(c.str("phoneCode"))) {
            return Backend.fail("400", "验证码错误");
        }
        if (password.isEmpty()) {
            return Backend.fail("400", "密码不能为空");
        }
        if (!password.equals(c.str("repPassword"))) {
            return Backend.fail("400", "两次密码不一致");
        }
        State.User u = s.userByPhone(tel, c.str("mchId"));
        if (u == null) {
            return Backend.fail("400", "商户号或手机号不正确");
        }
        u.password = password;
        s.codes.remove(tel + "|pwdCode");
        return Backend.ok("密码设置成功");
    }

    /** 用户名密码校验，失败时返回错误应答 **/
    private JsonObject check(State.User u, Backend.Call c) {
        if (u == null || !u.password.equals(c.str("password"))) {
            return Backend.fail("400", "用户名或密码错误");
        }
        if (!"1".equals(u.enabled)) {
            return Backend.fail("400", "该账号已被禁用");
        }
        return null;
    }

    /** 登录：发会话 Cookie，应答用户、商户和权限 **/
    JsonObject login(Backend.Call c) {
        State s = Backend.state();
        State.User u = s.userByName(c.str("userName"), c.str("mchId"));
        JsonObject error = check(u, c);
        if (error != null) {
            return error;
        }
        State.Merchant m = s.merchant(u.mchId);
        String token = s.newToken();
        s.sessions.put(token, u.id);
        c.setSession(token);

        JsonObject msg = new JsonObject();
        msg.addProperty("merchantId", m.mchId);
        msg.addProperty("userId", u.id);
        msg.addProperty("realName", u.realName);
        msg.addProperty("userName", u.userName);
        msg.addProperty("mchName", m.mchName);
        msg.addProperty("mchLogo", m.mchLogo);
        msg.addProperty("isAdmin", u.isAdmin);
        msg.addProperty("isOrderAuth", u.isOrderAuth);
        msg.addProperty("isRefundAuth", u.isRefundAuth);
        msg.addProperty("isActivityAuth", u.isActivityAuth);
        msg.addProperty("isTotalAuth", u.isTotalAuth);
        msg.addProperty("remark", m.remark);
        msg.addProperty("phone", u.phone);
        msg.addProperty("serviceType", m.serviceType);
        msg.addProperty("signKey", m.signKey);
        msg.addProperty("feeFh", m.feeFh);
        msg.addProperty("body", m.body);
        return Backend.ok(msg);
    }

    /** 激活设备：校验账号，记下设备 **/
    JsonObject activateDevice(Backend.Call c) {
        State s = Backend.state();
        State.User u = s.userByName(c.str("userName"), null);
        JsonObject error = check(u, c);
        if (error != null) {
            return error;
        }
        State.Device d = new State.Device();
        d.userId = u.id;
        d.imei = c.str("imei");
        d.imsi = c.str("imsi");
        d.time = System.currentTimeMillis();
        s.devices.add(d);
        return Backend.ok("设备已激活");
    }

    /** 心跳：按会话用户记时间和次数 **/
    JsonObject heartbeat(Backend.Call c) {
        State.Heartbeat h = Backend.state().heartbeats.get(c.user.id);
        if (h == null) {
            h = new State.Heartbeat();
            Backend.state().heartbeats.put(c.user.id, h);
        }
        h.lastTime = System.currentTimeMillis();
        h.count++;
        return Backend.ok("ok");
    }

    /** 更换手机号：新号码收到的验证码（key replacePhone）和原号码用户的登录密码 **/
    JsonObject updatePhone(Backend.Call c) {
        State s = Backend.state();
        String tel = c.str("telephone");
        String newTel = c.str("newTelephone");
        if (!newTel.matches(TEL)) {
            return Backend.fail("400", "请输入正确的手机号");
        }
        String code = s.codes.get(newTel + "|replacePhone");
        if (code == null || !code.equals(c.str("phoneCode"))) {
            return Backend.fail("400", "验证码错误");
        }
        State.User u = c.user != null && tel.equals(c.user.phone) ? c.user : s.userByPhone(tel, null);
        if (u == null || !u.password.equals(c.str("password"))) {
            return Backend.fail("400", "手机号或密码错误");
        }
        if (s.userByPhone(newTel, null) != null) {
            return Backend.fail("400", "该手机号已注册");
        }
        u.phone = newTel;
        s.codes.remove(newTel + "|replacePhone");
        return Backend.ok("手机号码已更换");
    }

    /** 意见反馈：记下 **/
    JsonObject feedback(Backend.Call c) {
        String mchId = c.str("mchId");
        if (!mchId.isEmpty() && !mchId.equals(c.user.mchId)) {
            return Backend.fail("400", "商户号不正确");
        }
        if (c.str("content").isEmpty()) {
            return Backend.fail("400", "反馈内容不能为空");
        }
        State.Feedback f = new State.Feedback();
        f.mchId = c.user.mchId;
        f.userId = c.user.id;
        f.content = c.str("content");
        f.time = System.currentTimeMillis();
        Backend.state().feedbacks.add(f);
        return Backend.ok("感谢您的反馈");
    }

    /** 修改会话用户的登录密码：0 成功，1 失败 **/
    JsonObject updatePwd(Backend.Call c) {
        String password = c.str("password");
        if (c.num("userId", -1) != c.user.id || password.isEmpty()) {
            return Backend.fail("1", "修改密码失败");
        }
        c.user.password = password;
        return Backend.fail("0", "修改密码成功");
    }

    /** 权限查询，dataType 0：0 可收款，1 无权限（已禁用）；1：2 商户资料完整，3 未完善；2：4 未认证，5 已认证 **/
    JsonObject checkinUser(Backend.Call c) {
        State s = Backend.state();
        State.User u = s.user(c.num("userId", -1));
        if (u == null || !u.mchId.equals(c.user.mchId)) {
            return Backend.fail("400", "用户不存在");
        }
        boolean complete = "1".equals(s.merchant(u.mchId).remark);
        switch (c.str("dataType")) {
            case "0":
                return "1".equals(u.enabled) ? Backend.fail("0", "有收款权限") : Backend.fail("1", "没有收款权限");
            case "1":
                return complete ? Backend.fail("2", "商户资料已完善") : Backend.fail("3", "商户资料未完善");
            case "2":
                return complete ? Backend.fail("5", "已认证") : Backend.fail("4", "未认证");
            default:
                return Backend.fail("400", "参数错误");
        }
    }

    /** 城市的代理商电话：result 0，电话在顶层字段 city；没有代理商的城市 result 1 **/
    JsonObject getAgentPhone(Backend.Call c) {
        String phone = Backend.state().agentPhones.get(c.str("city"));
        if (phone == null) {
            return Backend.fail("1", "该城市暂无代理商");
        }
        JsonObject o = Backend.fail("0", "ok");
        o.addProperty("city", phone);
        return o;
    }

    /** 代理商申请：记下，result 0 **/
    JsonObject addApply(Backend.Call c) {
        if (c.str("agentContactName").isEmpty() || c.str("agentContactPhone").isEmpty()) {
            return Backend.fail("1", "请填写联系人和电话");
        }
        State.Application a = new State.Application();
        a.name = c.str("agentContactName");
        a.phone = c.str("agentContactPhone");
        a.address = c.str("agentContactAddress");
        a.company = c.str("agentContactCompany");
        a.time = System.currentTimeMillis();
        Backend.state().applications.add(a);
        return Backend.fail("0", "申请已提交");
    }
}
