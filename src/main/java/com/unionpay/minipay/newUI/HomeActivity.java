/*
 * Home screen that sets up the app's device links and gates every menu action on the session
 * state. onCreate starts two looper threads and waits until each has published its handler.
 * initViews then restores the theme and the DES-encrypted user id and name from preferences, wires
 * one click listener to all tiles, registers sessionHandler as the main handler and starts USB and
 * BLE setup. handleMenuAction opens a screen directly when the conversation key and portal user id
 * are present; otherwise it shows progress and hands off to a background task.
 * fetchConversationKey obtains a new key through userService.fetchKey before posting
 * HomeNavigationTask, and onDestroy undoes the receiver, service binding and loopers.
 */
package com.unionpay.minipay.newUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bt.device.BtDeviceManager;
import com.vpnpay.common.client.CardReader;
import com.unionpay.minipay.app.R;
import com.unionpay.minipay.device.DeviceManager;
import com.unionpay.minipay.newUI.LatestTransactions.LatestTransactionsActivity;
import com.unionpay.minipay.newUI.TerminalManage.TerminalManageBTActivity;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothLeService;
import com.unionpay.minipay.newUI.Transactions.TransactionBalanceActivity;
import com.unionpay.minipay.newUI.Transactions.TransactionECActivity;
import com.unionpay.minipay.newUI.Transactions.TransactionTransferActivity;
import com.unionpay.minipay.newUI.UserManage.UserManageActivity;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.qrcode.CaptureActivity;
import com.unionpay.minipay.newUI.user.model.RecvFetchKey;
import com.unionpay.minipay.newUI.user.model.SendFetchKey;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;

import java.security.SecureRandom;
import java.util.HashMap;

public class HomeActivity extends Activity {

    /**
     * Reassigned in initViews: first to the home_theme file, then to home_uid.
     */
    private SharedPreferences prefs;
    /**
     * 首页扫码支付按钮
     */
    private ImageView iv_home_purchase;

    /**
     * 首页NFC按钮
     */
    private ImageView iv_home_nfc;

    /**
     * 终端管理usb
     */
    LinearLayout ll_home_layout_1_terminal_manage_usb;
    LinearLayout ll_home_layout_2_terminal_manage_usb;
    LinearLayout ll_home_layout_1_terminal_manage;
    LinearLayout ll_home_layout_2_terminal_manage;
    /**
     * 首页用户管理图标按钮
     */
    private LinearLayout ll_home_layout_1_user_manage;
    private LinearLayout ll_home_layout_2_user_manage;
    /**
     * 系统设定界面
     */
    private LinearLayout ll_home_layout_1_setup;
    private LinearLayout ll_home_layout_2_setup;
    /**
     * 帮助页面
     */
    private LinearLayout ll_home_layout_1_help;
    private LinearLayout ll_home_layout_2_help;
    /**
     * 消费撤消
     */
    private LinearLayout ll_home_layout_1_ec;
    private LinearLayout ll_home_layout_2_ec;
    /**
     * 转账
     */
    private LinearLayout ll_home_layout_1_transfer;
    private LinearLayout ll_home_layout_2_transfer;
    /**
     * 余额查询
     */
    private LinearLayout ll_home_layout_1_balance;
    private LinearLayout ll_home_layout_2_balance;
    /**
     * 最新交易
     */
    private LinearLayout ll_home_layout_1_latest_trans;
    private LinearLayout ll_home_layout_2_latest_trans;
    /**
     * 查看其他应用
     */
    private LinearLayout ll_home_layout_1_other_apps;
    private LinearLayout ll_home_layout_2_other_apps;
    /**
     * 查看小贴士
     */
    private LinearLayout ll_home_layout_1_latest_message;
    private LinearLayout ll_home_layout_2_latest_message;
    // start the activity
    Intent currentIntent;
    /** 上下文关联的应用 */
    CommonApplication application;

    /** 双向消息传递句柄，处于扫码前的阶段的处理 */
    Handler scanHandler;
    /** 处理底层发送的消息，处于扫码阶段的处理 */
    private Handler mainCallHandler;

