// Part of the stand-in for the app's server (see StubServer): firms, goods, recommendations, orders and messages.
package stub.server;

import static stub.server.State.i;
import static stub.server.State.obj;
import static stub.server.State.ok;
import static stub.server.State.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import stub.server.State.Fail;
import stub.server.State.Reply;

final class Trade {
    static Reply authority(State st, JsonObject d, boolean follow) {
        String p = s(d, "phone"), f = s(st.auth(p), "follow");
        JsonArray a = new JsonArray();
        for (String id : st.firms(p)) {
            JsonObject r = obj("firmId", id, "company", s(st.first("firms", "firmId", id), "company"));
            if (follow) r.addProperty("receiveGoods", id.equals(f) ? 1 : 0);
            a.add(r);
        }
        return ok("", a);
    }

    static Reply follow(State st, JsonObject d) {
        String p = s(d, "phone"), f = d.getAsJsonArray("firmIds").get(0).getAsString();
        if (!st.firms(p).contains(f)) throw new Fail("未获该厂商授权");
        st.auth(p).addProperty("follow", f);
        return ok("关注成功", null);
    }

    static Reply recommendUser(State st, JsonObject d) {
        String p = s(d, "phone"), my = s(d, "myPhone");
        JsonArray f = d.getAsJsonArray("firmIds");
        if (s(d, "name").isEmpty()) throw new Fail("姓名不能为空");
        if (!p.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
        if (p.equals(my)) throw new Fail("不能推荐自己");
        if (f == null || f.isEmpty()) throw new Fail("请选择授权厂商");
        for (JsonElement e : f) if (!st.firms(my).contains(e.getAsString())) throw new Fail("无权授权该厂商");
        JsonObject auth = st.db.getAsJsonObject("auth");
        if (!auth.has(p)) auth.add(p, obj("firmIds", new JsonArray(), "follow", ""));
        List<String> had = st.firms(p);
        for (JsonElement e : f) if (!had.contains(e.getAsString())) auth.getAsJsonObject(p).getAsJsonArray("firmIds").add(e);
        return ok("推荐成功", null);
    }

    private static JsonObject listItem(State st, JsonObject g) {
        JsonArray ps = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("attribute")) {
            JsonObject a = e.getAsJsonObject();
            ps.add(obj("param", s(a, "name"), "param_value", a.get("value").toString()));
        }
        return obj("goodsId", s(g, "goodsId"), "barCode", s(g, "barCode"), "firmId", s(g, "firmId"), "name", s(g, "name"),
                "price", s(g, "price"), "date", s(g, "date"), "photoPath", st.photo(g), "Param", ps);
    }

    static Reply newGoods(State st, JsonObject d) {
        String p = s(d, "phone"), f = s(st.auth(p), "follow");
        List<String> firms = st.firms(p);
        if (firms.isEmpty()) throw new Fail("暂无授权厂商");
        if (!firms.contains(f)) f = firms.get(0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : st.all("goods")) if (f.equals(s(g, "firmId"))) l.add(listItem(st, g));
        return ok("", State.page(l, "date", d));
    }

    static Reply byBarCode(State st, JsonObject d) {
        JsonObject g = st.first("goods", "barCode", s(d, "barCode")), u = st.user(s(d, "id"));
        if (g == null) throw new Fail("未找到该商品");
        JsonObject r = g.deepCopy();
        r.addProperty("path", st.base + "/files/");
        r.addProperty("authority", st.firms(s(u, "phone")).contains(s(g, "firmId")) ? 1 : 2);
        r.addProperty("webSite", st.base + "/page/goods.html?q=goodsId%3D" + s(g, "goodsId") + "%26salersId%3D"
                + s(u, "id") + "%26changeRecommendPrice%3D");
        return ok("", r);
    }

    static Reply recommend(State st, JsonObject d) {
        JsonObject u = st.user(s(d, "salersId")), g = st.must("goods", s(d, "goodsId"), "商品不存在");
        if (!st.firms(s(u, "phone")).contains(s(g, "firmId"))) throw new Fail("没有销售权限");
        JsonArray l = st.list("recommends", s(u, "id"));
        l.asList().removeIf(e -> s(g, "goodsId").equals(s(e.getAsJsonObject(), "goodsId")));
        l.add(obj("goodsId", s(g, "goodsId"), "price", s(d, "price").isEmpty() ? s(g, "price") : s(d, "price"),
                "date", State.now()));
        return ok("推荐成功", null);
    }

