/*
 * Lists Bluetooth payment terminals and connects to a chosen one. initViews registers
 * resultHandler with the application and loads bonded devices whose names start with CUP. On API
 * 18 and later it also starts a five-second LE scan. connectDevice then uses either the LE service
 * or the classic SPP connector. The three handlers finish the flow, and cardHandler asks for the
 * last four card digits when the terminal name is not among those saved in preferences. On
 * destroy, links are torn down unless the application is marked ready.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.device.BluetoothCommandChannel;
import com.unionpay.minipay.device.BtDeviceManager;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.ToastUtil;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothLeService;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothManager;
import com.unionpay.minipay.newUI.util.BtScanListAdapter;
import com.unionpay.minipay.newUI.util.HexUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙管理页面.
 * 包含扫描, 配对, 连接/断开连接, 绑定终端等操作
 */
public class TerminalManageBTActivity extends Activity {

	/**
	 * Serial Port Profile UUID, passed when an RFCOMM socket is requested for a classic
	 * connection.
	 */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private final String connectingMessage = "蓝牙连接中...";

	CommonApplication app;
	private int sdkVersion;
	BluetoothAdapter bluetoothAdapter;
	private BluetoothCommandChannel connectManager = null;
	private BluetoothLeService leService = null;
	BtScanListAdapter scannedAdapter;
	private ArrayAdapter<String> pairedAdapter;
	private SharedPreferences prefs;
	BtDeviceManager terminalInfo;

	ProgressDialog progressDialog;
	LinearLayout pairedLayout;
	EditText cardTailInput;
	private Dialog disconnectDialog;

	/**
	 * Names of terminals already verified, stored under the preference key term_name; null until
	 * anything is saved.
	 */
	private Set<String> savedTerminalNames;
	BluetoothAdapter.LeScanCallback leScanCallback;

	private ImageView pairedArrow;
	private ListView pairedList;
	private ListView scannedList;
	private LinearLayout pairedTitleLayout;

	// For mobile version > 4.3 (inclusive)
	private Handler scanHandler;
	/**
	 * True between scanLeDevices(true) and the next stop, whether that stop comes from the timer
	 * or a call.
	 */
	boolean scanning;
	/**
	 * Target address; must be set before connectDevice, which passes it to getRemoteDevice or to
	 * the LE service.
	 */
	String macAddress;
	private BluetoothManager sppConnector = null;

	/**
	 * Handler registered with the application to receive connection results.
	 */
	final Handler resultHandler = new ConnectResultHandler(this);

	/**
	 * Handler for connection result, card id and session key messages.
	 */
	final Handler cardHandler = new CardHandler(this);

	/**
	 * Handler for processing connection state.
	 */
	final Handler connectHandler = new ConnectStateHandler(this);

	private View.OnClickListener clickListener = new TerminalManageBTClickListener(this);

	/**
	 * 从返回的数据中读取卡供应商的终端号.
	 * 如有对应的tag则返回对应内容, 否则返回null. 当终端号全为0时也返回null.
	 * 
	 * @param tlvBytes tlv数组
	 * @return 终端号
	 */
	private String parseTerminalId(byte[] tlvBytes) {
		if (tlvBytes == null) {
			return null;
		}
		// Walks records made of one tag byte, one unsigned length byte and that many value bytes.
		// It stops with null on a truncated record or when fewer than three bytes remain.
		for (int i = 0; i < tlvBytes.length; i++) {
			if (i >= tlvBytes.length - 2) {
				break;
			}
			byte tag = tlvBytes[i];
			// Masking gives 0..255, so a length byte of 0x90 reads as 144 rather than as a
			// negative number.
			int len = tlvBytes[i + 1] & 0xFF;
			if (len > tlvBytes.length - (i + 2)) {
				break;
			}
			if (tag == (byte) 0x04) {
				byte[] data = new byte[len];
				System.arraycopy(tlvBytes, i + 2, data, 0, len);
				String result = new String(data);
				if (result.equals("0000000000000000")) {
					result = null;
				}
				return result;
			}
			// Together with the loop's own i++, this skips len + 2 bytes. For
			// {01,02,aa,bb,04,04,'1','2','3','4'}, i goes from 0 to 4, and tag 04 yields "1234".
			i += len + 1;
		}
		return null;
	}

