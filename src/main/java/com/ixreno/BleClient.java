/*
 * BLE transport that connects to one device by address, frames each command with CcidCommand,
 * writes it in 20-byte pieces to a write characteristic, and polls fields until a reply is flagged
 * ready. connect and connectDevice drive the GATT connection and wait for the connected and
 * servicesReady flags; sendAndReceive does one write-and-wait round; exchangeData repeats rounds
 * and joins multi-packet replies by byte 9 of the response header. The wait loops only read the
 * connection and reply fields, so progress depends on those fields changing while the loops sleep.
 */
package com.ixreno;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.ixreno.transport.util.DeviceList;
import com.ixreno.transport.util.DeviceRegistry;
import com.ixreno.transport.util.CcidCommand;
import com.ixreno.transport.util.HexUtil;

public class BleClient {
	/**
	 * Shared by all instances, replaced by resetScanner and updated by every ScanThread, so it
	 * must be set before any ScanThread runs.
	 */
	static DeviceList cache = null;
	private Context context;
	BluetoothGatt gatt;
	BluetoothGattCharacteristic writeCharacteristic;
	BluetoothGattCharacteristic notifyCharacteristic;
	/**
	 * Stamped when a command's write begins; sendAndReceive measures its reply timeout from here,
	 * so time spent writing counts against it.
	 */
	long lastActivityTime;
	private long lastPollTime;
	/**
	 * Both set from exchangeData's argument: timeoutSeconds bounds the whole exchange,
	 * exchangeTimeout each round.
	 */
	int timeoutSeconds;
	int exchangeTimeout;
	byte[] receivedData;
	private String deviceAddress;
	boolean servicesReady = false;
	boolean connected = false;
	boolean failed = false;
	boolean responseReady = false;
	/** Set before each part of a frame is written, cleared by onCharacteristicWrite. */
	volatile boolean writePending;
	byte[] response = null;
	/**
	 * rxLength is the number of valid bytes in receivedData that sendAndReceive copies out; both
	 * counters are reset to 0 before each write.
	 */
	int txIndex = 0;
	int rxLength = 0;
	private String pendingAddress = null;
	private int connectTimeout = 0;
	String tag = BleClient.class.getSimpleName();
	private BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback(this);
	private final BluetoothGattCallback gattCallback = new BleGattCallback(this);
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	public BleClient() {
		// Field initializers run before the constructor body, so adapter and scanCallback already
		// exist when resetScanner calls stopLeScan.
		resetScanner();
	}

	/**
	 * Returns true once every piece is handed to gatt.writeCharacteristic; false when no write
	 * characteristic exists, a write is refused, or an exception such as an interrupted sleep
	 * occurs.
	 */
	private boolean writeData(byte[] cmd, int cmdLen) {
		boolean result = false;

		if (writeCharacteristic != null) {
			lastActivityTime = SystemClock.elapsedRealtime();
			// Clearing the reply fields first keeps sendAndReceive from picking up the previous
			// command's answer.
			response = null;
			responseReady = false;
			receivedData = null;
			txIndex = 0;
			rxLength = 0;
			byte[] cmdApdu = CcidCommand.build(cmd, cmdLen);
			int sendApduLen = cmdApdu.length;
			Log.d(tag, "准备发送数据:" + HexUtil.toHex(cmdApdu) + "   长度:" + sendApduLen);

			try {
				byte[] oneTimeApduData = null;
				int offset = 0;
				// The characteristic takes at most 20 bytes per write, and one write at a time: the
				// next waits for onCharacteristicWrite (at most a second). A rejected write fails.
				while (sendApduLen >= 20) {
					oneTimeApduData = new byte[20];
					System.arraycopy(cmdApdu, offset, oneTimeApduData, 0, 20);
					writeCharacteristic.setValue(oneTimeApduData);
					writePending = true;
					if (!gatt.writeCharacteristic(writeCharacteristic)) {
						return false;
					}
					sendApduLen = sendApduLen - 20;
					offset = offset + 20;
					for (int waited = 0; writePending && waited < 1000; waited++) {
						Thread.sleep(1);
					}
				}

				// The loop runs while at least 20 bytes remain: a 45-byte frame goes out as 20,
				// 20, then a 5-byte tail, while a 40-byte frame leaves 0 and no tail write
				// follows.
				if (sendApduLen > 0) {
					oneTimeApduData = new byte[sendApduLen];
					System.arraycopy(cmdApdu, offset, oneTimeApduData, 0, sendApduLen);
					// The tail write neither sets writePending nor waits, so the method returns as
					// soon as it is queued.
					writeCharacteristic.setValue(oneTimeApduData);
					if (!gatt.writeCharacteristic(writeCharacteristic)) {
						return false;
					}
				}

				result = true;
				Log.d(tag, "数据发送完成");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(tag, "未找到可以用来发送数据的characteristic");
		}

		return result;
	}

	/**
	 * Returns the reply length, or -1 with no ready connection, -2 when writeData fails, -3 when
	 * no reply is flagged within timeoutSeconds seconds of the write starting; recvData must hold
	 * at least rxLength bytes.
	 */
	public int sendAndReceive(byte[] sendData, int sendLen, byte[] recvData, long timeoutSeconds) {
		// Holding the lock keeps two callers from interleaving writes and overwriting each other's
		// reply fields.
		synchronized (this) {
			if (!isReady()) {
				Log.d(tag, "当前无设备连接");
				return -1;
			} else {
				if (writeData(sendData, sendLen)) {
					boolean timeout = false;

					// Both responseReady and a non-null receivedData are needed; e.g. with
					// timeoutSeconds 5 the loop checks every 2 ms until 5000 ms have passed since
					// lastActivityTime.
					while (!responseReady || receivedData == null) {
						lastPollTime = SystemClock.elapsedRealtime();
						if (lastPollTime - lastActivityTime >= timeoutSeconds * 1000) {
							timeout = true;
							break;
						}

						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							// An interrupt is only printed; waiting continues until a reply or the
							// timeout.
							e.printStackTrace();
						}
					}

					if (timeout) {
						return -3;
					} else {
						System.arraycopy(receivedData, 0, recvData, 0, rxLength);
						return rxLength;
					}
				} else {
					Log.e(tag, "发送数据失败");
					return -2;
				}
			}

		}

	}

