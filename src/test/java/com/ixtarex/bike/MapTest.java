/*
 * Exercises the map screen under Robolectric, always reaching MainActivity through the splash via
 * startMain, which waits for the app info and the first bike markers and then reads the private
 * AMap by reflection. Markers are told apart only by their snippet ("bike", "redbike", "station"),
 * so markers and bikes count what the map holds. A test clears the map and waits for that count to
 * come back to see a fresh query answered. Search tests go through pick, which types a keyword,
 * taps the first tip and hands back the result intent that MainActivity then receives.
 */
package com.ixtarex.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.JsonObject;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.module.SearchActivity;
import com.ixtarex.bike.module.SplashActivity;
import com.ixtarex.bike.util.Constants;
import com.ixtarex.bike.view.MyDrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The main map, its stations tab, marker taps with the walking route, destination search, app update. */
public class MapTest extends AppTestBase {

    /** Fix, centred map, bikes; the 30 s auto-refresh, the refresh button, back to my location, the side menu. */
    @Test
    public void mapRefreshLocationAndMenu() {
        // startMain has already waited for bikes to appear, so every check below sees a located,
        // populated map.
        MainActivity main = startMain();
        AMap map = map(main);
        // getLatestAlertDialog is null here only because the server's seed carries no newer
        // version; newerVersionOffersDownload changes that seed and restores it.
        assertNull("no update dialog at a normal start", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("定位成功", ShadowToast.getTextOfLatestToast());
        // MainActivity.myLocation is static, so it holds the location taken by this start and is
        // read again at the end to show it stopped changing.
        LatLng here = new LatLng(MainActivity.myLocation.getLatitude(), MainActivity.myLocation.getLongitude());
        assertNear(here, map.getCameraPosition().target);
        assertEquals(18f, map.getCameraPosition().zoom, 0.01);
        // Kept as the reference count: each later refresh must bring back exactly this many bikes,
        // both kinds together.
        int shown = bikes(map);
        assertEquals("the 5 Fuzhou seed bikes", 5, shown);

        // Clearing first means the await can only pass once a new bike answer has been drawn, not
        // on the markers already there.
        main.clearMap();
        // Thirty seconds of clock time lets the periodic refresh fire.
        advance(30 * 1000);
        await("auto-refresh", () -> bikes(map) == shown);
        // back from another screen the map queries its centre again; the timer keeps that place
        new android.app.Instrumentation().callActivityOnResume(main);
        // The resume sends a new centre query; waiting for it keeps its answer from landing after
        // the next clearMap and passing the await early.
        awaitRequests();
        main.clearMap();
        advance(30 * 1000);
        await("auto-refresh at the same place", () -> bikes(map) == shown);

        main.clearMap();
        main.findViewById(R.id.main_refreshImg).performClick();
        // The refresh button takes the same path as the timer and must also bring back the same
        // bikes.
        await("refresh button", () -> bikes(map) == shown);

        // The camera is moved well away from the user so that toLocation has a visible effect to
        // assert.
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(26.2, 119.4)));
        main.toLocation(null);
        assertNear(here, map.getCameraPosition().target);