    /**
     * ProgressHelper taken from the application; it is shown before each background page switch
     * and re-initialized with this activity in onRestart.
     */
    ProgressHelper sessionManager;

    private UserApi userService;
    /**
     * Last fetchKey response; overwritten on each fetchConversationKey call and may be null.
     */
    private RecvFetchKey recvKey;

    /**
     * 用户管理
     */
    private final int ACTION_USER_MANAGE = 0x00;
    /**
     * 余额查询
     */
    private final int ACTION_BALANCE = 0x01;
    /**
     * 消费撤消
     */
    private final int ACTION_EC = 0x02;
    /**
     * 转账
     */
    private final int ACTION_TRANSFER = 0x03;
    /**
     * 扫一扫支付
     */
    private final int ACTION_SCAN = 0x04;
    /**
     * 最新交易
     */
    private final int ACTION_LATEST = 0x05;

    /***************usb start********************/
    /*** 调试 ***/
    boolean debugLog = true;

    /*** 日志标签 ***/
    String logTag = "home_activity";
    /*** 日志内容 ***/
    StringBuffer logBuffer = new StringBuffer();
    /**
     * 密钥协商工作线程
     */
    private WorkerLooperThread keyThread = null;
    /**
     * Assigned from another thread while onCreate busy-waits for it; volatile makes that write
     * visible so the wait loop ends. onDestroy quits its looper.
     */
    volatile Handler keyHandler = null;
    /**
     * 蓝牙接收线程
     */
    private MessageLooperThread bluetoothThread = null;
    /**
     * Same handoff as keyHandler, for the Bluetooth message thread.
     */
    volatile Handler bluetoothHandler = null;
    /*** usb管理器 ***/
    UsbManager usbManager;

    /*** USB授权请求 ***/
    PendingIntent permissionIntent;
    /*** 标识设备授权状态 ***/
    boolean permissionRequested = false;
    /*** 读卡器正在处理，期间不理会插拔 ***/
    boolean usbDeviceManagerBusy = false;
    /*** 刷卡器 ***/
    DeviceManager usbDeviceManager = null;

    /**
     * Registered in initUsbAndBluetooth for ACL disconnects and unregistered in onDestroy.
     */
    private final BroadcastReceiver aclReceiver = new BtDisconnectReceiver(this);

    /**
     * Listens for the USB permission action and for device attach and detach; registered in
     * initUsbAndBluetooth.
     */
    private final BroadcastReceiver usbReceiver = new UsbEventReceiver(this);


    /***************usb end********************/


