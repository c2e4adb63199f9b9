package com.ixtarex.bike;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.ixtarex.bike.util.Constants;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import bikeserver.BikeServer;

/**
 * Shared set-up of the app's tests: the backend stand-in in-process on a free port (or the one
 * that -Dbike.server names), the app pointed at it, a GPS fix near the seed bikes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** A point in Fuzhou (WGS-84) next to the seed bikes. */
    protected static final double LAT = 26.1000, LNG = 119.3000;
    protected static BikeServer server;
    private static boolean ownServer;
    /** The services created so far in this test, by class name (a started service is created once). */
    protected static final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services =
            new java.util.HashMap<>();

    @BeforeClass
    public static void startServer() {
        if (System.getProperty("bike.server") == null || ownServer) {
            if (server == null) {
                server = BikeServer.start(0);
            }
            ownServer = true;
            System.setProperty("bike.server", server.baseUrl());
        }
    }

    @AfterClass
    public static void stopServer() {
        if (ownServer && server != null) {
            server.stop();
            server = null;
        }
    }

    @Before
    public void resetSession() {
        Constants.userModel = null;
        Constants.userInfo = null;
        Constants.isTemPark = Constants.isBleRiding = Constants.isGoRiding = Constants.haveGetPush = false;
        Constants.isShowTipBefore = false;
        Constants.clearHeader();
        services.clear();
        // A fresh process per test: the app keeps its preferences and database handles in statics.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.ixtarex.bike.util.SharedPreferencesUtils.class, "sp", null);
        try {
            org.robolectric.util.ReflectionHelpers.setStaticField(
                    Class.forName("com.ixtarex.bike.util.DBManagerOld$Helper"), "instance", null);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        setGps(LAT, LNG);
    }

    /** Sets the GPS provider's position (the location stand-in hands it on to the app). */
    protected static void setGps(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from worker threads). */
    protected static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        throw new AssertionError("timed out waiting for: " + what);
    }

    /** Idles the main looper for a while, letting HTTP answers arrive. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /** Idles the main looper until none of the app's HTTP requests is on its way (a late answer redraws the map). */
    protected static void awaitRequests() {
        await("the app's requests", () -> !requesting() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static boolean requesting() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getValue().length == 0 && t.getKey().getName().startsWith("Thread-")) return true; // not yet running
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith(com.ixtarex.bike.util.HttpURLUtils.class.getName())) return true;
            }
        }
        return false;
    }

    /** Runs the step with no server in reach (a network error) and waits until its requests have failed. */
    protected static void offline(Runnable step) {
        String setting = System.getProperty("bike.server");
        System.setProperty("bike.server", "http://127.0.0.1:1");
        try {
            step.run();
            awaitRequests();
        } finally {
            System.setProperty("bike.server", setting);
        }
    }

    protected static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Logs in through the login screen with the SMS code that the server printed. */
    protected static void login(String telno) {
        com.ixtarex.bike.module.LoginActivity login =
                org.robolectric.Robolectric.buildActivity(com.ixtarex.bike.module.LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.login_phone)).setText(telno);
        String oldCode = server.lastSmsCode(telno);
        login.findViewById(R.id.login_sendCode).performClick();
        await("sms code", () -> server.lastSmsCode(telno) != null && !server.lastSmsCode(telno).equals(oldCode));
        ((android.widget.EditText) login.findViewById(R.id.login_code)).setText(server.lastSmsCode(telno));
        Object before = Constants.userModel;
        login.login(null);
        await("login", () -> Constants.userModel != null && Constants.userModel != before);
    }

    /** Test-only set-up at the server: certification, a paid deposit and a paid balance of 50 yuan. */
    protected static void fund(String telno) {
        call(telno, "account/certificate", "{\"cusName\":\"张三\",\"certType\":\"00\",\"certId\":\"11010519491231002X\"}");
        confirm(call(telno, "account/sign", "{\"deposit\":29900,\"payMode\":\"3\"}"));
        confirm(call(telno, "account/recharge", "{\"payAmount\":5000,\"payMode\":\"3\"}"));
    }

    /** The payment provider's confirmation of an order (test code only). */
    protected static void confirm(com.google.gson.JsonObject order) {
        post("/stub/pay/confirm", "{\"orderId\":\"" + order.get("orderId").getAsString() + "\"}");
    }

    /** Posts an envelope as the user to /BikeAppService/app/PATH and returns the body; fails unless retCode is "0". */
    protected static com.google.gson.JsonObject call(String telno, String path, String body) {
        com.google.gson.JsonObject r = post("/BikeAppService/app/" + path,
                "{\"header\":{\"telno\":\"" + telno + "\"},\"body\":" + body + "}");
        org.junit.Assert.assertEquals(r.toString(), "0", r.getAsJsonObject("header").get("retCode").getAsString());
        return r.getAsJsonObject("body");
    }

    protected static com.google.gson.JsonObject post(String path, String json) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            c.getOutputStream().write(json.getBytes("UTF-8"));
            try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
                return com.google.gson.JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates and starts the services that the app asked for, as the system would. */
    protected static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        android.content.Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            String name = i.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<?> running = services.get(name);
            if (running == null) {
                try {
                    running = org.robolectric.Robolectric.buildService(
                            Class.forName(name).asSubclass(android.app.Service.class), i).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, running);
            }
            running.withIntent(i).startCommand(0, 1);
        }
    }

    /** The map's objects of that type (markers, polylines), on screen or not, read from the AMap 2D SDK's own lists. */
    protected static <T> java.util.List<T> mapObjects(com.amap.api.maps2d.AMap map, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        collect(org.robolectric.util.ReflectionHelpers.getField(map, "a"), type, 0, new java.util.HashSet<>(), found);
        return found;
    }

    private static <T> void collect(Object o, Class<T> type, int depth, java.util.Set<Integer> seen, java.util.List<T> found) {
        if (o == null || depth > 4 || !seen.add(System.identityHashCode(o))) return;
        if (o instanceof java.util.Collection) {
            for (Object e : (java.util.Collection<?>) o) {
                if (type.isInstance(e)) found.add(type.cast(e));
            }
            return;
        }
        for (Class<?> c = o.getClass(); c != null && c.getName().startsWith("com.amap"); c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType().isPrimitive() || java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                try {
                    Object v = f.get(o);
                    if (v instanceof java.util.Collection || (v != null && v.getClass().getName().startsWith("com.amap"))) {
                        collect(v, type, depth + 1, seen, found);
                    }
                } catch (IllegalAccessException e) {
                    // not readable: skipped
                }
            }
        }
    }

    /** The activity that {@code from} started last, built and resumed like the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        android.content.Intent i = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started from " + from, i);
        org.junit.Assert.assertEquals(expected.getName(), i.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(expected, i).setup().get();
    }
}
