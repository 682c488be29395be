/*
 * Runs one trade as a loop between the card reader and the gateway. processResponse reads each
 * reader reply's outCode and outData and may pause for a PIN, a card or other user input.
 * runProtocol then uses the code to send outData plain, RSA-encrypted, or AES-encrypted under a
 * fresh session key over the secure channel. TxnMessage decodes each gateway reply and trades
 * commands with the card reader until it needs the server again or reaches a final state. The wait
 * methods block on this object until addUiTime, called from the session's public methods, wakes
 * them.
 */
package com.unionpay.vpnpay;

import android.os.Looper;
import android.util.Log;

import com.vpnpay.common.client.CipherUtil;
import com.vpnpay.common.client.ResultBuilder;
import com.unionpay.minipay.newUI.util.HexUtil;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import lib.txn.protocol.message.core.MessageStep;
import lib.txn.protocol.message.core.TxnMessage;

public class TransactionThread extends Thread
{
  /**
   * outCode of the latest reader reply; it selects the branch in processResponse and runProtocol.
   */
  int resultCode;
  String cardData = null;
  String outData;
  String response;
  public boolean pinReady;
  String requestJson;
  final MiniPayVpnSession session;

  public TransactionThread(MiniPayVpnSession session, String request)
  {
	  this.session = session;
	  this.requestJson = request;
  }

