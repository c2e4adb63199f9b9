/*
 * Covers the message screens, the banner popup and the push receiver by sending pushes as
 * broadcasts to the application and idling the main looper so each is handled before the next
 * assertion. startApp empties the start queue and resets Constants.bannerItems, so its wait can
 * only end when this start's splash has loaded the banners. Push type 1 shows an activities popup,
 * 2 rebuilds a ride from the push, 3 and 4 open the ride result, and 9 starts a one-minute wait
 * after which the app returns the bike unless a type 8 push arrived in time. Rides are read and
 * seeded through DBManagerOld, and the borrow status is checked against the server.
 */
package com.ixtarex.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtarex.bike.module.ActiveMsgActivity;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.module.MsgActivity;
import com.ixtarex.bike.module.MsgDetailActivity;
import com.ixtarex.bike.module.SplashActivity;
import com.ixtarex.bike.module.WebViewActivity2;
import com.ixtarex.bike.modelold.RidingInfo;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.util.DBManagerOld;
import com.ixtarex.bike.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.jpush.android.api.JPushInterface;

/** Messages, banners/activities popup, the push receiver's own branches. */
public class MessageTest extends AppTestBase {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Splash to the map, as the app starts; the start queue is emptied first. */
    static MainActivity startApp() {
        // Drains every start the earlier tests left queued, so next finds the splash's start and
        // not a stale one.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        // bannerItems is static; set to null so the await below waits for this splash rather than
        // passing on an earlier run's value.
        Constants.bannerItems = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await("initData", () -> Constants.bannerItems != null);
        return next(splash, MainActivity.class);
    }

    /** A push as the JPush service delivers it: a broadcast to JPushReceiver. */
    static void push(String action, String type, String extra) {
        // The category must match the receiver's filter for the broadcast to reach it.
        Intent i = new Intent(action).addCategory("com.ixtarex.bike");
        i.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, type).putExtra(JPushInterface.EXTRA_MESSAGE, "m");
        if (extra != null) i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        // Idling the main looper delivers the broadcast and runs the receiver before push returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void menuMessagesListsAndNotification() {
        login("13800000001");
        MainActivity main = startApp();
        ListView menu = main.findViewById(R.id.menu_listView);
        // Position 3 of the side menu opens the messages; a real row view is built from the
        // adapter for the click.
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        MsgActivity msg = next(main, MsgActivity.class);
        // The activity-messages row previews the title of the first banner item.
        assertEquals(Constants.bannerItems.get(0).getTitle(), msg.lastMsg2.getText().toString());
        assertEquals("活动消息", ((TextView) ((android.view.ViewGroup) msg.lastMsg2.getParent()).getChildAt(0)).getText().toString());

        msg.activeMsg(null);
        ActiveMsgActivity active = next(msg, ActiveMsgActivity.class);
        assertEquals(2, ((ListView) active.findViewById(R.id.active_msg_listView)).getAdapter().getCount());

        msg.operationalMsg(null);
        MsgDetailActivity detail = next(msg, MsgDetailActivity.class);
        ListView list = detail.findViewById(R.id.msg_detail_listView);
        // The operational messages load from the server, so the adapter appears only after the
        // answer.
        await("pushInfo", () -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("红包车上线", ((TextView) row.findViewById(R.id.msg_detail_item_title)).getText().toString());
        // The row's time is shown in a Chinese year, month, day format.
        assertEquals("2024年03月15日", ((TextView) row.findViewById(R.id.msg_detail_item_time)).getText().toString());

        // opening a push notification opens the operational messages
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, null);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The receiver starts the screen from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bannerPopupOnceADayOpensPageAndPushType1ShowsActivities() {
        MainActivity main = startApp();
        // Gaining window focus is what opens the banner popup.
        main.onWindowFocusChanged(true);
        PopupWindow banner = shadowOf(app()).getLatestPopupWindow();
        assertNotNull("banner popup", banner);
        assertTrue(banner.isShowing());
        ViewPager pager = banner.getContentView().findViewById(R.id.activities_viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Page 1 is the second banner; clicking its image must open that banner's own URL.
        android.view.View page = (android.view.View) pager.getAdapter().instantiateItem(pager, 1);
        page.findViewById(R.id.item_img_imageView).performClick();
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), web.getComponent().getClassName());
        assertEquals(Constants.bannerItems.get(1).getHtmlUrl(), web.getStringExtra("url"));

        // once a day: focus again shows nothing new
        main.onWindowFocusChanged(true);
        // Still the same popup object, so the second focus opened nothing new.
        assertSame(banner, shadowOf(app()).getLatestPopupWindow());

