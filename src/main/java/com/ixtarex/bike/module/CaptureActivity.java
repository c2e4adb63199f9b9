package com.ixtarex.bike.module;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixtarex.bike.R;
import com.ixtarex.bike.util.ToastUtils;

/**
 * 扫码开锁: decodes a bike's QR code from the camera's preview frames (zxing). The scanned number
 * is lent exactly as in BikeNumUnlockActivity, whose unlock/lend/back2Main logic this screen
 * inherits: the number goes into that screen's number field and unlock() runs. Started from
 * MalfunctionActivity (extra "type"="qrcode") it only returns the number as the extra "qrcode".
 */
public class CaptureActivity extends BikeNumUnlockActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private EditText num;
    private SurfaceHolder holder;
    private boolean hasSurface = false;
    private Camera camera;
    private boolean qrcodeOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited number field stays the carrier of the bike number after the layout changes.
        num = (EditText) findViewById(R.id.unlock_num);
        setContentView(R.layout.activity_capture);
        setTitle("扫码开锁", "");
        qrcodeOnly = "qrcode".equals(getIntent().getStringExtra("type"));
        if (qrcodeOnly) {
            findViewById(R.id.capture_manual).setVisibility(View.GONE);
        }
        holder = ((SurfaceView) findViewById(R.id.capture_surface)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            ToastUtils.showToastShort("打开相机失败");
            return;
        }
        camera.setDisplayOrientation(90);
        camera.setOneShotPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        if (camera != null && hasSurface) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                ToastUtils.showToastShort("打开相机失败");
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /** Decodes one NV21 frame; until a code is found the next frame is asked for. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        String text = null;
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            // no code in this frame
        }
        if (text == null) {
            camera.setOneShotPreviewCallback(this);
        } else {
            onDecoded(text);
        }
    }

    /** A share URL (…app.html?b=591001002525) carries the number after "b="; otherwise the text is it. */
    private void onDecoded(String text) {
        String code = text.trim();
        int index = code.indexOf("b=");
        if (index >= 0) {
            code = code.substring(index + 2).split("&")[0];
        }
        if (qrcodeOnly) {
            setResult(RESULT_OK, new Intent().putExtra("qrcode", code));
            finish();
            return;
        }
        num.setText(code);
        unlock(null);
    }

    /** A refused lend lets the user scan again. */
    @Override
    public void lendFail(String tips) {
        super.lendFail(tips);
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /** 手动输入车辆编号: its OK result goes straight to this screen's caller. */
    public void manual(View view) {
        startActivity(new Intent(this, BikeNumUnlockActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        finish();
    }

    @Override
    public void back(View view) {
        finish();
    }
}
