// Stands in for the app's backend (the old BikeAppService API, the new /app API, web pages, images and the APK download).
package bikeserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The backend stand-in on one port: every API path of both backends (envelope {header, body} in and out, state in
 * {@link Backend}), GET /BikeAppService/html/page.html, images, the APK download, and the test-only paths
 * POST /stub/pay/confirm {"orderId"}, POST /stub/bike/lock {"bikeNum"} and POST /stub/bike/park {"bikeNum"}.
 */
public class BikeServer {

    private static final String OLD = "/BikeAppService/";

    private final HttpServer http;
    private final Backend backend = new Backend();

    private BikeServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts a server on the port (0 = any free port). */
    public static BikeServer start(int port) {
        try {
            BikeServer server = new BikeServer(port);
            server.http.start();
            System.out.println("[BikeServer] listening on " + server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start BikeServer on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** The last SMS code sent to the number (any type), or null. */
    public String lastSmsCode(String telno) {
        return backend.lastSmsCode(telno);
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path);
            } else {
                post(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void post(HttpExchange ex, String path) throws IOException {
        // The old /BikeAppService/ prefix and the bare /app paths reduce to the same route key, so
        // in this stub one handler answers both backends' versions of an endpoint from the same
        // shared state.
        String route = path.startsWith(OLD) ? path.substring(OLD.length()) : path.substring(1);
        JsonObject in;
        try {
            in = Backend.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (JsonParseException e) {
            in = null;
        }
        JsonObject header = new JsonObject(), out = new JsonObject();
        Object body;
        try {
            if (in == null) {
                throw new Backend.Fail("199", "请求格式错误");
            }
            JsonObject reqHeader = in.has("header") && in.get("header").isJsonObject() ? in.getAsJsonObject("header") : null;
            JsonObject reqBody = in.has("body") && in.get("body").isJsonObject() ? in.getAsJsonObject("body") : in;
            synchronized (backend) {
                body = dispatch(route, backend.caller(reqHeader), reqBody);
            }
            if (body == null) {
                send(ex, 404, "text/plain; charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            header.addProperty("retCode", "0");
            header.addProperty("retDesc", "成功");
        } catch (Backend.Fail f) {
            header.addProperty("retCode", f.code);
            header.addProperty("retDesc", f.getMessage());
            body = new JsonObject();
        }
        out.add("header", header);
        out.add("body", (JsonObject) body);
        System.out.println("[BikeServer] " + path + " -> " + header.get("retCode").getAsString()
                + " " + header.get("retDesc").getAsString());
        send(ex, 200, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** One handler per path suffix; null = unknown path. */
    private Object dispatch(String route, Backend.User u, JsonObject b) {
        switch (route) {
            case "app/system/initData": return backend.initData();
            case "app/sms/send": return backend.smsSend(b);
            case "app/user/login": return backend.login(b);
            case "app/user/query":
            case "app/account/info": return backend.userJson(Backend.need(u));
            case "app/query/borrowStatus": return backend.borrowStatus(Backend.need(u));
            case "app/query/bikeInfo":
            case "app/query/bikeTatol": return backend.bikeInfo(b);
            case "app/query/stationInfo": return backend.stationInfo(b);
            case "app/query/pushInfo": return backend.pushInfo(b);
            case "app/query/privDetail": return backend.privDetail(b);
            case "app/query/lastRecord": return backend.lastRecord(Backend.need(u));
            case "app/query/bikeRecord":
            case "app/trip/queryTatol": return backend.bikeRecord(Backend.need(u), b);
            case "app/query/bikeRecordSum": return backend.bikeRecordSum(Backend.need(u), b);
            case "app/query/tradeDetail": return backend.tradeDetail(Backend.need(u), b);
            case "app/query/fetchDetail": return backend.fetchDetail(Backend.need(u), b);
            case "app/account/certificate": return backend.certificate(Backend.need(u), b);
            case "app/account/queryDeposit": return backend.queryDeposit();
            case "app/account/sign": return backend.sign(Backend.need(u), b);
            case "app/account/recharge": return backend.recharge(Backend.need(u), b);
            case "app/account/terminate": return backend.terminate(Backend.need(u));
            case "app/account/termination_payment": return backend.terminationPayment(Backend.need(u), b);
            case "app/account/fetch_judge": return backend.fetchJudge(Backend.need(u));
            case "app/account/fetch": return backend.fetch(Backend.need(u), b);
            case "app/bike/borrowByScan":
            case "app/bike/borrowForShare":
            case "app/bike/ShareLendByScan": return backend.borrow(Backend.need(u), b);
            case "app/bike/boothLendBike": return backend.boothLend(Backend.need(u), b);
            case "app/bike/boothRepayBike": return backend.boothRepay(Backend.need(u), b);
            case "app/bike/appRepayBike": return backend.appRepay(Backend.need(u), b);
            case "app/bike/uploadTrack": return backend.uploadTrack(Backend.need(u), b);
            case "app/complain/add": return backend.complain(u, b);
            case "stub/pay/confirm": return backend.payConfirm(b);
            case "stub/bike/lock": return backend.lockShut(b);
            case "stub/bike/park": return backend.lockParked(b);
            default: return null;
        }
    }

    private void get(HttpExchange ex, String path) throws IOException {
        if ((OLD + "html/page.html").equals(path)) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            send(ex, 200, "text/html; charset=UTF-8", page(q.get("type"), q.get("cityCode")).getBytes(StandardCharsets.UTF_8));
        } else if ((OLD + "app/system/downloadAPK").equals(path)) {
            send(ex, 200, "application/vnd.android.package-archive", apk());
        } else if (path.startsWith(OLD + "images/")) {
            // Every image name yields a generated solid-colour PNG whose colour comes from the
            // hash of the whole path, so the same path always gives the same colour; this stub
            // serves no stored pictures.
            send(ex, 200, "image/png", png(path.hashCode()));
        } else {
            send(ex, 404, "text/plain; charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The web page of a WebViewActivity type; settings and service pages call the app's naiveObj bridge. */
    private static String page(String type, String cityCode) {
        String title, content;
        // Each page type is built in place from fixed text, and only the settings page uses a
        // query value (cityCode); any other query parameter is ignored.
        switch (type == null ? "" : type) {
            case "1":
                title = "系统设置";
                content = "<p>当前城市：" + cityCode + "</p><button id=\"exit\" onclick=\"naiveObj.exit()\">退出登录</button>";
                break;
            case "2":
                title = "客服中心";
                content = "<button id=\"lockError\" onclick=\"naiveObj.lockError()\">还车未结算</button>"
                        + "<button id=\"lockFault\" onclick=\"naiveObj.lockFault()\">开锁失败</button>"
                        + "<button id=\"malfuntion\" onclick=\"naiveObj.malfuntion()\">车辆故障</button>";
                break;
            case "3": title = "计费规则"; content = "<p>每半小时0.5元，不足半小时按半小时计。</p>"; break;
            case "4": title = "使用帮助"; content = "<p>缴纳押金并充值后，扫描车身二维码或输入车辆编号即可开锁骑行。</p>"; break;
            case "6": title = "红包攻略"; content = "<p>骑行地图上的红包车并规范停车即可获得红包，满10元可提现。</p>"; break;
            case "7": title = "常见问题"; content = "<p>押金可随时申请退还，银联支付的押金退回银行卡。</p>"; break;
            case "8": title = "停车规则"; content = "<p>请在电子围栏内的停车点停车并关锁，围栏外无法还车。</p>"; break;
            case "11": title = "临时停车"; content = "<p>临时停车期间照常计费，请锁好车辆。</p>"; break;
            default: title = "页面"; content = "<p>页面类型 " + type + "</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + content + "</body></html>";
    }

    /** A small solid-colour 64x32 PNG, colour chosen by the seed. */
    static byte[] png(int seed) throws IOException {
        int w = 64, h = 32;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(seed >> 16 & 0xff);
                raw.write(seed >> 8 & 0xff);
                raw.write(seed & 0xff);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(9))) {
            raw.writeTo(d);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A small zip named like an APK (the update download). */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.ixtarex.bike\"/>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
