/*
 * Stand-in for the app server: the /rest/... calls of the app (sign-in by SMS code, products,
 * price comparison, commission, messages, sharing), the picture upload, download and thumbnail
 * addresses and the share pages, working on the seed data of /appserver/seed.json and the
 * pictures of /appserver/pics/ on the class path. SMS codes are not sent: they go to an outbox
 * printed on the console and read by lastSmsCode().
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServer implements HttpHandler {
    private static final Map<String, String> OUTBOX = new ConcurrentHashMap<>();
    private static final String FILE_PATH = "/WTCManager/file/resources/file.do";
    private static final int THUMB_SIZE = 100;

    private final List<HttpServer> mServers = new ArrayList<>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, JSONObject> mAgents = new HashMap<>();
    private final Map<String, JSONObject> mProducts = new LinkedHashMap<>();
    private final JSONObject mPrices;
    private final List<JSONObject> mOrders = new ArrayList<>();
    private final List<JSONObject> mMessages = new ArrayList<>();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, String[]> mCoupons = new HashMap<>();
    private final Map<String, byte[]> mPictures = new HashMap<>();
    private int mTransCount;

    private AppServer() throws Exception {
        JSONObject seed;
        try (InputStream in = AppServer.class.getResourceAsStream("/appserver/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray agents = seed.getJSONArray("agents");
        for (int i = 0; i < agents.length(); i++) {
            mAgents.put(agents.getJSONObject(i).getString("mobile"), agents.getJSONObject(i));
        }
        JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            mProducts.put(products.getJSONObject(i).getString("id"), products.getJSONObject(i));
        }
        mPrices = seed.getJSONObject("prices");
        mOrders.addAll(list(seed.getJSONArray("orders")));
        mMessages.addAll(list(seed.getJSONArray("messages")));
    }

    /** Starts one server on 127.0.0.1 at each port, all sharing the same fresh copy of the seed data. */
    public static AppServer start(int... ports) {
        try {
            AppServer server = new AppServer();
            for (int port : ports) {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                http.createContext("/", server);
                http.setExecutor(server.mExecutor);
                http.start();
                server.mServers.add(http);
            }
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("app server did not start", e);
        }
    }

    public void stop() {
        for (HttpServer http : mServers) {
            http.stop(0);
        }
        mExecutor.shutdownNow();
    }

    /** The last login code sent to this mobile, or null. */
    public static String lastSmsCode(String mobile) {
        return OUTBOX.get(mobile);
    }

    /** Runs the production and the test server of res/raw/config until the process is ended. */
    public static void main(String[] args) throws InterruptedException {
        start(18080, 18081);
        System.out.println("App server stand-in on http://127.0.0.1:18080 and http://127.0.0.1:18081");
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().trim();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/rest/")) {
                p.putAll(form(new String(body, StandardCharsets.UTF_8)));
                send(ex, 200, "application/json;charset=UTF-8", rest(path, p).toString());
            } else if (path.equals(FILE_PATH) && "upload".equals(p.get("method"))) {
                Map<String, byte[]> parts = multipart(body, type);
                String sid = parts.containsKey("session_id")
                        ? new String(parts.get("session_id"), StandardCharsets.UTF_8) : p.get("session_id");
                send(ex, 200, "application/json;charset=UTF-8", upload(sid, parts.get("file")).toString());
            } else if (path.equals(FILE_PATH)) {
                byte[] pic = picture(p.get("resourceId"));
                if (pic != null && "thumb".equals(p.get("method"))) {
                    pic = thumb(pic);
                }
                if (pic == null) {
                    send(ex, 404, "text/plain;charset=UTF-8", "图片不存在");
                } else {
                    send(ex, 200, pic[0] == (byte) 0x89 ? "image/png" : "image/jpeg", pic);
                }
            } else if (path.equals("/share/product/shareImage.html")) {
                send(ex, 200, "text/html;charset=UTF-8", page("分享赚佣金",
                        "登录后选择商品分享给好友，好友凭优惠码下单，您即可获得佣金。"));
            } else if (path.equals("/share/product/product.jsp")) {
                send(ex, 200, "text/html;charset=UTF-8", sharePage(p.get("coupon")));
            } else {
                send(ex, 404, "text/plain;charset=UTF-8", "Not Found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject rest(String path, Map<String, String> p) throws Exception {
        String call = path + "?method=" + p.get("method");
        String mobile = p.get("mobile");
        if (call.equals("/rest/user.do?method=sendLoginSMS")) {
            if (mobile == null || !mAgents.containsKey(mobile)) {
                return fail("该手机号未注册");
            }
            String code = String.format("%06d", mRandom.nextInt(1000000));
            mCodes.put(mobile, code);
            OUTBOX.put(mobile, code);
            System.out.println("[app server SMS] " + mobile + ": 您的登录验证码是" + code);
            return ok(new JSONObject());
        }
        if (call.equals("/rest/user.do?method=login")) {
            String code = mCodes.get(mobile);
            if (code == null || !code.equals(p.get("smsCode"))) {
                return fail("验证码错误");
            }
            mCodes.remove(mobile);
            JSONObject agent = mAgents.get(mobile);
            String sid = UUID.randomUUID().toString().replace("-", "");
            mSessions.put(sid, agent.getString("uid"));
            return ok(new JSONObject().put("session_id", sid).put("uid", agent.getString("uid"))
                    .put("mobile", mobile).put("factoryId", agent.getString("factoryId"))
                    .put("personName", agent.getString("personName")));
        }
        String uid = mSessions.get(p.get("session_id"));
        if (uid == null) {
            return fail("会话已过期，请重新登录");
        }
        JSONObject product = mProducts.get(p.get("productId"));
        switch (call) {
            case "/rest/user.do?method=logout":
                mSessions.remove(p.get("session_id"));
                return ok(new JSONObject());
            case "/rest/business/product.do?method=getProductList":
                return ok(productList(p));
            case "/rest/business/product.do?method=getProductDetail":
                return product == null ? fail("商品不存在") : ok(product(product));
            case "/rest/business/product.do?method=comparePrice": {
                if (product == null) {
                    return fail("商品不存在");
                }
                JSONObject prices = mPrices.getJSONObject(product.getString("id"));
                List<JSONObject> rows = list(prices.getJSONArray("list"));
                rows.sort(Comparator.comparing(o -> new BigDecimal(o.optString("price"))));
                return ok(new JSONObject().put("list", new JSONArray(rows))
                        .put("isFirstPub", prices.getBoolean("isFirstPub")));
            }
            case "/rest/business/commission.do?method=getSummary":
                return ok(summary(uid));
            case "/rest/business/commission.do?method=getList":
                return ok(commissionList(uid, p));
            case "/rest/business/commission.do?method=getProductCommissionRecords": {
                String from = p.getOrDefault("startTime", "0000-00-00");
                String to = p.getOrDefault("endTime", "9999-99-99");
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject o : orders(uid)) {
                    String day = o.getString("dealTime").substring(0, 10);
                    if (o.getString("productId").equals(p.get("productId"))
                            && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                        rows.add(new JSONObject().put("dealTime", o.getString("dealTime"))
                                .put("commission", o.getString("commission")));
                    }
                }
                return ok(new JSONObject().put("list", new JSONArray(rows)));
            }
            case "/rest/business/message.do?method=receiveMessages":
                return ok(receiveMessages(uid));
            case "/rest/business/message.do?method=removeMessages": {
                int removed = 0;
                for (Iterator<JSONObject> it = mMessages.iterator(); it.hasNext(); ) {
                    JSONObject m = it.next();
                    if (m.getString("uid").equals(uid) && m.optString("transId").equals(p.get("transId"))) {
                        it.remove();
                        removed++;
                    }
                }
                return ok(new JSONObject().put("count", removed));
            }
            case "/rest/business/share.do?method=getCouponCode":
                if (product == null) {
                    return fail("商品不存在");
                }
                if (!product.getBoolean("isPublished")) {
                    return fail("此商品已下架！");
                }
                for (Map.Entry<String, String[]> e : mCoupons.entrySet()) {
                    if (e.getValue()[0].equals(uid) && e.getValue()[1].equals(product.getString("id"))) {
                        return ok(new JSONObject().put("code", e.getKey()));
                    }
                }
                String code;
                do {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < 8; i++) {
                        sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(mRandom.nextInt(32)));
                    }
                    code = sb.toString();
                } while (mCoupons.containsKey(code));
                mCoupons.put(code, new String[] {uid, product.getString("id")});
                return ok(new JSONObject().put("code", code));
            case "/rest/business/share.do?method=sharedSuccess": {
                String[] coupon = mCoupons.get(p.get("code"));
                if (coupon == null) {
                    return fail("优惠码无效");
                }
                JSONObject shared = mProducts.get(coupon[1]);
                // Not clamped at 0: the app sends a share's report and its take-back from two threads,
                // so the take-back may arrive first.
                int count = shared.getInt("shareCount") + ("false".equals(p.get("isIncrease")) ? -1 : 1);
                shared.put("shareCount", count);
                return ok(new JSONObject().put("shareCount", shared.getInt("shareCount")));
            }
            default:
                return fail("不支持的请求");
        }
    }

    /** Every product whose name holds the name filter, sorted by the sort key, newest or largest first. */
    private JSONObject productList(Map<String, String> p) throws Exception {
        String name = p.getOrDefault("name", "").trim().toLowerCase();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject product : mProducts.values()) {
            if (product.getString("name").toLowerCase().contains(name)) {
                rows.add(product);
            }
        }
        String sort = p.getOrDefault("sort", "update_time");
        if (sort.equals("sales")) {
            rows.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("sales")).reversed());
        } else if (sort.equals("commission")) {
            rows.sort(Comparator.comparing((JSONObject o) -> new BigDecimal(o.optString("commission"))).reversed());
        } else {
            rows.sort(Comparator.comparing((JSONObject o) -> o.optString("updateTime")).reversed());
        }
        JSONObject data = page(rows, p);
        JSONArray list = data.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            list.put(i, product(list.getJSONObject(i)));
        }
        return data;
    }

    /** A product as the app reads it, with the days left of its promotion and the promotion's length. */
    private JSONObject product(JSONObject seed) throws Exception {
        return new JSONObject(seed.toString()).put("remainDays", daysLeft(seed.getString("endTime")))
                .put("discountDays", ChronoUnit.DAYS.between(LocalDate.parse(seed.getString("startTime")),
                        LocalDate.parse(seed.getString("endTime"))));
    }

    private static long daysLeft(String date) {
        return Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date.substring(0, 10))));
    }

    /** One row per product the user sold, largest commission first, and the total commission. */
    private JSONObject summary(String uid) throws Exception {
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject o : orders(uid)) {
            JSONObject product = mProducts.get(o.getString("productId"));
            JSONObject row = rows.get(product.getString("id"));
            if (row == null) {
                row = new JSONObject().put("productId", product.getString("id"))
                        .put("name", product.getString("name")).put("model", product.getString("model"))
                        .put("pics", product.getJSONArray("pics"))
                        .put("singProComm", "0.00").put("singProOrderCount", 0);
                rows.put(product.getString("id"), row);
            }
            BigDecimal commission = new BigDecimal(o.getString("commission"));
            row.put("singProComm", money(new BigDecimal(row.getString("singProComm")).add(commission)));
            row.put("singProOrderCount", row.getInt("singProOrderCount") + 1);
            total = total.add(commission);
        }
        List<JSONObject> list = new ArrayList<>(rows.values());
        list.sort(Comparator.comparing((JSONObject o) -> new BigDecimal(o.optString("singProComm"))).reversed());
        return new JSONObject().put("list", new JSONArray(list)).put("total", money(total));
    }

    /** The user's orders of one month ("yyyy-MM", none: all), a page of them, their total and count. */
    private JSONObject commissionList(String uid, Map<String, String> p) throws Exception {
        String month = p.getOrDefault("month", "").trim();
        List<JSONObject> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject o : orders(uid)) {
            if (o.getString("dealTime").startsWith(month)) {
                JSONObject product = mProducts.get(o.getString("productId"));
                rows.add(new JSONObject().put("dealTime", o.getString("dealTime"))
                        .put("commission", o.getString("commission")).put("productId", product.getString("id"))
                        .put("productName", product.getString("name")).put("pics", product.getJSONArray("pics")));
                total = total.add(new BigDecimal(o.getString("commission")));
            }
        }
        return page(rows, p).put("month", month).put("total", money(total)).put("orderCount", rows.size());
    }

    /** The user's messages not handed out yet, now under a new transId until removeMessages drops them. */
    private JSONObject receiveMessages(String uid) throws Exception {
        String transId = "t" + (++mTransCount);
        JSONArray list = new JSONArray();
        for (JSONObject m : mMessages) {
            if (m.getString("uid").equals(uid) && !m.has("transId")) {
                m.put("transId", transId);
                list.put(new JSONObject().put("id", m.getString("id")).put("type", m.getString("type"))
                        .put("text", m.getString("text")).put("time", m.getString("time"))
                        .put("data", m.get("data")));
            }
        }
        return new JSONObject().put("list", list).put("transId", list.length() > 0 ? transId : "");
    }

    /** The user's orders, newest first. */
    private List<JSONObject> orders(String uid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : mOrders) {
            if (o.optString("uid").equals(uid)) {
                rows.add(o);
            }
        }
        rows.sort(Comparator.comparing((JSONObject o) -> o.optString("dealTime")).reversed());
        return rows;
    }

    private static JSONObject page(List<JSONObject> rows, Map<String, String> p) throws Exception {
        int num = Integer.parseInt(p.getOrDefault("pageNum", "1"));
        int size = Integer.parseInt(p.getOrDefault("pageSize", "20"));
        int from = Math.min((num - 1) * size, rows.size());
        int to = Math.min(from + size, rows.size());
        return new JSONObject().put("list", new JSONArray(rows.subList(from, to))).put("hasMore", to < rows.size());
    }

    private synchronized JSONObject upload(String sid, byte[] file) throws Exception {
        if (!mSessions.containsKey(sid)) {
            return fail("会话已过期，请重新登录");
        }
        if (file == null || file.length == 0) {
            return fail("请选择要上传的图片");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        mPictures.put(id, file);
        return ok(new JSONObject().put("resourceId", id));
    }

    /** An uploaded picture, or a seed picture of /appserver/pics/, or null. */
    private synchronized byte[] picture(String id) throws IOException {
        if (id == null || mPictures.containsKey(id)) {
            return id == null ? null : mPictures.get(id);
        }
        if (!id.matches("\\w+")) {
            return null;
        }
        try (InputStream in = AppServer.class.getResourceAsStream("/appserver/pics/" + id + ".png")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** The picture scaled down to at most THUMB_SIZE pixels a side, in its own format (as it is if unreadable). */
    private static byte[] thumb(byte[] pic) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(pic));
        int side = image == null ? 0 : Math.max(image.getWidth(), image.getHeight());
        if (side <= THUMB_SIZE) {
            return pic;
        }
        int w = Math.max(1, image.getWidth() * THUMB_SIZE / side);
        int h = Math.max(1, image.getHeight() * THUMB_SIZE / side);
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, pic[0] == (byte) 0x89 ? "png" : "jpg", out);
        return out.toByteArray();
    }

    /** The page a shared link opens: the product with its coupon code; each visit is counted. */
    private synchronized String sharePage(String code) throws Exception {
        String[] coupon = code == null ? null : mCoupons.get(code);
        if (coupon == null) {
            return page("优惠码无效", "该优惠码不存在或已失效。");
        }
        JSONObject product = mProducts.get(coupon[1]);
        product.put("shareVisitCount", product.getInt("shareVisitCount") + 1);
        return page(product.getString("name"), "优惠价￥" + product.getString("discountPrice")
                + "（原价￥" + product.getString("originalPrice") + "），下单时输入优惠码 " + code + " 即可享受。");
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("success", true).put("data", data).put("message", "");
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("success", false).put("data", new JSONObject()).put("message", message);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String type) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) {
            return parts;
        }
        byte[] boundary = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int next = indexOf(body, boundary, pos + boundary.length);
            int headEnd = indexOf(body, blank, pos);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + blank.length, next - 2));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