  /**
   * Starts a SessionResetThread and posts the success message for the trade type. For a query
   * (103), result is parsed as JSON: deb picks CardType, avl goes to UsedAmount and ldg to
   * HostAmount. A parse failure posts a retry error instead.
   */
  private void handleTradeResult(String result)
  {
    new SessionResetThread(this.session).start();
    if (this.session.tradeType == 101)
      this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36864, 1, "主账户消费成功", null)).sendToTarget();
    else if (this.session.tradeType == 102)
      this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36864, 2, "电子现金圈存成功", null)).sendToTarget();
    else if (this.session.tradeType == 104)
      this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36864, 6, "转账成功", null)).sendToTarget();
    else if (this.session.tradeType == 103)
    {
      HashMap localHashMap = new HashMap();
      try
      {
        JSONObject localJSONObject = new JSONObject(result);
        if (localJSONObject.getBoolean("deb"))
        {
          localHashMap.put("CardType", "DebitCard");
          if (localJSONObject.getString("avl").equals("000000000000"))
            localHashMap.put("UsedAmount", localJSONObject.getString("avl"));
          else
            localHashMap.put("UsedAmount", localJSONObject.getString("avl"));
          localHashMap.put("HostAmount", localJSONObject.getString("ldg"));
        }
        else
        {
          localHashMap.put("CardType", "CreditCard");
          localHashMap.put("UsedAmount", localJSONObject.getString("avl"));
          localHashMap.put("HostAmount", localJSONObject.getString("ldg"));
        }
        this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36864, 3, "主账户查询成功", localHashMap)).sendToTarget();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36866, -6, "交易异常，请重试", null)).sendToTarget();
      }
    }
    else
      this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36866, -6, "交易类型错误", null)).sendToTarget();
  }

  /**
   * Returns length random uppercase hex characters drawn with SecureRandom. runProtocol asks for
   * 32, which hexToBytes turns into 16 bytes.
   */
  private static String randomHexKey(int length)
  {
    SecureRandom random = new SecureRandom();
    char[] chars = new char[length];
    for (int i = 0; i < length; i++)
      chars[i] = MiniPayVpnSession.HEX_DIGITS[random.nextInt(16)];
    return new String(chars);
  }

  // Set by a wake-up and taken by the wait it ends, so that one that comes first is not lost.
  private boolean woken;

  /**
   * Adds the time since the last wait began to uiWaitMillis, then sets woken and notifies.
   * Example: pauseTime at 10000 ms, a call at 13500 ms and uiWaitMillis 2000 give 5500. Because it
   * is synchronized, it cannot run between a waiter's check of woken and its wait.
   */
  public synchronized void addUiTime()
  {
	  this.session.uiWaitMillis = (System.currentTimeMillis() - this.session.pauseTime.getTime() + this.session.uiWaitMillis);
    woken = true;
    notifyAll();
  }

  /**
   * Returns whether runProtocol should go on. Code 2 resets the session, reports outData and
   * returns false. Codes 3, 4 and 8 post a prompt, wait for the user, pass the PIN, card data or a
   * card reset to the reader, and load its new outCode and outData. A parse error reports failure,
   * resets and returns false.
   */
  boolean processResponse(String reply)
  {
    boolean proceed = false;
    try
    {
      JSONObject localJSONObject = new JSONObject(reply).getJSONObject("outJson");
      this.resultCode = localJSONObject.getInt("outCode");
      this.outData = localJSONObject.getString("outData");
      if (this.resultCode == 2)
      {
        new SessionResetThread(this.session).start();
        this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36866, -2, this.outData, null)).sendToTarget();
        return false;
      }
      if (this.resultCode == 3)
      {
        this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36865, 4, "", null)).sendToTarget();
        // submitPin must store pinBlock before it wakes this wait.
        waitForPinEntry();
        this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36865, 1, "正在联机处理，请不要移动卡片", null)).sendToTarget();
        this.response = this.session.channel.processPin(this.session.pinBlock);
        JSONObject outJson = new JSONObject(this.response).getJSONObject("outJson");
        this.resultCode = outJson.getInt("outCode");
        this.outData = outJson.getString("outData");
        return true;
      }
      if (this.resultCode == 4)
      {
        this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36865, 2, "请刷您的IC卡", null)).sendToTarget();
        waitForIcCard();
        this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36865, 1, "正在联机处理，请不要移动卡片", null)).sendToTarget();
        // cardData holds the last device command stored by runProtocol, and is null before the
        // first one.
        this.response = this.session.channel.processCardData(this.cardData);
        JSONObject outJson = new JSONObject(this.response).getJSONObject("outJson");
        this.resultCode = outJson.getInt("outCode");
        this.outData = outJson.getString("outData");
        return true;
      }
      // Every code except 8 returns here with outCode and outData as just read.
      if ((this.resultCode == 5) || (this.resultCode != 8))
      {
        return true;
      }
      this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36865, 5, this.outData, null)).sendToTarget();
      waitForInput();
      this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36865, 1, "正在联机处理，请不要移动卡片", null)).sendToTarget();
      this.response = this.session.channel.resetCard();
      JSONObject outJson = new JSONObject(this.response).getJSONObject("outJson");
      this.resultCode = outJson.getInt("outCode");
      this.outData = outJson.getString("outData");
      proceed = true;
    }
    catch (Exception localException)
    {
      this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36866, -6, "交易异常，请重试", null)).sendToTarget();
      new SessionResetThread(this.session).start();
    }
    return proceed;
  }

  /**
   * Records pauseTime, blocks until woken is set, then clears it so the next wait blocks again. An
   * interrupt is printed and the method returns without clearing woken.
   */
  public synchronized void waitForInput()
  {
    try
    {
    	session.pauseTime = new Date(System.currentTimeMillis());
      while (!woken)
        wait();
      woken = false;
      return;
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
  }

  /**
   * Code 0 sends outData as is with record type 1, and code 1 sends it RSA-encrypted with type 0.
   * Code 6 sends three length-prefixed fields with type 2: macHeader, a new session key under RSA,
   * and outData under AES with that key. Code 7 sends outData AES-encrypted with the existing key,
   * also type 2. Any other code reports an error and leaves the loop.
   */
  void runProtocol(String message)
  {
    try
    {
		String hexToken=null;
		byte[] hexCel=null;
		byte[] encryptedCel=null;
		byte[] requestPacket=null;
		byte[] pack1=null;
		byte[] pack2=null;
		byte[] pack3=null;
		byte[] leftBytes=null;
		byte[] rightBytes=null;
		byte[] encryptedMessage={1};
		String sslResponseString=null;
		byte[] messageBytes=null;
      while(processResponse(message))
      {
    		if(this.resultCode==0)
    		{
    			requestPacket=HexUtil.hexToBytes(this.outData);
    			encryptedMessage=new byte[]{1};
    		}
    		else if(this.resultCode==1)
    		{
    			hexToken=CipherUtil.rsaEncrypt(this.outData,this.session.modulus,this.session.exponent);
    			requestPacket=HexUtil.hexToBytes(hexToken);
    			encryptedMessage=new byte[]{0};
    		}
    		else if(this.resultCode == 6)
      		{
          		encryptedMessage=new byte[]{2};
          		// The 32 hex characters become the 16-byte sessionKey, and the hex form itself is
          		// what goes into field 2 under RSA.
          		String keyHex=randomHexKey(32);
          		this.session.sessionKey=HexUtil.hexToBytes(keyHex);
          		leftBytes=new byte[]{1};
          		pack1=this.session.appendWithLength(leftBytes,this.session.macHeader);
          		leftBytes=new byte[]{2};
          		sslResponseString=CipherUtil.rsaEncrypt(keyHex,this.session.modulus,this.session.exponent);
          		pack2=this.session.appendWithLength(leftBytes,HexUtil.hexToBytes(sslResponseString));
          		leftBytes=new byte[]{3};
          		messageBytes=HexUtil.hexToBytes(this.outData);
          		rightBytes=CipherUtil.aesEncrypt(messageBytes,this.session.sessionKey);
          		pack3=this.session.appendWithLength(leftBytes,rightBytes);
          		requestPacket=new byte[pack1.length+pack2.length+pack3.length];
          		System.arraycopy(pack1, 0, requestPacket, 0, pack1.length);
          		System.arraycopy(pack2, 0, requestPacket, pack1.length, pack2.length);
          		System.arraycopy(pack3, 0, requestPacket, pack1.length+pack2.length, pack3.length);
          		Log.i("desvpn", HexUtil.bytesToHexUpper(requestPacket));
        	}
    		else if(this.resultCode == 7)
        	{
        		encryptedMessage=new byte[]{2};
          		// Code 7 reuses the sessionKey set by an earlier code 6 step.
          		leftBytes=new byte[]{0};
          		rightBytes=HexUtil.hexToBytes(this.outData);
          		rightBytes=CipherUtil.aesEncrypt(rightBytes,this.session.sessionKey);
          		pack1=this.session.appendWithLength(leftBytes,rightBytes);
          		requestPacket=new byte[pack1.length];
          		System.arraycopy(pack1, 0, requestPacket, 0, pack1.length);
        	}
    		else
			{
    			this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36866, -2, "响应异常", null)).sendToTarget();
				break;
			}

    		// Waits in 20 ms steps for ChannelConnectThread to finish connecting.
    		while(!this.session.channelReady)
        	{
        		Thread.sleep(20);
        	}
    		byte[] timeStamp = this.session.securityChannel.sendRecord(encryptedMessage[0], requestPacket, requestPacket.length);

    		// Replies to AES-wrapped requests are decrypted with the same session key.
    		if (this.resultCode == 6 || this.resultCode == 7){
    			timeStamp = CipherUtil.aesDecrypt(timeStamp,this.session.sessionKey);
    		}
        	Log.i("dataforminipay", "length " + timeStamp.length);
        	TxnMessage sslMessage=new TxnMessage();
          	sslMessage.setData(timeStamp);
          	MessageStep sslResponse=new MessageStep();
          	// The first process call gets no card reply and a fixed two-byte trailer.
          	hexCel=null;
          	encryptedCel=new byte[2];
          	encryptedCel[0]=(byte) 0x90;
			// Each turn feeds TxnMessage the card reply, sends its device command to the reader,
			// and splits the reply's outData. The last four hex characters become the trailer and
			// the rest the data. Example: "ABCD1234" gives hexCel {AB, CD} and trailer {12, 34}.
			while(true)
			{
				sslResponse = sslMessage.process(hexCel, encryptedCel);
				if(sslResponse.needsServer()){
					break;
				}
				if (sslResponse.getTip().length != 0)
					this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36865, 3, new String(sslResponse.getTip(),"utf-8"), null)).sendToTarget();
				cardData = HexUtil.bytesToHexUpper(sslResponse.getDeviceCommand());
				sslResponseString = this.session.channel.processCardData(this.cardData);
				if(!processResponse(sslResponseString)){
					return ;
				}

				if (resultCode == 2)
				{
			        new SessionResetThread(session).start();
			        this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36866, -2, this.outData, null)).sendToTarget();
			        return ;
			    }

				// An outData shorter than four characters makes substring throw, which the outer
				// catch reports as a trade error.
				hexCel= HexUtil.hexToBytes(this.outData.substring(0, this.outData.length()-4));
				encryptedCel = HexUtil.hexToBytes(this.outData.substring(this.outData.length()-4, this.outData.length()));
			}
			// Logged trade time leaves out connect time and user waits, and the total adds both
			// back. Example: 9000 ms since startTime, uiWaitMillis 3000 and connectMillis 500 give
			// 6000 and 9500.
			if (sslMessage.getState() == 0x02){
				String resultString = new String(sslMessage.getResultInfo(),"utf-8");
				long beginTime = session.connectMillis;
				this.session.endTime = new Date(System.currentTimeMillis());
				long endTime = this.session.endTime.getTime() - this.session.startTime.getTime() - this.session.uiWaitMillis;
				Log.i("timecheck", "交易时间:"+String.valueOf(endTime));
				Log.i("timecheck", "界面交互时间:"+String.valueOf(this.session.uiWaitMillis));
				Log.i("timecheck", "交易总时间:"+String.valueOf(endTime+this.session.uiWaitMillis+beginTime));
				handleTradeResult(resultString);

				return ;
			 }
			else
			{
	          	// State 3 reports TxnMessage's result info as a failure; any other state goes back
	          	// to the server.
	          	if(sslMessage.getState()==0x03)
	          	{
	            	this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36866, -2, new String(sslMessage.getResultInfo(),"utf-8"), null)).sendToTarget();
	            	return ;
	          	}
	        }
	        // The server data is wrapped by ResultBuilder.buildRequest with code 7 and parsed by
	        // processResponse at the top of the next turn.
	        message=ResultBuilder.buildRequest(7, HexUtil.bytesToHexUpper(sslMessage.getServerData()));
      }
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    	this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36866, -6, "交易异常，请重试", null)).sendToTarget();
    }
  }

  /**
   * Same as waitForInput; it is used while the user enters a PIN.
   */
  public synchronized void waitForPinEntry()
  {
    try
    {
    	session.pauseTime = new Date(System.currentTimeMillis());
      while (!woken)
        wait();
      woken = false;
      return;
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
  }

  /**
   * Same as waitForInput; it is used while waiting for the IC card.
   */
  public synchronized void waitForIcCard()
  {
    try
    {
    	session.pauseTime = new Date(System.currentTimeMillis());
      while (!woken)
        wait();
      woken = false;
      return;
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
  }

  /**
   * Prepares a looper for this thread and runs the whole protocol on requestJson.
   */
  public void run()
  {
    Looper.prepare();
    if (this.resultCode == 2)
    {
      new SessionResetThread(session).start();
      this.session.handler.obtainMessage(-2147483648, this.session.buildResultJson(36866, -2, this.outData, null)).sendToTarget();
    }
    else
    {
      runProtocol(requestJson);
      // Looper.loop blocks until the looper quits, so the thread stays alive after the trade.
      Looper.loop();
    }
  }
}