	private void initViews() {
		View header = findViewById(R.id.terminal_manage_bt_activity_header);
		header.findViewById(R.id.btn_activity_header_back).setOnClickListener(clickListener);
		ImageView imageView = findViewById(R.id.iv_activity_header_title);
		imageView.setImageResource(R.drawable.bg_title_terminal);
		
		View refreshView = findViewById(R.id.tv_terminal_manage_bt_activity_refresh);
		refreshView.setOnClickListener(clickListener);

		pairedTitleLayout = findViewById(R.id.ll_terminal_manage_bt_activity_paired_title);
		pairedTitleLayout.setOnClickListener(clickListener);
		pairedLayout = findViewById(R.id.ll_terminal_manage_bt_activity_paired);
		pairedArrow = findViewById(R.id.iv_terminal_manage_bt_activity_paired_title);

		// Not cancelable, so only a handler or a listener can dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(connectingMessage);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);

		app = (CommonApplication) getApplication();
		sdkVersion = app.getSdkVersion();
		// Early versions of Android doesn't support BLE

		pairedList = findViewById(R.id.listview_terminal_manage_bt_activity_paired);
		scannedList = findViewById(R.id.listview_terminal_manage_bt_activity_scanned); 

		// Loaded before the scan adapter is built, because the adapter receives this set.
		reloadSavedTerminals();
		pairedAdapter = new ArrayAdapter<String>(this, R.layout.bt_paired_list_item, R.id.tv_bt_paired_list_item_deviceName);
		scannedAdapter = new BtScanListAdapter(this, R.layout.bt_scan_list_item, R.id.tv_bt_scan_list_item_deviceName, savedTerminalNames);
		
		// From here on, the application routes connection results to this activity.
		app.setUiHandler(resultHandler);
		scannedList.setAdapter(scannedAdapter);
		pairedList.setAdapter(pairedAdapter);

		scannedList.setOnItemClickListener(new ScanListItemClickListener(this));
		
		pairedList.setOnItemClickListener(new PairedListItemClickListener(this));
		bluetoothAdapter = app.getBtAdapter();
		sppConnector = app.getBluetoothManager();
		connectManager = app.getCommandChannel();
		leService = app.getBluetoothLeService();

		// Any running classic discovery is cancelled before bonded devices are listed.
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			loadPairedDevices();
		}

		// scanHandler and leScanCallback exist only on API 18 and later; every scanLeDevices call
		// in this class sits behind that check.
		if (sdkVersion >= 18) {
			scanHandler = new Handler();
			leScanCallback = new BleScanCallback(this);
		}

		if (sdkVersion >= 18 && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			scanLeDevices(true);
		}
		
		refreshConnectedView();
		