    /**
     * 显示用户界面
     */
    private void initViews() {
        // A missing theme flag defaults to false, which shows layout 1.
        prefs = getSharedPreferences("home_theme", MODE_PRIVATE);
        boolean LRTheme = prefs.getBoolean("LRTheme", false);
        application.setLrTheme(LRTheme);

        // A second preference file holds the hex-encoded, DES-encrypted uid and username; either
        // may be absent.
        prefs = getSharedPreferences("home_uid", MODE_PRIVATE);
        String enc_uid = prefs.getString("uid", null);
        String enc_username = prefs.getString("username", null);
        // The user id is restored only if every step succeeds. The application's secret key is
        // read as hex into DES key bytes, the stored hex text into ciphertext, and the DES result
        // into text. Any null result leaves the user id unset and loggedIn untouched.
        if (enc_uid != null) {
            AppLogger.info("get_uidString_enc", enc_uid);
            byte[] desKey = HexDecoder.hexToBytes(application.getSecretKey().getBytes(), application.getSecretKey().getBytes().length);
            if (desKey != null) {
                byte[] uid_s = HexDecoder.hexToBytes(enc_uid.getBytes(), enc_uid.getBytes().length);
                if (uid_s != null) {
                    byte[] uid = DesCipher.decrypt(uid_s, desKey);
                    if (uid != null) {
                        // trim() strips leading and trailing characters at or below U+0020,
                        // including any zero bytes left in the decrypted block.
                        String uid_string = new String(uid).trim();
                        application.setPortalUserId(uid_string);
                        AppLogger.info("get_uid", uid_string.length() + ":" + uid_string);
                        application.setLoggedIn(true);
                    }
                }
            }
        }
        // The username is restored independently of the user id, with the same key and steps, and
        // a failure here does not affect loggedIn.
        if (enc_username != null) {
            AppLogger.info("get_usernameString_enc", enc_username);
            byte[] desKey = HexDecoder.hexToBytes(application.getSecretKey().getBytes(), application.getSecretKey().getBytes().length);
            if (desKey != null) {
                byte[] username_s = HexDecoder.hexToBytes(enc_username.getBytes(), enc_username.getBytes().length);
                if (username_s != null) {
                    byte[] username = DesCipher.decrypt(username_s, desKey);
                    if (username != null) {
                        String username_string = new String(username).trim();
                        application.setUserName(username_string);
                        AppLogger.info("get_username", username_string.length() + ":" + username_string);
                    }
                }
            }
        }
        userService = application.getUserService();
        sessionManager = application.getProgressHelper();

        // Bound to this activity before any menu action can call show().
        sessionManager.init(this);

        //界面转换，根据application是否绑定服务器，跳转到不同的首页界面
        updateLayoutVisibility();

        // Every tile below shares view_onclick_listener, which receives the clicked view.
        iv_home_purchase = findViewById(R.id.iv_home_purchase);
        // set click listener
        iv_home_purchase.setOnClickListener(view_onclick_listener);

        iv_home_nfc = findViewById(R.id.iv_home_nfc);
        iv_home_nfc.setOnClickListener(view_onclick_listener);

        ll_home_layout_1_terminal_manage_usb = findViewById(R.id.ll_home_layout_1_terminal_manage_usb);
        ll_home_layout_2_terminal_manage_usb = findViewById(R.id.ll_home_layout_2_terminal_manage_usb);
        ll_home_layout_1_terminal_manage = findViewById(R.id.ll_home_layout_1_terminal_manage);
        ll_home_layout_1_terminal_manage.setOnClickListener(view_onclick_listener);
        ll_home_layout_2_terminal_manage = findViewById(R.id.ll_home_layout_2_terminal_manage);
        ll_home_layout_2_terminal_manage.setOnClickListener(view_onclick_listener);
        ll_home_layout_1_user_manage = findViewById(R.id.ll_home_layout_1_user_manage);
        ll_home_layout_1_user_manage.setOnClickListener(view_onclick_listener);
        ll_home_layout_2_user_manage = findViewById(R.id.ll_home_layout_2_user_manage);
        ll_home_layout_2_user_manage.setOnClickListener(view_onclick_listener);
        ll_home_layout_1_setup = findViewById(R.id.ll_home_layout_1_setup);
        ll_home_layout_1_setup.setOnClickListener(view_onclick_listener);
        ll_home_layout_2_setup = findViewById(R.id.ll_home_layout_2_setup);
        ll_home_layout_2_setup.setOnClickListener(view_onclick_listener);
        ll_home_layout_1_help = findViewById(R.id.ll_home_layout_1_help);
        ll_home_layout_1_help.setOnClickListener(view_onclick_listener);
        ll_home_layout_2_help = findViewById(R.id.ll_home_layout_2_help);
        ll_home_layout_2_help.setOnClickListener(view_onclick_listener);
        ll_home_layout_1_ec = findViewById(R.id.ll_home_layout_1_ec);
        ll_home_layout_1_ec.setOnClickListener(view_onclick_listener);
        ll_home_layout_2_ec = findViewById(R.id.ll_home_layout_2_ec);
        ll_home_layout_2_ec.setOnClickListener(view_onclick_listener);
        ll_home_layout_1_transfer = findViewById(R.id.ll_home_layout_1_transfer);
        ll_home_layout_1_transfer.setOnClickListener(view_onclick_listener);
        ll_home_layout_2_transfer = findViewById(R.id.ll_home_layout_2_transfer);
        ll_home_layout_2_transfer.setOnClickListener(view_onclick_listener);
        ll_home_layout_1_balance = findViewById(R.id.ll_home_layout_1_balance);
        ll_home_layout_1_balance.setOnClickListener(view_onclick_listener);
        ll_home_layout_2_balance = findViewById(R.id.ll_home_layout_2_balance);
        ll_home_layout_2_balance.setOnClickListener(view_onclick_listener);
        ll_home_layout_1_latest_trans = findViewById(R.id.ll_home_layout_1_latest_trans);
        ll_home_layout_1_latest_trans.setOnClickListener(view_onclick_listener);
        ll_home_layout_2_latest_trans = findViewById(R.id.ll_home_layout_2_latest_trans);
        ll_home_layout_2_latest_trans.setOnClickListener(view_onclick_listener);
        ll_home_layout_1_other_apps = findViewById(R.id.ll_home_layout_1_other_apps);
        ll_home_layout_1_other_apps.setOnClickListener(view_onclick_listener);
        ll_home_layout_2_other_apps = findViewById(R.id.ll_home_layout_2_other_apps);
        ll_home_layout_2_other_apps.setOnClickListener(view_onclick_listener);
        ll_home_layout_1_latest_message = findViewById(R.id.ll_home_layout_1_latest_message);
        ll_home_layout_1_latest_message.setOnClickListener(view_onclick_listener);
        ll_home_layout_2_latest_message = findViewById(R.id.ll_home_layout_2_latest_message);
        ll_home_layout_2_latest_message.setOnClickListener(view_onclick_listener);
        // 设置能够响应信息
        application.setMainHandler(sessionHandler);

        // Runs after sessionHandler is registered as the main handler, so callbacks started during
        // USB and BLE setup can reach it.
        initUsbAndBluetooth();

    }

