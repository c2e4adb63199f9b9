/*
 * Robolectric tests that drive the account screens end to end against the in-process backend set
 * up by AppTestBase. They cover SMS login and logout, input checks on login and certification, the
 * side menu's list and grid, the personal page, and the web pages with their JavaScript bridge.
 * Each test starts from an empty local database. The private helpers build activities, type into
 * fields and read back which screen a click started. They consume started intents in order, so
 * each assertion sees the next one.
 */
package com.ixtarex.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtarex.bike.model.MenuModel;
import com.ixtarex.bike.module.AuthenticationActivity;
import com.ixtarex.bike.module.LoginActivity;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.module.PersonalActivity;
import com.ixtarex.bike.module.WalletActivity;
import com.ixtarex.bike.module.WebViewActivity;
import com.ixtarex.bike.module.WebViewActivity2;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.DBManagerOld;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login and logout, the side menu, certification, personal info, web pages and their bridge. */
public class AccountTest extends AppTestBase {

    /** Starts each test without a stored user or ride in the database. */
    @Before
    public void clearStore() {
        // AppTestBase resets the session statics. Clearing the stored user and ride as well makes
        // the main screen open as a guest.
        DBManagerOld db = new DBManagerOld(RuntimeEnvironment.getApplication());
        db.deleteUserInfo();
        db.deleteRidingInfo();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, such as a logout or a started
        // activity, before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the intents started during set-up, so opened() and next() see only what the test's
        // own clicks start.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The screen (and web page type) that {@code a} opened last. */
    private static String opened(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        String type = i.getStringExtra("type");
        // Keeps the simple class name and appends the type extra when one is present:
        // WebViewActivity with type "2" reads "WebViewActivity 2". The intent is taken off the
        // queue, so each call reads the next one.
        return i.getComponent().getClassName().replaceAll(".*\\.", "") + (type == null ? "" : " " + type);
    }

    private static Object bridge(Activity web) {
        // The page's JavaScript object is registered on the webview under the name naiveObj.
        return shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("naiveObj");
    }

    @Test
    public void menuLoginBySmsThenLogoutFromPage() {
        String telno = "13700000001";
        MainActivity main = main();
        assertEquals(main.getString(R.string.register_login), text(main, R.id.menu_tip));
        main.findViewById(R.id.menu_avatar).performClick();
        // peek leaves the intent queued, so next() below can still build the login screen from it
        // after the request code is checked here.
        ShadowActivity.IntentForResult forResult = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(MainActivity.LOGIN, forResult.requestCode);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.login_phone, telno);
        login.findViewById(R.id.login_sendCode).performClick();
        // The server records the code it would have sent, and the test reads that code back
        // instead of receiving an SMS.
        await("sms", () -> server.lastSmsCode(telno) != null);
        type(login, R.id.login_code, server.lastSmsCode(telno));
        login.findViewById(R.id.login_confirm).performClick();
        await("login", () -> Constants.userModel != null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The finished login's result is delivered to the main screen by hand. The tip then asks a
        // user who is logged in but not yet certified to certify.
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertEquals("完成身份认证", text(main, R.id.menu_tip));

        // settings page (menu list entry 5), whose page calls naiveObj.exit()
        ((AdapterView<?>) main.findViewById(R.id.menu_listView)).performItemClick(null, 5, 5);
        WebViewActivity web = next(main, WebViewActivity.class);
        ((WebViewActivity2.NativeObj) bridge(web)).exit();
        // exit() only asks for confirmation. Accepting it clears both the in-memory user and the
        // stored one, finishes the main screen and starts a fresh main screen from the web page.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(Constants.userModel);
        assertNull(new DBManagerOld(web).getUserInfo());
        assertTrue(main.isFinishing());
        assertEquals("MainActivity", opened(web));
    }

    @Test
    public void loginRefusesBadNumberAndWrongCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty number and two ten-digit numbers are each refused, both when sending a code and
        // when logging in, with the same toast.
        for (String bad : new String[]{"", "2380000000", "1380000000"}) {
            type(login, R.id.login_phone, bad);
            login.findViewById(R.id.login_sendCode).performClick();
            assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
            login.login(null);
            assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        }
        // Gives any request that went out time to reach the server before checking that no code
        // was issued for either number.
        settle(200);
        assertNull(server.lastSmsCode("2380000000"));
        assertNull(server.lastSmsCode("1380000000"));

        String telno = "13700000002";
        type(login, R.id.login_phone, telno);
        login.findViewById(R.id.login_sendCode).performClick();
        await("sms", () -> server.lastSmsCode(telno) != null);
        String code = server.lastSmsCode(telno);
        // Changes only the first digit, 9 to 0 and anything else to 9, so the code keeps its
        // length but can never match: 123456 becomes 923456.
        type(login, R.id.login_code, code.startsWith("9") ? "0" + code.substring(1) : "9" + code.substring(1));
        login.login(null);
        await("refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves no user logged in and keeps the login screen open.
        assertNull(Constants.userModel);
        assertFalse(login.isFinishing());
    }

    @Test
    public void menuEntriesOpenTheirScreensAndGuestsAreAskedToLogIn() {
        MainActivity main = main();
        AdapterView<?> list = main.findViewById(R.id.menu_listView);
        AdapterView<?> grid = main.findViewById(R.id.menu_gridView);
        list.performItemClick(null, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // As a guest, the first list entry shows a login prompt and starts nothing until the
        // prompt is accepted.
        assertEquals("您还未登录，是否现在登录?", shadowOf(ask).getMessage().toString());
        assertNull(shadowOf(main).peekNextStartedActivity());
        ok(ask);
        assertEquals("LoginActivity", opened(main));
        // For a guest, the first grid entry starts no screen.
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(main).peekNextStartedActivity());

        // login() uses its own login screen while the same main screen is kept, so the menus are
        // expected to read the login state when clicked.
        login("13700000003");
        String[] listScreens = {"WalletActivity", "CouponActivity", "TripActivity", "MsgActivity",
                "WebViewActivity 2", "WebViewActivity 1"};
        // List positions 0 to 5 map to fixed screens, and the two web entries differ only in their
        // type extra.
        for (int p = 0; p < listScreens.length; p++) {
            list.performItemClick(null, p, p);
            assertEquals(listScreens[p], opened(main));
        }
        java.util.Map<String, String> byKey = new java.util.HashMap<>();
        byKey.put("wallet", "WalletActivity");
        byKey.put("travel", "TripActivity");
        byKey.put("message", "MsgActivity");
        byKey.put("guide", "WebViewActivity 2");
        byKey.put("setting", "WebViewActivity 1");
        for (int p = 0; p < grid.getCount(); p++) {
            grid.performItemClick(null, p, p);
            // Grid items are matched by their MenuModel key, so the grid's order does not matter.
            // A key missing from the map gives null and fails the check.
            assertEquals(byKey.get(((MenuModel) grid.getItemAtPosition(p)).getKey()), opened(main));
        }
    }

    @Test
    public void certificationChecksNameAndIdThenAsksForDeposit() {
        login("13700000004");
        MainActivity main = main();
        main.findViewById(R.id.menu_tip).performClick();
        AuthenticationActivity auth = next(main, AuthenticationActivity.class);
        // Each auth() call stops at the first failing check: first the empty name, then the ID
        // length, then the checksum.
        auth.auth(null);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.auth_name, "李四");
        type(auth, R.id.auth_certNum, "1101051949123100");
        auth.auth(null);
        assertEquals("身份证号码长度应为18位", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.auth_certNum, "110105194912310021");
        auth.auth(null);
        // The first 17 digits call for check character X, so this number ending in 1 is rejected
        // and the next one, ending in X, passes.
        assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.auth_certNum, "11010519491231002X");
        auth.auth(null);
        await("certified", () -> "认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(auth.isFinishing());
        WalletActivity wallet = next(auth, WalletActivity.class);
        // Success finishes the form and opens the wallet in deposit-after-certification mode, and
        // the certified ID is stored locally.
        assertEquals(Constants.INTENT_TYPE_RECHARGE_DEPOSIT_AUTH, wallet.getIntent().getStringExtra("type"));
        assertEquals("押金充值", text(wallet, R.id.wallet_rechargeType));
        assertEquals("11010519491231002X", new DBManagerOld(wallet).getUserInfo().getCertId());
    }

