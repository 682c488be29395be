/*
 * USB smart-card reader link: setUsbManager must come first, powerOn opens the device and claims
 * its CCID interface, sendApdu and transceive exchange commands over the bulk endpoints, and
 * powerOff closes the connection and forgets the endpoints. Each command is wrapped by
 * CommandBlock in a 10-byte header, and parseResponse strips that header from the reply.
 * transceive keeps requesting follow-up parts while replies end in 77 77 and returns all parts as
 * one hex string. The connection and endpoints are instance state shared by all these calls.
 */
package com.peltanex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.widget.TextView;

import com.unionpay.minipay.device.DeviceLink;

@SuppressLint("NewApi")
@TargetApi(12)
public class UsbCcidReader implements DeviceLink {
	
	private UsbManager usbManager;
	private UsbDevice device;
	public String[] recvBuffers = new String[5];
	public int index = 0;
	private static final String[] powerLabels = {
		"Power Down",
		"Cold Reset",
		"Warm Reset"
	};

	private static final String[] statusLabels = {
		"Unknown",
		"Absent",
		"Present",
		"Swallowed",
		"Powered",
		"Negotiable",
		"Specific"
	};

	private final int powerOnCode      = 0x62;
	private final int powerOffCode     = 0x63;
	private final int transferCode     = 0x6F; // xfrBlock
	/**
	 * sendApdu does not copy this into its CommandBlock, so headers carry the block's default
	 * sequence 0.
	 */
	public byte sequence        = 0;
	private final boolean flag = true;
	private final int slotNumber      = 1;
	private final int protocolType    = 2;
	private final int dataSize        = 3;
	private final int cardType        = 4;
	private final int voltage         = 5;
	private final int maxBlockSize    = 128;
	private final byte retryCount      = 6;
	/**
	 * Typed as Object and cast to UsbEndpoint where used; set by powerOn and cleared by powerOff.
	 */
	Object outEndpoint   = null;
	Object inEndpoint    = null;
	Object interruptEndpoint   = null;
	UsbDeviceConnection connection = null;

	/*
	 * Opens the device and claims the CCID interface with its bulk and interrupt endpoints.
	 */
	@Override
	public int powerOn(Object device) {
		if(device == null) {
			throw new IllegalArgumentException("The device is null.");
		}
		// usbManager comes from setUsbManager; without that call this line throws
		// NullPointerException.
		connection = usbManager.openDevice((UsbDevice)device);
		if(connection == null) {
			throw new IllegalArgumentException("Cannot open device.");
		}
		this.device = (UsbDevice)device;
		
		int interfaceCount = ((UsbDevice)device).getInterfaceCount();

		for (int i = 0; i < interfaceCount; ++i) {
			UsbInterface usbInterface = ((UsbDevice)device).getInterface(i);
			// Class 11 is the USB smart-card (CCID) interface class; other interfaces are skipped.
			if (usbInterface.getInterfaceClass() == 11) {
				int endpointCount = usbInterface.getEndpointCount();

				for (int j = 0; j < endpointCount; ++j) {
					UsbEndpoint usbEndpoint = usbInterface.getEndpoint(j);
					int type = usbEndpoint.getType();

					// Type 2 is bulk and 3 interrupt; direction 0 is host-to-device and 128
					// device-to-host, as in Android's UsbConstants. Only the first endpoint of
					// each kind is kept.
					if (type == 2) {
						if (usbEndpoint.getDirection() == 0) {
							// Endpoints left from an earlier session stay, since powerOn never
							// clears them; only powerOff does.
							if (this.outEndpoint == null) {
								this.outEndpoint = usbEndpoint;
							}
						} else if (this.inEndpoint == null) {
							this.inEndpoint = usbEndpoint;
						}
					} else if (type == 3 && usbEndpoint.getDirection() == 128 && this.interruptEndpoint == null) {
						this.interruptEndpoint = usbEndpoint;
					}
				}
				
				// force false does not detach a kernel driver bound to the interface.
				boolean result = connection.claimInterface(usbInterface, false);
				
				// Either failure closes the connection before throwing, though the connection
				// field still refers to the closed handle.
				if(!result) {
					connection.close();
					throw new IllegalArgumentException("Cannot claim interface.");
				} else if((this.outEndpoint == null)||(inEndpoint == null)||(interruptEndpoint == null)) {
					connection.close();
					throw new IllegalArgumentException("Cannot find endpoints.");
				}
			}
		}
		// Returns 0 even when no class-11 interface exists, in which case no endpoint is set.
		return 0;
	}