	/**
	 * Empties both device lists and stops any LE scan using this client's callback; always returns
	 * true.
	 */
	public boolean resetScanner() {
		cache = new DeviceList();
		DeviceRegistry.clear();
		DeviceList.entries.clear();
		adapter.stopLeScan(scanCallback);
		return true;
	}

	/**
	 * Blocks until the link is connected with services ready (true), the failed flag is raised, or
	 * timeoutSeconds elapses; failure and timeout both call disconnect and return false. A link
	 * that is already ready returns true at once.
	 */
	public boolean connectDevice(String address, int timeoutSeconds) {
		boolean result = false;
		if (!adapter.isEnabled()) {
			Log.e(tag, "蓝牙未开启");
		} else if (timeoutSeconds <= 0) {
			Log.e(tag, "蓝牙连接超时设置有误");
		} else if (adapter == null || address == null) {
			Log.e(tag, "BluetoothAdapter not initialized or unspecified address.");
		} else if (isReady()) {
			Log.d(tag, "当前有设备连接");
			result = true;
		} else {
			try {
				writeCharacteristic = null;
				notifyCharacteristic = null;
				// failed is cleared so a failure left from an earlier attempt does not end this
				// wait immediately.
				failed = false;
				connectTimeout = timeoutSeconds;
				BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(address);
				if (bluetoothDevice == null) {
					Log.d(tag, "Device not found.  Unable to connect.");
					return result;
				} else {
					adapter.stopLeScan(scanCallback);
					// A different address, compared ignoring case, drops the old gatt reference
					// and forces connectGatt below; the same address reuses the existing gatt
					// through connect().
					if (deviceAddress == null || deviceAddress != null && !deviceAddress.equalsIgnoreCase(address)) {
						gatt = null;
						deviceAddress = address;
					}

					if (gatt != null) {
						Log.d(tag, "Trying to connect to an existing bluetoothGattServer");
						gatt.connect();
					}

					if (gatt == null) {
						// autoConnect false requests a direct connection to the device.
						gatt = bluetoothDevice.connectGatt(context, false, gattCallback);
						Log.d(tag, "Trying to create a new connection. Gatt: " + gatt);

						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					long startTime = SystemClock.elapsedRealtime();

					while(true) {
						// Past the deadline, a link that became ready since the last poll still
						// counts as success; e.g. timeoutSeconds 10 gives a 10000 ms deadline.
						if (SystemClock.elapsedRealtime() - startTime > timeoutSeconds * 1000) {
							if(connected && servicesReady) {
								result = true;
								break;
							}else {
								disconnect();
								break;
							}
						} else {
							if(connected && servicesReady) {
								result = true;
								break;
							} else if(failed) {
								disconnect();
								break;
							}

							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				// Exceptions are printed and leave result false.
				e.printStackTrace();
			}

		}

		return result;
	}

	/**
	 * Sends data, then keeps receiving until the packet type in response[9] marks the reply
	 * complete, and returns all packets joined in arrival order; returns null on timeout, a failed
	 * round, packet type 16, an unknown type or any exception.
	 */
	public synchronized byte[] exchangeData(byte[] data, int timeoutSeconds) {

		byte[] result = null;

		try {
			this.exchangeTimeout = timeoutSeconds;
			this.timeoutSeconds = timeoutSeconds;
			// Each round's reply lands in this 1024-byte local, which hides the receivedData
			// field; an rxLength above 1024 makes the copy throw and the exchange returns null.
			byte[] receivedData = new byte[1024];
			StringBuffer receivedBuffer = new StringBuffer();
			byte[] temp = null;
			long startTime = SystemClock.elapsedRealtime();
			temp = data;

			while (true) {
				int tempLen = 0;
				if (temp != null) {
					tempLen = temp.length;
				}

				// The overall deadline is checked before each round, while each sendAndReceive
				// also waits up to the same number of seconds on its own.
				if (SystemClock.elapsedRealtime() - startTime >= this.timeoutSeconds * 1000) {
					Log.d(tag, "exchange data timeout");
					result = null;
					break;
				}

				int receivedLen = sendAndReceive(temp, tempLen, receivedData, this.exchangeTimeout);
				// 0 counts as failure too, so an empty reply ends the exchange with null.
				if (receivedLen <= 0) {
					result = null;
					if (receivedLen == -3) {
						Log.d(tag, "超时");
					}
					break;
				}

				temp = new byte[receivedLen];
				System.arraycopy(receivedData, 0, temp, 0, receivedLen);
				// Byte 9 of the response header tells single, first/middle or last packet.
				if (response[9] == 0) {
					Log.d(tag, "单包数据交互:接收完毕!");
					// Bytes are joined through a hex string and decoded at the end; e.g. replies
					// 01 02 and 03 give "010203", decoded to {1, 2, 3}.
					receivedBuffer.append(HexUtil.toHex(temp));
					result = HexUtil.fromHex(receivedBuffer.toString());
					break;
				}

				if (response[9] == 1 || response[9] == 3) {
					Log.d(tag, "多包数据交互:首包/中间包接收完毕!");
					receivedBuffer.append(HexUtil.toHex(temp));
					// A null temp makes the next round send a frame built from no payload, length
					// 0.
					temp = null;
				} else {
					if (response[9] == 2) {
						Log.d(tag, "多包数据交互:最后一包接收完毕!");
						receivedBuffer.append(HexUtil.toHex(temp));
						result = HexUtil.fromHex(receivedBuffer.toString());
						break;
					}

					if (response[9] == 16) {
						Log.d(tag, "请求获取终端剩余数据");
						result = null;
						break;
					}

					Log.d(tag, "CCID头分包参数不对");
					result = null;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(tag, "error occurred.");
			result = null;
		}
		return result;
	}

	/**
	 * Both flags must be set; & on two booleans gives the same result as && here.
	 */
	public boolean isReady() {
		return connected & servicesReady;
	}

	/**
	 * synchronized, so connecting and exchangeData on the same instance run one at a time.
	 */
	public synchronized boolean connect(String deviceAddress, int timeoutSeconds) {

		pendingAddress = deviceAddress;
		return connectDevice(deviceAddress, timeoutSeconds);
		
	}

	/**
	 * Waits up to 8000 ms, polling every 10 ms, for connected to clear; returns true once it does
	 * and false if still connected after that, and waits the same way even when gatt is null.
	 */
	public boolean disconnect() {
		boolean result = false;

		if (gatt != null) {
			gatt.disconnect();
		}

		long disconnectStartTime = SystemClock.elapsedRealtime();
		while (true) {
			if (SystemClock.elapsedRealtime() - disconnectStartTime <= 8000) {
				if (connected)
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				else {
					result = true;
					break;
				}
			} else {
				if (connected) {
					result = false;
				} else {
					result = true;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Closing and nulling gatt makes the next connectDevice open a fresh connection with
	 * connectGatt instead of reconnecting the old one.
	 */
	public void close() {
		disconnect();
		BluetoothGatt client = gatt;
		if (client != null) {
			client.close();
			gatt = null;
		}
	}

	public boolean isConnected() {
		boolean isConnected = false;
		isConnected = isReady();

		return isConnected;
	}
}
