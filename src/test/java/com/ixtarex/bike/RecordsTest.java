/*
 * Checks the record screens against the server's own data: red packet and its withdrawal, trips
 * with totals and a track, wallet details and coupons. Rides are built through ride, which lends,
 * uploads a track and returns on the server, so the screens read real records rather than seeded
 * rows. main starts the map directly and waits until the static Constants.userModel belongs to the
 * logged-in number, and menu opens entries by position (0 wallet, 1 coupons, 2 trips). Paged lists
 * are advanced with scrollToEnd; the first extra page is requested offline so that failing load
 * must be repeated by the second scroll.
 */
package com.ixtarex.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.google.gson.JsonObject;
import com.ixtarex.bike.model.CouponInfo;
import com.ixtarex.bike.module.BonusActivity;
import com.ixtarex.bike.module.BonusDetailActivity;
import com.ixtarex.bike.module.CouponActivity;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.module.OpenBonusActivity;
import com.ixtarex.bike.module.TripActivity;
import com.ixtarex.bike.module.TripDetailActivity;
import com.ixtarex.bike.module.WalletActivity;
import com.ixtarex.bike.module.WalletDetailActivity;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.ObjUtils;
import com.ixtarex.bike.view.BonusPopupWindow;
import com.ixtarex.bike.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Red packet, red-packet wallet and withdrawal, trips, wallet details, coupons. */
public class RecordsTest extends AppTestBase {
    private static final String RED_BIKE = "591001002528";

    /** A ride set up through the server's own lend and return paths, with an uploaded track; returns the BorrowRsp. */
    private static JsonObject ride(String telno, String bikeNum, int minutesAgo, String track, String metres) {
        // The L makes the minute offset a long product; the lend time is set that many minutes
        // back in yyyyMMddHHmmss form.
        String lendTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        String orderId = call(telno, "bike/boothLendBike", "{\"bikeNum\":\"" + bikeNum + "\",\"phoneTime\":\"" + lendTime + "\"}")
                .get("orderId").getAsString();
        JsonObject up = new JsonObject();
        // The uploaded track carries the same borrowTime as the lend, which ties it to this ride.
        up.addProperty("borrowTime", lendTime);
        up.addProperty("trackStr", track);
        up.addProperty("distance", metres);
        up.addProperty("caloriecsp", "58");
        call(telno, "bike/uploadTrack", up.toString());
        // The return's answer holds the ride's totals, including redMoney for a red-packet bike.
        return call(telno, "bike/boothRepayBike", "{\"orderId\":\"" + orderId + "\"}");
    }