        // a push of type 1 carries the activities to show
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "1", "{\"pushList\":\"[{\\\"smallPicicture\\\":\\\"images/banner_red.png\\\","
                + "\\\"htmlUrl\\\":\\\"http://203.0.113.10:8082/BikeAppService/html/page.html?type=6&cityCode=591\\\"}]\"}");
        PopupWindow act = shadowOf(app()).getLatestPopupWindow();
        // A different popup object shows the push opened a new popup rather than reusing the
        // banner one.
        assertNotSame(banner, act);
        assertTrue(act.isShowing());
        assertEquals(1, ((ViewPager) act.getContentView().findViewById(R.id.activities_viewPager)).getAdapter().getCount());
    }

    @Test
    public void registrationRemoteUnlockAndUnlockedLockReturnedAfterAMinute() {
        String tel = "13800000031";
        login(tel);
        fund(tel);
        // The registration id from the broadcast is stored in the shared preferences.
        Intent reg = new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a2b3c");
        app().sendBroadcast(reg);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SharedPreferencesUtils sp = new SharedPreferencesUtils(app());
        assertEquals("1a2b3c", sp.getJPushId());

        // type 2 from a remote unlock (no local ride): the ride is rebuilt from the push
        String bike = "599001003002", now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // The bike is really borrowed on the server, giving an order id that the rebuilt ride must
        // carry.
        String order = call(tel, "bike/borrowByScan", "{\"scanCode\":\"" + bike + "\"}").get("orderId").getAsString();
        String rsp = "{\"bikeNum\":\"" + bike + "\",\"borrowTime\":\"" + now + "\",\"orderId\":\"" + order + "\",\"phoneLsh\":\"x\"}";
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "2", rsp);
        RidingInfo ride = new DBManagerOld(app()).getRidingInfo();
        assertEquals(bike, ride.getBikeNum());
        assertEquals(order, ride.getOrderId());
        assertTrue(Constants.isBleRiding);
        // After rebuilding the ride the receiver opens the map.
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // type 9 with no lock push within a minute: the app returns the bike itself
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "9", rsp);
        // At 59 s the server still shows the bike borrowed (status "1"), so nothing has fired
        // before the minute is up.
        advance(59000);
        assertEquals("1", call(tel, "query/borrowStatus", "{}").get("borrowStatus").getAsString());
        advance(1000);
        // One more second reaches 60 s, when the beacon flag is set to "1" and the return request
        // goes out.
        assertEquals("1", sp.getBeaconFlag());
        await("appRepayBike", () -> "0".equals(call(tel, "query/borrowStatus", "{}").get("borrowStatus").getAsString()));
    }

    @Test
    public void pushType9IgnoredWhenTempParkPushCameWithinTheMinute() {
        String tel = "13800000032", bike = "599001003002";
        login(tel);
        fund(tel);
        call(tel, "bike/borrowByScan", "{\"scanCode\":\"" + bike + "\"}");
        RidingInfo info = new RidingInfo();
        info.setBikeNum(bike);
        new DBManagerOld(app()).saveRidingInfo(info);
        String rsp = "{\"bikeNum\":\"" + bike + "\",\"borrowTime\":\"20240301090000\"}";
        // A local ride is seeded first, then type 9 starts the minute and type 8 arrives inside
        // it.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "9", rsp);
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "8", rsp);
        advance(61000);
        // The extra time lets any late return request reach the server before the status is read.
        settle(300);
        assertEquals("1", call(tel, "query/borrowStatus", "{}").get("borrowStatus").getAsString());
        // The bike is returned here so the account is not left with an open borrow.
        call(tel, "bike/appRepayBike", "{\"bikeNum\":\"" + bike + "\"}");
    }

    /** Types 3 and 4: the lock push settles the ride; type 3 needs a local ride, type 4 does not. */
    @Test
    public void lockPushOpensTheResultAndMarksTheRideLocked() {
        login("13800000034");
        // Clearing the queue means a non-null start below can only come from the push.
        shadowOf(app()).clearNextStartedActivities();
        String rsp = "{\"bikeNum\":\"599001003002\",\"tradeAmt\":\"50\",\"lendTime\":\"20240301090000\"}";
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "3", rsp);
        // With no local ride a type 3 push opens nothing.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());

        RidingInfo info = new RidingInfo();
        info.setBikeNum("599001003002");
        new DBManagerOld(app()).saveRidingInfo(info);
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "3", rsp);
        Intent result = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.ixtarex.bike.module.ResultActivity", result.getComponent().getClassName());
        // The push body is handed to the result screen as the "data" extra.
        assertTrue(result.getStringExtra("data").contains("\"tradeAmt\":\"50\""));
        RidingInfo locked = new DBManagerOld(app()).getRidingInfo();
        // The stored ride is marked "1" in extends1 and gets a return time.
        assertEquals("1", locked.getExtends1());
        assertNotNull(locked.getReturnTime());

        new DBManagerOld(app()).deleteRidingInfo();
        // With the local ride deleted, type 4 still opens the result screen.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "4", rsp);
        assertEquals("com.ixtarex.bike.module.ResultActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
