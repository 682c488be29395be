/*
 * Sends user, card, terminal and order requests to a portal REST service and returns typed
 * replies. Each public method copies fields of its Send* request into a JSON object, encrypts that
 * text with DesCipher under the request's hex conversation key, and posts the uppercase hex
 * ciphertext to a path under AppConfig.portalBaseUrl. It then hex-decodes, decrypts, trims and
 * parses the reply with Gson into the matching Recv* type. fetchKey alone posts plain JSON whose
 * key field is encrypted with a public key, so it needs no conversation key. Caught failures end
 * as a null return, and every call replaces the shared httpClient field.
 */
package com.unionpay.minipay.newUI.user.service;

import com.google.gson.Gson;
import com.unionpay.minipay.newUI.AppConfig;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.user.model.PublicKeyInfo;
import com.unionpay.minipay.newUI.user.model.RecvCheckCardno;
import com.unionpay.minipay.newUI.user.model.RecvCheckImgCheckcode;
import com.unionpay.minipay.newUI.user.model.RecvCheckMsgCheckcode;
import com.unionpay.minipay.newUI.user.model.RecvCheckQuestion;
import com.unionpay.minipay.newUI.user.model.RecvCommitNewpwd;
import com.unionpay.minipay.newUI.user.model.RecvDelTransferCardNo;
import com.unionpay.minipay.newUI.user.model.RecvFetchKey;
import com.unionpay.minipay.newUI.user.model.RecvGetBankInfByCardNo;
import com.unionpay.minipay.newUI.user.model.RecvGetCardTransDetail;
import com.unionpay.minipay.newUI.user.model.RecvGetCardsBinded;
import com.unionpay.minipay.newUI.user.model.RecvGetLatestTransactions;
import com.unionpay.minipay.newUI.user.model.RecvGetOrderRandomNum;
import com.unionpay.minipay.newUI.user.model.RecvGetTermsBinded;
import com.unionpay.minipay.newUI.user.model.RecvGetUserInfo;
import com.unionpay.minipay.newUI.user.model.RecvInqueryCardlist;
import com.unionpay.minipay.newUI.user.model.RecvInqueryValidtype;
import com.unionpay.minipay.newUI.user.model.RecvLogin;
import com.unionpay.minipay.newUI.user.model.RecvQueryTransTypeCount;
import com.unionpay.minipay.newUI.user.model.RecvQueryTransferCardInfo;
import com.unionpay.minipay.newUI.user.model.RecvQuit;
import com.unionpay.minipay.newUI.user.model.RecvRegister;
import com.unionpay.minipay.newUI.user.model.RecvRequestImgCheckcode;
import com.unionpay.minipay.newUI.user.model.RecvRequestMsgCheckcode;
import com.unionpay.minipay.newUI.user.model.RecvRequestQuestion;
import com.unionpay.minipay.newUI.user.model.RecvSaveTransferCardNo;
import com.unionpay.minipay.newUI.user.model.RecvSendCheckCode;
import com.unionpay.minipay.newUI.user.model.RecvUnbindTerminal;
import com.unionpay.minipay.newUI.user.model.RecvUpointOrderMessage;
import com.unionpay.minipay.newUI.user.model.SendCheckCardno;
import com.unionpay.minipay.newUI.user.model.SendCheckImgCheckcode;
import com.unionpay.minipay.newUI.user.model.SendCheckMsgCheckcode;
import com.unionpay.minipay.newUI.user.model.SendCheckQuestion;
import com.unionpay.minipay.newUI.user.model.SendCommitNewpwd;
import com.unionpay.minipay.newUI.user.model.SendDelTransferCardNo;
import com.unionpay.minipay.newUI.user.model.SendFetchKey;
import com.unionpay.minipay.newUI.user.model.SendGetBankInfByCardNo;
import com.unionpay.minipay.newUI.user.model.SendGetCardTransDetail;
import com.unionpay.minipay.newUI.user.model.SendGetCardsBinded;
import com.unionpay.minipay.newUI.user.model.SendGetLatestTransactions;
import com.unionpay.minipay.newUI.user.model.SendGetOrderRandomNum;
import com.unionpay.minipay.newUI.user.model.SendGetTermsBinded;
import com.unionpay.minipay.newUI.user.model.SendGetUserInfo;
import com.unionpay.minipay.newUI.user.model.SendInqueryCardlist;
import com.unionpay.minipay.newUI.user.model.SendInqueryValidtype;
import com.unionpay.minipay.newUI.user.model.SendLogin;
import com.unionpay.minipay.newUI.user.model.SendQueryTransTypeCount;
import com.unionpay.minipay.newUI.user.model.SendQueryTransferCardInfo;
import com.unionpay.minipay.newUI.user.model.SendQuit;
import com.unionpay.minipay.newUI.user.model.SendRegister;
import com.unionpay.minipay.newUI.user.model.SendRequestImgCheckcode;
import com.unionpay.minipay.newUI.user.model.SendRequestMsgCheckcode;
import com.unionpay.minipay.newUI.user.model.SendRequestQuestion;
import com.unionpay.minipay.newUI.user.model.SendSaveTransferCardNo;
import com.unionpay.minipay.newUI.user.model.SendSendCheckCode;
import com.unionpay.minipay.newUI.user.model.SendUnbindTerminal;
import com.unionpay.minipay.newUI.user.model.SendUpointOrderMessage;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.AppLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method blocks the calling thread, first in httpClient.execute and then while reading the
 * reply body. Nothing here starts a thread of its own, so where the blocking happens is decided by
 * the caller.
 */
