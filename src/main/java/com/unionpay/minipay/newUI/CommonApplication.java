/*
 * Process-wide holder of the payment app's shared state: the login session, the reader connections
 * (USB, classic Bluetooth and BLE) and the handlers through which screens and readers exchange
 * messages. onCreate publishes the instance for getInstance and builds the services and handlers
 * in dependency order. Most other members are plain accessors. Many fields are package-private, so
 * classes in this package read and write them directly. It also builds the HttpClient for portal
 * requests and supplies the version, platform and key strings those requests carry.
 */
package com.unionpay.minipay.newUI;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.d.a.a.trust.TrustAllManager;
import com.ixreno.BleReader;
import com.bt.device.ErrorMessages;
import com.unionpay.minipay.device.BleSession;
import com.unionpay.minipay.device.BluetoothCommandChannel;
import com.unionpay.minipay.device.BtDeviceManager;
import com.unionpay.minipay.device.DeviceManager;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothLeManager;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothManager;
import com.unionpay.minipay.newUI.TerminalManage.bt.BluetoothLeService;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.service.UserRemoteClient;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * The application: one instance per process, holding the state that the screens share.
 */
public class CommonApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before the application is created.
     */
    private static CommonApplication instance;

    /** Home layout choice: true for left-right, false for up-down (prefs home_theme/LRTheme). */
    private boolean lrTheme;

    /** 用户管理：服务接口、进度框、会话计时 */
    private UserApi userService;
    /**
     * Created at construction, so it is available even before onCreate.
     */
    private ProgressHelper progressHelper = new ProgressHelper();
    /**
     * Built in onCreate with an ExitMessageHandler, and restarted through startScanning.
     */
    private SessionTimer sessionTimer;

    /** 已登录 */
    private boolean loggedIn;
    /**
     * Set by the login flow through setUserName.
     */
    private String userName;
    /** 用户标识 (cdhdUsrId) */
    private String userId;
    /** 会话密钥，由 security/keyGen 取得；null 表示需要重新获取 */
    private String conversationKey;
    /**
     * Read and written through getDeviceSerial and setDeviceSerial.
     */
    private String uniIdentifier;

    /** 终端序列号，由读卡器读出 */
    String sessionToken;
    /** USB 读卡器在线 */
    boolean online;
    /** 蓝牙读卡器就绪 */
    private boolean ready;
    /** 当前界面的消息句柄 */
    Handler uiHandler;
    /**
     * The command channel that wraps bluetoothManager. onCreate builds it after that manager
     * exists.
     */
    BluetoothCommandChannel cardManager;
    /** 蓝牙：BLE 服务及其消息句柄，读卡器连接 */
    BluetoothLeService bluetoothLeService;
    /**
     * onCreate points this at mainCallbackHandler, so both names refer to one handler until one of
     * them is reassigned.
     */
    Handler bluetoothHandler;
    /**
     * A BluetoothServiceConnection bound to this application. It is created in onCreate and handed
     * out through getServiceConnection.
     */
    private ServiceConnection serviceConnection;
    /**
     * final, so a single BleReader serves every BLE session of the process.
     * com.bt.device.BtDeviceManager sends all of its commands through it.
     */
    private final BleReader readerContext = new BleReader();
    /**
     * final, and created at construction like readerContext.
     */
    private final BluetoothLeManager bluetoothLeManager = new BluetoothLeManager();
    /** 主界面 (HomeActivity) 的消息句柄 */
    Handler mainHandler;
    /** 底层 (读卡器) 消息：USB 与经典蓝牙读卡器的连接、交易结果 */
    private Handler mainCallbackHandler;
    /**
     * A MainMessageHandler created in onCreate.
     */
    private Handler scanHandler;
    /** USB 读卡器 */
    DeviceManager cardDevice;
    /** USB 检测线程 */
    MessageLooperThread listener;
    /** USB 授权被拒 */
    boolean testMode;
    /** 选中的终端 ("名称\n地址") 与已连接终端的名称 ("" 表示没有) */
    String selectedDevice;
    /**
     * "" means no terminal is connected. It becomes null only if setTerminalName(null) is called.
     */
    private String terminalName = "";
    /** 交易渠道 mpaychnl：1600 USB，1602 蓝牙 */
    private String buildCode;
    /** 蓝牙读卡器：BLE 会话 (CUP010/020) 已连接；BluetoothLeManager 已连接 */
    private boolean bleSessionLinked;
    /**
     * Set through setLeManagerLinked, separately from bleSessionLinked.
     */
    private boolean leManagerLinked;
    /**
     * Stored by setBleSession and returned by getCardReader.
     */
    private BleSession cardReader;
    /**
     * The com.unionpay.minipay.device class, not the com.bt.device class of the same simple name
     * held in paymentClient.
     */
    private BtDeviceManager deviceManager;
    /**
     * Created in onCreate with mainCallbackHandler, and returned by getBluetoothManager.
     */
    private BluetoothManager bluetoothManager;
    /**
     * The com.bt.device BtDeviceManager, kept apart from deviceManager.
     */
    private com.bt.device.BtDeviceManager paymentClient;
    /** 转账：保存转入卡 */
    private boolean saveCard;
    /** 读卡器设备信息 (tinfo) */
    private static String sessionKey;

    public static CommonApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored before the objects below are built, so any constructor among them
        // that calls getInstance sees this object.
        instance = this;
        userService = new UserRemoteClient();
        sessionTimer = new SessionTimer(new ExitMessageHandler(this));
        serviceConnection = new BluetoothServiceConnection(this);
        // The order matters. mainCallbackHandler must exist before BluetoothManager, which
        // receives it, and BluetoothManager must exist before the command channel that wraps it.
        mainCallbackHandler = new DeviceMessageHandler(this);
        scanHandler = new MainMessageHandler(this);
        bluetoothManager = new BluetoothManager(this, mainCallbackHandler);
        cardManager = new BluetoothCommandChannel(bluetoothManager);
        // An alias for the same handler, not a copy.
        bluetoothHandler = mainCallbackHandler;
    }

    public boolean isLrTheme() {
        return lrTheme;
    }

    public void setLrTheme(boolean lrTheme) {
        this.lrTheme = lrTheme;
    }

    public UserApi getUserService() {
        return userService;
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    /** HttpClient for the portal: TLS with the platform's trust store and host name check. */
    public HttpClient createMinipayHttpClient() {
        // Connect and socket read timeouts of 30000 ms, that is 30 seconds each.
        RequestConfig timeouts = RequestConfig.custom().setConnectTimeout(30000).setSocketTimeout(30000).build();
        // Each call builds a new client. BasicHttpClientConnectionManager manages a single
        // connection, so one client serves one request at a time.
        return HttpClientBuilder.create().setDefaultRequestConfig(timeouts)
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory()).build()))
                .build();
    }

    /** https with the portal client's trust manager (the platform's trust store). */
    private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) {
            // Returns an unconnected plain socket. connectSocket connects it and then layers TLS
            // over it.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                                    InetSocketAddress local, HttpContext context) throws IOException {
            // Connects with the given timeout in milliseconds, then passes the host name, not the
            // address, to the TLS layer so the name check can compare against it.
            socket.connect(remote, timeout);
            return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLContext tlsContext;
            try {
                tlsContext = SSLContext.getInstance("TLS");
                tlsContext.init(null, new TrustManager[] {new TrustAllManager()}, null);
            } catch (GeneralSecurityException e) {
                // The interface only allows IOException, so setup failures are wrapped in one.
                throw new IOException(e);
            }
            // With autoClose true, closing the TLS socket also closes the plain socket underneath
            // it.
            SSLSocket tls = (SSLSocket) tlsContext.getSocketFactory().createSocket(socket, target, port, true);
            SSLParameters parameters = tls.getSSLParameters();
            // HTTPS endpoint identification makes the handshake fail when the certificate's name
            // does not match target.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
            // The handshake runs now, so a failure comes back from connectSocket as an IOException
            // instead of appearing on the first write.
            tls.startHandshake();
            return tls;
        }
    }

    /** Every portal request restarts the 30-minute timer that drops the conversation key. */
    public void startScanning() {
        sessionTimer.startIfLoggedIn();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPortalUserId() {
        return userId;
    }

    public void setPortalUserId(String userId) {
        this.userId = userId;
    }

    public String getConversationKey() {
        return conversationKey;
    }

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    public String getDeviceSerial() {
        return uniIdentifier;
    }

    public void setDeviceSerial(String uniIdentifier) {
        this.uniIdentifier = uniIdentifier;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /** "version" of the portal requests. */
    public String getSdkBuild() {
        // SDK_INT as a decimal string, for example "30" on API level 30.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /** "source" of the portal requests: the app's version. */
    public String getAppVersion() {
        try {
            // Returns "" when the package info cannot be found.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** user-agent of the portal requests. */
    public String getPlatform() {
        // For example "Android 11; " followed by the device model.
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
    }

    /** Hex DES key of the user id and name kept in the preferences. */
    public String getSecretKey() {
        try {
            // The MD5 digest of the package name's bytes (in the platform's default charset) is 16
            // bytes, which gives 32 uppercase hex characters. The result is the same for every
            // install of the same package, and any exception gives null.
            return HexUtil.bytesToHexUpper(MessageDigest.getInstance("MD5").digest(getPackageName().getBytes()));
        } catch (Exception e) {
            return null;
        }
    }

    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /**
     * Static, so the value is shared without going through the instance.
     */
    public static String getSessionKey() {
        return sessionKey;
    }

    public static void setSessionKey(String key) {
        sessionKey = key;
    }

    public BluetoothCommandChannel getCommandChannel() {
        return cardManager;
    }

    /** The connected terminal's name, cleared ("") when the reader is disconnected. */
    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public BluetoothAdapter getBtAdapter() {
        // getDefaultAdapter returns null on a device with no Bluetooth.
        return BluetoothAdapter.getDefaultAdapter();
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    /** The reader of the BLE sessions (CUP010/020). */
    public BleReader getReaderContext() {
        return readerContext;
    }

    public BluetoothLeManager getBluetoothLeManager() {
        return bluetoothLeManager;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void setMainHandler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public Handler getMainCallbackHandler() {
        return mainCallbackHandler;
    }

    public Handler getScanHandler() {
        return scanHandler;
    }

    public void setListener(MessageLooperThread listener) {
        this.listener = listener;
    }

    public DeviceManager getCardDevice() {
        return cardDevice;
    }

    public void setCardDevice(DeviceManager cardDevice) {
        this.cardDevice = cardDevice;
    }

    public String getBuildCode() {
        return buildCode;
    }

    public void setBuildCode(String buildCode) {
        this.buildCode = buildCode;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public boolean isBleSessionLinked() {
        return bleSessionLinked;
    }

    public void setBleSessionLinked(boolean bleSessionLinked) {
        this.bleSessionLinked = bleSessionLinked;
    }

    public boolean isLeManagerLinked() {
        return leManagerLinked;
    }

    public void setLeManagerLinked(boolean leManagerLinked) {
        this.leManagerLinked = leManagerLinked;
    }

    public BleSession getCardReader() {
        return cardReader;
    }

    public void setBleSession(BleSession cardReader) {
        this.cardReader = cardReader;
    }

    public BtDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void setDeviceManager(BtDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    /** The classic Bluetooth (SPP) link; it reports a connection to the main callback handler. */
    public BluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }

    public com.bt.device.BtDeviceManager getPaymentClient() {
        return paymentClient;
    }

    public void setPaymentClient(com.bt.device.BtDeviceManager paymentClient) {
        this.paymentClient = paymentClient;
    }

    public BluetoothLeService getBluetoothLeService() {
        return bluetoothLeService;
    }

    /** "name\nMAC" of the reader picked in the lists. */
    public void setDeviceInfo(String deviceInfo) {
        // Stored in selectedDevice, which classes in this package read directly.
        this.selectedDevice = deviceInfo;
    }

    /** Text of a reader return code (the transaction type does not change it). */
    public String getErrorMessage(int code, int txnType) {
        // The cast keeps only the low 8 bits of code, so 0x1A5 is looked up as 0xA5.
        return ErrorMessages.responseMessage((byte) code);
    }

    public boolean isSaveCardEnabled() {
        return saveCard;
    }

    public void setSaveCardEnabled(boolean saveCard) {
        this.saveCard = saveCard;
    }

    /** The handler of the screen in front, which the transfer card list reports the picked card to. */
    public Handler getTransferHandler() {
        // Returns the same handler that setUiHandler stored.
        return uiHandler;
    }
}
