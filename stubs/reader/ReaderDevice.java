package reader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import card.BankCard;
import portal.PortalServer;

import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for the payment terminal (the reader): one device holding one card, answering the
 * reader command set (CLA 7E) that the project's reader code sends, over each link the code speaks:
 * USB CCID (through ReaderUsbShadow), the Bluetooth serial profile (through the shadow socket's
 * pipes) and Bluetooth LE GATT (through ReaderGattShadow).
 */
public class ReaderDevice {

    public static final String ADDRESS = "00:11:22:AA:BB:CC";
    public static final UUID SERVICE = UUID.fromString("1193439d-c7cf-4494-83ce-7dc7079c7b3f");
    public static final UUID NOTIFY = UUID.fromString("5712bd0c-6ffd-4890-ad1e-90a4c0f9ceec");
    public static final UUID WRITE = UUID.fromString("25ccb710-151b-4d8e-b328-38f3fb42dc2e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The reader attached now, which the shadows hand the link's bytes to. */
    static volatile ReaderDevice attached;

    public String name = "CUP010";
    public String serial = "CUP0100000001";
    /** The card in the reader. */
    public final BankCard card = new BankCard();
    /** The PIN and the amount (fen) the user keys in on the reader's own keypad (who also confirms there). */
    public String pin = "123456";
    public long amount = 10000;
    /** BleSession readers (CUP010/CUP020 over BLE) answer relayed commands in tags; the others plainly. */
    public boolean tagged;
    /** How many device-information requests are answered busy (2020) before a real answer. */
    public int busyReplies;
    /** Splits replies into parts of this many bytes (more-data chaining); 0 keeps them whole. */
    public int chunkSize;
    public boolean powered;
    /** The APDUs received, in hex, in order. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    /** The device the reader is over BLE, which a scan finds. */
    volatile BluetoothDevice bleDevice;
    /** The serial-profile link's stream to the app; closed when the reader drops the link. */
    private OutputStream sppReplies;
    private byte[] pending;
    private final SecureElement secureElement = new SecureElement();
    private final ByteArrayOutputStream pinPieces = new ByteArrayOutputStream();
    private final ByteArrayOutputStream bleRequest = new ByteArrayOutputStream();

    /** Answers one APDU of the reader command set with its data and status word. */
    public synchronized byte[] answer(byte[] apdu) {
        commands.add(PortalServer.hex(apdu));
        if (apdu.length >= 4 && apdu[0] == 0x7E && apdu[1] == 0x10 && apdu[2] == 0x00 && apdu[3] == 0x01) {
            if (busyReplies > 0) {
                busyReplies--;
                return new byte[] {0x20, 0x20};
            }
            ByteArrayOutputStream info = new ByteArrayOutputStream();
            tlv(info, 0x01, serial.getBytes(StandardCharsets.US_ASCII));
            tlv(info, 0x04, card.number.getBytes(StandardCharsets.US_ASCII));
            info.write(0x90);
            info.write(0x00);
            return info.toByteArray();
        }
        if (apdu.length >= 2 && apdu[0] == 0x7E && (apdu[1] == 0x31 || apdu[1] == 0x32)) {
            // 7E32 waits for a card: the one held is there at once.
            return apdu[1] == 0x32 && tagged ? PortalServer.unhex("010290009000") : new byte[] {(byte) 0x90, 0x00};
        }
        if (apdu.length >= 5 && apdu[0] == 0x7E && apdu[1] >= 0x23 && apdu[1] <= 0x2A) {
            try {
                return secureElement.answer(apdu);
            } catch (Exception e) {
                return new byte[] {0x6F, 0x00};
            }
        }
        if (apdu.length >= 5 && apdu[0] == 0x7E && apdu[1] == 0x30 && apdu[2] >= 0x01 && apdu[2] <= 0x03) {
            // What the user entered on the phone after a tag 02, 04 or 08 request (the PIN block, the
            // amount, the confirmation), handed on as the reply; a PIN block may come in 255-byte pieces, 02 the last.
            pinPieces.write(apdu, 5, apdu.length - 5);
            if (apdu[2] == 0x01 && apdu[3] != 0x02) {
                return reply(new byte[0]);
            }
            byte[] entered = pinPieces.toByteArray();
            pinPieces.reset();
            return reply(tag(0x01, SecureElement.concat(entered, PortalServer.unhex("9000"))));
        }
        if (apdu.length >= 4 && apdu[0] != 0x7E && apdu[0] != 0x7F) {
            // A card command sent to the reader itself goes to the card.
            return card.answer(apdu);
        }
        if (apdu.length >= 5 && apdu[0] == 0x7F && apdu[1] == 0x2B) {
            return relay(slice(apdu, 5, 5 + (apdu[4] & 0xFF)));
        }
        return new byte[] {0x6D, 0x00};
    }

    /**
     * 7F2B: a command of the gateway's script. 7E3001 (data: the card number) asks for the PIN,
     * 7E3002 (data: the maximum, minimum and balance) for the amount, 7E3003 (data: the transfer's
     * TLVs) for the confirmation, 7E3004 (data: result code, then the account balance item) shows
     * the result; every other command goes to the card. Plain replies are data, status, 9000; tagged
     * ones are TLVs, 9000.
     */
    private byte[] relay(byte[] command) {
        if (command.length >= 5 && command[0] == 0x7E && command[1] == 0x30 && command[2] == 0x01) {
            String number = new String(command, 5, command.length - 5, StandardCharsets.US_ASCII);
            if (tagged) {
                return reply(tag(0x02, PortalServer.unhex(number + (number.length() % 2 == 0 ? "" : "F"))));
            }
            return reply(SecureElement.concat(pinBlock(number), PortalServer.unhex("9000")));
        }
        if (command.length >= 5 && command[0] == 0x7E && command[1] == 0x30 && (command[2] == 0x02 || command[2] == 0x03)) {
            if (tagged) {
                return reply(tag(command[2] == 0x02 ? 0x04 : 0x08, slice(command, 5, command.length)));
            }
            return reply(PortalServer.unhex((command[2] == 0x03 ? "" : String.format("%012d", amount)) + "9000"));
        }
        if (command.length >= 6 && command[0] == 0x7E && command[1] == 0x30 && command[2] == 0x04) {
            byte[] status = {(byte) 0x90, command[5]};
            if (tagged && command[5] == 0 && command.length > 6) {
                return reply(SecureElement.concat(tag(0x07, slice(command, 6, command.length)), tag(0x01, status)));
            }
            return reply(tagged ? tag(0x01, status) : status);
        }
        byte[] answer = card.answer(command);
        return reply(tagged ? tag(0x01, answer) : answer);
    }

    /** ISO 9564 format 0: the PIN block of the PIN keyed in, for the card number. */
    private byte[] pinBlock(String number) {
        byte[] digits = PortalServer.unhex((String.format("%02d", pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16));
        byte[] account = PortalServer.unhex("0000" + number.substring(number.length() - 13, number.length() - 1));
        for (int i = 0; i < 8; i++) {
            digits[i] ^= account[i];
        }
        return digits;
    }

    private static byte[] tag(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (value.length > 255) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length > 127) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] reply(byte[] data) {
        return SecureElement.concat(data, PortalServer.unhex("9000"));
    }

    private static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    /** USB CCID: XfrBlock (6F) in, data block (80) out; a long reply ends in 7777 and 99000000 asks for the rest. */
    synchronized byte[] usbReply(byte[] frame) {
        byte[] apdu = payload(frame);
        byte[] data;
        if (apdu.length == 4 && (apdu[0] & 0xFF) == 0x99 && pending != null) {
            data = pending;
        } else {
            data = answer(apdu);
        }
        int max = chunkSize > 0 ? chunkSize : 500;
        pending = null;
        if (data.length > max) {
            pending = slice(data, max, data.length);
            byte[] part = new byte[max + 2];
            System.arraycopy(data, 0, part, 0, max);
            part[max] = 0x77;
            part[max + 1] = 0x77;
            data = part;
        }
        return header(data, 0);
    }

    /** Serial profile and BLE: 62 power on, 63 power off, 6F a command (an empty one with byte 9 = 10 asks for the rest). */
    synchronized byte[] linkReply(byte[] frame) {
        switch (frame[0] & 0xFF) {
            case 0x62:
                powered = true;
                // Power on (62) answers with no data, whereas a CCID reader's reply to IccPowerOn
                // carries the card's ATR.
                return header(new byte[0], 0);
            case 0x63:
                powered = false;
                // Power off (63) gets a data-block reply (80) here, where CCID answers IccPowerOff
                // with a slot-status message (81).
                return header(new byte[0], 0);
            default:
                break;
        }
        byte[] data;
        boolean rest = payload(frame).length == 0 && frame[9] == 0x10 && pending != null;
        data = rest ? pending : answer(payload(frame));
        pending = null;
        if (chunkSize > 0 && data.length > chunkSize) {
            pending = slice(data, chunkSize, data.length);
            return header(slice(data, 0, chunkSize), rest ? 3 : 1);
        }
        return header(data, rest ? 2 : 0);
    }

    private static byte[] payload(byte[] frame) {
        int length = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8 | (frame[3] & 0xFF) << 16 | (frame[4] & 0xFF) << 24;
        return slice(frame, 10, 10 + length);
    }

    private static byte[] header(byte[] data, int chain) {
        // The slot, sequence and status bytes (5 to 8) stay 0 in every reply, where CCID has a
        // reply repeat the slot and sequence number of the command it answers.
        byte[] reply = new byte[10 + data.length];
        reply[0] = (byte) 0x80;
        reply[1] = (byte) data.length;
        reply[2] = (byte) (data.length >> 8);
        reply[3] = (byte) (data.length >> 16);
        reply[4] = (byte) (data.length >> 24);
        reply[9] = (byte) chain;
        System.arraycopy(data, 0, reply, 10, data.length);
        return reply;
    }

    private static byte[] slice(byte[] data, int from, int to) {
        byte[] part = new byte[to - from];
        System.arraycopy(data, from, part, 0, part.length);
        return part;
    }

    /** Plugs the reader in over USB: a CCID device (class 11, bulk in and out, interrupt in) the app may open. */
    public UsbDevice attachUsb(Context context) {
        attached = this;
        tagged = false;
        UsbInterface ccid = new UsbInterface(0, 0, "CCID", 11, 0, 0);
        ccid.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x01, 2, 64, 0), new UsbEndpoint(0x82, 2, 64, 0), new UsbEndpoint(0x83, 3, 8, 10)});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {ccid});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "stand-in", name, "1.0",
                new UsbConfiguration[] {configuration}, serial, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    /** Pairs the reader for the serial profile and answers on the socket the app connects. */
    public BluetoothDevice attachSpp() throws Exception {
        attached = this;
        tagged = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ShadowBluetoothSocket shadow = shadowOf(socket);
        InputStream requests = shadow.getOutputStreamSink();
        OutputStream replies = shadow.getInputStreamFeeder();
        sppReplies = replies;
        Thread pump = new Thread(() -> {
            try {
                byte[] head = new byte[10];
                while (true) {
                    readFully(requests, head, 0, 10);
                    int length = (head[1] & 0xFF) | (head[2] & 0xFF) << 8;
                    byte[] frame = new byte[10 + length];
                    System.arraycopy(head, 0, frame, 0, 10);
                    readFully(requests, frame, 10, length);
                    replies.write(linkReply(frame));
                    replies.flush();
                }
            } catch (Exception e) {
                // the link is closed
            }
        }, "reader-spp");
        pump.setDaemon(true);
        pump.start();
        return device;
    }

    /** The reader switched off: the app's end of the serial-profile link reads end of stream. */
    public void dropSpp() throws java.io.IOException {
        sppReplies.close();
    }

    private static void readFully(InputStream in, byte[] buffer, int offset, int length) throws java.io.IOException {
        while (length > 0) {
            int n = in.read(buffer, offset, length);
            if (n < 0) {
                throw new java.io.EOFException();
            }
            offset += n;
            length -= n;
        }
    }

    /** Makes the reader reachable over BLE: a GATT service with its notify and write characteristics. */
    public BluetoothDevice attachBle() {
        attached = this;
        tagged = name.startsWith("CUP010") || name.startsWith("CUP020");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::gattConnected);
        bleDevice = device;
        return device;
    }

    private void gattConnected(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadowOf(gatt).addDiscoverableService(service);
        // The connection comes up a moment later, as from a real device.
        Thread link = new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(gatt).notifyConnection(ADDRESS);
        }, "reader-ble");
        link.setDaemon(true);
        link.start();
    }

    /** Bytes the app wrote on the GATT link: once a whole frame is in, the reply goes out in 20-byte notifications. */
    synchronized void bleWritten(BluetoothGatt gatt, byte[] value) {
        bleRequest.write(value, 0, value.length);
        byte[] request = bleRequest.toByteArray();
        if (request.length < 10 || request.length < 10 + ((request[1] & 0xFF) | (request[2] & 0xFF) << 8)) {
            return;
        }
        bleRequest.reset();
        byte[] reply = linkReply(request);
        BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        for (int offset = 0; offset < reply.length; offset += 20) {
            notify.setValue(slice(reply, offset, Math.min(reply.length, offset + 20)));
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        }
    }
}