    static Reply myRecommends(State st, JsonObject d) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : st.list("recommends", s(st.user(s(d, "id")), "id"))) {
            JsonObject r = e.getAsJsonObject(), g = listItem(st, st.must("goods", s(r, "goodsId"), "商品不存在"));
            g.add("price", r.get("price"));
            g.add("date", r.get("date"));
            l.add(g);
        }
        JsonArray a = State.page(l, "date", d);
        return ok("", a.isEmpty() ? new JsonObject() : a);
    }

    static Reply shelves(State st, JsonObject d) {
        JsonArray ids = d.getAsJsonArray("goodsIds");
        if (ids == null || ids.isEmpty()) throw new Fail("请选择商品");
        st.list("recommends", s(st.user(s(d, "salersId")), "id")).asList()
                .removeIf(e -> ids.contains(e.getAsJsonObject().get("goodsId")));
        return ok("删除成功", null);
    }

    static Reply messages(State st, JsonObject d) {
        String id = s(st.user(s(d, "id")), "id"), c = s(d, "dateTime");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : st.all("orders"))
            if (id.equals(s(o, "salersId"))) {
                JsonObject g = st.must("goods", s(o, "goodsId"), "商品不存在");
                l.add(obj("operation", "0", "dateTime", s(o, "orderTime"), "money", s(o, "money"), "payType", s(o, "payType"),
                        "goodsInfo", s(g, "name") + " ×" + s(o, "number"), "orderId", s(o, "orderId"),
                        "buyer", s(o, "customerName"), "explain", s(o, "explains"), "photoPath", st.photo(g)));
            }
        st.list("messages", id).forEach(e -> l.add(e.getAsJsonObject()));
        l.removeIf(m -> s(m, "dateTime").compareTo(c) <= 0);
        l.sort(Comparator.comparing(m -> s(m, "dateTime")));
        List<JsonObject> out = new ArrayList<>(l.subList(0, Math.min(l.size(), d.get("count").getAsInt())));
        Collections.reverse(out);
        return ok("", State.G.toJsonTree(out));
    }

    private static int tab(JsonObject o) {
        return i(o, "refundStatus", 0) != 0 ? 3 : i(o, "deliveryStatus", 1);
    }

    private static List<JsonObject> orders(State st, String salersId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : st.all("orders")) if (salersId.equals(s(o, "salersId"))) l.add(o);
        return l;
    }

    static Reply orderCount(State st, JsonObject d) {
        int[] n = new int[4];
        for (JsonObject o : orders(st, s(st.user(s(d, "salersId")), "id"))) n[tab(o)]++;
        return ok("", obj("deliver", n[1], "netDelivery", n[2], "refund", n[3]));
    }

    private static JsonObject out(State st, JsonObject o) {
        JsonObject r = o.deepCopy(), g = st.must("goods", s(o, "goodsId"), "商品不存在");
        r.addProperty("goodsName", s(g, "name"));
        r.addProperty("photoPath", st.photo(g));
        return r;
    }

    static Reply orders(State st, JsonObject d) {
        String sid = s(d, "salersId");
        if (d.has("orderId")) {
            JsonObject o = st.must("orders", s(d, "orderId"), "订单不存在");
            if (!sid.isEmpty() && !sid.equals(s(o, "salersId"))) throw new Fail("订单不存在");
            JsonArray a = new JsonArray();
            a.add(out(st, o));
            return ok("", a);
        }
        int t = i(d, "deliveryStatus", 1);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : orders(st, s(st.user(sid), "id"))) if (tab(o) == t) l.add(out(st, o));
        return ok("", State.page(l, "orderTime", d));
    }

    static Reply handleOrder(State st, JsonObject d) {
        JsonObject o = st.must("orders", s(d, "orderId"), "订单不存在");
        String msg = "备注已保存";
        if (d.has("refundStatus")) {
            if (i(o, "refundStatus", 0) != 0) throw new Fail("该订单已申请退款");
            String ra = s(d, "refundAmount");
            if (!ra.isEmpty() && new BigDecimal(ra).compareTo(new BigDecimal(s(o, "money"))) > 0) throw new Fail("退款金额超出订单金额");
            o.addProperty("refundStatus", 1);
            o.addProperty("handleTime", State.now());
            msg = "退款申请已提交";
        } else if (i(d, "deliveryStatus", 0) == 2) {
            if (tab(o) != 1) throw new Fail(i(o, "refundStatus", 0) != 0 ? "订单退款中，不能发货" : "订单已发货");
            int w = i(d, "expressWay", 1);
            if (w == 1) {
                if (s(d, "trackingNumber").isEmpty()) throw new Fail("快递单号不能为空");
                for (String k : List.of("trackingNumber", "carrierCompany", "carrierNumber")) o.addProperty(k, s(d, k));
            }
            o.addProperty("deliveryStatus", 2);
            o.addProperty("expressWay", w);
            o.addProperty("handleTime", State.now());
            msg = "发货成功";
        }
        if (d.has("remarks")) o.addProperty("remarks", s(d, "remarks"));
        return ok(msg, null);
    }

    static String placeOrder(State st, String salersId, String goodsId, int number, String buyer) {
        JsonObject g = st.must("goods", goodsId, "商品不存在");
        String id = "O" + (1001 + st.db.getAsJsonArray("orders").size());
        st.db.getAsJsonArray("orders").add(obj("orderId", id, "salersId", salersId, "goodsId", goodsId, "number", number,
                "money", new BigDecimal(s(g, "price")).multiply(BigDecimal.valueOf(number)).toPlainString(),
                "payType", "微信支付", "orderTime", State.now(), "customerName", buyer, "customerPhone", "",
                "customerAddress", "", "deliveryStatus", 1, "refundStatus", 0, "expressWay", 0, "remarks", "", "handleTime", ""));
        return id;
    }
}
