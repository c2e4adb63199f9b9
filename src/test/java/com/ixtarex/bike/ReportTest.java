/*
 * Robolectric tests of the map's service dialog and the two report screens it opens: the
 * malfunction report and the stop-fail report. Each report test walks the same path: open the
 * dialog through serviceEntry, get the started screen, and check its input rules in order. It then
 * supplies a bike number and a photo, submits, waits for the success toast through submitted, and
 * reads the stored complaint back through lastComplaint. Photos come from writePng, and scanned
 * numbers from camera frames built by qrFrame. Server state, login and awaiting come from
 * AppTestBase.
 */
package com.ixtarex.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixtarex.bike.module.CaptureActivity;
import com.ixtarex.bike.module.MainActivity;
import com.ixtarex.bike.module.MalfunctionActivity;
import com.ixtarex.bike.module.StopFailActivity;
import com.ixtarex.bike.module.WebViewActivity;
import com.ixtarex.bike.view.ServiceDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Service dialog, malfunction report, stop-fail report. */
public class ReportTest extends AppTestBase {

    /** Opens the service dialog of the map and taps one of its entries. */
    static void serviceEntry(MainActivity main, int id) {
        // The null argument stands in for the tapped view. Callers must have logged in first, or
        // the dialog is never shown.
        main.service(null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ServiceDialog && d.isShowing());
        // Tapping an entry must also dismiss the dialog. The caller then reads the screen it
        // started from the shadow's queue.
        d.findViewById(id).performClick();
        assertFalse(d.isShowing());
    }

