/*
 * Robolectric tests of the ride flow starting from the map's scan button. Bluetooth bikes are
 * opened through LockStandIn, and server bikes are opened by the stub server's lock and park
 * endpoints. Helpers chain into each other: main builds the map and waits for a location fix.
 * enter goes from scan to manual number entry and stores the capture intent in scanIntent. From
 * there, rideServerBike feeds the server's result back to the map, or unlocking picks up the
 * unlocking screen for a Bluetooth bike. The tests check what the map, the result screen, the
 * stored ride and the server show. Between steps, the tests drive started services by hand and
 * move the clock to let polling and timeouts run.
 */
package com.ixtarex.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixtarex.bike.module.BikeNumUnlockActivity;
import com.ixtarex.bike.module.BonusActivity;
import com.ixtarex.bike.module.CaptureActivity;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.module.OpenBonusActivity;
import com.ixtarex.bike.module.ResultActivity;
import com.ixtarex.bike.module.UnlockingActivity;
import com.ixtarex.bike.module.WalletActivity;
import com.ixtarex.bike.service.BikeService;
import com.ixtarex.bike.service.BleService;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.DBManagerOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import bikelock.LockStandIn;

/** Unlocking, riding and locking a bike, each from the main map's scan button. */
public class RideTest extends AppTestBase {

