package reader;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Host plumbing for the reader stand-in over USB: bulk OUT transfers go to the attached reader,
 * bulk IN transfers take its reply.
 */
@Implements(UsbDeviceConnection.class)
public class ReaderUsbShadow extends ShadowUsbDeviceConnection {

    private byte[] reply;

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        ReaderDevice reader = ReaderDevice.attached;
        if (reader == null) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            byte[] frame = new byte[length];
            System.arraycopy(buffer, offset, frame, 0, length);
            reply = reader.usbReply(frame);
            return length;
        }
        // The timeout is ignored: an IN transfer with no reply pending fails at once with -1,
        // where Android would block until the timeout.
        if (reply == null) {
            return -1;
        }
        int n = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, offset, n);
        reply = null;
        return n;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
