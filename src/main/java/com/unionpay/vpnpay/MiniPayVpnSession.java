/*
 * Holds the state of one payment session, shared by the caller and the helper threads. getInstance
 * creates a single instance, which starts security setup in the background. configure then sets
 * the gateway, portal URLs, key, handler and keyboard for a connection mode, and must run before
 * startTrade. startTrade resets the flags, starts ChannelConnectThread, maps the trade type and
 * hands the encoded request to a new TransactionThread. Progress reaches the caller as JSON
 * strings posted to the handler, and submitPin and the interaction methods wake the waiting
 * TransactionThread.
 */
package com.unionpay.vpnpay;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.d.a.secchannel.CryptoFactory;
import com.d.a.secchannel.SslChannel;
import com.d.a.a.codec.ByteUtils;
import com.telmelio.keypad.SecurityKeyboard;
import com.vpnpay.common.client.CardReader;
import com.vpnpay.common.client.ErrorCodeList;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniPayVpnSession
{
  /**
   * 101 to 104, set by startTrade from trade_type; it picks the status text here and the success
   * message in TransactionThread.
   */
  int tradeType;
  /**
   * Set by ChannelConnectThread after a successful connect and cleared by startTrade;
   * TransactionThread polls it before each send.
   */
  boolean channelReady;
  /**
   * Cleared by startTrade; when true, ChannelConnectThread reposts statusMessage after connecting.
   */
  boolean pendingMessage;
  String statusMessage;
  CardReader channel;
  Handler handler;
  private TransactionThread transactionThread;
  String host;
  String port;
  byte[] sessionKey;
  protected String modulus;
  protected String exponent;
  /**
   * startTime is taken once the channel is up, and pauseTime at the start of each
   * TransactionThread wait. uiWaitMillis adds up the paused spans so that the logged trade time
   * leaves out user interaction.
   */
  Date startTime;
  Date endTime;
  Date pauseTime;
  long uiWaitMillis;
  long connectMillis;
  String pinBlock;
  private SecurityKeyboard keyboardHelper;
  private String keyboardTitle;
  private int connectionMode;
  Activity activity;
  WindowManager windowManager = null;
  InputMethodManager inputMethod;
  View keyboardView = null;
  /**
   * The single shared session; the activity given on the first getInstance call is used for
   * security setup.
   */
  private static MiniPayVpnSession instance = null;
  /**
   * Source alphabet for TransactionThread.randomHexKey.
   */
  public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
  public CryptoFactory secureService = null;
  public SslChannel securityChannel = null;
  boolean initialized;
  private String baseUrl;
  private String orderUrl;
  private String keyGenUrl;
  /**
   * Sent as the first length-prefixed field of the packet runProtocol builds for result code 6.
   */
  byte[] macHeader = { 0, -51, -111, 92, 79, 53, 106, 33, 2 };

  private MiniPayVpnSession(Activity activity)
  {
    // configure recomputes both URLs after it sets baseUrl.
    this.orderUrl = (this.baseUrl + "message/getOrderUpointMessage");
    this.keyGenUrl = (this.baseUrl + "security/keyGen");
    this.initialized = false;
    this.activity = activity;
    new SecurityInitThread(this).start();
  }

  /**
   * Only the first call constructs the session and starts its security setup; later calls ignore
   * the argument and return the same object.
   */
  public static MiniPayVpnSession getInstance(Activity paramActivity)
  {
    if (instance == null)
      instance = new MiniPayVpnSession(paramActivity);
    return instance;
  }

  /**
   * Writes resultStatus, detailedCode and memo, then every extras entry as a string field. A null
   * extras adds nothing, and an extras key equal to one of the three fixed names overwrites it. A
   * JSONException is printed and the object built so far is returned.
   */
  final String buildResultJson(int resultStatus, int detailedCode, String memo, HashMap<String, String> extras)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("resultStatus", resultStatus);
      localJSONObject.put("detailedCode", detailedCode);
      localJSONObject.put("memo", memo);
      if (extras != null)
      {
        Iterator localIterator = extras.entrySet().iterator();
        while (localIterator.hasNext())
        {
          Map.Entry localEntry = (Map.Entry)localIterator.next();
          localJSONObject.put((String)localEntry.getKey(), (String)localEntry.getValue());
        }
      }
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    return localJSONObject.toString();
  }

  // Builds prefix + 2-byte length of the payload + payload.
  final byte[] appendWithLength(byte[] prefix, byte[] payload)
  {
    // Example: prefix {1} and a 9-byte payload give 12 bytes: 1, the two bytes of shortToBytes(9),
    // then the payload. The cast to short wraps payloads longer than 32767 bytes.
    byte[] result = new byte[prefix.length + 2 + payload.length];
    byte[] length = ByteUtils.shortToBytes((short)payload.length);
    System.arraycopy(prefix, 0, result, 0, prefix.length);
    System.arraycopy(length, 0, result, prefix.length, 2);
    System.arraycopy(payload, 0, result, 2 + prefix.length, payload.length);
    return result;
  }

  /**
   * Sets the waiting text for the trade type, posts it or a channel-setup notice, then replaces
   * any earlier TransactionThread with a new one for request and starts it. The method always
   * returns true.
   */
  private boolean startTransaction(String request)
  {
    if (this.tradeType == 102)
      this.statusMessage = "正在圈存，请耐心等待";
    else if (this.tradeType == 101)
      this.statusMessage = "正在消费，请耐心等待";
    else if (this.tradeType == 103)
      this.statusMessage = "正在查询，请耐心等待";
    else if (this.tradeType == 104)
      this.statusMessage = "正在转账，请耐心等待";
    // The trade text is still stored in statusMessage when the channel is not up, so it can be
    // posted later.
    if (!this.channelReady)
      this.handler.obtainMessage(-2147483648, buildResultJson(36865, 3, "正在建立安全通道", null)).sendToTarget();
    else
      this.handler.obtainMessage(-2147483648, buildResultJson(36865, 3, this.statusMessage, null)).sendToTarget();
    if (this.transactionThread != null)
    {
      // The old thread is interrupted but not waited for before the new one starts.
      this.transactionThread.interrupt();
      this.transactionThread = null;
    }
    if (this.transactionThread == null)
      this.transactionThread = new TransactionThread(this, request);
    this.transactionThread.start();
    return true;
  }

  /**
   * Stores the PIN block that TransactionThread passes to processPin, then wakes the thread in
   * waitForPinEntry. addUiTime also adds the time since pauseTime to uiWaitMillis. A
   * TransactionThread must already exist; the input is returned unchanged.
   */
  public String submitPin(String pinblock)
  {
    this.pinBlock = pinblock;
    this.transactionThread.pinReady=false;
    this.transactionThread.addUiTime();
    return pinblock;
  }

  /**
   * Needs configure to have set inputMethod and keyboardHelper. The system soft keyboard is hidden
   * first, and a title read from the card reader that is one of ErrorCodeList.errorCodes is posted
   * as a failure instead of showing the keyboard.
   */
  public void showSecureKeyboard()
  {
    if (this.activity.getCurrentFocus() != null)
      this.inputMethod.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), 0);
    this.keyboardTitle = this.channel.readCard(2);
    if (ErrorCodeList.errorCodes.contains(this.keyboardTitle)) {
      this.handler.obtainMessage(-2147483648, buildResultJson(36866, -2, this.keyboardTitle, null)).sendToTarget();
      return;
    }
    this.keyboardView = this.keyboardHelper.createKeyboardView(this.keyboardTitle);
    // Window changes must happen on the UI thread, so the view is added through OverlayRunnable.
    this.activity.runOnUiThread(new OverlayRunnable(this));
  }

  /**
   * Each known mode takes host, port and modulus from system properties, falling back to built-in
   * defaults. Modes 1 and 3 also set baseUrl; mode 2 keeps the earlier baseUrl and shows the host
   * in a toast. Any other mode shows a dialog that finishes the activity and returns before
   * handler, managers and keyboard are set.
   */
  public void configure(Activity activity, Handler handler, int connectionMode)
  {
	  this.uiWaitMillis = 0L;
	  this.activity = activity;
	if(connectionMode == 1){
		  host = System.getProperty("minipay.gateway.host", "203.0.113.10");
		  port = System.getProperty("minipay.gateway.port", "443");
		  baseUrl=System.getProperty("minipay.portal.url", "https://203.0.113.11/portal/rest/");
		  this.connectionMode = connectionMode;
		  modulus=System.getProperty("minipay.gateway.pubkey", "CB71DA11B72BD4F16BDC5BD407A8C1A9B13CA70FB51A33C9B35EF4A9A3349003BB706DB437429C8EBC1AE0C2FCE06226A921C36E7D631069179AD81A5E75E8493475B3A84A72D8FF56711DAFFF48F94AE7C2D64EC5333554AC265AD38E720B458558D5A1D9441084667465E512291FD693995088BBC67C217726DD31D0C2FA7B044CA3B7D0F83FB3F43FCE75F04D18ADCA6E381ABD092E75210F2B0CDC163514F79677DCB2C7081A8F18683EA849A00236E4126BCDAA5E6315FF850D3706CCF8A153B125F0DB9D3D652A42DAFBEB14ADAF29B331AE4215C2F2E0B78F900926C9ED6FBBB7041D539630B269AD2FD778383A664980A556A859E9D2E18A546F1869");
		  exponent="65537";
	  }
	else if (connectionMode == 2)
    {
      this.host = System.getProperty("minipay.gateway.host", "203.0.113.12");
      this.port = System.getProperty("minipay.gateway.port", "8443");
      this.connectionMode = connectionMode;
	  modulus=System.getProperty("minipay.gateway.pubkey", "CB71DA11B72BD4F16BDC5BD407A8C1A9B13CA70FB51A33C9B35EF4A9A3349003BB706DB437429C8EBC1AE0C2FCE06226A921C36E7D631069179AD81A5E75E8493475B3A84A72D8FF56711DAFFF48F94AE7C2D64EC5333554AC265AD38E720B458558D5A1D9441084667465E512291FD693995088BBC67C217726DD31D0C2FA7B044CA3B7D0F83FB3F43FCE75F04D18ADCA6E381ABD092E75210F2B0CDC163514F79677DCB2C7081A8F18683EA849A00236E4126BCDAA5E6315FF850D3706CCF8A153B125F0DB9D3D652A42DAFBEB14ADAF29B331AE4215C2F2E0B78F900926C9ED6FBBB7041D539630B269AD2FD778383A664980A556A859E9D2E18A546F1869");
	  exponent="65537";
	  Toast.makeText(activity,this.host,Toast.LENGTH_SHORT).show();
    }
    else if (connectionMode == 3)
    {
      this.host = System.getProperty("minipay.gateway.host", "vpn.gateway.example");
      this.port = System.getProperty("minipay.gateway.port", "443");
      this.connectionMode = connectionMode;
	  modulus=System.getProperty("minipay.gateway.pubkey", "CB71DA11B72BD4F16BDC5BD407A8C1A9B13CA70FB51A33C9B35EF4A9A3349003BB706DB437429C8EBC1AE0C2FCE06226A921C36E7D631069179AD81A5E75E8493475B3A84A72D8FF56711DAFFF48F94AE7C2D64EC5333554AC265AD38E720B458558D5A1D9441084667465E512291FD693995088BBC67C217726DD31D0C2FA7B044CA3B7D0F83FB3F43FCE75F04D18ADCA6E381ABD092E75210F2B0CDC163514F79677DCB2C7081A8F18683EA849A00236E4126BCDAA5E6315FF850D3706CCF8A153B125F0DB9D3D652A42DAFBEB14ADAF29B331AE4215C2F2E0B78F900926C9ED6FBBB7041D539630B269AD2FD778383A664980A556A859E9D2E18A546F1869");
	  exponent="65537";
	  baseUrl=System.getProperty("minipay.portal.url", "https://portal.gateway.example/portal/rest/");
	}
	else
    {
      new ErrorDialogBuilder(this, activity).setTitle("").setMessage("请指定正确的连接").setPositiveButton("确定", new FinishOnClickListener(this)).create().show();
      return;
    }
    // Rebuilt here because baseUrl may have just changed.
    this.orderUrl = (this.baseUrl + "message/getOrderUpointMessage");
    this.keyGenUrl = (this.baseUrl + "security/keyGen");
    this.handler = handler;
    this.inputMethod = ((InputMethodManager)activity.getSystemService("input_method"));
    this.windowManager = ((WindowManager)activity.getSystemService("window"));
    // The keyboard is built with the same mode number as the connection.
    if (this.connectionMode == 2)
      this.keyboardHelper = new SecurityKeyboard(this.windowManager, activity, 2);
    else if (this.connectionMode == 3)
      this.keyboardHelper = new SecurityKeyboard(this.windowManager, activity, 3);
    else if(this.connectionMode == 1)
      this.keyboardHelper = new SecurityKeyboard(this.windowManager, activity, 1);
  }

  /**
   * Wakes any waiting transaction step and counts the pause. Exceptions are printed, such as the
   * one thrown when pauseTime is still null before the first wait.
   */
  public void refreshInteractionTime()
  {
    try
    {
      if (this.transactionThread != null)
        this.transactionThread.addUiTime();
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  /**
   * Every call resets the per-trade flags and starts a fresh card reader and channel connect.
   * content must be JSON with trade_type "01" to "04", mapped to 101 to 104. A "rich" field set to
   * "true" is added before the JSON is encoded for the connection mode. An unknown type, or any
   * parse or encode failure, posts an error and returns false.
   */
  public boolean startTrade(String content)
  {
    boolean started = false;
    this.channelReady = false;
    this.pendingMessage = false;
    this.tradeType = 0;
    this.channel = new CardReader(1);
    // This starts before content is checked, so the connect runs even when the trade is rejected
    // below.
    new ChannelConnectThread(this).start();
    try
    {
      JSONObject localJSONObject = new JSONObject(content);
      localJSONObject.put("rich", "true");
      String type = localJSONObject.getString("trade_type");
      if (type.equals("02"))
    	  this.tradeType = 102;
      else if (type.equals("03"))
    	  this.tradeType = 103;
      else if (type.equals("01"))
    	  this.tradeType = 101;
      else if (type.equals("04"))
    	  this.tradeType = 104;
      else{
          this.handler.obtainMessage(-2147483648, buildResultJson(36866, -2, "不支持的交易类型", null)).sendToTarget();
          return started;
      }
      String codedContent = this.channel.encodeRequest(localJSONObject.toString(), this.connectionMode);
      started = startTransaction(codedContent);
    }
    catch (Exception localException)
    {
      this.handler.obtainMessage(-2147483648, buildResultJson(36866, -2, "参数错误", null)).sendToTarget();
      localException.printStackTrace();
    }
    return started;
  }

  /**
   * Like refreshInteractionTime, but exceptions from addUiTime reach the caller.
   */
  public void finishInteraction()
  {
    if (this.transactionThread != null)
      this.transactionThread.addUiTime();
  }
}