    // 临时密钥组合
    final void fetchConversationKey(int code) {
        // Generates eight random bytes with SecureRandom (each nextInt(256) is 0 to 255, cast to a
        // byte) and sends them as 16 uppercase hex characters to userService.fetchKey, a call made
        // on the current thread. On success it decrypts the returned key using those same hex
        // characters as the DES key bytes and stores it. It then posts HomeNavigationTask with
        // code via runOnUiThread, so the method can run on a worker thread.
        byte[] tempkey = new byte[8];
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 8; i++) {
            byte[] oneByte = new byte[1];
            oneByte[0] = (byte) random.nextInt(256);
            System.arraycopy(oneByte, 0, tempkey, i, 1);
        }
        // For example, bytes 0x0A and 0xFF give "0AFF"; eight bytes always give 16 characters.
        String tempKeyString = HexUtil.bytesToHexUpper(tempkey);
        SendFetchKey sendKey = new SendFetchKey();
        sendKey.setKey(tempKeyString);
        sendKey.setSource(application.getAppVersion());
        sendKey.setVersion(application.getSdkBuild());
        recvKey = userService.fetchKey(sendKey);
        // Any null layer, a status other than 000000, or a missing key ends the method silently,
        // with no navigation and no change to the progress dialog.
        if (recvKey != null) {
            if (recvKey.getData() != null) {
                if (recvKey.getStatusCode() != null) {
                    if (recvKey.getMsg() != null) {
                        if (recvKey.getStatusCode().equals("000000") && recvKey.getData().getConversationKey() != null) {

                            if(recvKey.getData().getConversationKey() != null) {
                                // The encrypted key is stored first. It is replaced by the
                                // decrypted form below only if hex decoding and DES decryption
                                // both succeed; otherwise it stays set.
                                application.setConversationKey(recvKey.getData().getConversationKey());
                                AppLogger.info("ConversationKey", recvKey.getData().getConversationKey());
                            }
                            if(recvKey.getData().getUniIdentifier() != null) {
                                application.setDeviceSerial(recvKey.getData().getUniIdentifier());
                                AppLogger.info("UniIdentifier", recvKey.getData().getUniIdentifier());
                            }
                            // The server key arrives as hex text, and a null from decoding skips
                            // decryption and navigation.
                            byte[] ckTemp = HexDecoder.hexToBytes(recvKey.getData().getConversationKey().getBytes(), recvKey.getData().getConversationKey().getBytes().length);
                            if (ckTemp != null) {
                                AppLogger.info("ckData", HexUtil.bytesToHex(ckTemp));
                                // The key is the ASCII bytes of the hex string, 16 bytes, not the
                                // 8 random bytes it encodes.
                                byte[] ck = DesCipher.decrypt(ckTemp, tempKeyString.getBytes());
                                if (ck != null) {
                                    application.setConversationKey(new String(ck));
                                    // Unlike the guarded call above, this one also runs when the
                                    // identifier is null, and then stores null.
                                    application.setDeviceSerial(recvKey.getData().getUniIdentifier());
                                    AppLogger.info("myapp2", application.getDeviceSerial());
                                    // Navigation happens only on this path, carrying the menu code
                                    // passed in.
                                    runOnUiThread(new HomeNavigationTask(this, code));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The USB receiver is registered before initUsb and checkUsbDevices, so the permission result
     * of a request made in checkUsbDevices already has a receiver waiting.
     */
    private void initUsbAndBluetooth() {
        // 蓝牙服务
        if (application.getBtAdapter() != null) {
            // BLE needs both an adapter and SDK level 18 or higher. BIND_AUTO_CREATE starts the
            // service if needed, and BluetoothServiceConnection stores it on the application only
            // once connected, which is after this method returns.
            if (application.getSdkVersion() >= 18) {
                Intent btService = new Intent(this, BluetoothLeService.class);
                bindService(btService, application.getServiceConnection(), BIND_AUTO_CREATE);
            }
        }

        // *************************USB *******************************/
        // set handler
        scanHandler = application.getScanHandler();
        // DeviceManager gets two handlers, mainCallHandler at construction and scanHandler through
        // setHandler, and the instance is also stored as the application's card device.
        mainCallHandler = application.getMainCallbackHandler();
        // get usb manager
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        // create the card device manager
        usbDeviceManager = new DeviceManager(this, mainCallHandler);
        // set handler
        usbDeviceManager.setHandler(scanHandler);
        // store device instance
        application.setCardDevice(usbDeviceManager);

        // initialize intent
        permissionIntent = PendingIntent
                .getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION").setPackage(getPackageName()),
                        PendingIntent.FLAG_MUTABLE);
        // The action string must match the one in permissionIntent. FLAG_MUTABLE lets the system
        // add the device and grant result extras to that broadcast, and setPackage limits delivery
        // to this app.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.example.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // register
        registerReceiver(usbReceiver, filter, RECEIVER_NOT_EXPORTED);
        // init USB connection
        usbDeviceManager.initUsb(usbManager);
        // A separate filter routes ACL disconnects to BtDisconnectReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(aclReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        // check devices
        checkUsbDevices();
    }

    /*
     * start activity
     */
    final void handleMenuAction(int op) {

        // Each action opens its screen at once when the session is set up; otherwise it shows
        // progress and starts a thread running an action-specific task. Balance requires only a
        // portal user id, while every other action requires both the conversation key and the
        // portal user id. Unknown codes such as 6 do nothing.
        switch (op) {
            case ACTION_BALANCE:

                // The branch order is inverted here: the task runs only when no user id is stored,
                // whatever the conversation key.
                if (application.getPortalUserId() == null) {
                    sessionManager.show();
                    // 处理起线程延时操作更新流程
                    Thread thread = new Thread(
                            new PageSwitchResetTask(this, op));

                    thread.start();

                } else {
                    // 查询余额
                    currentIntent = new Intent(this, TransactionBalanceActivity.class);
                    startActivity(currentIntent);
                }
                break;

            case ACTION_EC:// 消费撤消
                if (application.getConversationKey() != null && application.getPortalUserId() != null) {
                    // load transaction activity
                    currentIntent = new Intent(this, TransactionECActivity.class);
                    startActivity(currentIntent);

                } else {
                    sessionManager.show();
                    // 处理起线程延时操作更新流程
                    Thread thread = new Thread(
                            new PageSwitchTask(this, op));
                    thread.start();
                }
                break;

            case ACTION_USER_MANAGE:// 用户管理
                if (application.getConversationKey() != null && application.getPortalUserId() != null) {

                    currentIntent = new Intent(this, UserManageActivity.class);
                    startActivity(currentIntent);
                } else {
                    sessionManager.show();
                    // 处理起线程延时操作更新流程
                    Thread thread = new Thread(
                            new PageSwitchReloadTask(this, op));
                    thread.start();
                }
                break;

            case ACTION_TRANSFER:// 转账
                if (application.getConversationKey() != null && application.getPortalUserId() != null) {
                    // load transaction activity
                    currentIntent = new Intent(this, TransactionTransferActivity.class);
                    startActivity(currentIntent);

                } else {

                    sessionManager.show();
                    // 处理起线程延时操作更新流程
                    Thread thread = new Thread(
                            new PageSwitchRetryTask(this, op));
                    thread.start();
                }
                break;

            case ACTION_SCAN:// 扫一扫
                if (application.getConversationKey() != null && application.getPortalUserId() != null) {
                    // load transaction activity
                    currentIntent = new Intent(HomeActivity.this, CaptureActivity.class);
                    startActivity(currentIntent);
                } else {

                    sessionManager.show();
                    // 处理起线程延时操作更新流程
                    Thread thread = new Thread(
                            new PageSwitchDelayTask(this, op));
                    thread.start();
                }
                break;

            case ACTION_LATEST:// 最新交易
                if (application.getConversationKey() != null && application.getPortalUserId() != null) {
                    currentIntent = new Intent(HomeActivity.this, LatestTransactionsActivity.class);
                    startActivity(currentIntent);
                } else {

                    sessionManager.show();
                    // 处理起线程延时操作更新流程
                    Thread thread = new Thread(
                            new PageSwitchAltTask(this, op));
                    thread.start();
                }
                break;

            default:

                break;
        }
    }


    /*
     * check whether device is connected
     * 
     * @return true for usb device connected, false otherwise
     */
    final boolean checkUsbDevices() {
        // Returns true when already online, or when permission was requested earlier. Otherwise it
        // walks the USB device list and requests permission only for the last device: with three
        // devices, i reaches 2 on the third and the request goes there. An empty list returns
        // false.
        boolean result = false;
        // if already connected
        if (application.isOnline()) {
            // return true directly
            result = application.isOnline();
        }
        // otherwise
        else {
            // not requested
            if (!permissionRequested) {
                // get device list
                HashMap<String, UsbDevice> deviceList = usbManager
                        .getDeviceList();
                int size = deviceList.size();
                int i = 0;
                // for every device
                for (UsbDevice device : usbManager.getDeviceList().values()) {
                    // show the device info
                    if (debugLog) {
                        AppLogger
                                .debug(logTag,
                                        "list device found - device name:"
                                                + device.getDeviceName());
                        AppLogger
                                .debug(logTag,
                                        "list device found - vendor id:"
                                                + device.getVendorId());
                        AppLogger.debug(logTag,
                                "list device found - product id:"
                                        + device.getProductId());
                    }

                    // last device in the list
                    if (size - 1 == i) {
                        // Online is set as soon as the request is sent, before any grant, so the
                        // next call returns true through the first branch.
                        application.setOnline(true);
                        // request permission for it
                        usbManager.requestPermission(device,
                                permissionIntent);
                        result = true;
                        break;
                    }
                    i++;
                }
            }
            // for requested
            else {
                // Once permissionRequested is true, the device list is not scanned again and the
                // result is simply true.
                result = permissionRequested;
            }
        }
        return result;
    }

    /**
     * 判断是否已连接设备
     *
     * @return the connection detection result
     */
    final boolean checkDeviceConnected() {
        // Either the ready flag, set when DeviceMessageHandler completes a Bluetooth link, or the
        // online flag counts as connected. Otherwise a toast asks the user to connect a device and
        // false is returned.
        boolean result = false;

        if (application.isReady() || application.isOnline()) {
            result = true;
        } else {
            ToastUtil.showToast(HomeActivity.this,
                    getString(R.string.please_connect_device), Toast.LENGTH_SHORT);
        }
        return result;
    }

    /*
     * user interface events listener
     */
    private View.OnClickListener view_onclick_listener = new HomeClickListener(this);

    /** 双向消息传递句柄同步的要改为异步 */
    private Handler sessionHandler = new HomeViewHandler(this);

    /**************************
     * usb end
     *********************************************************************/

    /**
     * 更新用户主界面
     * 如果已连接，隐藏层1，展示层2；否则展示层1，隐藏层2
     */
    private void updateLayoutVisibility() {
        // The choice follows only the theme flag: true hides layout 1 and shows layout 2, false
        // does the reverse.
        boolean layout1State = application.isLrTheme();
        View view1 = findViewById(R.id.home_layout_1);
        View view2 = findViewById(R.id.home_layout_2);

        //根据状态，显示主页面相应层的数据
        if (layout1State) {
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.VISIBLE);
        } else {
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
        }
    }

    /**
     * 判断NFC是否可用
     */
    final boolean checkNfcEnabled() {
        // Support is checked before enablement, so a device without NFC gets only the first toast;
        // the result is true only when both checks pass.
        boolean result = false;

        if (!CardReader.isNfcSupported(this)) {
            ToastUtil.showToast(HomeActivity.this,
                    "不支持NFC", Toast.LENGTH_LONG);

        } else if (!CardReader.isNfcEnabled(this)) {
            ToastUtil.showToast(HomeActivity.this,
                    "NFC未开启", Toast.LENGTH_LONG);
        } else {
            result = true;
        }

        return result;
    }

    final void openTerminalManage() {
        // Always opens the Bluetooth terminal screen, with no connection check.
        currentIntent = new Intent(this, TerminalManageBTActivity.class);
        startActivity(currentIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView precedes initViews, whose findViewById calls need the layout, and
        // application is assigned before anything reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // initialize application
        application = (CommonApplication) getApplication();
        // The spin loops below block the UI thread until each thread assigns its handler field;
        // bluetoothThread is started only after keyHandler is set.
        keyThread = new WorkerLooperThread(this);
        keyThread.start();
        while (keyHandler == null) ;
        bluetoothThread = new MessageLooperThread(this);
        bluetoothThread.start();

        // The thread object itself becomes the application's listener, before its handler is known
        // to be set.
        application.setListener(bluetoothThread);
        while (bluetoothHandler == null) ;
        initViews();

        // get bluetooth instance
        if (application.getSdkVersion() >= 18) {
            BtDeviceManager btManager = BtDeviceManager.getInstance();
            application.setPaymentClient(btManager);
        }

    }

    @Override
    protected void onDestroy() {

        // Unbinding repeats the condition used for binding, so it runs only if bindService was
        // called. Both loopers are quit directly, since onCreate guaranteed their handlers are
        // non-null.
        unregisterReceiver(aclReceiver);
        // What onCreate started: the BLE service binding and the two looper threads.
        if (application.getBtAdapter() != null && application.getSdkVersion() >= 18) {
            unbindService(application.getServiceConnection());
        }
        keyHandler.getLooper().quit();
        bluetoothHandler.getLooper().quit();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always shows a confirmation and returns true, so the default back handling never
        // finishes the activity. The positive button, labelled cancel, only dismisses; the
        // negative one runs ExitDialogListener.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("退出应用");
            builder.setMessage("确认退出吗？");
            builder.setPositiveButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.sure, new ExitDialogListener(this));

            builder.show();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onRestart() {
        // When returning from another screen, re-applies the layout from the current theme flag
        // and rebinds the progress helper to this activity.
        super.onRestart();
        updateLayoutVisibility();
        sessionManager.init(this);
    }

}
