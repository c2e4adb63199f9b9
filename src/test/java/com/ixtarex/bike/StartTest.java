/*
 * Runs the app under Robolectric against the server named by the bike.server property. One test
 * follows the splash to the map and counts the bike markers. The other points the splash at a
 * local socket that stays silent past the 3 s timeout and only answers afterwards. print and
 * collect walk the visible view tree depth-first to dump each screen's texts, and bikes counts
 * markers by their snippet.
 */
package com.ixtarex.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.module.SplashActivity;
import com.ixtarex.bike.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The launcher shows the splash, takes the server's parameters, then the map shows the
 * bikes near the fix. Run alone with -Dbike.server=… it is the README's launch command and prints
 * what the screens show.
 */
public class StartTest extends AppTestBase {

    @Test
    public void splashThenMapWithNearbyBikes() {
        // Reset first so the await below passes only once the splash has loaded the parameters
        // again; a value left by an earlier test would satisfy it at once.
        Constants.DEPOSIT_VALUE = 0;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        await("initData", () -> Constants.DEPOSIT_VALUE > 0);
        assertEquals(29900, Constants.DEPOSIT_VALUE);
        MainActivity main = next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        // The map is read by field name, so renaming aMap in MainActivity breaks this line at run
        // time, not at compile time.
        AMap map = ReflectionHelpers.getField(main, "aMap");
        await("bike markers", () -> bikes(map) > 0);
        print(main);
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast() + "; map at "
                + map.getCameraPosition().target + " shows " + bikes(map) + " bike markers on screen");
    }

    /** The map opens after 3 s without an answer, and an answer after that opens no second one. */
    @Test
    public void mainOpensOnceWhenTheServerAnswersLate() throws Exception {
        String setting = System.getProperty("bike.server");
        // Port 0 lets the system pick a free port. The socket accepts the connection but writes
        // nothing until after the timeout.
        try (ServerSocket slow = new ServerSocket(0)) {
            System.setProperty("bike.server", "http://127.0.0.1:" + slow.getLocalPort());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            try (Socket request = slow.accept()) {
                advance(3000);
                // By now the map screen must have been opened by the timeout alone, before any
                // answer was sent.
                next(splash, MainActivity.class);
                byte[] body = "{\"header\":{\"retCode\":\"0\"},\"body\":{\"parameters\":[{\"property\":\"DEPOSIT\",\"propValue\":\"100\"}]}}"
                        .getBytes(StandardCharsets.UTF_8);
                OutputStream out = request.getOutputStream();
                // Content-Length counts the encoded bytes. Connection: close tells the client that
                // nothing more follows on this socket.
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
                out.flush();
                // DEPOSIT_VALUE reaching 100 proves the late answer was handled, so the check
                // below really covers what handling it started.
                await("the late answer", () -> Constants.DEPOSIT_VALUE == 100);
            }
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            System.setProperty("bike.server", setting);
        }
    }

    static int bikes(AMap map) {
        int n = 0;
        // getMapScreenMarkers gives the markers in the visible area, and only those with snippet
        // bike or redbike are counted.
        for (Marker m : map.getMapScreenMarkers()) {
            if ("bike".equals(m.getSnippet()) || "redbike".equals(m.getSnippet())) n++;
        }
        return n;
    }

    /** Prints the screen's name and the texts it shows. */
    static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println(screen.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View v, StringBuilder texts) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, and empty
        // texts are left out.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
