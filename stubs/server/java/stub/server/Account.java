// Part of the stand-in for the app's server (see StubServer): sign-in, registration, SMS codes, version, account and withdrawals.
package stub.server;

import static stub.server.State.obj;
import static stub.server.State.ok;
import static stub.server.State.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import stub.server.State.Fail;
import stub.server.State.Reply;

final class Account {
    private static final SecureRandom RND = new SecureRandom();

    static Reply loginCheck(State st, JsonObject d) {
        return ok("", obj("phoneId", s(st.user(s(d, "id")), "phoneId")));
    }

    static Reply version(State st) {
        JsonObject v = st.db.getAsJsonObject("version");
        return ok("", obj("version", v.get("version"), "versionName", s(v, "versionName"),
                "downLoadAddress", st.url(s(v, "path"))));
    }

    static Reply login(State st, JsonObject d) {
        JsonObject u = st.find(s(d, "userName"));
        if (u == null || !s(u, "password").equals(s(d, "password"))) throw new Fail("用户名或密码错误");
        u.addProperty("phoneId", s(d, "phoneId"));
        return ok("登录成功", obj("id", s(u, "id"), "myAccount", s(u, "myAccount"), "userName", s(u, "userName"),
                "phone", s(u, "phone"), "name", s(u, "name"), "headImg", st.url(s(u, "headImg"))));
    }

    static Reply phoneCheck(State st, JsonObject d) {
        String p = s(d, "phone");
        JsonObject u = st.first("users", "phone", p);
        if (u != null) return ok("该手机号码已注册", obj("mark", 2, "userName", s(u, "userName")));
        return st.firms(p).isEmpty() ? ok("手机号码未授权", obj("mark", 3)) : ok("可以注册", obj("mark", 1));
    }