public class UserRemoteClient implements UserApi {
	/**
	 * Holds the client created by the most recent call. Each public method assigns it from
	 * createHttpClient before using it, so no value carries over from one call to the next.
	 * Concurrent calls on one instance all write this same field.
	 */
	private HttpClient httpClient;
	/**
	 * Gates the param, sendString and retSrc logs of every method. The tempReturn log of each raw
	 * reply is written whatever this holds, and so is nothing else.
	 */
	private boolean logEnabled = false;
	/**
	 * Read once, when the instance is constructed, so the URL fields below keep the base that was
	 * current at that moment. createHttpClient, by contrast, reads AppConfig.portalBaseUrl again
	 * on every call, so the two can disagree if the base changes later.
	 */
	private final String baseUrl = AppConfig.portalBaseUrl;

	/**
	 * Each URL is baseUrl followed by a fixed path with nothing in between. For example, a base
	 * ending in rest/ gives rest/security/keyGen here, so the base must end with a slash. Instance
	 * initializers run top to bottom, so baseUrl has to stay declared above these fields.
	 */
	private final String keyGenUrl =baseUrl+"security/keyGen";
	private final String registerUrl = baseUrl+"user/register";
	private final String getMobileCodeUrl = baseUrl+"user/getMobileCode";
	private final String initializationUrl = baseUrl+"about/initialization";
	private final String getUserInfoByTermSnUrl = baseUrl+"user/getUserInfoByTermSn";
	private final String loginUrl = baseUrl+"user/login";
	private final String changePasswordUrl = baseUrl+"user/changePassword";
	private final String logoutUrl = baseUrl+"user/logout";
	private final String anonymousLoginUrl = baseUrl+"user/anonymousLogin";
	private final String resetPwdUrl = baseUrl+"user/resetPwd";
	private final String imgCaptchaUrl = baseUrl+"user/imgcaptcha";
	private final String checkImgCaptchaUrl = baseUrl+"user/checkimgcaptcha";
	private final String sendCaptchaUrl =baseUrl+ "user/sendcaptcha";
	private final String checkCaptchaUrl = baseUrl+"user/checkcaptcha";
	private final String findQuestionUrl = baseUrl+"user/findquestion";
	private final String checkQuestionUrl = baseUrl+"user/checkquestion";
	private final String enabledMethodUrl = baseUrl+"user/enabledmethod";
	
	/**
	 * These three paths serve inqueryCardlist, checkCardno and commitNewpwd, in that order. Method
	 * names and path names do not line up, so find a method's endpoint by the field it passes to
	 * HttpPost.
	 */
	private final String findUserCardUrl = baseUrl+"user/findusercard";
	private final String checkCardNoUrl = baseUrl+"user/checkxcardno";
	private final String restUserPwdUrl = baseUrl+"user/restuserpwd";
	
	/**
	 * The ic/ paths used by queryTransferCardInfo, saveTransferCardNo, deleteTransferCardNo and
	 * getBankInfByCardNo. The path strings are sent exactly as written, so their spelling must
	 * match the server.
	 */
	private final String queryTransferCommCardsUrl = baseUrl+"ic/queryTranferCommCards";
	private final String saveTransferCardNoUrl = baseUrl+"ic/saveTransferCardNo";
	private final String delTransferCardNoUrl = baseUrl+"ic/delTransferCardNo";
	private final String getBankInfByCardNoUrl = baseUrl+"ic/getBankInfByCardNo";
	
