/*
 * Reads a connected Bluetooth socket and puts together one response frame at a time in the static
 * BluetoothManager fields. The constructor publishes the socket's streams to
 * BluetoothManager.inputStream and outputStream. run then reads from that shared input stream.
 * BluetoothManager.responseState serves as a handshake: 1 starts a new frame, 0 means a frame is
 * being collected, and -1 means receivedData holds a full frame or the data was rejected.
 */
package com.unionpay.minipay.newUI.TerminalManage.bt;

import android.bluetooth.BluetoothSocket;

import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.util.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//业务线程接收数据线程
class ReceiveThread extends Thread {
	
	final BluetoothManager service;
	private final BluetoothSocket socket;
	
	public ReceiveThread(BluetoothManager service, BluetoothSocket socket) {
		this.service = service;
		
		AppLogger.debug("CommThread", "create CommThread");
		this.socket = socket;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		// Get the BluetoothSocket input and output streams
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			AppLogger.error("CommThread", "temp sockets not created", e);
		}
		
		// The streams are stored even when they are null after a failure, so later reads from them
		// fail.
		BluetoothManager.inputStream = tmpIn;
		BluetoothManager.outputStream = tmpOut;
	}

	/**
	 * Shut down the caller's thread immediately.
	 */
	public void cancel() {
		// Closing the socket makes a blocked read in run throw, which ends the thread.
		try {
			socket.close();
		} catch (IOException e) {
			AppLogger.error("CommThread", "close() of connect socket failed", e);
		}
	}
	
	public void run() {
		AppLogger.info("CommThread", "BEGIN mCommThread");
		byte[] buff = new byte[1024];
		byte[] readBuff = new byte[4096];
		int readSize;
		int readLen = 0;
		int buffIndex = 0;
		
		while (true) {		//按指令接收数据
			try {
				// Blocks until bytes arrive. End of stream (-1) or a failed read ends the thread:
				// the link is gone.
				readSize = BluetoothManager.inputStream.read(buff); //接收长度可变
				if (readSize < 0) {
					return;
				}
				if (0 < readSize) {
					if (BluetoothManager.responseState == 1) { //读取头部长度域
						BluetoothManager.responseState = 0;
						buffIndex = 0;
						
						if (buff[0] == (byte)0x80) {				//应答指令
							// A frame starts with 0x80 and is followed by a two-byte length, low
							// byte first, plus 10. For example, bytes 0x05 and 0x01 give
							// 256*1+5+10 = 271 bytes.
							readLen = 256 * (int)(buff[2] & 0xFF) + (int)(buff[1] & 0xFF) + 10;//按指令判断接收数据域长度
							// Frames longer than 4096 bytes get a larger buffer so that the copy
							// below can hold the whole frame.
							if (readLen > readBuff.length) {
								readBuff = new byte[readLen];
							}
						} else {
							//未知数据无须接收
							BluetoothManager.responseState = -1;
							// A frame that does not start with 0x80 ends the receive thread, not
							// just this frame.
							return;
						}
					}
					
					//填充数据
					for (int i = 0; i < readSize && buffIndex < readBuff.length; i++) {
						readBuff[buffIndex++] = buff[i];
					}
				}

				// Keeps reading chunks until the frame reaches its declared length. Bytes past
				// readBuff's end are dropped by the copy loop.
				if (buffIndex < readLen) {
					continue;
				}

				AppLogger.info("CommThread", "current buff index:" + buffIndex);
				AppLogger.info("CommThread", "correct length:" + readLen);
				AppLogger.info("CommThread", "begin to prepare return data...");
				// Publishes exactly readLen bytes. Any extra bytes read into readBuff are left
				// out.
				BluetoothManager.receivedData = new byte[readLen];
				for (int i = 0; i < readLen; i++) {
					BluetoothManager.receivedData[i] = readBuff[i];
				}
				AppLogger.error("CommThread", "data received:" + HexUtil.bytesToHex(BluetoothManager.receivedData));
				// -1 tells the waiting side that receivedData now holds the complete frame.
				BluetoothManager.responseState = -1;
				AppLogger.info("CommThread", "finished preparing return data...");
			} catch (IOException e) {
				AppLogger.error("CommThread", "disconnected", e);
				e.printStackTrace();
				return;
			}
		}
	}
}