    /** The last complaint the server took. */
    static JsonObject lastComplaint() {
        // Reads the private backend of the stub server by reflection. The newest complaint is the
        // list's last element, so an empty list makes get(-1) throw.
        List<JsonObject> c = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "backend"), "complaints");
        return c.get(c.size() - 1);
    }

    static void writePng(java.io.OutputStream out) throws Exception {
        // Try-with-resources closes the stream it was given, so callers pass a fresh stream and
        // must not reuse it.
        try (java.io.OutputStream o = out) {
            // Produces a small blank 40 by 30 PNG, enough for the screens to accept a photo. PNG
            // ignores the quality argument.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    static void submitted(Activity screen) {
        // Success is judged by the toast text and by the screen finishing itself, both after the
        // upload returns.
        await("提交成功", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serviceDialogNeedsLoginAndOpensItsScreens() {
        MainActivity main = MessageTest.startApp();
        // Before login, the dialog is refused with a toast and never opens.
        main.service(null);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        login("13800000001");
        serviceEntry(main, R.id.service_center);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The service-center entry opens the web view with type "2".
        assertEquals("2", web.getStringExtra("type"));
        serviceEntry(main, R.id.service_lockError);
        assertEquals(StopFailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        serviceEntry(main, R.id.service_malfunction);
        assertEquals(MalfunctionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void malfunctionReportWithScannedNumberAndGalleryPhoto() throws Exception {
        login("13800000001");
        MainActivity main = MessageTest.startApp();
        serviceEntry(main, R.id.service_malfunction);
        MalfunctionActivity mal = next(main, MalfunctionActivity.class);
        // Validation runs in a fixed order: an empty bike number is reported before a missing
        // photo.
        mal.submit(null);
        assertEquals("自行车编号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) mal.findViewById(R.id.malfuntion_qrcode)).setText("591001002526");
        mal.submit(null);
        assertEquals("照片不能为空", ShadowToast.getTextOfLatestToast());

        // the number scanned instead (CaptureActivity with "type"="qrcode" only hands it back)
        mal.qrcode(null);
        Intent scan = shadowOf(mal).getNextStartedActivity();
        assertEquals("qrcode", scan.getStringExtra("type"));
        // Building the scan screen from the very intent the report started lets its result be
        // routed back to that request.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Parameters p = camera.getParameters();
        // The preview size is forced to 240 so that it matches the 240-pixel frame that qrFrame
        // builds below.
        p.setPreviewSize(240, 240);
        camera.setParameters(p);
        // The bike number is taken from the code's b parameter. It then replaces the number typed
        // earlier, changing 591001002526 to 591001002525.
        capture.onPreviewFrame(qrFrame("http://203.0.113.10/app.html?b=591001002525", 240), camera);
        assertTrue(capture.isFinishing());
        shadowOf(mal).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("591001002525", ((EditText) mal.findViewById(R.id.malfuntion_qrcode)).getText().toString());

        // The first radio button starts checked. Picking r3 unchecks it, which is why the stored
        // complaint carries type "3".
        android.widget.RadioButton bell = mal.findViewById(R.id.r1);
        assertTrue("type 1 is shown as chosen", bell.isChecked());
        mal.findViewById(R.id.r3).performClick();
        assertFalse(bell.isChecked());
        // Storage permissions are granted up front, so the photo dialog goes straight to its
        // choices.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mal.photo(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_gallery).performClick();
        Intent pick = shadowOf(mal).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File img = new File(mal.getCacheDir(), "gallery.png");
        writePng(new FileOutputStream(img));
        // A file URI in the screen's cache directory plays the gallery's answer, and the screen
        // reads the PNG from it.
        shadowOf(mal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        ((EditText) mal.findViewById(R.id.malfuntion_remark)).setText("车铃坏了");
        mal.submit(null);
        submitted(mal);
        JsonObject c = lastComplaint();
        assertEquals("3", c.get("type").getAsString());
        assertEquals("591001002525", c.get("bikeNum").getAsString());
        assertEquals("车铃坏了", c.get("description").getAsString());
        // The picture field only has to be non-empty; its encoding is not checked.
        assertFalse(c.get("picture").getAsString().isEmpty());
    }

    @Test
    public void stopFailReportOfTheOpenRideWithCameraPhoto() throws Exception {
        String tel = "13800000033", bike = "599001003002";
        login(tel);
        // fund gives the user a balance before the API borrow, so the user has an open ride before
        // the app starts.
        fund(tel);
        call(tel, "bike/borrowByScan", "{\"scanCode\":\"" + bike + "\"}");
        // Logging in again lets the session see the ride opened by the direct call.
        login(tel);
        MainActivity main = MessageTest.startApp();
        serviceEntry(main, R.id.service_lockError);
        StopFailActivity stop = next(main, StopFailActivity.class);
        // The stop-fail screen fills in the number of the open ride by itself.
        assertEquals(bike, ((TextView) stop.findViewById(R.id.stopfail_bikeNum)).getText().toString());
        stop.submit(null);
        assertEquals("照片不能为空", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        stop.photo(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_takePhoto).performClick();
        Intent shot = shadowOf(stop).getNextStartedActivity();
        // The camera intent carries the output URI. The screen reads the photo from there, so the
        // result below has no data intent.
        Uri out = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        writePng(png);
        // The shadow content resolver returns the PNG bytes for that URI, as if the camera had
        // written them.
        shadowOf(stop.getContentResolver()).registerInputStream(out, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(stop).receiveResult(shot, Activity.RESULT_OK, null);
        stop.submit(null);
        submitted(stop);
        JsonObject c = lastComplaint();
        // A stop-fail complaint is stored with type "10".
        assertEquals("10", c.get("type").getAsString());
        assertEquals(bike, c.get("bikeNum").getAsString());
        // Returns the bike so the ride opened by this test is closed.
        call(tel, "bike/appRepayBike", "{\"bikeNum\":\"" + bike + "\"}");
    }

    /** An NV21 camera frame showing a QR code of the text. */
    static byte[] qrFrame(String text, int size) throws Exception {
        // The matrix has size by size cells: true marks a dark module, read by column x and row y.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 holds a full luma plane plus an interleaved chroma plane of half that size. For
        // size 240 that is 57600 + 28800 = 86400 bytes.
        byte[] f = new byte[size * size * 3 / 2];
        // 128 is neutral chroma, so the frame is grey apart from the luma written next.
        java.util.Arrays.fill(f, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Only the luma plane is drawn: 0 for dark modules and 255 for light ones.
                f[y * size + x] = m.get(x, y) ? 0 : (byte) 255;
            }
        }
        return f;
    }
}