	/**
	 * queryTerminalTrans serves getLatestTransactions, getOrderUpointMessage serves
	 * upointOrderMessage and queryTerminal serves getTermsBinded. unbindTerminal, queryCard,
	 * getCardTransInfo, queryTransTypeCount and getOrderRandomNum serve unbindTerminal,
	 * getCardsBinded, getCardTransDetail, queryTransTypeCount and getOrderRandomNum.
	 */
	private final String queryTerminalTransUrl = baseUrl+"ic/queryTerminalTrans";
	private final String getOrderUpointMessageUrl = baseUrl+"message/getOrderUpointMessage";
	private final String queryTerminalUrl = baseUrl+"ic/queryTerminal";
	private final String unbindTerminalUrl = baseUrl+"ic/unbindTerminal";
	private final String queryCardUrl = baseUrl+"ic/queryCard";
	private final String getCardTransInfoUrl = baseUrl+"ic/getCardTransInfo";
	private final String queryTransTypeCountUrl = baseUrl+"ic/queryTransTypeCount";
	private final String getOrderRandomNumUrl = baseUrl+"message/getOrderRandomNum";
	/**
	 * 将JSON字符串解析为指定类型的对象，解析失败时返回null
	 */
	private <T> T parseJson(String jsonStr, Class<T> clz) {
		// A null input skips Gson and returns null. Any exception Gson throws, malformed JSON
		// included, is printed and also gives null, so a caller cannot tell a parse failure from a
		// missing reply.
		T t = null;
		if (jsonStr != null) {
			// A new Gson is built on each call and holds no state between calls. JSON fields that
			// clz lacks are ignored, and fields of clz missing from the JSON keep their defaults.
			Gson gson = new Gson();
			try {
				t = gson.fromJson(jsonStr, clz);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return t;
	}
	/**
	 * 创建连接客户端
	 */
	private HttpClient createHttpClient() {
		// The test compares references, not text. It is true only when portalBaseUrl holds the
		// very String object of this literal, which happens when it was assigned from an identical
		// literal, because Java interns string literals. A value built at run time with the same
		// characters takes the other branch.
		HttpClient client;
		if (AppConfig.portalBaseUrl == "http://172.17.254.166:11000/portal/rest/") {
			// 内网地址使用默认客户端
			client = new DefaultHttpClient();
		} else {
			// Any other base gets its client from the application singleton, so how that client is
			// configured is decided in CommonApplication, not here.
			client = CommonApplication.getInstance().createMinipayHttpClient();
		}
		return client;
	}
	
	/**
	 * Runs at the start of every public method except getBankInfByCardNo, before the client or the
	 * request exists. Its effect depends entirely on CommonApplication.startScanning.
	 */
	private void beginRequest() {
		CommonApplication.getInstance().startScanning();
	}
	
	
	@Override
	public RecvCheckCardno checkCardno(SendCheckCardno request) {
		// Stays null unless the reply parses, so every early return, every caught exception and
		// every failed parse gives the caller null.
		RecvCheckCardno res = null;
		beginRequest();
		// A fresh client is created for every call. It is neither reused nor shut down by this
		// class.
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(checkCardNoUrl);
		// The body carries icardNo and xcardNo as the request holds them, plus the source and
		// version that every call sends.
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("icardNo", request.getIcardNo());
			json_data.put("xcardNo", request.getXcardNo());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());
			// uniIdentifier and user-agent go out as ordinary HTTP headers. They sit outside the
			// encrypted body and travel as readable text.
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			// The conversation key arrives as text and HexDecoder turns it into key bytes.
			// getConversationKey must not return null, because calling getBytes on null throws a
			// NullPointerException that none of the catch blocks handle.
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			// A null key ends the call with null before anything is sent.
			if (encryptConversationKey == null) {
				return null;
			}
			// The JSON text becomes bytes through the platform default charset before encryption,
			// while the decrypted reply below is read as UTF-8.
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			// The ciphertext travels as uppercase hex text. The server therefore receives hex, not
			// JSON, even though the content type set below says application/json.
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_CheckCardNo", sendString);
			}

			// The StringEntity(String) constructor declares UnsupportedEncodingException, which is
			// why that catch exists. It and ClientProtocolException are both subclasses of
			// IOException, so their catches must stay above the IOException catch or the code will
			// not compile.
			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			// Blocks until the server answers. The HTTP status is never examined, so only whether
			// the body decodes, decrypts and parses decides the outcome.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			// Logged whether or not logEnabled is set. This is the raw reply text, before decoding
			// and decryption.
			AppLogger.info("tempReturn", retSrc);
			// The reply goes through the same HexDecoder routine as the key, and is then decrypted
			// with the same key bytes that encrypted the request. Both directions of one exchange
			// therefore share a single conversation key.
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			// trim removes characters at or below U+0020 at both ends, such as spaces or NULs left
			// after decryption, so they never reach the JSON parser.
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_CheckCardNo", retSrc);
			}
			// The reply is parsed without checking its statusCode, so the caller must read the
			// status from the returned RecvCheckCardno.
			res = parseJson(retSrc, RecvCheckCardno.class);
		} catch (JSONException e) {
			// Each checked failure is printed and swallowed. Control then falls through to return
			// res, which is still null.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}


	@Override
	public RecvCheckImgCheckcode checkImgCheckcode(SendCheckImgCheckcode request) {
		RecvCheckImgCheckcode res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(checkImgCaptchaUrl);
		// The mobile number and the image code the user entered go together in one encrypted body
		// to checkimgcaptcha.
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("mobile", request.getMobile());
			json_data.put("imgcode", request.getImgcode());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());			
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			// Key handling matches checkCardno: a null key text throws, and a null decoded key
			// returns null before any request is sent.
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_CheckImgCheckcode", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			// The call blocks here. The reply body is then handled exactly as in checkCardno:
			// decode, decrypt, trim, parse.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_CheckImgCheckcode", retSrc);
			}
			// No status split happens here. Any reply that parses comes back as an object, whether
			// the server accepted the code or not.
			res = parseJson(retSrc, RecvCheckImgCheckcode.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvCheckMsgCheckcode checkMsgCheckcode(SendCheckMsgCheckcode request) {
		RecvCheckMsgCheckcode res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(checkCaptchaUrl);
		JSONObject json_data = new JSONObject();
		try {
			// Unlike checkImgCheckcode, no mobile number is sent. The body holds only captchacode,
			// source and version.
			json_data.put("captchacode", request.getCaptchacode());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			// Returning null here means nothing was posted, so callers cannot tell a bad key from
			// a failed exchange by the result alone.
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_CheckMsgCheckcode", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_CheckMsgCheckcode", retSrc);
			}
			// As with the other check calls, the caller learns the verdict only from the status
			// fields of the parsed object.
			res = parseJson(retSrc, RecvCheckMsgCheckcode.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvCheckQuestion checkQuestion(SendCheckQuestion request) {
		RecvCheckQuestion res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(checkQuestionUrl);
		JSONObject json_data = new JSONObject();
		try {
			// questionId, questionTx and questionAk are copied from the request unchanged. None of
			// them is checked or trimmed before encryption.
			json_data.put("questionId", request.getQuestionId());
			json_data.put("questionTx", request.getQuestionTx());
			json_data.put("questionAk", request.getQuestionAk());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());	
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_CheckQuestion", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_CheckQuestion", retSrc);
			}
			// No statusCode split here, unlike requestQuestion, which fetches the question. A
			// rejected answer still comes back as a parsed object.
			res = parseJson(retSrc, RecvCheckQuestion.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvCommitNewpwd commitNewpwd(SendCommitNewpwd request) {
		RecvCommitNewpwd res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(restUserPwdUrl);
		JSONObject json_data = new JSONObject();
		try {
			// newpwd travels inside the encrypted body. It is kept out of the param log, but it is
			// still inside the ciphertext that the sendString log prints.
			json_data.put("newpwd", request.getNewpwd());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());		
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());

			if (logEnabled) {
				// 日志中不输出新密码
				JSONObject logData = new JSONObject(json_data.toString());
				logData.remove("newpwd");
				AppLogger.info("param", logData.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_CommitNewPwd", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_CommitNewPwd", retSrc);
			}
			// The reply is parsed as is, so whether the password was changed shows only in the
			// returned object's fields.
			res = parseJson(retSrc, RecvCommitNewpwd.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvDelTransferCardNo deleteTransferCardNo(
			SendDelTransferCardNo request) {
		RecvDelTransferCardNo res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(delTransferCardNoUrl);
		JSONObject json_data = new JSONObject();
		try {
			// seqId is the only request-specific body field. The user id travels only in the
			// encryptCdhdUsrId header, not in the body.
			json_data.put("seqId", request.getSeqId());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());		
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());
			// The header value is getCdhdUsrId exactly as the request holds it; no encryption or
			// encoding is applied to it here.
			httpPost.setHeader("encryptCdhdUsrId", request.getCdhdUsrId());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_DelTransferCardNo", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_DelTransferCardNo", retSrc);
			}
			res = parseJson(retSrc, RecvDelTransferCardNo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvFetchKey fetchKey(SendFetchKey request) {
		RecvFetchKey res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(keyGenUrl);
		JSONObject json_data = new JSONObject();
		try {
			// No conversation key is involved in this call. The body is plain JSON and the reply
			// is parsed as plain JSON.
			json_data.put("version", request.getVersion());
			json_data.put("source", request.getSource());

			// The caller's key text is encrypted with the public key from a new PublicKeyInfo. A
			// null result returns null before any HTTP request is built.
			byte[] enc_data = DesCipher.encryptWithPublicKey(request
					.getKey().getBytes(), new PublicKeyInfo().getPubKey());
			if (enc_data == null) {
				return res;
			}
			if (logEnabled) {
				AppLogger.info("enc_data", HexUtil.bytesToHex(enc_data));
			}
			// Only the key field is protected. version and source travel as readable JSON beside
			// it.
			json_data.put("key", HexUtil.bytesToHexUpper(enc_data));

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}

			// Unlike every other method here, the body is the JSON text itself, not hex
			// ciphertext.
			StringEntity se = new StringEntity(json_data.toString());
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			// No headers are set and no tempReturn log is written. The reply goes straight to
			// parseJson, so a body that is not JSON yields null.
			String retSrc = EntityUtils.toString(httpEntity);
			if (logEnabled) {
				AppLogger.info("retSrc_FetchKey", retSrc);
			}

			res = parseJson(retSrc, RecvFetchKey.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}
	@Override
	public RecvGetBankInfByCardNo getBankInfByCardNo(SendGetBankInfByCardNo request) {
		// Unlike the other methods, this one does not call beginRequest before building its
		// client.
		RecvGetBankInfByCardNo res = null;
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(getBankInfByCardNoUrl);
		JSONObject json_data = new JSONObject();
		try {
			// cardNo is the only request-specific body field. The user id goes in the
			// encryptCdhdUsrId header.
			json_data.put("cardNo", request.getCardNo());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());		
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());
			httpPost.setHeader("encryptCdhdUsrId", request.getCdhdUsrId());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			
			// Here neither the decoded key nor the decoded reply is checked for null. Both reach
			// DesCipher as returned, and only a null plaintext ends the call early.
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);

			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				// Logged under the generic tag sendString, while the retSrc log below uses a
				// method-specific tag.
				AppLogger.info("sendString", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_GetBankInfByCardNo", retSrc);
			}
			// With no beginRequest and no tempReturn log, this is the quietest call. Its result
			// still depends only on decrypting and parsing the reply.
			res = parseJson(retSrc, RecvGetBankInfByCardNo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}
	@Override
	public RecvGetCardTransDetail getCardTransDetail(
			SendGetCardTransDetail request) {
		RecvGetCardTransDetail res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(getCardTransInfoUrl);
		JSONObject json_data = new JSONObject();
		try {
			// The user id goes both in the body as cdhdUsrId and in the encryptCdhdUsrId header,
			// with the same value. cardNo names the card whose transactions are wanted.
			json_data.put("cdhdUsrId", request.getCdhdUsrId());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());
			json_data.put("cardNo", request.getCardNo());		
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());
			httpPost.setHeader("encryptCdhdUsrId", request.getCdhdUsrId());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_GetCardTransDetail", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			// The empty-string prefix makes the logged value the text null should retSrc be null,
			// rather than passing null to the logger.
			AppLogger.info("tempReturn", "" + retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_GetCardTransDetail", retSrc);
			}
			// Parsed without a status check, so an error reply comes back as an object carrying
			// the server's status fields.
			res = parseJson(retSrc, RecvGetCardTransDetail.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}
	@Override
	public RecvGetCardsBinded getCardsBinded(SendGetCardsBinded request) {
		RecvGetCardsBinded res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(queryCardUrl);
		JSONObject json_data = new JSONObject();
		try {
			// The same user id fills both the cdhdUsrId body field and the encryptCdhdUsrId
			// header. termSn travels alongside it.
			json_data.put("cdhdUsrId", request.getCdhdUsrId());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());
			json_data.put("termSn", request.getTermSn());		
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());
			httpPost.setHeader("encryptCdhdUsrId", request.getCdhdUsrId());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_GetCardsBinded", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", "" + retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_GetCardsBinded", retSrc);
			}
			// Any failure from here back to the key decoding gives null. A server-side refusal
			// still yields a parsed object.
			res = parseJson(retSrc, RecvGetCardsBinded.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}
	@Override
	public RecvGetLatestTransactions getLatestTransactions(
			SendGetLatestTransactions request) {
		RecvGetLatestTransactions res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(queryTerminalTransUrl);
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("cdhdUsrId", request.getCdhdUsrId());
			// Paging (pageSize, currentPage) and the date range (beginDt, endDt) are always sent,
			// whatever values the request holds.
			json_data.put("pageSize", request.getPageSize());
			json_data.put("currentPage", request.getCurrentPage());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());
			json_data.put("beginDt", request.getBeginDt());	
			json_data.put("endDt", request.getEndDt());	
			// The three filters are optional, and a null getter leaves its key out of the body
			// entirely. For example, with only termSn set, the body carries termSn but neither
			// transTp nor termSuffix.
			if(request.getTransTp()!=null){
				json_data.put("transTp", request.getTransTp());	
			}
			if(request.getTermSn()!=null){
				json_data.put("termSn", request.getTermSn());	
			}
			if(request.getTermSuffix()!=null){
				json_data.put("termSuffix", request.getTermSuffix());	
			}
			
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());
			httpPost.setHeader("encryptCdhdUsrId", request.getCdhdUsrId());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_GetLatestTransactions", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", "" + retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_GetLatestTransactions", retSrc);
			}
			// The parsed result is returned as is. Paging through further results means calling
			// again with another currentPage.
			res = parseJson(retSrc, RecvGetLatestTransactions.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvGetOrderRandomNum getOrderRandomNum(SendGetOrderRandomNum request) {
		RecvGetOrderRandomNum res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(getOrderRandomNumUrl);
		JSONObject json_data = new JSONObject();
		try {
			// transNumber and discountId are the request-specific fields. The user id goes only in
			// the encryptCdhdUsrId header.
			json_data.put("transNumber", request.getTransNumber());
			json_data.put("discountId", request.getDiscountId());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());
			
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());
			httpPost.setHeader("encryptCdhdUsrId", request.getCdhdUsrId());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_GetOrderRandomNum", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", "" + retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_GetOrderRandomNum", retSrc);
			}
			// No statusCode split happens here, so the caller inspects the returned object for the
			// server's verdict.
			res = parseJson(retSrc, RecvGetOrderRandomNum.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvGetTermsBinded getTermsBinded(SendGetTermsBinded request) {
		RecvGetTermsBinded res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(queryTerminalUrl);
		JSONObject json_data = new JSONObject();
		try {
			// cdhdUsrId is the only request-specific body field, and it is repeated in the
			// encryptCdhdUsrId header.
			json_data.put("cdhdUsrId", request.getCdhdUsrId());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());
			httpPost.setHeader("encryptCdhdUsrId", request.getCdhdUsrId());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_GetTermsBinded", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", "" + retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_GetTermsBinded", retSrc);
			}
			res = parseJson(retSrc, RecvGetTermsBinded.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}
	@Override
	public RecvGetUserInfo getUserInfo(SendGetUserInfo sendGetUserInfo) {
		RecvGetUserInfo res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(getUserInfoByTermSnUrl);
		JSONObject json_data = new JSONObject();
		try {
			// Only version, source and termSn form the body. This request class is read through
			// getUserAgent rather than the getUser_agent used elsewhere.
			json_data.put("version", sendGetUserInfo.getVersion());
			json_data.put("source", sendGetUserInfo.getSource());
			json_data.put("termSn",sendGetUserInfo.getTermSn());	
			httpPost.setHeader("uniIdentifier", sendGetUserInfo.getUniIdentifier());
			httpPost.setHeader("user-agent", sendGetUserInfo.getUserAgent());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			
			byte[] encryptConversationKey = HexDecoder.hexToBytes(sendGetUserInfo.getConversationKey().getBytes(), sendGetUserInfo.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString().getBytes(), encryptConversationKey);
			// Besides the key check, this method also stops when encryption returns null, before
			// that value reaches HexUtil.
			if (enc_data == null) {
				return null;
			}
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_getUserInfo", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_getUserInfo", retSrc);
			}
			// The reply is read twice: first as a JSONObject to inspect statusCode and msg, then,
			// only on success, again with Gson. getString throws JSONException if either key is
			// missing, and the catch turns that into a null result.
			JSONObject json = new JSONObject(retSrc);
			String statusCode = json.getString("statusCode");
			String msg = json.getString("msg");
			// For example, a statusCode of 100001 gives a RecvGetUserInfo holding that code, its
			// msg and null data, without running Gson. A statusCode of 000000 parses the full
			// reply, data included.
			if (statusCode == null || !statusCode.equals("000000")) {
				res = new RecvGetUserInfo();
				res.setStatusCode(statusCode);
				res.setMsg(msg);
				res.setData(null);
			} else {
				res = parseJson(retSrc, RecvGetUserInfo.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}
	@Override
	public RecvInqueryCardlist inqueryCardlist(SendInqueryCardlist request) {
		RecvInqueryCardlist res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(findUserCardUrl);
		JSONObject json_data = new JSONObject();
		try {
			// No user or card field is sent; the body holds only source and version. Identity
			// reaches the server only through the headers.
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());	
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_InqueryCardlist", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_InqueryCardlist", retSrc);
			}
			// The status split works as in getUserInfo. A code other than 000000 yields an object
			// with code, msg and null data, while a missing statusCode or msg key gives null.
			JSONObject json = new JSONObject(retSrc);
			String statusCode = json.getString("statusCode");
			String msg = json.getString("msg");
			if (statusCode == null || !statusCode.equals("000000")) {
				res = new RecvInqueryCardlist();
				res.setStatusCode(statusCode);
				res.setMsg(msg);
				res.setData(null);
			} else {
				res = parseJson(retSrc, RecvInqueryCardlist.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}
	@Override
	public RecvInqueryValidtype inqueryValidtype(SendInqueryValidtype request) {
		RecvInqueryValidtype res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(enabledMethodUrl);
		JSONObject json_data = new JSONObject();
		try {
			// As in inqueryCardlist, the body holds only source and version.
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());	
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_InqueryValidtype", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_InqueryValidtype", retSrc);
			}
			// A non-success code skips Gson entirely, so any data the server might send with an
			// error is dropped.
			JSONObject json = new JSONObject(retSrc);
			String statusCode = json.getString("statusCode");
			String msg = json.getString("msg");
			if (statusCode == null || !statusCode.equals("000000")) {
				res = new RecvInqueryValidtype();
				res.setStatusCode(statusCode);
				res.setMsg(msg);
				res.setData(null);
			} else {
				res = parseJson(retSrc, RecvInqueryValidtype.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvLogin login(SendLogin request) {
		RecvLogin res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(loginUrl);
		JSONObject json_data = new JSONObject();
		try {
			// termSn, usrNm and password are sent together inside the encrypted body.
			json_data.put("termSn", request.getTermSn());
			json_data.put("usrNm", request.getUsrNm());
			json_data.put("password", request.getPassword());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());

			if (logEnabled) {
				// 日志中不输出密码
				JSONObject logData = new JSONObject(json_data.toString());
				logData.remove("password");
				AppLogger.info("param", logData.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_login", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_login", retSrc);
			}
			// Same status split as getUserInfo. On a code other than 000000 the result carries
			// only statusCode and msg, with data null.
			JSONObject json = new JSONObject(retSrc);
			String statusCode = json.getString("statusCode");
			String msg = json.getString("msg");
			if (statusCode == null || !statusCode.equals("000000")) {
				res = new RecvLogin();
				res.setStatusCode(statusCode);
				res.setMsg(msg);
				res.setData(null);
			} else {
				res = parseJson(retSrc, RecvLogin.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvQueryTransTypeCount queryTransTypeCount(SendQueryTransTypeCount request) {
		RecvQueryTransTypeCount res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(queryTransTypeCountUrl);
		JSONObject json_data = new JSONObject();
		try {
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());
			// All four filters are optional here, including the dates that getLatestTransactions
			// always sends. For example, with beginDt null and endDt set, only endDt appears in
			// the body.
			if(request.getBeginDt()!=null){
				json_data.put("beginDt", request.getBeginDt());
			}
			if(request.getEndDt()!=null){
				json_data.put("endDt", request.getEndDt());
			}
			if(request.getTransTp() != null){
				json_data.put("transTp",request.getTransTp());
			}
			if(request.getTermSn() != null){
				json_data.put("termSn", request.getTermSn());
			}
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());
			// This header comes from getEncryptCdhdUsrId, whereas the other methods fill it from
			// getCdhdUsrId. No user id is put in the body.
			httpPost.setHeader("encryptCdhdUsrId", request.getEncryptCdhdUsrId());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_QueryTransTypeCount", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", "" + retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_QueryTransTypeCount", retSrc);
			}
			res = parseJson(retSrc, RecvQueryTransTypeCount.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvQueryTransferCardInfo queryTransferCardInfo(SendQueryTransferCardInfo request) {
		RecvQueryTransferCardInfo res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(queryTransferCommCardsUrl);
		JSONObject json_data = new JSONObject();
		try {
			// Besides source and version, only the paging fields pageSize and currentPage are
			// sent. The user is identified by the encryptCdhdUsrId header.
			json_data.put("pageSize", request.getPageSize());
			json_data.put("currentPage", request.getCurrentPage());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());
			httpPost.setHeader("encryptCdhdUsrId", request.getCdhdUsrId());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_QueryTransferCardInfo", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_QueryTransferCardInfo", retSrc);
			}
			// The parsed page is returned without a status check. To fetch further pages, call
			// again with another currentPage.
			res = parseJson(retSrc, RecvQueryTransferCardInfo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvQuit quit(SendQuit request) {
		RecvQuit res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(logoutUrl);
		JSONObject json_data = new JSONObject();
		try {
			// This posts to the logout path. termSn identifies the terminal alongside version and
			// source.
			json_data.put("termSn", request.getTermSn());
			json_data.put("version", request.getVersion());
			json_data.put("source", request.getSource());
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_logout", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_logout", retSrc);
			}
			// Parsed without a status check, so a rejected logout still returns an object. Null
			// means the exchange itself failed.
			res = parseJson(retSrc, RecvQuit.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvRegister register(SendRegister request) {
		RecvRegister res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(registerUrl);
		JSONObject json_data = new JSONObject();
		try {
			// The body carries mobile, termSn, password and verifyCd, the last presumably obtained
			// through sendCheckCode beforehand.
			json_data.put("version", request.getVersion());
			json_data.put("source", request.getSource());
			json_data.put("mobile", request.getMobile());
			json_data.put("termSn", request.getTermSn());
			json_data.put("password", request.getPassword());
			json_data.put("verifyCd", request.getVerifyCd());		
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());

			if (logEnabled) {
				// 日志中不输出密码
				JSONObject logData = new JSONObject(json_data.toString());
				logData.remove("password");
				AppLogger.info("param", logData.toString());
			}
				
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request.getConversationKey().getBytes(), request.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString().getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if(logEnabled){
				AppLogger.info("sendString_register", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_register", retSrc);
			}
			// Same status split as login: only a 000000 code leads to a full Gson parse, and any
			// other code yields code, msg and null data.
			JSONObject json = new JSONObject(retSrc);
			String statusCode = json.getString("statusCode");
			String msg = json.getString("msg");
			if (statusCode == null || !statusCode.equals("000000")) {
				res = new RecvRegister();
				res.setStatusCode(statusCode);
				res.setMsg(msg);
				res.setData(null);
			} else {
				res = parseJson(retSrc, RecvRegister.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvRequestImgCheckcode requestImgCheckcode(SendRequestImgCheckcode request ) {
		RecvRequestImgCheckcode res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(imgCaptchaUrl);
		JSONObject json_data = new JSONObject();
		try {
			// Only source and version go in the body. The request imposes no user or mobile field.
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());
		
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request.getConversationKey().getBytes(), request.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString().getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_RequestImgCheckcode", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_RequestImgCheckcode", retSrc);
			}
			// The reply object is returned as parsed. What it holds is defined by
			// RecvRequestImgCheckcode.
			res = parseJson(retSrc, RecvRequestImgCheckcode.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvRequestMsgCheckcode requestMsgCheckcode(SendRequestMsgCheckcode request ) {
		RecvRequestMsgCheckcode res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(sendCaptchaUrl);
		JSONObject json_data = new JSONObject();
		try {
			// The body holds only source and version. This posts to sendcaptcha, while
			// sendCheckCode posts to getMobileCode.
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());		
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());
			
			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			// Only this method checks the key text for null first, so a missing conversation key
			// returns null here instead of throwing a NullPointerException from getBytes.
			if(request.getConversationKey()==null){
				return null;
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request.getConversationKey().getBytes(), request.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString().getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_RequestMsgCheckcode", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_RequestMsgCheckcode", retSrc);
			}
			res = parseJson(retSrc, RecvRequestMsgCheckcode.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvRequestQuestion requestQuestion(SendRequestQuestion request) {
		RecvRequestQuestion res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(findQuestionUrl);
		JSONObject json_data = new JSONObject();
		try {
			// The body holds only source and version. The answer to the question that comes back
			// is later sent through checkQuestion.
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());		
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_RequestQuestion", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_RequestQuestion", retSrc);
			}
			// Same status split as getUserInfo: a non-000000 code yields code, msg and null data,
			// with no Gson parse.
			JSONObject json = new JSONObject(retSrc);
			String statusCode = json.getString("statusCode");
			String msg = json.getString("msg");
			if (statusCode == null || !statusCode.equals("000000")) {
				res = new RecvRequestQuestion();
				res.setStatusCode(statusCode);
				res.setMsg(msg);
				res.setData(null);
			} else {
				res = parseJson(retSrc, RecvRequestQuestion.class);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvSaveTransferCardNo saveTransferCardNo(SendSaveTransferCardNo request) {
		RecvSaveTransferCardNo res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(saveTransferCardNoUrl);
		JSONObject json_data = new JSONObject();
		try {
			// All five request fields go into the body unchanged. With logging on, they also
			// appear in the param log, since only the password-bearing methods strip a field.
			json_data.put("acpCardNo", request.getAcpCardNo());
			json_data.put("fwdCardNo", request.getFwdCardNo());
			json_data.put("fwdUserNm", request.getFwdUserNm());
			json_data.put("fwdBankNm", request.getFwdBankNm());
			json_data.put("mobile", request.getMobile());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());		
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());
			httpPost.setHeader("encryptCdhdUsrId", request.getCdhdUsrId());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request.getConversationKey().getBytes(), request.getConversationKey().getBytes().length);
			// Key handling matches the other methods: a null decoded key ends the call before
			// sending.
			if(encryptConversationKey == null){
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString().getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_SaveTransferCardNo", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_SaveTransferCardNo", retSrc);
			}
			res = parseJson(retSrc, RecvSaveTransferCardNo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvSendCheckCode sendCheckCode(SendSendCheckCode request) {
		RecvSendCheckCode res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(getMobileCodeUrl);
		JSONObject json_data = new JSONObject();
		try {
			// mobile and shortMsgType are passed through unchanged. No value of shortMsgType is
			// checked here.
			json_data.put("mobile", request.getMobile());
			json_data.put("shortMsgType", request.getShortMsgType());
			json_data.put("version", request.getVersion());	
			json_data.put("source", request.getSource());	
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_sendCheckCode", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_sendCheckCode", retSrc);
			}
			// Parsed without a status check, so whether a message was sent shows only in the
			// returned fields.
			res = parseJson(retSrc, RecvSendCheckCode.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvUnbindTerminal unbindTerminal(SendUnbindTerminal request) {
		RecvUnbindTerminal res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(unbindTerminalUrl);
		JSONObject json_data = new JSONObject();
		try {
			// The user id is sent both as cdhdUsrId in the body and in the encryptCdhdUsrId
			// header, with termSn naming the terminal to unbind.
			json_data.put("cdhdUsrId", request.getCdhdUsrId());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());
			json_data.put("termSn", request.getTermSn());		
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());
			httpPost.setHeader("encryptCdhdUsrId", request.getCdhdUsrId());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_UnbindTerminal", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", "" + retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_UnbindTerminal", retSrc);
			}
			// A parsed object returns whether or not the server unbound anything, and null means
			// the exchange itself failed.
			res = parseJson(retSrc, RecvUnbindTerminal.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public RecvUpointOrderMessage upointOrderMessage(
			SendUpointOrderMessage request) {
		RecvUpointOrderMessage res = null;
		beginRequest();
		httpClient = createHttpClient();
		HttpPost httpPost = new HttpPost(getOrderUpointMessageUrl);
		JSONObject json_data = new JSONObject();
		try {
			// transNumber, mobile and termSn form the body. The user id goes only in the
			// encryptCdhdUsrId header.
			json_data.put("transNumber", request.getTransNumber());
			json_data.put("mobile", request.getMobile());
			json_data.put("termSn", request.getTermSn());
			json_data.put("source", request.getSource());
			json_data.put("version", request.getVersion());		
			httpPost.setHeader("uniIdentifier", request.getUniIdentifier());
			httpPost.setHeader("user-agent", request.getUser_agent());
			httpPost.setHeader("encryptCdhdUsrId", request.getCdhdUsrId());

			if (logEnabled) {
				AppLogger.info("param", json_data.toString());
			}
			byte[] encryptConversationKey = HexDecoder.hexToBytes(request
					.getConversationKey().getBytes(), request
					.getConversationKey().getBytes().length);
			if (encryptConversationKey == null) {
				return null;
			}
			byte[] enc_data = DesCipher.encrypt(json_data.toString()
					.getBytes(), encryptConversationKey);
			String sendString = HexUtil.bytesToHexUpper(enc_data);
			if (logEnabled) {
				AppLogger.info("sendString_GetUpointOrderMessage", sendString);
			}

			StringEntity se = new StringEntity(sendString);
			se.setContentType("application/json");
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String retSrc = EntityUtils.toString(httpEntity);
			AppLogger.info("tempReturn", retSrc);
			byte[] retHex = HexDecoder.hexToBytes(retSrc.getBytes(), retSrc
					.getBytes().length);
			if (retHex == null) {
				return null;
			}
			byte[] retPlain = DesCipher.decrypt(retHex, encryptConversationKey);
			if (retPlain == null) {
				return null;
			}
			retSrc = new String(retPlain, "UTF-8");
			retSrc = retSrc.trim();

			if (logEnabled) {
				AppLogger.info("retSrc_GetUpointOrderMessage", retSrc);
			}
			// As with the other unsplit calls, the caller reads the status fields of the parsed
			// object. Null means the key, the decoding, the decryption or the parse failed.
			res = parseJson(retSrc, RecvUpointOrderMessage.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

}