		if (bluetoothAdapter == null) {
			ToastUtil.showToast(this, "该移动设备不支持蓝牙", Toast.LENGTH_LONG);
		} else if (!bluetoothAdapter.isEnabled()) {
			ToastUtil.showToast(this, "该移动设备未打开蓝牙", Toast.LENGTH_LONG);
		}
	}

	/**
	 * 保存绑定过的终端的名称.
	 * 
	 * @param termName 终端名称
	 */
	void saveTerminalName(String termName) {
		if (savedTerminalNames == null) {
			savedTerminalNames = new HashSet<String>();
		} else {
			// A copy: the set that the preferences handed out is not changed in place.
			savedTerminalNames = new HashSet<String>(savedTerminalNames);
		}
		savedTerminalNames.add(termName);
		prefs = getSharedPreferences("home_uid", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet("term_name", savedTerminalNames);
		// commit writes synchronously, so a following loadSavedTerminals sees the new name.
		editor.commit();
	}

	/**
	 * 根据APP中保存的用户信息来显示已连接的终端信息.
	 */
	private void refreshConnectedView() {
		String loginName = app.getTerminalName();
		// An empty name, as set on disconnect, leaves the connected row as laid out.
		if (loginName.equals("")) {
			return;
		}
		View connectedView = findViewById(R.id.terminal_manage_bt_activity_connected);
		TextView connectedTextView = connectedView.findViewById(R.id.tv_bt_paired_list_item_deviceName);
		TextView noDevice = findViewById(R.id.tv_terminal_manage_bt_activity_noDevice);
		connectedView.setVisibility(View.VISIBLE);
		noDevice.setVisibility(View.GONE);
		connectedTextView.setText(loginName);
		connectedTextView.setTextColor(getResources().getColor(R.color.bg_red));
		// Tapping the connected row opens the disconnect dialog through the click listener.
		connectedView.setOnClickListener(clickListener);
	}

	private void scanLeDevices(boolean start) {
		if (bluetoothAdapter == null) {
			return;
		}
		if (start) {
			// Each start schedules a stop after 5000 ms, so a scan lasts at most five seconds
			// unless it is stopped earlier.
			scanHandler.postDelayed(new StopScanRunnable(this), 5000);
			scanning = true;
			bluetoothAdapter.startLeScan(leScanCallback);
		} else {
			scanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}

	/**
	 * Exact, case-sensitive match against the saved names; null or empty input, or no saved names,
	 * gives false.
	 */
	boolean isSavedTerminal(String deviceName) {
		if (savedTerminalNames == null || savedTerminalNames.isEmpty()) {
			return false;
		}
		if (deviceName == null || deviceName.length() == 0) {
			return false;
		}
		for (String name: savedTerminalNames) {
			if (deviceName.equals(name)) {
				return true;
			}
		}
		return false;
	}

	final void showDisconnectDialog() {
		// Built once and reused on later taps.
		if (disconnectDialog != null) {
			disconnectDialog.show();
		} else {
			disconnectDialog = new AlertDialog.Builder(this)
			.setTitle("断开蓝牙连接")
			.setMessage("是否断开蓝牙连接?")
			.setPositiveButton("否", new NoOpDialogClickListener(this))
			.setNegativeButton("是", new DisconnectDialogListener(this))
			.create();
			disconnectDialog.show();
		}
	}

	final void setPairedExpanded(boolean expand) {
		if (expand) {
			pairedLayout.setVisibility(View.VISIBLE);
			pairedArrow.setImageResource(R.drawable.more_up);
		} else {
			pairedLayout.setVisibility(View.GONE);
			pairedArrow.setImageResource(R.drawable.more_down);
		}
	}

	/**
	 * Appends without clearing, so refreshDevices clears pairedAdapter first to avoid duplicates.
	 * Only bonded devices whose name starts with CUP are listed, as the name, a newline and the
	 * address.
	 */
	private void loadPairedDevices() {
		if (bluetoothAdapter != null) {
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device: pairedDevices) {
					if (device.getName() != null && device.getName().startsWith("CUP")) {
						pairedAdapter.add(device.getName() + "\n" + device.getAddress());
					}
				}
			}
		}
	}

	/**
	 * 刷新已连接与已绑定设备列表.
	 */
	final void refreshDevices() {
		refreshConnectedView();
		// Reloads saved names from preferences so that isSavedTerminal sees names saved since the
		// last load.
		reloadSavedTerminals();
		pairedAdapter.clear();
		pairedAdapter.notifyDataSetChanged();
		loadPairedDevices();
		if (sdkVersion >= 18) {
			scannedAdapter.clear();
			scannedAdapter.notifyDataSetChanged();
			scanLeDevices(true);
		}
	}

	final void showCardTailDialog() {
		// A null card id, either missing or shorter than four characters, sends message 15 so the
		// card reader stops and the progress dialog closes.
		if (readCardId() == null) {
			ToastUtil.showToast(this, "请插入卡片", Toast.LENGTH_LONG);
			cardHandler.obtainMessage(15).sendToTarget();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("验证");
			builder.setMessage("请输入卡号后四位");
			View inputView = LayoutInflater.from(this).inflate(R.layout.input_card_tail, null);
			cardTailInput = inputView.findViewById(R.id.et_input_card_tail_input);
			// Caps input at four characters, matching the exact-length check in the confirm
			// listener.
			cardTailInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
			builder.setView(inputView);
			builder.setNegativeButton("确定", new CardTailConfirmListener(this));
			builder.setPositiveButton("取消", new CardTailCancelListener(this));
			builder.create().show();
		}
	}

	/**
	 * 读取卡号.
	 * 
	 * @return 卡号
	 */
	final String readCardId() {
		// The session key is the hex string stored by CardHandler's message 12; the id comes from
		// its tag-04 record.
		byte[] sessionKeyBytes = HexUtil.hexToBytes(CommonApplication.getSessionKey());
		String termId = parseTerminalId(sessionKeyBytes);
		// Ids shorter than four characters are rejected so that the four-digit tail comparison has
		// enough to match.
		if (termId == null || termId.length() < 4) {
			return null;
		}
		return termId;
	}

	/**
	 * 读取保存的蓝牙设备名称.
	 * 
	 * @return 已保存的终端名称
	 */
	private Set<String> loadSavedTerminals() {
		prefs = getSharedPreferences("home_uid", MODE_PRIVATE);
		// Returns null when nothing has been saved yet.
		return prefs.getStringSet("term_name", null);
	}

	private void reloadSavedTerminals() {
		savedTerminalNames = loadSavedTerminals();
	}

	private void disconnectOnDestroy() {
		// A ready application keeps its link when the page closes. Otherwise an unfinished
		// connection is torn down: the card reader is stopped, the LE manager closed and the
		// command channel powered off.
		if (!app.isReady()) {
			if (app.getCardReader() != null && app.getCardReader().isConnected()) {
				app.getCardReader().stop();
			}
			if (app.getBluetoothLeManager() != null && app.getBluetoothLeManager().isConnected()) {
				app.getBluetoothLeManager().close();
			}
			if (app.getCommandChannel() != null) {
				app.getCommandChannel().powerOff();
			}
		}
	}

	/**
	 * 连接选中的蓝牙设备.
	 * 
	 * @param bleMode 是否使用低功耗模式连接
	 */
	public void connectDevice(boolean bleMode) {
		// The BLE choice is recorded on the command channel even below API 18, where the classic
		// path is always taken.
		connectManager.setUseBle(bleMode);
		AppLogger.info("bt list", "request to connect bt, MAC is:" + macAddress);
		if (sdkVersion >= 18) {
			if (!bleMode) {
				if (bluetoothAdapter != null) {
					// getRemoteDevice throws IllegalArgumentException for a malformed address.
					BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
					try {
						device.createRfcommSocketToServiceRecord(SPP_UUID);
					} catch (IOException e) {
						e.printStackTrace();
					}
					sppConnector.connect(device);
				}
			} else {
				scanLeDevices(false);
				boolean connect = leService.connect(macAddress);
				if (!connect) {
					// Code 333 falls to ConnectResultHandler's default branch, which dismisses the
					// progress dialog.
					resultHandler.obtainMessage(333).sendToTarget();
				}
				return;
			}
		} else {
			if (bluetoothAdapter != null) {
				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
				try {
					device.createRfcommSocketToServiceRecord(SPP_UUID);
				} catch (IOException e) {
					e.printStackTrace();
				}
				sppConnector.connect(device);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminal_manage_bt_activity);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Whether teardown happens depends on app.isReady(), which the handlers set to true on a
		// successful connection.
		disconnectOnDestroy();
		super.onDestroy();
	}
	
}