    static Reply sendCode(State st, JsonObject d) {
        String p = s(d, "phone");
        if (!p.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
        // The code is only printed to standard output, where a run or test reads it from the log;
        // no SMS goes out, though the reply says the code was sent.
        String code = String.format("%06d", RND.nextInt(1_000_000));
        st.sms.put(p, code);
        System.out.println("[sms] " + p + " " + code);
        return ok("验证码已发送", null);
    }

    static Reply checkCode(State st, JsonObject d) {
        String p = s(d, "phone"), c = s(d, "code");
        if (c.isEmpty() || !c.equals(st.sms.get(p))) throw new Fail("验证码错误");
        st.sms.remove(p);
        st.verified.add(p);
        return ok("验证成功", null);
    }

    private static String password(JsonObject d) {
        String pw = s(d, "password");
        if (!pw.matches("[A-Za-z0-9]{6,16}")) throw new Fail("密码不符合规范");
        return pw;
    }

    static Reply regist(State st, JsonObject d) {
        String p = s(d, "phone"), n = s(d, "userName");
        if (st.first("users", "phone", p) != null) throw new Fail("该手机号码已注册");
        if (st.firms(p).isEmpty()) throw new Fail("手机号码未授权");
        if (n.isEmpty() || st.find(n) != null) throw new Fail("用户名已存在");
        String pw = password(d);
        if (!st.verified.remove(p)) throw new Fail("请先验证手机号码");
        JsonArray users = st.db.getAsJsonArray("users");
        int id = 1;
        for (JsonObject u : st.all("users")) id = Math.max(id, Integer.parseInt(s(u, "id")) + 1);
        users.add(obj("id", "" + id, "myAccount", "MB" + (10000 + id), "userName", n, "phone", p, "password", pw,
                "name", s(d, "name"), "headImg", "", "phoneId", "", "balance", "0.00", "availBalance", "0.00",
                "feeRate", "0.006", "accountStatus", 0, "bankInfo", new JsonArray(), "openid", "", "nickname", "",
                "headimgurl", ""));
        return ok("注册成功", null);
    }

    static Reply updatePwd(State st, JsonObject d) {
        JsonObject u = st.find(s(d, "userName"));
        if (u == null) throw new Fail("用户不存在");
        u.addProperty("password", password(d));
        return ok("密码修改成功", null);
    }

    static Reply updateSaler(State st, JsonObject d) {
        String h = s(d, "headImg");
        if (h.isEmpty()) throw new Fail("头像不能为空");
        st.user(s(d, "id")).addProperty("headImg", h.contains("/") ? h : "/files/upload/" + h);
        return ok("头像修改成功", null);
    }

    static Reply myInfo(State st, JsonObject d) {
        JsonObject u = st.user(s(d, "id"));
        JsonArray cards = u.getAsJsonArray("bankInfo").deepCopy(); // a card leaves the server as its last four digits
        for (JsonElement c : cards) {
            String n = s(c.getAsJsonObject(), "cardNumber");
            c.getAsJsonObject().addProperty("cardNumber", n.substring(Math.max(0, n.length() - 4)));
        }
        JsonObject r = obj("bankInfo", cards, "accountStatus", u.get("accountStatus"));
        for (String k : List.of("feeRate", "balance", "availBalance")) r.addProperty(k, s(u, k));
        if (!s(u, "openid").isEmpty()) // a WeChat wallet only once bound
            for (String k : List.of("nickname", "openid", "headimgurl")) r.addProperty(k, s(u, k));
        return ok("", r);
    }

    static Reply details(State st, JsonObject d) {
        st.user(s(d, "id"));
        List<JsonObject> l = new ArrayList<>();
        st.list("history", s(d, "id")).forEach(e -> l.add(e.getAsJsonObject()));
        return ok("", State.page(l, "date", d));
    }

    static Reply bankCard(State st, JsonObject d) {
        JsonObject u = st.user(s(d, "userId")), card = new JsonObject();
        for (String k : List.of("cardId", "name", "cardNumber", "depositBank", "province", "city")) {
            if (s(d, k).isEmpty() && card.size() < 4) throw new Fail("银行卡信息不完整");
            card.addProperty(k, s(d, k));
        }
        JsonArray a = new JsonArray();
        a.add(card);
        u.add("bankInfo", a);
        return ok("绑定成功", null);
    }

    static Reply bandWx(State st, JsonObject d) {
        JsonObject u = st.user(s(d, "id"));
        JsonElement w = d.get("weixin");
        JsonObject wx = w.isJsonObject() ? w.getAsJsonObject() : JsonParser.parseString(w.getAsString()).getAsJsonObject();
        if (s(wx, "openid").isEmpty()) throw new Fail("微信授权失败");
        for (String k : List.of("openid", "nickname", "headimgurl")) u.addProperty(k, s(wx, k));
        return ok("绑定成功", null);
    }

    static Reply withdraw(State st, JsonObject d, boolean bank) {
        String id = s(d, "id"), way = bank ? "银行卡" : "微信钱包";
        JsonObject u = st.user(id);
        if (bank ? u.getAsJsonArray("bankInfo").isEmpty() : s(u, "openid").isEmpty() || !s(u, "openid").equals(s(d, "openid")))
            throw new Fail(bank ? "请先绑定银行卡" : "请先绑定微信");
        if (State.i(u, "accountStatus", 0) != 0) throw new Fail("账户已冻结");
        BigDecimal m;
        try {
            m = new BigDecimal(s(d, "money")).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw new Fail("金额格式不正确");
        }
        BigDecimal avail = new BigDecimal(s(u, "availBalance")),
                fee = m.multiply(new BigDecimal(s(u, "feeRate"))).setScale(2, RoundingMode.UP), t = m.add(fee);
        if (m.signum() <= 0) throw new Fail("提现金额必须大于0");
        if (m.compareTo(avail) > 0) throw new Fail("超出可提现金额");
        if (t.compareTo(avail) > 0) throw new Fail("余额不足以支付手续费");
        // No money leaves the account: a withdrawal only lowers both balances by the amount plus
        // fee and adds a history line and a message. For example, money 100 at feeRate 0.006 gives
        // fee 0.60 and 100.60 taken from each balance.
        u.addProperty("availBalance", avail.subtract(t).toPlainString());
        u.addProperty("balance", new BigDecimal(s(u, "balance")).subtract(t).toPlainString());
        String now = State.now();
        st.list("history", id).add(obj("explain", "提现到" + way, "date", now, "money", t.negate().doubleValue()));
        st.list("messages", id).add(obj("operation", "2", "dateTime", now, "money", m.toPlainString(),
                "payType", way, "counterFee", fee.toPlainString()));
        return ok("提现申请已提交", obj("balance", s(u, "balance"), "availBalance", s(u, "availBalance")));
    }
}
