package com.unionpay.minipay.newUI.TerminalManage.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.unionpay.minipay.newUI.AppLogger;

import java.io.IOException;

class ConnectThread extends Thread {
		
		final BluetoothManager service;
		private final BluetoothSocket socket;
		private final BluetoothDevice device;
		
		/**
		 * If the RFCOMM socket cannot be created, socket stays null.
		 */
		public ConnectThread(BluetoothManager service, BluetoothDevice device) {
			this.service = service;
			
			this.device = device;
			BluetoothSocket tmp = null;

			// Get a BluetoothSocket for a connection with the
			// given BluetoothDevice
			try {
				tmp = device.createRfcommSocketToServiceRecord(BluetoothManager.sppUuid);
			} catch (IOException e) {
				AppLogger.error("MinipayBluetoothService", "create() failed", e);
			}
			socket = tmp;
		}

		/**
		 * Shut down the caller's thread immediately.
		 */
		public void cancel() {
			try {
				socket.close();
			} catch (IOException e) {
				AppLogger.error("MinipayBluetoothService", "close() of connect socket failed", e);
			}
		}

		public void run() {
			AppLogger.info("MinipayBluetoothService", "BEGIN mConnectThread");
			setName("ConnectThread");

			// Discovery is cancelled first because a running scan slows an RFCOMM connect.
			service.bluetoothAdapter.cancelDiscovery();

			try {
				// This is a blocking call and will only return on a
				// successful connection or an exception
				socket.connect();
			} catch (IOException e) {
				// On failure the manager is told, the socket closed, and the manager stopped.
				// connected() is never reached.
				service.connectionFailed();

				// Close the socket
				try {
					socket.close();
				} catch (IOException e2) {
					AppLogger.error("MinipayBluetoothService", 
						"unable to close() socket during connection failure", e2);
				}

				service.stop();
				return;
			}

			// Reset the ConnectThread because we're done
			synchronized (service) {
				service.connectThread = null;
			}

			// Save the information of device
			service.connected(socket, device);
		}
	}