    @Test
    public void avatarOpensPersonalInfo() {
        String telno = "13700000005";
        login(telno);
        // fund() certifies the user as 张三 and pays a deposit and a balance directly at the server,
        // without going through the app's screens.
        fund(telno);
        login(telno); // again, for the certified user (the app does not copy the cert fields from account/info)
        MainActivity main = main();
        // The menu shows the server's account name, which the test expects to be u_ followed by
        // the phone number.
        assertEquals("u_" + telno, text(main, R.id.menu_name));
        main.findViewById(R.id.menu_avatar).performClick();
        PersonalActivity personal = next(main, PersonalActivity.class);
        assertEquals("张三", text(personal, R.id.personal_name));
        assertEquals(telno, text(personal, R.id.personal_phone));
        assertEquals("已认证", text(personal, R.id.personal_cert));
    }

    @Test
    public void webPagesByTypeAndUrlWithTheirBridge() {
        login("13700000006");
        MainActivity main = main();
        ((AdapterView<?>) main.findViewById(R.id.menu_listView)).performItemClick(null, 4, 4);
        WebViewActivity guide = next(main, WebViewActivity.class);
        String url = shadowOf((WebView) guide.findViewById(R.id.webview)).getLastLoadedUrl();
        // List entry 4 loads the server's page with type 2 followed by a cityCode parameter.
        assertTrue(url, url.startsWith(server.baseUrl() + "/BikeAppService/html/page.html?type=2&cityCode="));

        Intent byUrl = new Intent(main, WebViewActivity2.class).putExtra("url", "http://203.0.113.10:8082/BikeAppService/html/page.html?type=3&cityCode=591");
        WebViewActivity2 web = Robolectric.buildActivity(WebViewActivity2.class, byUrl).setup().get();
        WebView view = web.findViewById(R.id.webview);
        // The given URL's host and port are replaced by the configured server's base, while the
        // path and query are kept.
        assertEquals(server.baseUrl() + "/BikeAppService/html/page.html?type=3&cityCode=591", shadowOf(view).getLastLoadedUrl());
        // a link of the same site loads here; one of another site opens in the browser, without the bridge
        String rule = server.baseUrl() + "/BikeAppService/html/page.html?type=8&cityCode=591";
        // The client returns true for both links, so the webview never loads either one on its
        // own. The assertions after each call show where each link went instead.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, rule));
        assertEquals(rule, shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page.html"));
        assertEquals(rule, shadowOf(view).getLastLoadedUrl());
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/page.html", browser.getDataString());
        WebViewActivity2.NativeObj js = (WebViewActivity2.NativeObj) bridge(web);
        // Each bridge call starts one screen, and next() consumes it, so the order of the calls
        // must match the order of the checks.
        js.call("4008001234");
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        js.lockError();
        next(web, com.ixtarex.bike.module.StopFailActivity.class);
        js.lockFault();
        next(web, com.ixtarex.bike.module.MalfunctionActivity.class);
        js.malfuntion();
        next(web, com.ixtarex.bike.module.MalfunctionActivity.class);
        js.recharge();
        next(web, WalletActivity.class);
        // Recharging leaves the web page open, while login() finishes it before the login screen
        // is checked.
        assertFalse(web.isFinishing());
        js.login();
        assertTrue(web.isFinishing());
        next(web, LoginActivity.class);
        // back() is tried on a fresh instance because the previous one is already finishing.
        WebViewActivity2 other = Robolectric.buildActivity(WebViewActivity2.class, byUrl).setup().get();
        ((WebViewActivity2.NativeObj) bridge(other)).back();
        assertTrue(other.isFinishing());
    }
}
