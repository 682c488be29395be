/*
 * Unlike a real Camera, no frames arrive on their own: preview callbacks fire only when showQrCode
 * hands over its generated frame.
 */
package camera;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the phone's camera (a device, not rebuilt; registered in robolectric.properties):
 * Robolectric's camera, keeping the one opened last so that a preview frame can be shown to it.
 */
@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {

    private static final int SIZE = 240;
    private static volatile Camera opened;

    @Implementation
    protected static Camera open() {
        opened = ShadowCamera.open();
        return opened;
    }

    /** Shows the open camera a QR code of the text: one preview frame (NV21, the code in its luminance plane). */
    public static void showQrCode(String text) throws WriterException {
        if (opened == null) {
            throw new IllegalStateException("no camera is open");
        }
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] frame = new byte[SIZE * SIZE * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                frame[y * SIZE + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        Camera.Parameters parameters = opened.getParameters();
        parameters.setPreviewSize(SIZE, SIZE);
        opened.setParameters(parameters);
        shadowOf(opened).invokePreviewCallback(frame);
    }
}