    /** Scan a Bluetooth bike's code, the lock opens, the ride is tracked, the lock shuts, the fee and red packet show. */
    @Test
    public void scanUnlockRideLockAndResult() throws Exception {
        // rider gives a certified user with deposit and balance, so scanning passes all of its
        // checks.
        rider("13900000101");
        LockStandIn lock = LockStandIn.install("AA:BB:CC:DD:EE:04", "456789", "3D62D21538E11DA1");
        ActivityController<MainActivity> mc = main();
        MainActivity main = mc.get();
        shadowOf(main).clearNextStartedActivities();
        main.scan(null);
        // Pausing the map mirrors the scan screen coming on top. Later, resume re-runs the map's
        // ride checks.
        mc.pause();
        CaptureActivity capture = next(main, CaptureActivity.class);
        scanFrame(capture, "http://203.0.113.10:8082/app.html?b=591001002528");
        // A started activity shows that the lock data was fetched for the scanned number.
        await("lock data", () -> shadowOf(capture).peekNextStartedActivity() != null);
        UnlockingActivity unlocking = next(capture, UnlockingActivity.class);
        runStartedServices();
        lock.pump();
        await("unlocked", unlocking::isFinishing);
        assertTrue(lock.isOpen());
        assertEquals("591001002528", new DBManagerOld(main).getRidingInfo().getBikeNum());
        // The wait label ties extends3 of "0" on the stored ride to the lend being uploaded.
        await("lend uploaded", () -> "0".equals(new DBManagerOld(main).getRidingInfo().getExtends3()));

        mc.resume();
        runStartedServices();
        // After resuming, the map switches to its riding views.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mian_ridingContent).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_ridingRed).getVisibility());
        // Each step moves 0.001 degrees of latitude, about 111 m, so the bounds of 150 to 300 m
        // accept the expected distance of about 222 m.
        setGps(LAT + 0.001, LNG);
        advance(2000);
        setGps(LAT + 0.002, LNG);
        advance(2000);
        int metres = Integer.parseInt(text(main, R.id.main_ridingDistance));
        assertTrue("distance " + metres, metres > 150 && metres < 300);
        // Calories come from the distance in km times 60 times 9.7. For 222 m: 0.222 × 60 × 9.7 =
        // 129.2, shown as 129.
        assertEquals("" + (int) (metres / 1000.0 * 60 * 9.7), text(main, R.id.main_ridingCal));
        // Two 2000 ms advances must show at least 2 on the riding-time view.
        assertTrue(Integer.parseInt(text(main, R.id.main_ridingTime)) >= 2);
        java.util.List<com.amap.api.interfaces.IPolyline> track = mapObjects(
                org.robolectric.util.ReflectionHelpers.getField(main, "aMap"), com.amap.api.interfaces.IPolyline.class);
        // Both fixes must reach the map's newest polyline, so it needs at least two points.
        assertTrue("the track is drawn", !track.isEmpty() && track.get(track.size() - 1).getPoints().size() >= 2);

        shadowOf(main).clearNextStartedActivities();
        lock.close();
        await("result", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("车辆已关锁", ShadowToast.getTextOfLatestToast());
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        assertEquals("0.50", text(result, R.id.result_amount));
        await("balance", () -> "49.50元".equals(text(result, R.id.tv_balance)));
        android.widget.PopupWindow bonus = shadowOf(result.getApplication()).getLatestPopupWindow();
        assertTrue(bonus instanceof com.ixtarex.bike.view.BonusPopupWindow && bonus.isShowing());
        // amt 1000 matches the "10.00" shown later on the red-packet screen, as 1000 / 100 =
        // 10.00.
        assertEquals(1000, (int) ReflectionHelpers.getField(bonus, "amt"));
        // Locking must clear the Bluetooth riding flag.
        assertFalse(Constants.isBleRiding);

        // the red-packet wallet opened from here shows the server's amount after the ride
        bonus.getContentView().findViewById(R.id.pop_bonus_open).performClick();
        OpenBonusActivity open = next(result, OpenBonusActivity.class);
        open.bonus(null);
        BonusActivity packets = next(open, BonusActivity.class);
        await("red packet after the ride", () -> "10.00".equals(text(packets, R.id.bonus_total)));
    }

    /** For a bike the server unlocks: manual entry from the scan screen, BikeService sees the lend and the return. */
    @Test
    public void numberUnlockOfServerBikeThenServerReturn() {
        rider("13900000102");
        ActivityController<MainActivity> mc = main();
        MainActivity main = mc.get();
        // For a server bike, the entry screen's result carries the bike number back to the map.
        BikeNumUnlockActivity entry = rideServerBike(mc, "59900300");
        assertEquals("59900300", new DBManagerOld(main).getRidingInfo().getBikeNum());
        assertEquals("59900300", shadowOf(entry).getResultIntent().getStringExtra("result"));

        // The stub server locks the bike. The app only learns of it on BikeService's next poll, so
        // the clock moves one poll interval.
        post("/stub/bike/lock", "{\"bikeNum\":\"59900300\"}");
        shadowOf(main).clearNextStartedActivities();
        advance(BikeService.POLL_INTERVAL);
        await("returned", () -> shadowOf(main).peekNextStartedActivity() != null);
        ResultActivity result = next(main, ResultActivity.class);
        await("fee", () -> "0.50".equals(text(result, R.id.result_amount)));
        // After the return, the map hides its riding views.
        assertEquals(View.GONE, main.findViewById(R.id.mian_ridingContent).getVisibility());
    }

    /** A push of type 8 parks the ride: billing paused, the parking view, the track kept; with another screen on top, the map comes up parked. */
    @Test
    public void temporaryParkingFromPush() {
        rider("13900000106");
        ActivityController<MainActivity> mc = main();
        MainActivity main = mc.get();
        rideServerBike(mc, "591001002529");
        runStartedServices();
        // A JPush message with content type 8 and the bike number as extra is what parks the ride.
        android.content.Intent push = new android.content.Intent(cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_CONTENT_TYPE, "8")
                .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, "{\"bikeNum\":\"591001002529\"}");
        main.sendBroadcast(push);
        await("parked", () -> "临时停车".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Constants.isTemPark);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_tempark).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_scanQR).getVisibility());
        // Parking also starts the map through the application.
        assertEquals(MainActivity.class.getName(),
                shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
        android.app.Service riding = services.get(com.ixtarex.bike.service.RidingService.class.getName()).get();
        // The riding service keeps running while parked, so the track is kept.
        assertFalse(shadowOf(riding).isStoppedBySelf());

        // a Bluetooth ride locked for parking at the bike while the wallet is on top (after a restart of the app)
        mc.pause().stop().destroy();
        // The services of the first ride are destroyed and the session reset, so the second rider
        // starts from a clean app.
        for (org.robolectric.android.controller.ServiceController<?> s : services.values()) s.destroy();
        resetSession();
        rider("13900000107");
        LockStandIn lock = LockStandIn.install("AA:BB:CC:DD:EE:05", "567890", "4EC8FF2956E865F3");
        ActivityController<MainActivity> bc = main();
        UnlockingActivity unlocking = unlocking(enter(bc, "599101003001"));
        runStartedServices();
        await("unlocked", unlocking::isFinishing);
        bc.resume();
        runStartedServices();
        // The map is paused and the wallet built, so another screen is on top when the push
        // arrives.
        bc.pause();
        Robolectric.buildActivity(WalletActivity.class).setup();
        shadowOf(main.getApplication()).clearNextStartedActivities();
        // Waiting for pending requests keeps the unlock report from reaching the server after the
        // park.
        awaitRequests(); // the unlock's report reaches the server before the lock parks
        String parked = post("/stub/bike/park", "{\"bikeNum\":\"599101003001\"}").getAsJsonObject("body").toString();
        // The server reports borrow status "3" for a parked ride. It becomes "0" once the lock
        // closes at the end.
        assertEquals("3", call("13900000107", "query/borrowStatus", "{}").get("borrowStatus").getAsString());
        // The park endpoint's body is sent as the push's extra.
        MessageTest.push(cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED, "8", parked);
        MainActivity map = Robolectric.buildActivity(MainActivity.class,
                shadowOf(main.getApplication()).getNextStartedActivity()).setup().get();
        await("parking shown", () -> map.findViewById(R.id.txt_tempark).isShown());
        assertEquals("车辆编号：599101003001", text(map, R.id.txt_tempark_bikenum));
        runStartedServices();
        // The Bluetooth service must reconnect to the lock before closing it can settle the ride.
        await("connected", lock::isConnected);
        shadowOf(map).clearNextStartedActivities();
        lock.close();
        await("result", () -> shadowOf(map).peekNextStartedActivity() != null);
        assertEquals(ResultActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", call("13900000107", "query/borrowStatus", "{}").get("borrowStatus").getAsString());
    }

    /** Scan asks in order for the camera, a login, the certificate, the deposit and the balance. */
    @Test
    public void scanChecksInOrder() {
        String telno = "13900000105";
        com.ixtarex.bike.module.SplashActivity splash =
                Robolectric.buildActivity(com.ixtarex.bike.module.SplashActivity.class).setup().get();
        // The splash screen's data load is done once the minimum borrow value is set, and only
        // then is the map built from the splash's intent.
        await("initData", () -> Constants.BORROW_MIN_VALUE > 0);
        ActivityController<MainActivity> mc =
                Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = mc.get();
        android.app.Application app = main.getApplication();
        // With the camera denied, scan only asks for the permission, and the other checks wait.
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        main.scan(null);
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        refused(main, "请先登录", null);
        login(telno);
        refused(main, "用户未认证", null);
        call(telno, "account/certificate", "{\"cusName\":\"张三\",\"certType\":\"00\",\"certId\":\"11010519491231002X\"}");
        // Logging in again lets the user model pick up the certificate stored on the server.
        login(telno);
        await("certified", () -> !Constants.userModel.getCertId().isEmpty());
        refused(main, "用户未签约", com.ixtarex.bike.module.WalletActivity.class);
        // confirm completes the deposit payment; an unsigned user is sent to the wallet.
        confirm(call(telno, "account/sign", "{\"deposit\":29900,\"payMode\":\"3\"}"));
        // Pausing and resuming the map comes before each wait for the refreshed user model.
        mc.pause().resume();
        await("signed", () -> "1".equals(Constants.userModel.getSignStatus()));
        refused(main, "余额不足，请先充值", com.ixtarex.bike.module.WalletActivity.class);
        // A payment of 1000 shows up as a balance of "1000".
        confirm(call(telno, "account/recharge", "{\"payAmount\":1000,\"payMode\":\"3\"}"));
        mc.pause().resume();
        await("paid", () -> "1000".equals(Constants.userModel.getBalance()));
        shadowOf(main).clearNextStartedActivities();
        main.scan(null);
        assertNotNull(next(main, CaptureActivity.class));
    }

    /**
     * Runs one scan and expects the given toast, and either the given screen or no started screen.
     */
    static void refused(MainActivity main, String toast, Class<?> opens) {
        shadowOf(main).clearNextStartedActivities();
        main.scan(null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        android.content.Intent i = shadowOf(main).getNextStartedActivity();
        // Null on both sides means that scan must start no screen.
        assertEquals(opens == null ? null : opens.getName(), i == null ? null : i.getComponent().getClassName());
    }

    /** After a restart the stored ride goes on; "return" with the shackle open asks to close it, closing settles. */
    @Test
    public void rideResumedAfterRestartThenReturnPressed() {
        rider("13900000104");
        LockStandIn lock = LockStandIn.install("AA:BB:CC:DD:EE:01", "123456", "0AA6FFD20BF3C79B");
        ActivityController<MainActivity> before = main();
        UnlockingActivity unlocking = unlocking(enter(before, "591001002525"));
        runStartedServices();
        await("unlocked", unlocking::isFinishing);
        // Waiting for the lend upload keeps it from being lost when the app is killed below.
        await("lend uploaded", () -> "0".equals(new DBManagerOld(unlocking).getRidingInfo().getExtends3()));
        // the app is killed: its screen, services and flags are gone, the stored ride stays
        before.stop().destroy();
        for (org.robolectric.android.controller.ServiceController<?> s : services.values()) s.destroy();
        services.clear();
        Constants.isBleRiding = Constants.isGoRiding = false;

        ActivityController<MainActivity> mc = main();
        MainActivity main = mc.get();
        // On start, the map finds the stored ride and shows the return button without a new
        // unlock.
        await("ride resumed", () -> main.findViewById(R.id.main_returnBike).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mian_ridingContent).getVisibility());
        runStartedServices();
        await("connected", lock::isConnected);
        // the host keeps no list of running services: it is told that the lock's service runs
        android.app.ActivityManager.RunningServiceInfo ble = new android.app.ActivityManager.RunningServiceInfo();
        ble.service = new android.content.ComponentName(main, BleService.class);
        shadowOf((android.app.ActivityManager) main.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setServices(java.util.Collections.singletonList(ble));
        main.findViewById(R.id.main_returnBike).performClick();
        android.content.Intent status = shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Constants.ACTION_IS_LOCKED.equals(i.getAction())).findFirst().get();
        // Setting the broadcast's package limits it to this app.
        assertEquals("the lock's password stays in the app", main.getPackageName(), status.getPackage());
        await("asked to close", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        // With the shackle still open, return only asks the rider to close the lock by hand.
        assertEquals("请手动关锁并还车", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf(main).clearNextStartedActivities();
        lock.close();
        await("result", () -> shadowOf(main).peekNextStartedActivity() != null);
        ResultActivity result = next(main, ResultActivity.class);
        assertEquals("0.50", text(result, R.id.result_amount));
        // the wallet opened from here shows the server's balance after the ride
        result.wallet(null);
        WalletActivity wallet = next(result, WalletActivity.class);
        // The balance shows as "49.5" here, while the result screen shows "49.50元".
        await("balance after the ride", () -> "49.5".equals(text(wallet, R.id.wallet_balance)));
    }

    /** A lock that refuses the key sends the rider back to the scan screen; no lock in reach times out. */
    @Test
    public void unlockRefusedOrTimedOut() {
        rider("13900000103");
        LockStandIn lock = LockStandIn.install("AA:BB:CC:DD:EE:03", "345678", "wrong");
        ActivityController<MainActivity> mc = main();
        UnlockingActivity unlocking = unlocking(enter(mc, "591101002527"));
        runStartedServices();
        lock.pump();
        await("refused", unlocking::isFinishing);
        assertFalse(lock.isOpen());
        assertNotNull(next(unlocking, CaptureActivity.class));
        // A refused unlock stores no ride.
        assertEquals(null, new DBManagerOld(unlocking).getRidingInfo());

        // with Bluetooth off, or without the lock's data, the screen goes back to the scanner once and starts no unlock
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // enter paused the map, so it is resumed before each new scan.
        mc.resume();
        UnlockingActivity off = unlocking(enter(mc, "591001002526"));
        shadowOf(adapter).setEnabled(true);
        assertTrue(off.isFinishing());
        assertEquals("请打开蓝牙功能后再试", ShadowToast.getTextOfLatestToast());
        assertNotNull(next(off, CaptureActivity.class));
        // No further screen and no service show that nothing went on past the check.
        assertEquals(null, shadowOf(off).getNextStartedActivity());
        assertEquals(null, shadowOf(off.getApplication()).peekNextStartedService());
        UnlockingActivity blank = Robolectric.buildActivity(UnlockingActivity.class,
                new android.content.Intent().putExtra("code", "591001002526").putExtra("mac", "AA:BB:CC:DD:EE:02")).setup().get();
        assertTrue(blank.isFinishing());
        assertEquals("获取锁信息失败", ShadowToast.getTextOfLatestToast());
        assertNotNull(next(blank, CaptureActivity.class));
        assertEquals(null, shadowOf(blank).getNextStartedActivity());
        assertEquals(null, shadowOf(blank.getApplication()).peekNextStartedService());

        mc.resume();
        UnlockingActivity far = unlocking(enter(mc, "591001002526"));
        runStartedServices();
        // With no lock installed at this MAC, nothing answers, and the service's timeout ends the
        // attempt.
        advance(BleService.TIMEOUT);
        assertTrue(far.isFinishing());
        assertEquals("开锁超时", ShadowToast.getTextOfLatestToast());
        assertNotNull(next(far, CaptureActivity.class));
    }

    /**
     * Holds the intent that the map started for the scan screen. rideServerBike answers this
     * request with the entry screen's result.
     */
    private android.content.Intent scanIntent;

    /** The main map, resumed, with a location fix. */
    static ActivityController<MainActivity> main() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        // Other helpers and tests rely on a location fix, so they wait for the map's static
        // location.
        await("fix", () -> MainActivity.myLocation != null);
        return mc;
    }

    /** Scan on the map, then the scan screen's manual entry: the number is typed and sent. */
    BikeNumUnlockActivity enter(ActivityController<MainActivity> mc, String bikeNum) {
        MainActivity main = mc.get();
        shadowOf(main).clearNextStartedActivities();
        main.scan(null);
        mc.pause();
        // The intent is peeked before next takes it, so it can be kept for the later result.
        scanIntent = shadowOf(main).peekNextStartedActivity();
        CaptureActivity capture = next(main, CaptureActivity.class);
        capture.manual(null);
        BikeNumUnlockActivity entry = next(capture, BikeNumUnlockActivity.class);
        ((EditText) entry.findViewById(R.id.unlock_num)).setText(bikeNum);
        entry.unlock(null);
        return entry;
    }

    /** A bike that the server unlocks, lent by number; its OK result starts the ride on the map. */
    BikeNumUnlockActivity rideServerBike(ActivityController<MainActivity> mc, String bikeNum) {
        BikeNumUnlockActivity entry = enter(mc, bikeNum);
        // A started service shows that the lend request has gone out.
        await("lend", () -> shadowOf(entry.getApplication()).peekNextStartedService() != null);
        runStartedServices();
        await("lent", entry::isFinishing);
        assertTrue(Constants.isGoRiding);
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        // The entry screen's result reaches the map as the answer to the original scan request.
        shadowOf(mc.get()).receiveResult(scanIntent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        mc.resume();
        assertEquals(View.VISIBLE, mc.get().findViewById(R.id.mian_ridingContent).getVisibility());
        return entry;
    }

    /** The unlocking screen that the lend answer of a Bluetooth bike opens. */
    static UnlockingActivity unlocking(BikeNumUnlockActivity entry) {
        // For a Bluetooth bike, the lend answer starts the unlocking screen from the entry screen.
        await("lock data", () -> shadowOf(entry).peekNextStartedActivity() != null);
        return next(entry, UnlockingActivity.class);
    }

    /** A new user, certified, signed and with a balance (the login after fund() brings the certificate). */
    static void rider(String telno) {
        login(telno);
        // fund runs between two logins. The second login brings the certificate, and the wait
        // checks that it arrived.
        fund(telno);
        login(telno);
        await("certified", () -> Constants.userModel.getCertId() != null && !Constants.userModel.getCertId().isEmpty());
    }

    /** Feeds the code as one NV21 preview frame of the scan screen's camera. */
    static void scanFrame(CaptureActivity capture, String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // The frame uses the camera's own preview size, so its byte length matches what the scan
        // screen expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 layout: a width by height luma plane plus a chroma plane of half that, so 3/2 bytes
        // per pixel in total.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                nv21[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
        // Delivers the frame straight to the scan screen's preview callback.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    static String text(android.app.Activity a, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