	/**
	 * Sends the command, retrying once if the reply has no payload, then follows 77 77 trailers
	 * and returns everything as an uppercase hex string with the final status word kept. E.g. a
	 * 100-byte reply ending 77 77 stores 98 bytes, and a 30-byte follow-up ending 90 00 adds all
	 * 30, giving 128 bytes or 256 hex characters.
	 */
	@Override
	public String transceive(byte[] cmdApdu, int cmdApduLen) {
		// Starts at 512 bytes; only the first position bytes reach the output.
		byte[] databuffer = new byte[512];
		byte[] reciveApduData = sendApdu(cmdApdu, cmdApduLen);
		if (null == reciveApduData) {
			reciveApduData = sendApdu(cmdApdu, cmdApduLen);
			if (null == reciveApduData) {
				throw new IllegalArgumentException("数据接收错误");
			}
		}
		int len = reciveApduData.length;
		// The last two bytes of each part are its status word, so each part must be at least two
		// bytes long.
		byte sw1 = reciveApduData[len - 2];
		byte sw2 = reciveApduData[len - 1];
		int position = 0;
		// A 0x7777 trailer means more data follows; request the next part.
		while (sw1 == (byte)0x77 && sw2 == (byte)0x77) {
			// The buffer grows when the parts together outrun it.
			databuffer = java.util.Arrays.copyOf(databuffer, Math.max(databuffer.length, position + len));
			System.arraycopy(reciveApduData, 0, databuffer, position, len - 2);
			position += len - 2;
			// The follow-up command is four bytes with only the first byte set; its reply goes
			// through the same trailer check.
			byte[] cmd = new byte[4];
			cmd[0] = (byte)0x99;
			reciveApduData = sendApdu(cmd, cmd.length);
			len = reciveApduData.length;
			sw1 = reciveApduData[len - 2];
			sw2 = reciveApduData[len - 1];
		}
		databuffer = java.util.Arrays.copyOf(databuffer, Math.max(databuffer.length, position + len));
		// The final part is copied whole, status word included, unlike the continuation parts
		// whose 77 77 was dropped.
		System.arraycopy(reciveApduData, 0, databuffer, position, len);
		position += len;
		return HexUtil.toHex(databuffer, 0, position);
	}

	/**
	 * Works without a prior powerOn: a null connection is skipped and the fields are cleared;
	 * powerOn is needed again before any send.
	 */
	@Override
	public void powerOff() {
		if (connection != null) {
			connection.close();
		}
		outEndpoint = null;
		inEndpoint = null;
		interruptEndpoint = null;
		connection = null;
	}
	
	/**
	 * Only the manager is kept; statusView and context are not stored.
	 */
	public void setUsbManager(UsbManager manager, TextView statusView, Context context) {
		this.usbManager = manager;
	}
	
	// Reads the little-endian length from the CCID header and returns the payload after the 10-byte header.
	public byte[] parseResponse(byte[] data) {
        byte[] recvData = null;
        // E.g. bytes 1 to 4 of 02 01 00 00 give 0x0102, or 258. Null is returned when that length
        // is 0 or nothing follows the header; a length larger than the bytes after the header
        // makes arraycopy throw.
        int recvLen = (data[1]&0xff) + ((data[2]&0xff) * 0x100) + ((data[3]&0xff) * 0x10000) + ((data[4]&0xff) * 0x1000000);
        LogUtil.debug("getApduData recvData len", "" + recvLen);
        
        if (recvLen > 0 && data.length > 10) {
        	recvData = new byte[recvLen];
        	System.arraycopy(data, 10, recvData, 0, recvLen);
        	
    		LogUtil.debug("getApduData recvData", HexUtil.toHex(recvData, 0, recvLen));

        }
		
		return recvData;
	}
	
	
	/**
	 * Performs one bulk-out write and one bulk-in read and returns the reply payload from
	 * parseResponse, or null when it is empty; an unopened reader and send or receive errors throw
	 * IllegalArgumentException.
	 */
	public byte[] sendApdu(byte[] cmd, int cmdLen) {
		int status = -1;
		if (connection == null) {
			throw new IllegalArgumentException("The reader is not opened.");
		}
		
		CommandBlock commandBlock = new CommandBlock(this);
		// 0x6F equals transferCode; slot 0xff and param1 0 are fixed, and cmdLen above 502 does
		// not fit the 512-byte frame built below.
		commandBlock.messageType = 0x6F;
		commandBlock.slot = (byte)0xff;
		commandBlock.param1 = 0x00;
		commandBlock.dataLength = cmdLen;
		System.arraycopy(cmd, 0, commandBlock.data, 0, commandBlock.dataLength);

		byte[] writeBuffer = commandBlock.build();
		// Sends exactly position bytes, 10 + cmdLen, waiting up to 10000 ms.
		status = connection.bulkTransfer((UsbEndpoint)outEndpoint, writeBuffer, commandBlock.position, 10000);
		if (status < 0) {
			throw new IllegalArgumentException("Send Error.");
		}
		
		LogUtil.debug("sendApdu send", HexUtil.toHex(writeBuffer, 0, commandBlock.position));
		
		
		// The write buffer is reused to receive up to 512 bytes, waiting up to 32000 ms; status is
		// the byte count read.
		status = connection.bulkTransfer((UsbEndpoint)inEndpoint, writeBuffer, 512, 32000);
		if (status < 0) {
			throw new IllegalArgumentException("Recv Error.");
		}
		
		// Trimming to status bytes keeps leftover command bytes in the reused buffer from being
		// parsed as reply.
		byte[] data = new byte[status];
		System.arraycopy(writeBuffer, 0, data, 0, status);
		
		LogUtil.debug("sendApdu Recv", HexUtil.toHex(data, 0, status));
		return parseResponse(data);
	}
}
