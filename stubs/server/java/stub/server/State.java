// Part of the stand-in for the app's server (see StubServer): its data, seeded from /seed.json, shared helpers and the command switch.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {
    record Reply(boolean ok, String msg, JsonElement data) {}

    static final class Fail extends RuntimeException {
        Fail(String m) { super(m, null, false, false); }
    }

    static final Gson G = new Gson();
    final String base;
    final Map<String, String> sms = new HashMap<>(), tokens = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final JsonObject seed;
    JsonObject db;

    State(String base) {
        this.base = base;
        seed = JsonParser.parseReader(new InputStreamReader(State.class.getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        reset();
    }

    synchronized void reset() {
        // Every change (users, balances, codes, uploads) lives only in memory and goes back to the
        // seed.json copy on reset or a new State, so nothing persists as a real server's data
        // would.
        db = seed.deepCopy();
        sms.clear();
        tokens.clear();
        verified.clear();
        uploads.clear();
    }

    synchronized Reply run(String cmd, JsonObject d) {
        try {
            return switch (cmd) {
                case "appLoginCheck" -> Account.loginCheck(this, d);
                case "version" -> Account.version(this);
                case "salerLogin" -> Account.login(this, d);
                case "appPhoneCheck" -> Account.phoneCheck(this, d);
                case "getIdentifyCode" -> Account.sendCode(this, d);
                case "identifyCodeCheck" -> Account.checkCode(this, d);
                case "salerRegist" -> Account.regist(this, d);
                case "updatePwd" -> Account.updatePwd(this, d);
                case "updateSaler" -> Account.updateSaler(this, d);
                case "getMyInfo" -> Account.myInfo(this, d);
                case "accountDetails" -> Account.details(this, d);
                case "boundBankCard" -> Account.bankCard(this, d);
                case "salerBandWX" -> Account.bandWx(this, d);
                case "unionPayCash" -> Account.withdraw(this, d, true);
                case "takeMoney" -> Account.withdraw(this, d, false);
                case "myAuthority" -> Trade.authority(this, d, true);
                case "addFriendAuthority" -> Trade.authority(this, d, false);
                case "attentionFirm" -> Trade.follow(this, d);
                case "recommendUser" -> Trade.recommendUser(this, d);
                case "queryNewGoods" -> Trade.newGoods(this, d);
                case "queryGoodsByBarCode" -> Trade.byBarCode(this, d);
                case "recommendGoods" -> Trade.recommend(this, d);
                case "myRecommendGoods" -> Trade.myRecommends(this, d);
                case "shelvesGoods" -> Trade.shelves(this, d);
                case "getMessage" -> Trade.messages(this, d);
                case "orderCount" -> Trade.orderCount(this, d);
                case "queryOrderDetails" -> Trade.orders(this, d);
                case "handleOrder" -> Trade.handleOrder(this, d);
                default -> new Reply(false, "unknown cmd", null);
            };
        } catch (Fail f) {
            return new Reply(false, f.getMessage(), null);
        } catch (RuntimeException e) {
            return new Reply(false, "参数错误", null);
        }
    }

    static Reply ok(String msg, JsonElement data) { return new Reply(true, msg, data); }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k, int def) {
        return s(o, k).isEmpty() ? def : o.get(k).getAsInt();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2)
            o.add((String) kv[n], kv[n + 1] instanceof JsonElement e ? e : G.toJsonTree(kv[n + 1]));
        return o;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static JsonArray page(List<JsonObject> l, String key, JsonObject d) {
        l.sort(Comparator.comparing((JsonObject o) -> s(o, key)).reversed());
        int from = Math.max(0, i(d, "startItem", 0)), n = i(d, "item", 10);
        JsonArray a = new JsonArray();
        for (int k = from; k < l.size() && k < from + n; k++) a.add(l.get(k));
        return a;
    }

    String url(String path) { return path.startsWith("/") ? base + path : path; }

    List<JsonObject> all(String key) {
        List<JsonObject> l = new ArrayList<>();
        db.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    JsonObject first(String key, String field, String value) {
        for (JsonObject o : all(key)) if (!value.isEmpty() && value.equals(s(o, field))) return o;
        return null;
    }

    JsonObject must(String key, String id, String msg) {
        JsonObject o = first(key, key.equals("users") ? "id" : key.equals("goods") ? "goodsId" : "orderId", id);
        if (o == null) throw new Fail(msg);
        return o;
    }

    JsonObject user(String id) { return must("users", id, "用户不存在"); }

    JsonObject find(String name) {
        JsonObject u = first("users", "userName", name);
        return u != null ? u : first("users", "phone", name);
    }

    JsonArray list(String key, String id) {
        JsonObject m = db.getAsJsonObject(key);
        if (!m.has(id)) m.add(id, new JsonArray());
        return m.getAsJsonArray(id);
    }

    JsonObject auth(String phone) { return db.getAsJsonObject("auth").getAsJsonObject(phone); }

    List<String> firms(String phone) {
        List<String> l = new ArrayList<>();
        JsonObject a = auth(phone);
        if (a != null) a.getAsJsonArray("firmIds").forEach(e -> l.add(e.getAsString()));
        return l;
    }

    String photo(JsonObject g) { return base + "/files/" + g.getAsJsonArray("photoPath").get(0).getAsString(); }
}
