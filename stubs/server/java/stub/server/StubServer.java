/*
 * Stand-in for the app's server, which cannot be had: a small working server on the JDK's HttpServer,
 * bound to 127.0.0.1. It decodes the app's Base64 command envelope, does each command's work on its own
 * state seeded from /seed.json, and also serves files, uploads, web pages and WeChat's sign-in service.
 */
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final State st;

    private StubServer(HttpServer http) {
        this.http = http;
        st = new State("http://127.0.0.1:" + http.getAddress().getPort());
        http.createContext("/app/", this::app);
        http.createContext("/files/", this::file);
        http.createContext("/page/", this::page);
        http.createContext("/sns/", this::sns);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] a) {
        System.out.println("stub server at " + start(a.length > 0 ? Integer.parseInt(a[0]) : 8686).base());
    }

    public String base() { return st.base; }

    public void reset() { st.reset(); }

    public String lastSms(String phone) {
        synchronized (st) { return st.sms.get(phone); }
    }

    public void setVersion(int code, String name) {
        synchronized (st) {
            JsonObject v = st.db.getAsJsonObject("version");
            v.addProperty("version", code);
            v.addProperty("versionName", name);
        }
    }

    /** A buyer orders goods through a seller; the seller sees it as an order to ship and a message. */
    public String placeOrder(String salersId, String goodsId, int number, String buyer) {
        synchronized (st) { return Trade.placeOrder(st, salersId, goodsId, number, buyer); }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }

    private static void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", State.G.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, State.Reply r) throws IOException {
        JsonObject o = State.obj("success", r.ok(), "message", r.msg());
        if (r.ok() || r.data() != null) o.addProperty("data", Base64.getEncoder().encodeToString(
                (r.data() == null ? "{}" : r.data().toString()).getBytes(StandardCharsets.UTF_8)));
        json(ex, o);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> m = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String p : q.split("&")) {
            int k = p.indexOf('=');
            if (k > 0) m.put(p.substring(0, k), URLDecoder.decode(p.substring(k + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private void app(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (ex.getRequestURI().getPath().endsWith("/upload")) {
            upload(ex, body);
            return;
        }
        State.Reply r;
        try {
            String b64 = new String(body, StandardCharsets.UTF_8).replaceAll("\\s", "").replace('-', '+').replace('_', '/');
            JsonObject req = JsonParser.parseString(new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            JsonObject d = req.has("data") && req.get("data").isJsonObject() ? req.getAsJsonObject("data") : new JsonObject();
            r = st.run(State.s(req, "cmd"), d);
        } catch (RuntimeException e) {
            r = new State.Reply(false, "请求格式错误", null);
        }
        reply(ex, r);
    }

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), t = new String(body, StandardCharsets.ISO_8859_1);
        int b = ct.indexOf("boundary="), part = t.indexOf("name=\"file\"");
        if (b < 0 || part < 0) {
            reply(ex, new State.Reply(false, "上传失败", null));
            return;
        }
        String bound = "\r\n--" + ct.substring(b + 9).split(";")[0].replace("\"", "").trim();
        int from = t.indexOf("\r\n\r\n", part) + 4, to = t.indexOf(bound, from);
        String name = "h" + UUID.randomUUID().toString().substring(0, 8) + ".png";
        synchronized (st) { st.uploads.put(name, Arrays.copyOfRange(body, from, to < 0 ? body.length : to)); }
        reply(ex, State.ok("上传成功", State.obj("imgUrlPath", st.base + "/files/upload/", "path", new String[] {name})));
    }

    private void file(HttpExchange ex) throws IOException {
        String n = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] b;
        if (n.startsWith("upload/")) {
            synchronized (st) { b = st.uploads.get(n.substring(7)); }
        } else try (InputStream in = n.contains("..") ? null : StubServer.class.getResourceAsStream("/files/" + n)) {
            b = in == null ? null : in.readAllBytes();
        }
        if (b == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream", b);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void page(HttpExchange ex) throws IOException {
        String n = ex.getRequestURI().getPath().substring("/page/".length()), title, body;
        Map<String, String> q = query(ex);
        synchronized (st) {
            switch (n) {
                case "about.html" -> {
                    title = "关于我们";
                    body = "<p>为销售商提供新品推荐、订单处理和账户管理。</p><p>当前版本 "
                            + esc(State.s(st.db.getAsJsonObject("version"), "versionName")) + "</p>";
                }
                case "question.html" -> {
                    title = "常见问题";
                    body = "<p><b>如何提现？</b><br>在我的账户中绑定银行卡或微信后申请提现，按比例收取手续费。</p>"
                            + "<p><b>如何推荐商品？</b><br>在商品详情中分享到微信即可。</p>";
                }
                case "agreement.html" -> {
                    title = "服务协议";
                    body = "<p>注册即表示您同意遵守平台的销售与结算规则，并对账户信息的真实性负责。</p>";
                }
                case "wuliu.html" -> {
                    title = "物流信息";
                    JsonObject o = st.first("orders", "trackingNumber", q.getOrDefault("postid", ""));
                    body = o == null ? "<p>未查到该运单的物流信息</p>" : "<p>快递公司：" + esc(State.s(o, "carrierCompany"))
                            + "</p><p>运单号：" + esc(State.s(o, "trackingNumber")) + "</p><p>" + esc(State.s(o, "handleTime"))
                            + " 卖家已发货</p>";
                }
                case "goods.html" -> {
                    Map<String, String> p = new HashMap<>();
                    for (String kv : q.getOrDefault("q", "").split("&")) p.put(kv.split("=")[0], kv.substring(kv.indexOf('=') + 1));
                    JsonObject g = st.first("goods", "goodsId", p.getOrDefault("goodsId", ""));
                    String price = p.getOrDefault("changeRecommendPrice", "");
                    title = g == null ? "商品不存在" : esc(State.s(g, "name"));
                    body = g == null ? "" : "<img src=\"" + st.photo(g) + "\"><p>￥" + esc(price.isEmpty() ? State.s(g, "price") : price) + "</p>";
                }
                default -> {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
            }
        }
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void sns(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String path = ex.getRequestURI().getPath();
        synchronized (st) {
            if (path.endsWith("/oauth2/access_token")) {
                // Any non-empty code is accepted here, and appid, secret and grant_type are never
                // read, while WeChat's oauth2/access_token checks all of them and accepts each
                // code only once.
                if (q.getOrDefault("code", "").isEmpty()) {
                    json(ex, State.obj("errcode", 40029, "errmsg", "invalid code"));
                    return;
                }
                String token = UUID.randomUUID().toString().replace("-", ""), openid = "o" + token.substring(0, 16);
                st.tokens.put(token, openid);
                // This reply has no refresh_token, which WeChat's reply carries. The expires_in
                // figure is not enforced: a token in this map stays valid until reset(), while
                // WeChat's tokens expire after that many seconds.
                json(ex, State.obj("access_token", token, "expires_in", 7200, "openid", openid, "scope", "snsapi_userinfo"));
            } else if (path.endsWith("/userinfo") && q.getOrDefault("openid", "").equals(st.tokens.get(q.get("access_token")))) {
                String o = q.get("openid");
                // The nickname is built from the openid, sex is always 1 and every user gets the
                // same avatar. WeChat's reply carries the user's real profile and also province,
                // city, country and privilege fields.
                json(ex, State.obj("openid", o, "nickname", "微信用户" + o.substring(1, 5), "sex", 1,
                        "headimgurl", st.base + "/files/head.png"));
            } else json(ex, State.obj("errcode", 40001, "errmsg", "invalid credential"));
        }
    }
}