        // The drawer only opens or closes once the frames are stepped by slide, so each
        // isDrawerOpen or isDrawerVisible check follows a slide call.
        MyDrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.swithMenu(null);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.swithMenu(null);
        slide(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));

        // paused after toLocation, the map takes no more fixes
        new android.app.Instrumentation().callActivityOnPause(main);
        // The simulated GPS moves by 0.01 degrees of latitude, about a hundred times the tolerance
        // of assertNear, so a location taken here would fail the check.
        setGps(LAT + 0.01, LNG);
        advance(5000);
        assertNear(here, new LatLng(MainActivity.myLocation.getLatitude(), MainActivity.myLocation.getLongitude()));
    }

    /** The host draws no frames: the drawer's slide is driven frame by frame. */
    private static void slide(MyDrawerLayout drawer) {
        // Sixty 16 ms steps run about one second of animation, with computeScroll called after
        // each step to advance the slide.
        for (int i = 0; i < 60; i++) {
            advance(16);
            drawer.computeScroll();
        }
    }

    /** The stations tab shows the server's stations together with the 24 fixed Wuyishan points. */
    @Test
    public void stationsTabShowsServerAndFixedStations() {
        MainActivity main = startMain();
        AMap map = map(main);
        awaitRequests(); // the bike queries of the first fix and of the camera move answer first
        main.findViewById(R.id.main_tabStation).performClick();
        // Twenty-six markers: the 24 fixed points plus the 2 stations the server returns.
        await("server stations", () -> markers(map, "station").size() == 24 + 2);
        // The stations tab removes every bike marker, both kinds.
        assertEquals(0, bikes(map));
    }

    /** A bike shows its address, a station its counts, a red-packet bike its number; each the walking route. */
    @Test
    public void markerTapShowsAddressCountsAndWalkRoute() {
        // before any fix a station shows its card, with no walking route (it starts at the user)
        MainActivity.myLocation = null;
        // The last known GPS location is cleared as well, so the activity has no cached position
        // to fall back on at start.
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
        // Built directly rather than through the splash, so nothing waits for bikes; this screen
        // never gets a location.
        org.robolectric.android.controller.ActivityController<MainActivity> unlocated =
                Robolectric.buildActivity(MainActivity.class).setup();
        unlocated.get().findViewById(R.id.main_tabStation).performClick();
        assertTrue(unlocated.get().onMarkerClick(markers(map(unlocated.get()), "station").get(0)));
        assertTrue(unlocated.get().findViewById(R.id.main_stationContent).isShown());
        // The distance stays empty because no walking route is computed without a start point.
        assertEquals("", ((TextView) unlocated.get().findViewById(R.id.main_distance)).getText().toString());
        // This screen is torn down and the GPS restored to LAT, LNG, so the located start below
        // behaves like the other tests.
        unlocated.pause().stop().destroy();
        setGps(LAT, LNG);

        MainActivity main = startMain();
        AMap map = map(main);
        awaitRequests(); // a late bike answer clears the map, and with it the card and the stations
        TextView addr = main.findViewById(R.id.main_destination), dist = main.findViewById(R.id.main_distance);
        // onMarkerClick returns true to show the tap was handled; the address and route come back
        // asynchronously, hence the await.
        assertTrue(main.onMarkerClick(markers(map, "bike").get(0)));
        await("bike address and route", () -> addr.getText().length() > 0 && dist.getText().length() > 0);
        assertTrue(main.findViewById(R.id.main_destinationContent).isShown());
        // The distance is shown in whole metres; a non-numeric text would fail parseInt here.
        int metres = Integer.parseInt(dist.getText().toString());
        assertTrue("walk of " + metres + " m", metres > 0 && metres < 600);
        // The test expects the duration unit to switch from seconds to minutes at 72 m of walking
        // distance.
        assertEquals(metres < 72 ? "秒" : "分钟", ((TextView) main.findViewById(R.id.main_durationUnit)).getText());
        // A plain bike must not show the red-packet card.
        assertFalse(main.findViewById(R.id.main_redContent).isShown());

        main.onMarkerClick(markers(map, "redbike").get(0));
        assertTrue(main.findViewById(R.id.main_redContent).isShown());
        // The red-packet card prefixes the bike number with its label and two spaces.
        assertEquals("车辆编号  591001002528", ((TextView) main.findViewById(R.id.main_bikeNum)).getText().toString());

        main.findViewById(R.id.main_tabStation).performClick();
        // Switching tabs redraws the stations after the earlier bike answer cleared them.
        await("stations", () -> markers(map, "station").size() == 26);
        for (Marker m : markers(map, "station")) {
            // Each station whose title contains the street name is tapped; the card then reflects
            // the last one tapped.
            if (m.getTitle().contains("五四路")) main.onMarkerClick(m);
        }
        assertEquals("福州市鼓楼区五四路站点", addr.getText().toString());
        // Bikes and free seats come from that station's server record: 6 and 14.
        assertEquals("6", ((TextView) main.findViewById(R.id.main_bikes)).getText().toString());
        assertEquals("14", ((TextView) main.findViewById(R.id.main_seats)).getText().toString());
        assertTrue(main.findViewById(R.id.main_stationContent).isShown());
    }

    /** Tips while typing, a pick returns its point, the map moves there and queries the bikes around it. */
    @Test
    public void searchMovesMapToDestinationWithBikes() {
        MainActivity main = startMain();
        AMap map = map(main);
        main.search(null);
        SearchActivity search = next(main, SearchActivity.class);
        // The chosen tip's coordinates come back as "latitude" and "longitude" extras; 0 as a
        // default would fail the next assertion.
        Intent data = pick(search, "武夷山市人民政府");
        LatLng station = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
        assertEquals(27.75635, station.latitude, 1e-6);
        // Handing the result to MainActivity as if SearchActivity had returned drives the camera
        // move and the new bike query.
        shadowOf(main).receiveResult(search.getIntent(), Activity.RESULT_OK, data);
        assertNear(station, map.getCameraPosition().target);
        await("the query there replaces the Fuzhou bikes", () -> bikes(map) == 0);
    }

    /** The history keeps the 3 newest picks, and the clear button empties it. */
    @Test
    public void searchHistoryAtMostThreeAndClearable() {
        // Four picks are made, each on a fresh screen, so the first keyword must fall out of the
        // three-entry history.
        for (String k : new String[]{"三坊七巷", "五一广场", "西湖公园", "东街口"}) { // the oldest leaves
            pick(Robolectric.buildActivity(SearchActivity.class).setup().get(), k);
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView his = search.findViewById(R.id.search_hisListView);
        assertEquals(3, his.getAdapter().getCount());
        List<String> names = new ArrayList<>();
        // The adapter items are AMap Tip objects; only their names are compared.
        for (int i = 0; i < 3; i++) names.add(((com.amap.api.services.help.Tip) his.getAdapter().getItem(i)).getName());
        // The three kept picks are listed in the order they were made, after the first one is
        // dropped.
        assertEquals("[五一广场, 西湖公园, 东街口]", names.toString());
        search.clearHistory(null);
        assertEquals(0, his.getAdapter().getCount());
        // A fresh screen also shows nothing, so clearing reached the stored history and not just
        // the list on screen.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(0, ((ListView) search.findViewById(R.id.search_hisListView)).getAdapter().getCount());
    }

    /** A newer version offers the update; storage permission first, then the APK comes from the server. */
    @Test
    public void newerVersionOffersDownload() {
        // Reaches the server's seed app info by reflection so this one start sees a newer version
        // that must be installed.
        JsonObject app = ReflectionHelpers.<com.google.gson.JsonArray>getField(
                ReflectionHelpers.getField(ReflectionHelpers.getField(server, "backend"), "seed"), "appInfo").get(0).getAsJsonObject();
        app.addProperty("version", "1.1");
        app.addProperty("updateFlag", "1");
        MainActivity main;
        try {
            main = startMain();
        } finally {
            app.addProperty("version", "1.0");
            app.addProperty("updateFlag", "0");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("更新", shadowOf(dialog).getTitle().toString());
        // updateFlag "1" makes the dialog non-cancelable; the user cannot dismiss it.
        assertFalse("forced update", shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(0);
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        // Request code 1 is what onRequestPermissionsResult must be called with below.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The grant is recorded on the application and also delivered to the activity callback,
        // which then starts the download.
        main.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A one-element array lets the lambda store the started intent for the assertions after
        // the await.
        Intent[] install = new Intent[1];
        await("install intent", () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The install intent opens the downloaded file with the Android package MIME type.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    private static MainActivity startMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both must hold: the splash has fetched the app info and has queued its next screen,
        // which next then starts.
        await("initData", () -> Constants.appInfo != null && shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = next(splash, MainActivity.class);
        // A map with at least one bike marker shows the first location and bike query have both
        // been answered.
        await("bike markers", () -> bikes(map(main)) > 0);
        return main;
    }

    private static AMap map(MainActivity main) {
        // The screen's AMap lives in a private field named "aMap".
        return ReflectionHelpers.getField(main, "aMap");
    }

    /** The map's markers of that kind, on screen or not. */
    static List<Marker> markers(AMap map, String snippet) {
        List<Marker> list = new ArrayList<>();
        for (com.amap.api.interfaces.IMarker m : mapObjects(map, com.amap.api.interfaces.IMarker.class)) {
            // Wrapping the raw IMarker gives access to getSnippet, which carries the marker's
            // kind.
            Marker marker = new Marker(m);
            if (snippet.equals(marker.getSnippet())) list.add(marker);
        }
        return list;
    }

    private static int bikes(AMap map) {
        // A bike is either a plain or a red-packet bike; stations are left out.
        return markers(map, "bike").size() + markers(map, "redbike").size();
    }

    /** Types the keyword, waits for the tips and picks the first; returns the screen's result. */
    private static Intent pick(SearchActivity search, String keyword) {
        ((AutoCompleteTextView) search.findViewById(R.id.search_key)).setText(keyword);
        // The tips fill in asynchronously after typing, so the adapter may be null or empty at
        // first.
        ListView tips = search.findViewById(R.id.search_listView);
        await("tips", () -> tips.getAdapter() != null && tips.getAdapter().getCount() > 0);
        shadowOf(tips).performItemClick(0);
        // A pick must finish the screen with RESULT_OK; a tip without coordinates would fail here
        // rather than in the caller.
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        return shadowOf(search).getResultIntent();
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // 1e-4 degrees is roughly ten metres, enough to absorb rounding in the camera position.
        assertEquals(expected.latitude, actual.latitude, 1e-4);
        assertEquals(expected.longitude, actual.longitude, 1e-4);
    }
}