    private static MainActivity main(String telno) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // userModel is static and may still hold an earlier test's user, so the wait also compares
        // the phone number.
        await("user info", () -> Constants.userModel != null && telno.equals(Constants.userModel.getTelno()));
        return main;
    }

    private static void menu(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.menu_listView);
        // The click is made with a null view; the menu handler uses only the position.
        list.performItemClick(null, position, position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Scrolls a list to its end as the user would, which asks for the next page. */
    private static void scrollToEnd(ListView list) {
        // The list's private scroll listener is read by reflection because ListView offers no
        // getter for it.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        int n = list.getAdapter().getCount();
        // First visible 0 with visible count and total both n means the last row is on screen, the
        // case that asks for the next page.
        l.onScroll(list, 0, n, n);
    }

    @Test
    public void redPacketOpenShareWalletAndWithdrawal() {
        String telno = "13800000031";
        login(telno);
        // A 5-minute ride on the red-packet bike with no track and no distance.
        JsonObject rsp = ride(telno, RED_BIKE, 5, "", "0");
        // 1000 is shown as 10.00 below, so amounts are in hundredths.
        assertEquals(1000, rsp.get("redMoney").getAsInt());
        MainActivity main = main(telno);
        await("red envelope", () -> "1000".equals(Constants.userModel.getRedEnvelope()));

        // The result screen's popup opens the red packet with the ride's amount; share reports its outcome
        BonusPopupWindow pop = new BonusPopupWindow(main);
        // The popup is opened with the amount from the return answer, as the result screen would
        // do.
        pop.setBonusValue(rsp.get("redMoney").getAsInt());
        pop.getContentView().findViewById(R.id.pop_bonus_open).performClick();
        OpenBonusActivity open = next(main, OpenBonusActivity.class);
        assertEquals("10.00", text(open, R.id.bonus_total));
        open.share(null);
        // Sharing cannot finish in the test environment, so the failure toast is what is expected.
        assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
        open.bonus(null);
        assertTrue(open.isFinishing());
        assertEquals("10.00", text(next(open, BonusActivity.class), R.id.bonus_total));

        // From the map, the wallet shows the envelope; withdrawal checks, then Alipay through /account/fetch
        main.bonus(null);
        java.util.Locale locale = java.util.Locale.getDefault();
        // Under a German locale the bonus screen must show a comma, as "10,00" shows, so the
        // amount follows the default locale.
        java.util.Locale.setDefault(java.util.Locale.GERMANY); // a comma before the decimals
        BonusActivity bonus;
        try {
            bonus = next(main, BonusActivity.class);
            awaitRequests();
            assertEquals("10,00", text(bonus, R.id.bonus_total));
            bonus.extract(null);
        } finally {
            // The locale is restored even on failure, since it is process-wide and would change
            // other tests' text.
            java.util.Locale.setDefault(locale);
        }
        WXEntryActivity wx = next(bonus, WXEntryActivity.class);
        assertEquals("10.00", text(wx, R.id.extract_detail_balance));
        awaitRequests(); // the fetch_judge answer fills the form in again
        assertEquals("支付宝账户", text(wx, R.id.extract_detail_accountTitle));
        wx.confirm(null);
        // The name field is checked first.
        assertEquals("请输入实名认证", ShadowToast.getTextOfLatestToast());
        ((EditText) wx.findViewById(R.id.extract_detail_name)).setText("张三");
        wx.confirm(null);
        // With a name but no code, the code is the next field checked.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        wx.sendCode((View) null);
        await("sms sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // After sending, the button counts down from 60 seconds.
        assertTrue(text(wx, R.id.extract_detail_sendCode).startsWith("再次发送(60"));
        ((EditText) wx.findViewById(R.id.extract_detail_code)).setText("000000".equals(server.lastSmsCode(telno)) ? "111111" : "000000");
        ((EditText) wx.findViewById(R.id.extract_detail_account)).setText("zhangsan@example.com");
        wx.confirm(null);
        await("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the screen open.
        assertFalse(wx.isFinishing());

        // WeChat: the sign-in stand-in answers not signed in, and the screen says so
        ((Spinner) wx.findViewById(R.id.extract_spinner)).setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("微信号", text(wx, R.id.extract_detail_accountTitle));
        ((EditText) wx.findViewById(R.id.extract_detail_name)).setText("张三");
        wx.confirm(null);
        // Confirming under WeChat starts WXEntryActivity itself to ask for sign-in.
        Intent answer = shadowOf(wx).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The started intent is handed back through onNewIntent, the way the sign-in answer would
        // arrive.
        ReflectionHelpers.callInstanceMethod(wx, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        assertEquals("获取微信授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(wx.isFinishing());

        ((Spinner) wx.findViewById(R.id.extract_spinner)).setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) wx.findViewById(R.id.extract_detail_name)).setText("张三");
        ((EditText) wx.findViewById(R.id.extract_detail_account)).setText("zhangsan@example.com");
        ((EditText) wx.findViewById(R.id.extract_detail_code)).setText(server.lastSmsCode(telno));
        wx.confirm(null);
        await("withdrawn", wx::isFinishing);
        assertEquals("提现申请成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(wx).getResultCode());
        // The withdrawal result is passed to the bonus screen with request code 1, which makes it
        // reload the balance.
        ReflectionHelpers.callInstanceMethod(bonus, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 1),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(wx).getResultIntent()));
        assertEquals("0", text(bonus, R.id.bonus_total));
        // The server also shows the envelope emptied.
        assertEquals("0", call(telno, "account/info", "{}").get("redEnvelope").getAsString());

        // not enough left: no withdrawal screen
        bonus.extract(null);
        // With 0 left, extract refuses and starts no screen.
        assertEquals("提现金额不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bonus).getNextStartedActivity());

        // "more": the red-packet details, newest first
        bonus.onMoreClicked(null);
        BonusDetailActivity detail = next(bonus, BonusDetailActivity.class);
        ListView list = detail.findViewById(R.id.wallet_detail_listView);
        // Two rows: the withdrawal and the red packet it drew from.
        await("fetchDetail", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row0 = list.getAdapter().getView(0, null, list), row1 = list.getAdapter().getView(1, null, list);
        assertEquals("提现至支付宝", ((TextView) row0.findViewById(R.id.trade_item_type)).getText().toString());
        // The withdrawal is shown negative with one decimal, 1000 hundredths as 10.0.
        assertEquals("－10.0元", ((TextView) row0.findViewById(R.id.trade_item_amount)).getText().toString());
        assertEquals(RED_BIKE + "的红包", ((TextView) row1.findViewById(R.id.trade_item_type)).getText().toString());
    }

    @Test
    public void tripsWithMonthTotalsDetailTrackAndShare() throws Exception {
        String telno = "13800000032";
        login(telno);
        String track = "{\"points\":[{\"latitude\":\"26.0975\",\"longitude\":\"119.3050\"},"
                + "{\"latitude\":\"26.0990\",\"longitude\":\"119.3061\"}]}";
        // Eleven rides, lent 12 down to 2 minutes ago; only the last and newest has the track and
        // 1500 m.
        for (int i = 0; i < 11; i++) {
            ride(telno, "591001002525", 12 - i, i == 10 ? track : "", i == 10 ? "1500" : "0");
        }
        MainActivity main = main(telno);
        menu(main, 2);
        TripActivity trips = next(main, TripActivity.class);
        ListView list = trips.findViewById(R.id.trip_listView);
        await("bikeRecord", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Only one ride has distance, so the total 1500 m shows as 1.5 km.
        await("bikeRecordSum", () -> "1.5".equals(text(trips, R.id.trip_totalDistance)));
        JsonObject sum = call(telno, "query/bikeRecordSum", "{}");
        // The screen's total duration is the server's duration divided by 60, with one decimal.
        assertEquals(new java.text.DecimalFormat("######0.0").format(sum.get("duration").getAsDouble() / 60),
                text(trips, R.id.trip_totalDuration));
        // One more than a page of ten, so the eleventh ride is only seen on page 2.
        offline(() -> scrollToEnd(list)); // page 2 fails, and is asked for again
        scrollToEnd(list);
        await("page 2", () -> list.getAdapter().getCount() == 11);

        // newest first: the ride with the track
        list.performItemClick(null, 0, 0);
        TripDetailActivity detail = next(trips, TripDetailActivity.class);
        // Distance and calorie count come from the uploaded track values, 1500 and 58.
        assertEquals("1500", text(detail, R.id.trip_ds));
        assertEquals("58", text(detail, R.id.trip_c));
        TextView carbon = detail.findViewById(R.id.trip_g);
        assertEquals("413", carbon.getText().toString());
        assertEquals("减碳量（克）", ((TextView) ((android.view.ViewGroup) carbon.getParent()).getChildAt(0)).getText().toString());
        AMap map = ReflectionHelpers.getField(detail, "aMap");
        // The camera is expected on the track's last point.
        assertEquals(26.0990, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(119.3061, map.getCameraPosition().target.longitude, 1e-4);
        assertEquals(1, map.getMapScreenMarkers().size());
        // The route is drawn as a polyline in the riding_line colour.
        assertEquals(detail.getResources().getColor(R.color.riding_line),
                mapObjects(map, com.amap.api.interfaces.IPolyline.class).get(0).getColor());
        detail.onMoreClicked(null);
        // onMoreClicked sets the share file path, whose name ends in screenshot.png.
        assertEquals("screenshot.png", new java.io.File((String) ReflectionHelpers.getField(detail, "filePath")).getName());
    }

    @Test
    public void walletDetailsPagedByTen() {
        String telno = "13800000033";
        login(telno);
        fund(telno);
        for (int i = 0; i < 10; i++) {
            // Ten recharges, each confirmed, add trade rows on the server.
            confirm(call(telno, "account/recharge", "{\"payAmount\":1000,\"payMode\":\"3\"}"));
        }
        MainActivity main = main(telno);
        menu(main, 0);
        WalletActivity wallet = next(main, WalletActivity.class);
        wallet.onMoreClicked(null);
        WalletDetailActivity detail = next(wallet, WalletDetailActivity.class);
        ListView list = detail.findViewById(R.id.wallet_detail_listView);
        await("tradeDetail", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        offline(() -> scrollToEnd(list)); // page 2 fails, and is asked for again
        scrollToEnd(list);
        // The full list holds 12 rows: ten on the first page and two more on page 2.
        await("load more", () -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void couponsFromTheMenuMatchTheServersAnswer() {
        String telno = "13800000034";
        login(telno);
        // The server's coupon answer is parsed with the app's own ObjUtils into CouponInfo, the
        // model the screen uses.
        CouponInfo info = (CouponInfo) ObjUtils.json2Obj(call(telno, "query/privDetail",
                "{\"pageNo\":\"1\",\"pageSize\":\"10\"}").toString(), CouponInfo.class);
        assertEquals("2", info.getCount());
        assertEquals("新人骑行券", info.getRows().get(0).getCouponName());
        // The amount is in hundredths: 100 is shown below as 1.0元.
        assertEquals("100", info.getRows().get(0).getCouponAmount());
        assertEquals("20241231", info.getRows().get(0).getEndTime());

        MainActivity main = main(telno);
        menu(main, 1);
        CouponActivity coupons = next(main, CouponActivity.class);
        ListView list = coupons.findViewById(R.id.coupon_listView);
        // The list fills once the privDetail answer arrives, with the same two coupons.
        await("privDetail", () -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("新人骑行券", ((TextView) row.findViewById(R.id.coupon_item_name)).getText().toString());
        assertEquals("1.0元", ((TextView) row.findViewById(R.id.coupon_item_amount)).getText().toString());
        assertEquals("有效期至 20241231", ((TextView) row.findViewById(R.id.coupon_item_time)).getText().toString());
    }
}
