/*
 * The camera's lifecycle follows the preview surface. surfaceCreated opens the camera and starts
 * the preview with this activity as the frame callback, and surfaceDestroyed or onPause releases
 * it. Each preview frame is tried as a QR code. The first success sets decoded, passes the text
 * and trans_type on to ShowResultActivity, and finishes this screen.
 */
package com.unionpay.minipay.newUI.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.AppLogger;

import java.io.IOException;

/**
 * Scans the QR code of an order with the camera and opens its details (ShowResultActivity). The
 * "trans_type" of the intent (5 for a purchase with the phone's NFC card) is handed on.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Stays true after the first decode, because frames can keep arriving until the camera is
     * closed. Without it, each of those frames could start another result screen.
     */
    private boolean decoded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        SurfaceView preview = findViewById(R.id.preview_view);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera and returns null if there is none.
            // setPreviewDisplay then throws NullPointerException, which is caught here as a
            // RuntimeException and logged, and no preview starts.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException | IOException e) {
            AppLogger.error("capture", "camera: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoded) {
            return;
        }
        // The preview size is read from the current parameters on every frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The whole frame is decoded, with no crop (left 0, top 0, full width and height) and
            // no mirroring. PlanarYUVLuminanceSource reads only the luminance plane at the start
            // of the buffer, which is where the default NV21 preview frames keep it.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            decoded = true;
            Intent intent = new Intent(this, ShowResultActivity.class);
            intent.putExtra("SCAN_CONTENTS", text);
            // Defaults to 0 when the starting intent has no trans_type.
            intent.putExtra("trans_type", getIntent().getIntExtra("trans_type", 0));
            startActivity(intent);
            finish();
        } catch (ReaderException e) {
            // no code in this frame
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame is delivered after release. Setting
            // camera to null makes a second call, such as onPause followed by surfaceDestroyed, do
            // nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
