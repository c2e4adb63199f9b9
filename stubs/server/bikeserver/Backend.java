// Stands in for the app's backend: the business state and rules behind BikeServer (in memory, seeded from seed.json).
package bikeserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, bikes, stations, rides, payment orders and the rules of every API path. Each handler takes the
 * caller (may be null) and the request body and returns the answer body; a refusal throws {@link Fail}.
 */
class Backend {

    /** A refusal: retCode and the text the app toasts. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    static class City {
        String cityCode, name;
        LinkedHashMap<String, String> parameters;
        int feeMinutes, feeCents;
    }

    static class Bike {
        String bikeNum, deviceId, boothKey, conKey, lockType;
        double lat, lng;
        int redBike, redMoney;
        transient User rider;
    }

    static class Station {
        String address, borrow_count, park_count;
        double lat, lng;
    }

    static class User {
        String telno, cardCode, password, cityId;
        String certType = "", certId = "", cusName = "", signStatus = "0", userType = "0";
        String depositPayMode = "";
        long balance, deposit, redEnvelope;
        JsonObject accounts = new JsonObject();
        transient Ride ride;
        transient List<Ride> rides = new ArrayList<>();
        transient List<JsonObject> trades = new ArrayList<>(), fetches = new ArrayList<>();
    }

    static class Ride {
        String orderId, bikeNum, lendTime, phoneLsh, returnTime, node = "";
        String trackStr = "", distance = "0", caloriecsp = "0", perhour = "0";
        long duration, fee;
        int redBike, redMoney;
        boolean open = true;
        /** Temporarily locked by the rider: the ride and its billing go on, borrowStatus answers "3". */
        boolean parked;
    }

    static class Order {
        String orderId, kind, payMode;
        long amount;
        User user;
        boolean paid;
    }

    static class Seed {
        City city;
        JsonArray appInfo, banners, messages, coupons;
        List<User> users;
        List<Bike> bikes;
        List<Station> stations;
    }

    private final Seed seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Bike> bikes = new LinkedHashMap<>();
    /**
     * Codes live only in this map and in lastCodes; smsSend prints them to standard output and
     * never sends a text message, so a code login needs the code taken from that output or from
     * lastSmsCode.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    final List<JsonObject> complaints = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long sequence = 1000;

    /**
     * All users, bikes, codes and orders are held in memory and seeded from seed.json each time a
     * Backend is built, so each new instance starts from the seed and nothing outlives it.
     */
    Backend() {
        seed = new Gson().fromJson(new InputStreamReader(
                Backend.class.getResourceAsStream("/bikeserver/seed.json"), StandardCharsets.UTF_8), Seed.class);
        for (User u : seed.users) {
            users.put(u.telno, u);
        }
        for (Bike b : seed.bikes) {
            bikes.put(b.bikeNum, b);
        }
    }

    // ---------------------------------------------------------------- identity and SMS

    /** The caller: header cardCode, else telno, else phoneNum; null when none names a known user. */
    User caller(JsonObject header) {
        String cardCode = str(header, "cardCode");
        if (!cardCode.isEmpty()) {
            for (User u : users.values()) {
                if (cardCode.equals(u.cardCode)) {
                    return u;
                }
            }
            return null;
        }
        String telno = str(header, "telno");
        return users.get(telno.isEmpty() ? str(header, "phoneNum") : telno);
    }

    static User need(User u) {
        if (u == null) {
            throw new Fail("100", "用户不存在，请重新登录");
        }
        return u;
    }

    synchronized String lastSmsCode(String telno) {
        return lastCodes.get(telno);
    }

    JsonObject smsSend(JsonObject b) {
        String telno = telno(b);
        if (telno.isEmpty()) {
            throw new Fail("199", "请输入手机号");
        }
        String type = str(b, "type").isEmpty() ? "4" : str(b, "type");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(telno + "|" + type, code);
        lastCodes.put(telno, code);
        // Standard output takes the place of the phone here; no SMS service is called.
        System.out.println("[BikeServer] SMS to " + telno + " (type " + type + "): 验证码 " + code);
        return new JsonObject();
    }

    private void checkCode(String telno, String type, String code) {
        String key = telno + "|" + type;
        if (code.isEmpty() || !code.equals(smsCodes.get(key))) {
            throw new Fail("110", "验证码错误");
        }
        smsCodes.remove(key);
    }

    /** Code login (old type "1" and the new API) or password login; a code login creates the user. */
    JsonObject login(JsonObject b) {
        String telno = telno(b);
        if (telno.isEmpty()) {
            throw new Fail("199", "请输入手机号");
        }
        User u = users.get(telno);
        if (b.has("password")) {
            if (u == null || u.password == null || !u.password.equals(str(b, "password"))) {
                throw new Fail("111", "账号或密码错误");
            }
            return userJson(u);
        }
        checkCode(telno, "4", str(b, "verifyCode"));
        if (u == null) {
            u = new User();
            u.telno = telno;
            u.cardCode = String.valueOf(100000000L + users.size() + 1);
            users.put(telno, u);
        }
        return userJson(u);
    }

    /** UserModel (plus phoneNum for UserInfo). */
    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("telno", u.telno);
        o.addProperty("phoneNum", u.telno);
        o.addProperty("cardCode", u.cardCode);
        o.addProperty("certType", u.certType);
        o.addProperty("certId", u.certId);
        o.addProperty("cusName", u.cusName);
        o.addProperty("balance", String.valueOf(u.balance));
        o.addProperty("deposit", String.valueOf(u.deposit));
        o.addProperty("signStatus", u.signStatus);
        o.addProperty("borrowStatus", borrowStatusOf(u));
        Ride r = u.ride;
        Bike bike = r == null ? null : bikes.get(r.bikeNum);
        o.addProperty("rfid", r == null ? "" : r.bikeNum);
        o.addProperty("deviceId", bike == null ? "" : nz(bike.deviceId));
        o.addProperty("conKey", bike == null ? "" : nz(bike.conKey));
        o.addProperty("boothKey", bike == null ? "" : nz(bike.boothKey));
        o.addProperty("orderId", r == null ? "" : r.orderId);
        o.addProperty("lendTime", r == null ? "" : r.lendTime);
        o.addProperty("redEnvelope", String.valueOf(u.redEnvelope));
        o.addProperty("userType", u.userType);
        return o;
    }

    /** "0" no ride, "1" riding, "3" in temporary parking. */
    private static String borrowStatusOf(User u) {
        return u.ride == null ? "0" : u.ride.parked ? "3" : "1";
    }

    JsonObject borrowStatus(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("borrowStatus", borrowStatusOf(u));
        return o;
    }

    // ---------------------------------------------------------------- configuration and queries

    JsonObject initData() {
        JsonObject o = new JsonObject();
        JsonArray params = new JsonArray();
        for (Map.Entry<String, String> e : seed.city.parameters.entrySet()) {
            JsonObject p = new JsonObject();
            p.addProperty("property", e.getKey());
            p.addProperty("propValue", e.getValue());
            params.add(p);
        }
        o.add("parameters", params);
        o.add("bannerVer", seed.banners);
        o.add("appInfo", seed.appInfo);
        return o;
    }

    private long param(String name) {
        return Long.parseLong(seed.city.parameters.get(name));
    }

    /** Bikes within `distance` metres of the point (all bikes when no point is given). */
    JsonObject bikeInfo(JsonObject b) {
        JsonArray rows = new JsonArray();
        for (Bike bike : bikes.values()) {
            if (bike.rider == null && near(b, bike.lat, bike.lng)) {
                JsonObject row = new JsonObject();
                row.addProperty("bikeNum", bike.bikeNum);
                row.addProperty("redBike", bike.redBike);
                JsonObject loc = new JsonObject();
                loc.addProperty("type", "Point");
                JsonArray c = new JsonArray();
                c.add(bike.lng);
                c.add(bike.lat);
                loc.add("coordinates", c);
                row.add("location", loc);
                rows.add(row);
            }
        }
        return rows(rows, rows.size());
    }

    /** Stations within `distance` metres; answered in BD-09 as the app expects. */
    JsonObject stationInfo(JsonObject b) {
        JsonArray rows = new JsonArray();
        for (Station s : seed.stations) {
            if (near(b, s.lat, s.lng)) {
                double[] bd = Geo.wgs84ToBd09(s.lat, s.lng);
                JsonObject row = new JsonObject();
                row.addProperty("latitude", String.valueOf(bd[0]));
                row.addProperty("longitude", String.valueOf(bd[1]));
                row.addProperty("address", s.address);
                row.addProperty("borrow_count", s.borrow_count);
                row.addProperty("park_count", s.park_count);
                rows.add(row);
            }
        }
        return rows(rows, rows.size());
    }

    private static boolean near(JsonObject b, double lat, double lng) {
        try {
            double pLat = Double.parseDouble(str(b, "latitude")), pLng = Double.parseDouble(str(b, "longitude"));
            return Geo.haversine(pLat, pLng, lat, lng) <= Double.parseDouble(str(b, "distance"));
        } catch (NumberFormatException e) {
            return !b.has("latitude");
        }
    }

    JsonObject pushInfo(JsonObject b) {
        List<JsonElement> all = new ArrayList<>();
        seed.messages.forEach(all::add);
        all.sort((x, y) -> str(y.getAsJsonObject(), "sendTime").compareTo(str(x.getAsJsonObject(), "sendTime")));
        JsonObject o = page(all, b);
        o.addProperty("count", all.size());
        return o;
    }

    JsonObject privDetail(JsonObject b) {
        List<JsonElement> all = new ArrayList<>();
        seed.coupons.forEach(all::add);
        return page(all, b);
    }

    // ---------------------------------------------------------------- account

    JsonObject certificate(User u, JsonObject b) {
        String name = str(b, "cusName"), id = str(b, "certId").toUpperCase();
        if (name.isEmpty()) {
            throw new Fail("140", "请输入真实姓名");
        }
        if (!Geo.validId(id)) {
            throw new Fail("141", "身份证号码不正确");
        }
        u.cusName = name;
        u.certType = str(b, "certType").isEmpty() ? "00" : str(b, "certType");
        u.certId = id;
        u.cityId = str(b, "cityId");
        JsonObject o = new JsonObject();
        o.addProperty("signStatus", u.deposit > 0 ? "1" : "0");
        return o;
    }

    JsonObject queryDeposit() {
        JsonObject o = new JsonObject();
        o.addProperty("deposit", seed.city.parameters.get("DEPOSIT"));
        return o;
    }

    /** account/sign: a deposit order; stays unpaid until /stub/pay/confirm. */
    JsonObject sign(User u, JsonObject b) {
        if (u.deposit > 0) {
            throw new Fail("150", "您已缴纳押金");
        }
        long amount = cents(b, "deposit");
        if (amount != param("DEPOSIT")) {
            throw new Fail("151", "押金金额应为" + param("DEPOSIT") / 100 + "元");
        }
        return order(u, "deposit", str(b, "payMode"), amount);
    }

    /** account/recharge: a balance order; stays unpaid until /stub/pay/confirm. */
    JsonObject recharge(User u, JsonObject b) {
        long amount = cents(b, "payAmount");
        if (amount < param("RECHARGE_MIN")) {
            throw new Fail("152", "充值金额不能少于" + param("RECHARGE_MIN") / 100 + "元");
        }
        if (u.balance + amount > param("BALANCE_LIMIT")) {
            throw new Fail("153", "账户余额不能超过" + param("BALANCE_LIMIT") / 100 + "元");
        }
        return order(u, "balance", str(b, "payMode"), amount);
    }

    private JsonObject order(User u, String kind, String payMode, long amount) {
        if (!payMode.matches("[1234]")) {
            throw new Fail("154", "不支持的支付方式");
        }
        Order o = new Order();
        o.orderId = now() + (++sequence);
        o.kind = kind;
        o.payMode = payMode;
        o.amount = amount;
        o.user = u;
        orders.put(o.orderId, o);
        String payInfo;
        if ("2".equals(payMode)) {
            JsonObject wx = new JsonObject();
            // The app id is a placeholder value, and the sign two lines below is random hex rather
            // than a signature computed over the other fields the way WeChat Pay signs a prepay
            // order.
            wx.addProperty("appid", "YOUR_WECHAT_APP_ID");
            wx.addProperty("partnerid", "1900000109");
            wx.addProperty("prepayid", o.orderId);
            wx.addProperty("noncestr", Long.toHexString(random.nextLong()));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("package", "Sign=WXPay");
            wx.addProperty("sign", Long.toHexString(random.nextLong()).toUpperCase());
            payInfo = wx.toString();
        } else if ("3".equals(payMode)) {
            // This order string carries only out_trade_no, subject and total_fee, with no sign
            // field like the ones in Alipay's signed order strings.
            payInfo = "out_trade_no=\"" + o.orderId + "\"&subject=\"" + ("deposit".equals(kind) ? "押金" : "充值")
                    + "\"&total_fee=\"" + String.format("%.2f", amount / 100.0) + "\"";
        } else {
            payInfo = o.orderId;
        }
        JsonObject r = new JsonObject();
        r.addProperty("orderId", o.orderId);
        r.addProperty("payInfo", payInfo);
        r.addProperty("payAmount", String.valueOf(amount));
        return r;
    }

    /** Test-only: the payment provider confirms an order; credits the deposit or the balance once. */
    JsonObject payConfirm(JsonObject b) {
        // Orders here are paid only through this test path; no notice from a payment provider ever
        // reaches this class.
        Order o = orders.get(str(b, "orderId"));
        if (o == null) {
            throw new Fail("155", "订单不存在");
        }
        if (!o.paid) {
            o.paid = true;
            if ("deposit".equals(o.kind)) {
                o.user.deposit = o.amount;
                o.user.depositPayMode = o.payMode;
                o.user.signStatus = "1";
                trade(o.user, "4", o.payMode, o.amount);
            } else {
                o.user.balance += o.amount;
                trade(o.user, "1", o.payMode, o.amount);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("orderId", o.orderId);
        r.addProperty("paid", "1");
        return r;
    }

    /** terminate: refunds the deposit, or "130" when a UnionPay deposit needs a bank card refund. */
    JsonObject terminate(User u) {
        checkRefundable(u);
        if ("1".equals(u.depositPayMode) || "4".equals(u.depositPayMode)) {
            throw new Fail("130", "银联押金需退回银行卡，请填写银行卡号");
        }
        // The refund is only recorded as a type "3" trade and the deposit cleared; no money goes
        // back through any payment channel.
        refund(u);
        return new JsonObject();
    }

    JsonObject terminationPayment(User u, JsonObject b) {
        if (str(b, "bankAcct").isEmpty()) {
            throw new Fail("133", "请填写银行卡号");
        }
        checkRefundable(u);
        // The bank account is only stored on the user; no transfer to it is made.
        u.accounts.addProperty("bankAcct", str(b, "bankAcct"));
        refund(u);
        return new JsonObject();
    }

    private void checkRefundable(User u) {
        if (u.deposit <= 0) {
            throw new Fail("131", "您未缴纳押金");
        }
        if (u.ride != null) {
            throw new Fail("132", "骑行中不能退押金");
        }
    }

    private void refund(User u) {
        trade(u, "3", u.depositPayMode, u.deposit);
        u.deposit = 0;
        u.signStatus = "0";
        u.depositPayMode = "";
    }

    private void trade(User u, String type, String payMode, long amount) {
        JsonObject t = new JsonObject();
        t.addProperty("tradeDate", now());
        t.addProperty("tradeType", type);
        t.addProperty("payMode", payMode);
        t.addProperty("tradeAmount", String.valueOf(amount));
        u.trades.add(0, t);
    }

    JsonObject tradeDetail(User u, JsonObject b) {
        return page(new ArrayList<JsonElement>(u.trades), b);
    }

    JsonObject fetchDetail(User u, JsonObject b) {
        return page(new ArrayList<JsonElement>(u.fetches), b);
    }

    JsonObject fetchJudge(User u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"wxName", "alipayName", "alipayAcct", "bankName", "bankAcct"}) {
            o.addProperty(k, str(u.accounts, k));
        }
        return o;
    }

    /** fetch: withdraws red-packet money after the type-5 SMS code. */
    JsonObject fetch(User u, JsonObject b) {
        long amount = cents(b, "tradeAmt");
        String type = str(b, "acctType");
        if (amount <= 0 || amount > u.redEnvelope) {
            throw new Fail("160", "提现金额超过红包余额");
        }
        if (!type.matches("[236]")) {
            throw new Fail("161", "不支持的提现方式");
        }
        checkCode(u.telno, "5", str(b, "verifyCode"));
        String name = str(b, "acctName"), no = str(b, "acctNo");
        if ("2".equals(type)) {
            u.accounts.addProperty("wxName", name);
        } else if ("3".equals(type)) {
            u.accounts.addProperty("alipayName", name);
            u.accounts.addProperty("alipayAcct", no);
        } else {
            u.accounts.addProperty("bankName", name);
            u.accounts.addProperty("bankAcct", no);
        }
        // The withdrawal is recorded at once as succeeded (fetchResult "1"); no payout to WeChat,
        // Alipay or a bank is made.
        u.redEnvelope -= amount;
        fetchRow(u, type, "2".equals(type) ? name : no, amount);
        return new JsonObject();
    }

    private void fetchRow(User u, String acctType, String acctNo, long amount) {
        JsonObject f = new JsonObject();
        f.addProperty("tradeDate", now());
        f.addProperty("acctType", acctType);
        f.addProperty("acctNo", acctNo);
        f.addProperty("tradeAmount", String.valueOf(amount));
        f.addProperty("fetchResult", "1");
        u.fetches.add(0, f);
    }

    JsonObject complain(User u, JsonObject b) {
        if (str(b, "type").isEmpty()) {
            throw new Fail("170", "请选择故障类型");
        }
        JsonObject c = b.deepCopy();
        c.addProperty("telno", u == null ? "" : u.telno);
        c.addProperty("createTime", now());
        complaints.add(c);
        // The complaint is only kept in the complaints list and printed; nothing else handles it.
        System.out.println("[BikeServer] complaint type " + str(b, "type") + " bike " + str(b, "bikeNum"));
        return new JsonObject();
    }

    // ---------------------------------------------------------------- rides

    /** borrowByScan / borrowForShare: the lock data of a free bike; a bike without a lock MAC is unlocked here. */
    JsonObject borrow(User u, JsonObject b) {
        Bike bike = bike(str(b, "scanCode"));
        if (u.ride != null) {
            throw new Fail("124", "您有未结束的行程");
        }
        if (bike.rider != null) {
            throw new Fail("121", "该车辆正在使用中");
        }
        if (u.deposit <= 0 || !"1".equals(u.signStatus)) {
            throw new Fail("122", "请先缴纳押金");
        }
        if (u.balance < param("BORROW_MIN")) {
            throw new Fail("123", "余额不足，请先充值");
        }
        JsonObject o = new JsonObject();
        o.addProperty("bikeNum", bike.bikeNum);
        o.addProperty("deviceId", nz(bike.deviceId));
        o.addProperty("boothKey", nz(bike.boothKey));
        o.addProperty("conKey", nz(bike.conKey));
        o.addProperty("lockType", nz(bike.lockType));
        if (nz(bike.deviceId).isEmpty()) {
            Ride r = open(u, bike, now(), "");
            o.addProperty("orderId", r.orderId);
            // No command goes to any bike; a bike without a deviceId counts as unlocked as soon as
            // the ride is opened.
            System.out.println("[BikeServer] remote unlock of " + bike.bikeNum + " for " + u.telno);
        }
        return o;
    }

    /** boothLendBike: opens the ride once the lock reported open; repeats answer the same ride. */
    JsonObject boothLend(User u, JsonObject b) {
        Bike bike = bike(str(b, "bikeNum"));
        Ride r = u.ride;
        if (r == null) {
            if (bike.rider != null) {
                throw new Fail("121", "该车辆正在使用中");
            }
            String phoneTime = str(b, "phoneTime");
            r = open(u, bike, parse(phoneTime) != null ? phoneTime : now(), phoneTime);
        } else if (!r.bikeNum.equals(bike.bikeNum)) {
            throw new Fail("124", "您有未结束的行程");
        }
        r.parked = false; // the lock reported open: a parked ride goes on
        return rideJson(r);
    }

    private Ride open(User u, Bike bike, String lendTime, String phoneLsh) {
        Ride r = new Ride();
        r.orderId = "O" + now() + (++sequence);
        r.bikeNum = bike.bikeNum;
        r.lendTime = lendTime;
        r.phoneLsh = phoneLsh;
        r.redBike = bike.redBike;
        if (bike.redBike != 0) {
            r.node = "红包车：骑行后规范停车即可获得红包";
        }
        bike.rider = u;
        u.ride = r;
        u.rides.add(0, r);
        return r;
    }

    /** boothRepayBike: closes the ride of orderId (or the open one of bikeNum); a closed order answers again. */
    JsonObject boothRepay(User u, JsonObject b) {
        Ride r = find(u, str(b, "orderId"), null);
        if (r == null && u.ride != null && u.ride.bikeNum.equals(str(b, "bikeNum"))) {
            r = u.ride;
        }
        if (r == null) {
            throw new Fail("125", "订单不存在");
        }
        if (r.open) {
            close(u, r, str(b, "phoneTime"), str(b, "latitude"), str(b, "longitude"));
        }
        return rideJson(r);
    }

    /** appRepayBike: the app returns the bike itself; accepted also when nothing is left to close. */
    JsonObject appRepay(User u, JsonObject b) {
        Ride r = u.ride;
        if (r != null && r.bikeNum.equals(str(b, "bikeNum"))) {
            String[] c = str(b, "coordinate").split(",");
            close(u, r, str(b, "repayDate"), c.length == 2 ? c[1] : "", c.length == 2 ? c[0] : "");
            return rideJson(r);
        }
        r = find(u, null, str(b, "borrowDate"));
        return r == null ? new JsonObject() : rideJson(r);
    }

    /** Test-only: the lock of a bike shuts, as the lock's own report to the backend would; ends its ride. */
    JsonObject lockShut(JsonObject b) {
        // Here a test call stands in for a lock's own report to the backend, so the ride ends only
        // when a test posts it.
        User u = rider(b);
        Ride r = u.ride;
        close(u, r, now(), "", "");
        return rideJson(r);
    }

    /** Test-only: the rider locks the bike temporarily, as the lock's own report to the backend would; the ride stays open. */
    JsonObject lockParked(JsonObject b) {
        Ride r = rider(b).ride;
        r.parked = true;
        return rideJson(r);
    }

    /** The rider of the bike that a lock report names. */
    private User rider(JsonObject b) {
        Bike bike = bike(str(b, "bikeNum"));
        if (bike.rider == null) {
            throw new Fail("126", "该车辆未在骑行中");
        }
        return bike.rider;
    }

    private void close(User u, Ride r, String returnTime, String lat, String lng) {
        Date start = parse(r.lendTime), end = parse(returnTime);
        if (end == null || end.before(start)) {
            end = new Date();
            returnTime = fmt().format(end);
        }
        r.returnTime = returnTime;
        r.duration = (end.getTime() - start.getTime()) / 1000;
        long unit = seed.city.feeMinutes * 60L;
        r.fee = Math.max(1, (r.duration + unit - 1) / unit) * seed.city.feeCents;
        r.open = false;
        u.balance -= r.fee;
        u.ride = null;
        trade(u, "2", "0", r.fee);
        Bike bike = bikes.get(r.bikeNum);
        bike.rider = null;
        try {
            bike.lat = Double.parseDouble(lat);
            bike.lng = Double.parseDouble(lng);
        } catch (NumberFormatException ignored) {
            // no position reported: the bike stays where it was
        }
        if (bike.redBike != 0) {
            r.redMoney = bike.redMoney;
            u.redEnvelope += bike.redMoney;
            fetchRow(u, "0", bike.bikeNum, bike.redMoney);
            bike.redBike = 0;
        }
        System.out.println("[BikeServer] ride " + r.orderId + " of " + u.telno + " ended: " + r.duration + " s, fee " + r.fee);
    }

    private Ride find(User u, String orderId, String lendTime) {
        for (Ride r : u.rides) {
            if (r.orderId.equals(orderId) || r.lendTime.equals(lendTime)) {
                return r;
            }
        }
        return null;
    }

    /** BorrowRsp of a ride. */
    private JsonObject rideJson(Ride r) {
        JsonObject o = new JsonObject();
        o.addProperty("orderId", r.orderId);
        o.addProperty("bikeNum", r.bikeNum);
        o.addProperty("redBike", r.redBike);
        o.addProperty("node", r.node);
        o.addProperty("lendTime", r.lendTime);
        o.addProperty("borrowTime", r.lendTime);
        o.addProperty("borrowDate", r.lendTime);
        o.addProperty("phoneLsh", r.phoneLsh);
        if (!r.open) {
            o.addProperty("show", "0");
            o.addProperty("returnTime", r.returnTime);
            o.addProperty("duration", String.valueOf(r.duration));
            o.addProperty("tradeAmt", String.valueOf(r.fee));
            o.addProperty("redMoney", r.redMoney);
        }
        return o;
    }

    private Bike bike(String bikeNum) {
        Bike bike = bikes.get(bikeNum);
        if (bike == null) {
            throw new Fail("120", "车辆编号不存在");
        }
        return bike;
    }

    JsonObject uploadTrack(User u, JsonObject b) {
        Ride r = find(u, null, str(b, "borrowTime"));
        if (r == null) {
            throw new Fail("125", "行程不存在");
        }
        r.trackStr = str(b, "trackStr");
        r.distance = str(b, "distance").isEmpty() ? "0" : str(b, "distance");
        r.caloriecsp = str(b, "caloriecsp").isEmpty() ? "0" : str(b, "caloriecsp");
        r.perhour = str(b, "perhour");
        return new JsonObject();
    }

    /** The last finished ride: RecordInfo (lendtime = end, borrowtime = start). */
    JsonObject lastRecord(User u) {
        JsonObject o = new JsonObject();
        for (Ride r : u.rides) {
            if (!r.open) {
                o.addProperty("balance", String.valueOf(u.balance));
                o.addProperty("lendtime", r.returnTime);
                o.addProperty("borrowtime", r.lendTime);
                o.addProperty("couponamount", "0");
                o.addProperty("tradeamount", String.valueOf(r.fee));
                break;
            }
        }
        return o;
    }

    JsonObject bikeRecord(User u, JsonObject b) {
        List<JsonElement> all = new ArrayList<>();
        for (Ride r : u.rides) {
            if (!r.open) {
                JsonObject o = new JsonObject();
                o.addProperty("lendtime", r.returnTime);
                o.addProperty("borrowbranch", "");
                o.addProperty("lendbranch", "");
                o.addProperty("rfid", r.bikeNum);
                o.addProperty("duration", String.valueOf(r.duration));
                o.addProperty("tradeamount", String.valueOf(r.fee));
                o.addProperty("distance", r.distance);
                o.addProperty("caloriecsp", r.caloriecsp);
                o.addProperty("track_str", r.trackStr);
                all.add(o);
            }
        }
        return page(all, b);
    }

    /** Month totals: distance in km, duration in seconds (numbers). */
    JsonObject bikeRecordSum(User u, JsonObject b) {
        String month = str(b, "month").replaceAll("\\D", "");
        month = month.length() >= 6 ? month.substring(0, 6) : now().substring(0, 6);
        double distance = 0, duration = 0;
        for (Ride r : u.rides) {
            if (!r.open && r.lendTime.startsWith(month)) {
                try {
                    distance += Double.parseDouble(r.distance) / 1000;
                } catch (NumberFormatException ignored) {
                    // an unreadable upload adds nothing
                }
                duration += r.duration;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("distance", distance);
        o.addProperty("duration", duration);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject rows(JsonArray rows, int count) {
        JsonObject o = new JsonObject();
        o.add("rows", rows);
        o.addProperty("count", String.valueOf(count));
        return o;
    }

    private static JsonObject page(List<JsonElement> all, JsonObject b) {
        int no = num(b, "pageNo", 1), size = num(b, "pageSize", 10);
        JsonArray rows = new JsonArray();
        for (int i = (no - 1) * size; i >= 0 && i < Math.min(all.size(), no * size); i++) {
            rows.add(all.get(i));
        }
        return rows(rows, all.size());
    }

    private static int num(JsonObject b, String key, int def) {
        try {
            return Integer.parseInt(str(b, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long cents(JsonObject b, String key) {
        try {
            return Math.round(Double.parseDouble(str(b, key)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static String telno(JsonObject b) {
        return str(b, "telno").isEmpty() ? str(b, "phoneNum") : str(b, "telno");
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static SimpleDateFormat fmt() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setLenient(false);
        return f;
    }

    static String now() {
        return fmt().format(new Date());
    }

    private static Date parse(String s) {
        try {
            return s.length() == 14 ? fmt().parse(s) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    static JsonObject parseObject(String text) {
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
