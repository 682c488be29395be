/*
 * Runs a client for a two-layer secure channel: a TLS socket to a server, with a custom record
 * handshake on top and then a 3DES-encrypted, MAC-protected record layer. Calls must go in order.
 * initKeyStore builds an in-memory key store holding a freshly keyed client certificate, plus the
 * TLS socket factory. nfcConnect then opens the socket and runs the handshake through indexOf,
 * transmit, exchange and getLengthOf, and sendRecord encrypts each request and decrypts its reply.
 * Every record on the wire is one flag byte, a two-byte length and the payload, and the key fields
 * set by the handshake are shared by encryptRecord, decryptRecord and computeMac.
 */
package com.d.a.secchannel;

import android.content.Context;

import com.d.a.a.codec.ByteCodecException;
import com.d.a.a.codec.ByteUtils;
import com.d.a.a.codec.Logger;
import com.d.a.a.codec.NetUtil;
import com.telmelio.crypto.model.CertificateData;
import com.telmelio.crypto.model.ErrorMessages;
import com.telmelio.crypto.model.Frame;
import com.telmelio.crypto.model.Record;
import com.telmelio.crypto.model.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslChannel implements CardChannel {

	/**
	 * Log tag passed to every Logger call in this class.
	 */
	private final String tag="ICTSGSecChannel";
	// 证书库
	private KeyStore keyStore = null;
	// SSL Socket工厂
	private SSLSocketFactory socketFactory = null;
	// SSL Socket，链接服务器
	private SSLSocket socket = null;
	// SSL链接输出流
	private BufferedOutputStream outStream = null;
	// SSL链接读入流
	private BufferedInputStream inStream = null;
	// NFC密钥
	private byte[] masterKey = new byte[48];
	// NFC会话密钥
	private byte[] sessionKey = new byte[16];
	// NFC校验码(MAC)密钥
	private byte[] iv = new byte[16];
	// NFC同步计数器(SSC)
	private byte[] macKey = new byte[16];
	// NFC加密密钥
	private byte[] cipherKey = new byte[24];
	/**
	 * Android context, used only to ask NetUtil whether the network is connected.
	 */
	private Context context = null;


	/**
	 * Stores the context only; no socket, factory or key material exists until initKeyStore and
	 * nfcConnect run.
	 */
	protected SslChannel(Context context) {
		this.context = context;
	}

	// 计算MAC：前面各块使用单DES-CBC，最后一块使用3DES-CBC
	private byte[] computeMac(byte[] message) {
		// Builds a 24-byte two-key 3DES key K1||K2||K1 from the 16-byte iv field, K1 being its
		// first half and K2 its second. The locals iv and macKey declared below shadow the fields,
		// so the field must be read before the local of the same name appears.
		byte[] key0 = new byte[8];
		byte[] key1 = new byte[8];
		byte[] key2 = new byte[8];

		System.arraycopy(iv, 0, key0, 0, 8);
		System.arraycopy(iv, 8, key1, 0, 8);
		System.arraycopy(iv, 0, key2, 0, 8);

		final byte[][] keys = { key0, key1, key2 };
		byte[] macKey = ByteUtils.concat(keys);

		byte[] iv = new byte[8];
		byte[] result = null;

		try {
			// The message must be a whole number of 8-byte blocks and at least one block; bytes
			// past the last full block are ignored. All blocks but the last are chained with
			// single DES-CBC under K1. Example: a 40-byte message gives length 4, so blocks 0 to 3
			// go through DES and block 4 through 3DES.
			int length = message.length / 8 - 1;
			byte[] blocks = new byte[8];
			byte[] block = new byte[8];
			for (int i = 0; i < length; i++) {
				System.arraycopy(message, i * 8, blocks, 0, 8);

				// On the first pass the chain starts from the zero-filled local iv; later passes
				// chain from the previous DES output held in block.
				if (i == 0) {
					block = iv;
				}

				final Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
				SecretKeySpec skeySpec = new SecretKeySpec(key0, "DES");
				IvParameterSpec ivSpec = new IvParameterSpec(block);
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
				block = cipher.doFinal(blocks);
			}

			byte[] lastBlock = new byte[8];
			// For an 8-byte message length is 0 and the loop never runs, so block is still the
			// zero array and the result is a plain 3DES-CBC of that one block.
			System.arraycopy(message, length * 8, lastBlock, 0, 8);

			final Cipher cipher = Cipher
					.getInstance("DESede/CBC/NoPadding");
			SecretKeySpec skeySpec = new SecretKeySpec(macKey, "DESede");
			IvParameterSpec ivSpec = new IvParameterSpec(block);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
			// The 8-byte 3DES output is the MAC; any cipher exception is printed and the method
			// returns null.
			iv = cipher.doFinal(lastBlock);

			result = iv;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 接收服务器发送数据
	private Record readMessage() throws IOException {
		Record msg = null;
		// Reads one flag byte, a two-byte length, then that many payload bytes. Returns null only
		// when the stream is already at its end before the flag byte.
		byte[] buffer = new byte[1];
		if (inStream.read(buffer) != -1) {
			msg = new Record();
			msg.setFlag(buffer[0]);
			Logger.info(tag, "recvNormalMessage", "msg type:" + buffer[0]);

			buffer = new byte[2];
			inStream.read(buffer);
			// ByteUtils.bytesToInt decodes the two length bytes; the result sets how many payload
			// bytes to wait for.
			int nLen = ByteUtils.bytesToInt(buffer);
			msg.setLength(nLen);
			Logger.info(tag, "recvNormalMessage", "msg len:" + nLen);

			byte[] in = new byte[nLen];
			int offset = 0;
			// read may return fewer bytes than asked, so the loop keeps filling the rest of the
			// array until nLen reaches zero or the stream ends. A zero-length record skips the
			// loop and gets an empty payload.
			if (nLen != 0)
				while (true) {
					int len = inStream.read(in, offset, nLen);
					if (len != -1) {
						offset += len;
						nLen -= len;
						if (nLen == 0)
							break;
					} else {
						break;
					}
				}

			// If the stream ended early, the record is still returned with its flag and length but
			// without a payload; callers test getPayload() for null to catch this.
			if (nLen != 0) {
				Logger.error(tag, "recvNormalMessage", "数据长度读区异常");
			} else {
				msg.setPayload(in);
			}
		}
		return msg;
	}

	// 发送数据校验
	private boolean validateMessage(Record msg) {
		// Returns false for a null record, a length of zero or less, an empty payload, or a length
		// that differs from the payload size.
		boolean bRet = true;
		if (msg == null || !(msg.getLength() > 0) || !(msg.getPayload().length > 0)) {
			bRet = false;
			return bRet;
		}

		if (msg.getLength() != msg.getPayload().length) {
			Logger.error(tag, "param error", "NormalMessage.getnLen() = "
					+ msg.getLength()
					+ "; NormalMessage.getpData().length = "
					+ msg.getPayload().length);
			bRet = false;
			return bRet;
		}

		// For flag -128, a size other than 32 is only logged; the record still passes.
		if (msg.getFlag() == -128) {
			if (msg.getLength() != 32 || msg.getPayload().length != 32) {
				Logger.info(
						tag,
						"param",
						"NormalMessage.getnLen() = "
								+ msg.getLength()
								+ "; NormalMessage.getpData().length = "
								+ msg.getPayload().length);
			}
		}

		return bRet;
	}

	// 发送数据加密
	private byte[] encryptRecord(final byte[] data)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// 以两个字节开头的数据
		byte[] li;
		{
			// The plaintext is framed as a two-byte length (data.length cast to short) followed by
			// the data.
			short len = (short) data.length;
			li = ByteUtils.shortToBytes(len);
		}
		byte[] p = ByteUtils.concat(li, data);

		// 补最后一个block到 8个bytes，已对齐时补一个完整block
		int rest = p.length % 8;
		// atLeast is the padded size and is always at least one byte larger than p. Examples: 5
		// data bytes give p of 7, rest 7 and atLeast 8, so one 0x80 byte is added. 6 data bytes
		// give p of 8, rest 0 and atLeast 16, so 0x80 is followed by seven zeros.
		int atLeast;
		if (rest == 0) {
			atLeast = p.length + 8;
		} else {
			atLeast = p.length + 8 - rest;
		}
		byte[] caw = null;
		// The first padding byte is 0x80 and the rest are zeros; since at least one byte is always
		// added, caw is never left null here.
		for (int i = 0; i < atLeast - p.length; i++) {
			if (i == 0) {
				caw = ByteUtils.concat(p, new byte[] { (byte) 0x80 });
			} else {
				caw = ByteUtils.concat(caw, new byte[] { 0 });
			}
		}

		// 加密
		final Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		// cipherKey is the 24-byte key set at the end of nfcConnect; in ECB mode each 8-byte block
		// is encrypted on its own.
		SecretKeySpec skeySpec = new SecretKeySpec(cipherKey, "DESede");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] c = cipher.doFinal(caw);

		// 计算校验码(MAC)，以SSC值作为数据前缀
		final byte[][] ml = { macKey, c, new byte[] { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0 } };
		// The MAC input is the 16-byte counter held in the macKey field, then the ciphertext, then
		// a fixed 0x80 padding block. Its length is therefore always a multiple of 8, as
		// computeMac needs; 16 bytes of ciphertext give a 40-byte input.
		final byte[] dm = ByteUtils.concat(ml);
		// The counter is advanced after each record sent and each record received, so it must move
		// in step with the server. A send uses value n, its reply is checked with n+1, and the
		// next send uses n+2.
		final byte[] m = computeMac(dm);

		// concat c and m and send it to server
		byte[] ret = ByteUtils.concat(c, m);
		// 增加同步计数 sequence counter
		macKey = ByteUtils.increment(macKey);

		return ret;
	}

	// 发送数据
	private void writeMessage(Record msg) throws IOException {
		// Writes the framing readMessage parses: the flag byte, the length cast to a two-byte
		// short, then the first getLength() bytes of the payload. The flush pushes the whole
		// record through the buffered stream.
		Logger.info(tag, "sendNormalMessage",
				"msg type:" + msg.getFlag());
		Logger.info(tag, "sendNormalMessage",
				"msg len:" + msg.getLength());
		outStream.write(msg.getFlag());
		outStream.write(ByteUtils.shortToBytes((short) msg.getLength()));
		if (msg.getLength() != 0)
			outStream.write(msg.getPayload(), 0, msg.getLength());
		outStream.flush();
	}

	// 接收数据解密
	private byte[] decryptRecord(byte[] data) throws ByteCodecException,
			InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// The last 8 bytes of the record are the MAC and the rest is ciphertext, so data must be
		// at least 8 bytes long.
		byte[] c = new byte[data.length - 8];
		byte[] m = new byte[8];
		System.arraycopy(data, 0, c, 0, data.length - 8);
		System.arraycopy(data, data.length - 8, m, 0, 8);

		// 计算校验码(MAC)，以SSC值作为数据前缀
		final byte[][] ml = { macKey, c, new byte[] { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0 } };
		// The MAC is recomputed with the current counter exactly as encryptRecord builds it. A
		// mismatch throws before decryption and leaves the counter unchanged.
		final byte[] dm = ByteUtils.concat(ml);
		final byte[] nm = computeMac(dm);
		if (!Arrays.equals(nm, m)) {
			final String msg = "Bad data MAC!";
			Logger.error(tag, "send data error", msg);
			throw new ByteCodecException(msg);
		}

		// decrypt
		final Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		SecretKeySpec skeySpec = new SecretKeySpec(cipherKey, "DESede");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		// c's length must be a multiple of 8 for ECB with no padding.
		byte[] p = cipher.doFinal(c);

		// The length is taken from the front of the plaintext and the data is copied from offset
		// 2, skipping the two-byte prefix; the 0x80 and zero padding after it are dropped.
		int length = ByteUtils.bytesToInt(p);

		byte[] ret = new byte[length];
		System.arraycopy(p, 2, ret, 0, length);

		// The counter moves on only after a record has passed its MAC check and been decrypted.
		macKey = ByteUtils.increment(macKey);

		return ret;
	}

	/**
	 * 断开SSL链接
	 * 
	 * @return 0：成功，其他失败。
	 */
	@Override
	public synchronized int getStatus() {
		// Closes the input stream, output stream and socket in that order and clears each field,
		// so the send methods then see null streams and refuse to run. An IOException stops the
		// sequence, leaving the later fields set, and makes the result 65794.
		int ret = 0;
		/*
		 * 释放SSL Socket以及相关资源
		 */
		try {
			if (inStream != null) {
				inStream.close();
				inStream = null;
			}
			if (outStream != null) {
				outStream.close();
				outStream = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			Logger.error(tag, "disConnected close", e.getMessage());
			e.printStackTrace();
			ret = 65794;
		}

		return ret;
	}

	/**
	 * 初始化安全通道
	 * 
	 * @param dwSSLModel
	 * @return 0：成功，其他失败。
	 */
	@Override
	public int getFileSize(long dwSSLModel) {
		// Builds the TLS socket factory once. While socketFactory is set, a second call returns 0
		// at once; getOffset clears the factory so the next call rebuilds it.
		int ret = 0;
		if (socketFactory != null) {
			Logger.warn(tag, "init sslcontext instance had done", "");
			return ret;
		}

		SSLContext sslcontext = null;
		try {
			sslcontext = SSLContext.getInstance("TLS");
		} catch (NoSuchAlgorithmException e) {
			Logger.error(tag, "init sslcontext createInstance",
					e.getMessage());
			e.printStackTrace();
			return 65794;
		}

		try {
			// Null key and trust managers make the context use the installed defaults, so no
			// client certificate is offered at the TLS layer; the client certificate travels later
			// inside the custom handshake.
			sslcontext.init(null, null, new SecureRandom());
		} catch (KeyManagementException e) {
			Logger.error(tag, "init sslcontext initInstance",
					e.getMessage());
			e.printStackTrace();
			return 65794;
		}

		socketFactory = (SSLSocketFactory) sslcontext
				.getSocketFactory();
		
		// A missing network only logs a warning here; indexOf is where it becomes a failure.
		if (!NetUtil.isNetworkConnected(context)) 
			Logger.warn(tag, "init sslcontext checkNet", "网络未连接！");
		if (socketFactory == null)
			ret = 65537;

		return ret;
	}

	/**
	 * 发送clientFinished
	 * 
	 * @param msg
	 *            待发送报文
	 * @return 0：成功，其他失败。
	 */
	@Override
	public synchronized int getLengthOf(Record msg) {
		// Sends one ready-built record without waiting for a reply; nfcConnect uses it for
		// clientFinished. Returns 65795 for a record that fails validateMessage, 131330 when the
		// streams are not open, and 133413 on a write error.
		int ret = 0;

		if (!validateMessage(msg)) {
			Logger.error(tag, "sendClientFinished", "输入不合法");
			return 65795;
		}

		if (!(outStream != null && inStream != null)) {
			Logger.error(tag, "sendClientFinished socket closed", "");
			return 131330;
		}

		try {
			writeMessage(msg);
		} catch (Exception e) {
			Logger.error(tag, "sendClientFinished send", e.getMessage());
			e.printStackTrace();
			return 133413;
		}

		return ret;
	}

	/**
	 * 链接服务器
	 * 
	 * @param host
	 *            URL
	 * @param port
	 *            端口
	 * @return 0：成功，其他失败。
	 */
	@Override
	public synchronized int indexOf(String host, int port) {
		// Requires socketFactory to have been built by getFileSize or initKeyStore beforehand.
		int ret = 0;
		/*
		 * 建立SSL socket链接，并发送和接收标识
		 */
		if (host == null || port < 1 || port > 65535) {
			Logger.error(tag, "connect", "参数错误！");
			return 65795;
		}

		// The host must be non-null and the port within 1 to 65535. A disconnected network fails
		// with 67076 before any socket is made.
		if (!NetUtil.isNetworkConnected(context)) {
			Logger.error(tag, "sslcontext checkNet", "网络未连接！");
			return 67076;
		}

		try {
			// An open socket from an earlier call is closed first through getStatus, so each call
			// starts a fresh connection.
			if (socket != null && !socket.isClosed()) {
				getStatus();
			}
			
			socket = (SSLSocket) socketFactory.createSocket(host, port);
			
		} catch (UnknownHostException e) {
			Logger.error(tag, "connect createSocket", e.getMessage());
			e.printStackTrace();
			return 65794;
		} catch (IOException e) {
			Logger.error(tag, "connect createSocket", e.getMessage());
			e.printStackTrace();
			return 65794;
		}
		
		try {
			// The handshake runs explicitly so the session exists for the hostname check. A host
			// that does not match the server certificate raises SSLPeerUnverifiedException, which
			// lands in the catch and returns 133376.
			socket.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(
					host, socket.getSession())) {
				throw new SSLPeerUnverifiedException(
						"host name mismatch: " + host);
			}
			// Streams are opened only after these checks pass; the send methods treat non-null
			// streams as the sign of an open channel.
			inStream = new BufferedInputStream(socket.getInputStream());
			outStream = new BufferedOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			Logger.error(tag, "connect startHandshake error",
					e.getMessage());
			e.printStackTrace();
			return 133376;
		}

		// After TLS the client sends the single byte 66, and the server must answer with one byte
		// equal to 0. Any other byte, or an empty read, returns 67076.
		try {
			// 发送连接标识
			outStream.write(new byte[] { 66 });
			outStream.flush();
		} catch (IOException e) {
			Logger.error(tag, "connect startHandshake error",
					e.getMessage());
			e.printStackTrace();
			return 67076;
		}

		try {
			byte[] in = new byte[1];
			int nLen = inStream.read(in);
			if (nLen > 0) {
				if (in[0] != 0)
					ret = 67076;
			} else
				ret = 67076;
		} catch (IOException e) {
			Logger.error(tag, "connect startHandshake", e.getMessage());
			e.printStackTrace();
			ret = 133376;
		}

		return ret;
	}

	/**
	 * 发送明文数据
	 * 
	 * @param lFlag
	 *            数据类型，取值0、1、2
	 * @param pData
	 *            待发送数据
	 * @param nLen
	 *            待发送数据长度
	 * @return 报文响应信息
	 */
	@Override
	public synchronized Response writeBlock(long lFlag, byte[] pData, int nLen) {
		// Sends one unencrypted record and reads one reply; lFlag 0, 1 and 2 select flag bytes
		// -119, -96 and -80. On success the Response carries code 0 and the reply record.
		Response rsp = new Response(0);

		if (pData == null || !(pData.length > 0) || !(nLen > 0)) {
			Logger.error(tag, "sendData param error!", "Invalid inData");
			rsp.setLabel("sendData param error!");
			rsp.setCode(65795);
			return rsp;
		}

		if (!(outStream != null && inStream != null)) {
			Logger.error(tag, "sendData socket closed!", "socket closed");
			rsp.setLabel("sendData socket closed!");
			rsp.setCode(131330);
			return rsp;
		}

		try {
			Record msg = new Record();

			if (lFlag == 0) {
				msg.setFlag((byte) -119);
			} else if (lFlag == 1) {
				msg.setFlag((byte) -96);
			} else if (lFlag == 2) {
				msg.setFlag((byte) -80);
			} else {
				Logger.error(tag, "sendData param error!", "Invalid lFlag");
				rsp.setLabel("sendData param error!");
				rsp.setCode(65795);
				return rsp;
			}
			// nLen becomes the record length, and writeMessage writes that many bytes of pData.
			msg.setLength(nLen);
			msg.setPayload(pData);

			writeMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error(tag, "send data error", e.getMessage());
			rsp.setLabel("send data error");
			rsp.setCode(133408);
			return rsp;
		}

		try {
			Record recvMsg = readMessage();
			if (recvMsg == null) {
				rsp.setLabel("recv sendData result failed!");
				rsp.setCode(133447);
			} else if (recvMsg.getPayload() == null) {
				rsp.setLabel("recv sendData result data failed!");
				rsp.setCode(133447);
				rsp.setRecord(recvMsg);
			} else {
				// A reply with flag -120 is an error record, and its reply is attached either way.
				// The code becomes 133376 plus its first payload byte read as a signed byte, so a
				// payload starting with 5 gives 133381.
				if (recvMsg.getFlag() == -120) {
					rsp.setCode(133376 + recvMsg.getPayload()[0]);
				}
				rsp.setRecord(recvMsg);
			}
		} catch (Exception e) {
			Logger.error(tag, "sendData", e.getMessage());
			e.printStackTrace();
			rsp.setLabel("send data exception!");
			rsp.setCode(133447);
		}

		return rsp;
	}

	/**
	 * 发送clientHello，接收serverHello及服务器证书
	 * 
	 * @param frame
	 *            clientHello报文
	 * @return 报文响应信息，serverHello记录的下一条记录为服务器证书
	 */
	@Override
	public synchronized Response transmit(Frame frame) {
		// Sends a hello frame and reads the server's hello. Unless that hello is an error, it also
		// reads the server certificate record that follows.
		Response rsp = new Response(0);

		if (frame == null || frame.getData() == null) {
			Logger.error(tag, "sendClientHello...", "参数错误");
			rsp.setLabel("参数错误");
			rsp.setCode(65795);
			return rsp;
		}

		// Unlike the other senders this also calls socket.isClosed(), so socket must be non-null
		// whenever the streams are.
		if (!(outStream != null && inStream != null && !socket.isClosed())) {
			Logger.error(tag, "sendClientHello socket closed...", "null");
			rsp.setLabel("ssl channel closed");
			rsp.setCode(131330);
			return rsp;
		}

		try {
			// The record is flag -128, a length of data plus one, then the frame type byte and the
			// data; the extra byte in the length covers the type byte. Example: 32 bytes of data
			// give length 33.
			outStream.write(-128);
			outStream.write(ByteUtils.shortToBytes((short) (frame.getData().length + 1)));
			outStream.write(frame.getType());
			outStream.write(frame.getData());
			outStream.flush();
		} catch (IOException e) {
			Logger.error(tag, "send client hello error", e.getMessage());
			e.printStackTrace();
			rsp.setLabel("send client hello error");
			rsp.setCode(133409);
			return rsp;
		}

		try {
			Record serverHello = readMessage();
			if (serverHello == null) {
				rsp.setLabel("recv serverHello failed!");
				rsp.setCode(133447);
				return rsp;
			}

			if (serverHello.getPayload() == null) {
				rsp.setLabel("recv serverHello data failed!");
				rsp.setCode(133447);
				return rsp;
			}

			// If the hello is not an error record, a second record is read and chained after it
			// with setNext, so callers reach the certificate through getRecord().getNext(). A null
			// certificate payload sets code 133447, but the record is still chained.
			if (serverHello.getFlag() != -120) {
				// 接收服务器证书
				Record serverCert = readMessage();
				if (serverCert != null) {
					if (serverCert.getPayload() == null) {
						rsp.setLabel("recv serverCertificate data failed!");
						rsp.setCode(133447);
					}
					serverHello.setNext(serverCert);
				} else {
					rsp.setLabel("recv serverCertificate failed!");
					rsp.setCode(133447);
				}
			} else {
				// An error record skips the certificate read, and its first payload byte is added
				// to 133376 to form the code.
				rsp.setCode(133376 + serverHello.getPayload()[0]);
			}
			rsp.setRecord(serverHello);
		} catch (IOException e) {
			Logger.error(tag, "recv sendClientHello", e.getMessage());
			e.printStackTrace();
			rsp.setLabel("recv sendClientHello result exception!");
			rsp.setCode(133447);
		}

		return rsp;
	}

	/**
	 * 数据交换
	 * 
	 * @param clientKeyExchange
	 *            客户端密钥交换信息
	 * @param clientCert
	 *            客户端签名证书
	 * @param certVerify
	 *            数字签名
	 * @return 报文响应信息
	 */
	@Override
	public synchronized Response exchange(
			Record clientKeyExchange, Record clientCert, Record certVerify) {
		/*
		 * 按照顺序发送
		 * 1. 客户端密钥交换信息 2. 客户端签名证书 3. 数字签名
		 * 
		 * 然后读取服务器返回信息
		 */
		Response rsp = new Response(0);

		// All three records are validated before any is written, so a bad one means nothing is
		// sent. Each write then has its own failure code: 133410, 133411 and 133412.
		if (!validateMessage(certVerify)) {
			Logger.error(tag, "sendCertificateVerify", "输入不合法");
			rsp.setCode(65795);
			return rsp;
		}

		if (!validateMessage(clientCert)) {
			Logger.error(tag, "sendCertificateVerify", "输入不合法");
			rsp.setCode(65795);
			return rsp;
		}

		if (!validateMessage(clientKeyExchange)) {
			Logger.error(tag, "sendCertificateVerify", "输入不合法");
			rsp.setCode(65795);
			return rsp;
		}

		if (!(outStream != null && inStream != null)) {
			Logger.error(tag, "sendCertificateVerify socket closed", "");
			rsp.setCode(131330);
			return rsp;
		}

		try {
			writeMessage(clientKeyExchange);
		} catch (IOException e) {
			Logger.error(tag, "send clientKeyExchange error",
					e.getMessage());
			e.printStackTrace();
			rsp.setLabel("send clientKeyExchange error");
			rsp.setCode(133410);
			return rsp;
		}

		try {
			writeMessage(clientCert);
		} catch (IOException e) {
			Logger.error(tag, "send clientCertificate error",
					e.getMessage());
			e.printStackTrace();
			rsp.setLabel("send clientCertificate error");
			rsp.setCode(133411);
			return rsp;
		}

		try {
			writeMessage(certVerify);
		} catch (IOException e) {
			Logger.error(tag, "send certificateVerify error",
					e.getMessage());
			e.printStackTrace();
			rsp.setLabel("send certificateVerify error");
			rsp.setCode(133412);
			return rsp;
		}

		try {
			// 读取服务器返回信息
			Record recvMsg = readMessage();
			// Only one reply is read after all three writes; its payload is what nfcConnect checks
			// as the server's finished value.
			if (recvMsg == null) {
				rsp.setLabel("recv sendCertificateVerify result failed!");
				rsp.setCode(133447);
				return rsp;
			}

			if (recvMsg.getPayload() == null) {
				rsp.setLabel("recv sendCertificateVerify result data failed!");
				rsp.setCode(133447);
				rsp.setRecord(recvMsg);
				return rsp;
			}

			rsp.setRecord(recvMsg);

			// An error record sets the code to 133376 plus its first payload byte, and the record
			// stays attached.
			if (recvMsg.getFlag() == -120) {
				rsp.setCode(recvMsg.getPayload()[0]
						+ 133376);
				return rsp;
			}

		} catch (Exception e) {
			Logger.error(tag, "sendCertificateVerify send",
					e.getMessage());
			e.printStackTrace();
			rsp.setLabel("recv sendCertificateVerify result exception!");
			rsp.setCode(133447);
			return rsp;
		}

		return rsp;
	}

	/**
	 * 获取错误描述信息
	 * 
	 * @param dwMsgCode
	 * @return 错误描述信息
	 */
	@Override
	public synchronized  String getDescription(int dwMsgCode) {
		// Looks the code up in ErrorMessages without using any state of this instance.
		return ErrorMessages.getErrorMessage(dwMsgCode);
	}

	/**
	 * 释放安全通道，回收资源
	 * 
	 * @return 0：成功，其他失败。
	 */
	@Override
	public synchronized int getOffset(long dwSSLModel) {
		// Closes everything through getStatus and drops the factory, so the next getFileSize or
		// initKeyStore builds a new SSLContext. The key store and derived keys are kept, and the
		// result is 0 even if closing failed.
		int ret = 0;
		/*
		 * 关闭SSL socket连接并释放相关资源
		 */
		getStatus();
		socketFactory = null;
		socket = null;

		return ret;
	}

	/**
	 * NFC 流程控制
	 * 
	 * @param host
	 *            URL
	 * @param port
	 *            端口
	 * @return 0：成功，其他失败。
	 */
	public synchronized int nfcConnect(String host, int port) {
		// Runs the whole handshake, returning at once any non-zero code from a step. sessionKey,
		// iv, macKey and cipherKey are only written at the very end, after every check has passed.
		// initKeyStore must have run first, since both the socket factory and keyStore come from
		// it.
		int ret;
		ret = indexOf(host, port);
		if (ret != 0)
			return ret;
		// 创建随机数，并发送
		SecureRandom random = new SecureRandom();
		// A fresh 32-byte client nonce is sent in a frame of type 81.
		byte[] ClientNonce = new byte[32];
		random.nextBytes(ClientNonce);
		Frame npReq = new Frame((byte) 81, ClientNonce);
		Response npRsp = transmit(npReq);
		ret = npRsp.getCode();
		if (ret != 0)
			return ret;
		// 获取服务器随机数，用于后续处理
		Record p = npRsp.getRecord();
		// ServerHello is 64 bytes: the 32-byte client nonce, then 32 bytes of the server hello
		// payload from offset 1. It later feeds session key derivation, and the server payload
		// must be at least 33 bytes long.
		byte[] ServerHello = new byte[64];
		System.arraycopy(ClientNonce, 0, ServerHello, 0, 32);
		System.arraycopy(p.getPayload(), 1, ServerHello, 32, 32);
		// h5m is 66 bytes: the frame type, the client nonce, and the first 33 bytes of the server
		// hello payload. It is hashed and signed for certificate verify, and it starts the
		// finished hash.
		byte[] h5m = new byte[66];
		h5m[0] = npReq.getType();
		System.arraycopy(ClientNonce, 0, h5m, 1, 32);
		System.arraycopy(p.getPayload(), 0, h5m, 33, 33);

		// 获取服务器证书
		p = p.getNext();
		// p now points at the certificate record chained by transmit, and it is used again below
		// to hash the server certificate.
		Certificate serverCert = null;
		try {
			CertificateFactory cf = CertificateFactory
					.getInstance("X509");
			ByteArrayInputStream inStream = new ByteArrayInputStream(
					p.getPayload());
			serverCert = cf.generateCertificate(inStream);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(tag, "nfc connect error", "parse server cert error");
			ret = 133380;
			return ret;
		}

		// 发送本地证书
		Record clientCert = new Record();
		clientCert.setFlag((byte) -125);
		byte[] clientCertData = null;
		// The first alias that has a certificate is used; initKeyStore stores a single entry, so
		// this is the certificate it made.
		try {
			Certificate c = null;
			Enumeration<String> alias = keyStore.aliases();
			while (alias.hasMoreElements()) {
				c = keyStore.getCertificate(alias.nextElement());
				if (c != null) {
					clientCertData = c.getEncoded();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(tag, "nfc connect error", "get client cert error");
			ret = 133411;
			return ret;
		}
		clientCert.setPayload(clientCertData);
		clientCert.setLength(clientCertData.length);

		// 生成masterKey加密
		Record keyExchange = new Record();
		keyExchange.setFlag((byte) -123);
		// A new random 48-byte master key is made for each handshake. It is sent encrypted under
		// the server certificate's public key with RSA PKCS#1 padding.
		random.nextBytes(masterKey);
		byte[] encryptKey = null;
		try {
			Cipher pcrsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			pcrsa.init(Cipher.ENCRYPT_MODE,
					serverCert.getPublicKey());
			encryptKey = pcrsa.doFinal(masterKey);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(tag, "nfc connect error", "rsa encrypt error");
			ret = 133410;
			return ret;
		}
		keyExchange.setPayload(encryptKey);
		keyExchange.setLength(encryptKey.length);

		// 客户端签名
		Record certVerify = new Record();
		certVerify.setFlag((byte) -124);
		byte[] signedData = null;
		try {
			// The verify value is the SHA-1 of h5m, encrypted with the client private key through
			// an RSA PKCS#1 Cipher rather than the Signature class, so no DigestInfo wraps the
			// hash.
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(h5m);
			byte[] md_value = md.digest();
			PrivateKey privateKey = null;
			Enumeration<String> alias = keyStore.aliases();
			while (alias.hasMoreElements()) {
				privateKey = (PrivateKey) keyStore.getKey(
						alias.nextElement(),
						"111111".toCharArray());
				if (privateKey != null) {
					Cipher pcrsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					pcrsa.init(Cipher.ENCRYPT_MODE, privateKey);
					signedData = pcrsa.doFinal(md_value);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(tag, "nfc connect error", "calc certVerify error");
			ret = 133412;
			return ret;
		}
		certVerify.setPayload(signedData);
		certVerify.setLength(signedData.length);

		// The three records go out through exchange, and the reply payload must hold the server's
		// finished HMAC.
		Response nsRsp = exchange(keyExchange, clientCert,
				certVerify);

		ret = nsRsp.getCode();
		if (ret != 0)
			return ret;

		byte[] sfBuf = nsRsp.getRecord().getPayload();
		// 校验serverFinished
		byte[] hBuf = new byte[2];
		// Reads the DER length at offsets 6 and 7 of the server certificate and copies 4 plus that
		// many bytes from offset 4. When the outer and inner SEQUENCE headers both use the
		// four-byte 30 82 form, this is the encoded TBSCertificate with its header; a length of
		// 496 copies 500 bytes. The client certificate is treated the same way below.
		System.arraycopy(p.getPayload(), 6, hBuf, 0, 2);
		short l = (short) ByteUtils.bytesToInt(hBuf);
		byte[] buf1 = new byte[4 + l];
		System.arraycopy(p.getPayload(), 4, buf1, 0, 4 + l);

		System.arraycopy(clientCert.getPayload(), 6, hBuf, 0, 2);
		l = (short) ByteUtils.bytesToInt(hBuf);
		byte[] buf3 = new byte[4 + l];
		System.arraycopy(clientCert.getPayload(), 4, buf3, 0, 4 + l);

		byte[] sha1_buf1 = null;
		byte[] sha1_buf3 = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(buf1);
			sha1_buf1 = md.digest();
			md.reset();
			md.update(buf3);
			sha1_buf3 = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Logger.error(tag, "nfc connect error",
					"verify serverFinished:calc SHA1 error");
			ret = 133376;
			return ret;
		}

		byte[] type = new byte[1];
		type[0] = npReq.getType();
		// The finished hash covers, in this order, h5m, the SHA-1 of both TBS parts, the verify
		// value and the encrypted master key; the server must hash the same bytes.
		byte[] data = ByteUtils.concat(h5m, sha1_buf1, sha1_buf3,
				certVerify.getPayload(), keyExchange.getPayload());

		byte[] md_data = null;
		byte[] mac_data = null;
		byte[] mac_server = null;
		byte[] mac_client = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(data);
			md_data = md.digest();
			Mac mac = Mac.getInstance("HmacSHA1");
			SecretKeySpec secretKey = new SecretKeySpec(masterKey, "HmacSHA1");
			mac.init(secretKey);
			// Both finished values are HMAC-SHA1 under the master key over a label plus the
			// 20-byte digest: "SERVER" for the server's value and "CLIENT" for the client's. Each
			// result is 20 bytes.
			mac_data = ByteUtils.concat("SERVER".getBytes(), md_data);
			mac_server = mac.doFinal(mac_data);
			mac.reset();
			mac.init(secretKey);
			mac_data = ByteUtils.concat("CLIENT".getBytes(), md_data);
			mac_client = mac.doFinal(mac_data);
		} catch (Exception e2) {
			e2.printStackTrace();
			Logger.error(tag, "nfc connect error",
					"verify serverFinished:calc HMAC error");
			ret = 133376;
			return ret;
		}

		// The server's value must match exactly before the client value is sent; a mismatch
		// returns 133376 and nothing further is sent.
		if (!Arrays.equals(mac_server, sfBuf)) {
			ret = 133376;
			Logger.error(tag, "nfc connect error",
					"verify serverFinished:bad HMAC value");
			return ret;
		}

		// 返回clientFinished
		Record clientFinished = new Record();
		// clientFinished goes out with flag -121 through getLengthOf, which does not wait for a
		// reply.
		clientFinished.setFlag((byte) -121);
		clientFinished.setPayload(mac_client);
		clientFinished.setLength(mac_client.length);
		ret = getLengthOf(clientFinished);
		if (ret != 0)
			return ret;

		// 派生会话密钥
		byte[] km = null;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			SecretKeySpec secretKey = new SecretKeySpec(masterKey, "HmacSHA1");
			mac.init(secretKey);
			// km is HMAC-SHA1 under the master key of "KEY" followed by the 64-byte nonce pair,
			// giving 20 bytes.
			mac_data = ByteUtils.concat("KEY".getBytes(), ServerHello);
			km = mac.doFinal(mac_data);
		} catch (Exception e2) {
			e2.printStackTrace();
			Logger.error(tag, "nfc connect error",
					"derive session keys:calc HMAC error");
			ret = 133376;
			return ret;
		}

		// 会话密钥取km前16字节，MAC密钥取km第4字节起的16字节
		System.arraycopy(km, 0, sessionKey, 0, 16);
		System.arraycopy(km, 4, iv, 0, 16);

		// the client nonce (8 byte) || the server nonce (8 byte)
		System.arraycopy(ServerHello, 0, macKey, 0, 8);
		// Offset 32 is where the server's nonce starts in ServerHello. The resulting 16 bytes are
		// the counter that encryptRecord and decryptRecord put before each MAC input and advance
		// for each record.
		System.arraycopy(ServerHello, 32, macKey, 8, 8);

		// the session key (16 byte) || first 8 bytes of the session key (8
		// byte)
		System.arraycopy(sessionKey, 0, cipherKey, 0, 16);
		System.arraycopy(sessionKey, 0, cipherKey, 16, 8);

		ret = 0;
		return ret;
	}

	/**
	 * SSL传输平台控制数据
	 * 
	 * @param lFlag
	 *            数据类型，取值0、1、2
	 * @param pData
	 *            待发送数据
	 * @param nLen
	 *            待发送数据长度
	 * @return 解密后的服务器返回数据
	 * @throws ByteCodecException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public synchronized byte[] sendRecord(long lFlag, byte[] pData, int nLen)
			throws ByteCodecException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		/*
		 * 数据加密后发送给服务器，并接收、解密服务器返回数据。
		 */
		Response rsp = new Response(0);

		// Encrypts the first nLen bytes of pData, sends them as one record, reads one reply and
		// returns its decrypted data. Every failure is thrown as ByteCodecException rather than
		// returned as a code. It uses the keys and counter from nfcConnect, which must have
		// succeeded first.
		byte[] pSendMsg = null;
		byte[] pRecvMsg = null;

		if (pData == null || !(pData.length > 0) || !(nLen > 0)) {
			Logger.error(tag, "sendData param error!", "Invalid inData");
			rsp.setLabel("sendData param error!");
			rsp.setCode(65795);
			throw new ByteCodecException("Param invalid! Invalid inData");
		}

		// nLen may be smaller than pData, in which case only the first nLen bytes are sent.
		if (nLen > pData.length) {
			Logger.error(tag, "sendData param error!", "inLen is too big");
			rsp.setLabel("sendData param error!");
			rsp.setCode(65795);
			throw new ByteCodecException("Param invalid! inLen is too big");
		}

		byte[] inData = new byte[nLen];
		System.arraycopy(pData, 0, inData, 0, nLen);

		if (lFlag == 0 || lFlag == 1) {
			// Every valid lFlag uses the same encryption, and only the flag byte differs: 0, 1 and
			// 2 give -112, -95 and -79.
			pSendMsg = encryptRecord(inData);
		} else if (lFlag == 2) {
			pSendMsg = encryptRecord(inData);
		} else {
			Logger.error(tag, "sendData param error!", "Invalid lFlag");
			rsp.setLabel("sendData param error!");
			rsp.setCode(65795);
			throw new ByteCodecException("Param invalid! Invalid lFlag");
		}

		if (!(outStream != null && inStream != null)) {
			Logger.error(tag, "sendData socket closed!", "Socket closed!");
			rsp.setLabel("sendData socket closed!");
			rsp.setCode(131330);
			throw new ByteCodecException("Socket closed!");
		}

		try {
			Record msg = new Record();

			if (lFlag == 0) {
				msg.setFlag((byte) -112);
				msg.setLength(pSendMsg.length);
				msg.setPayload(pSendMsg);
			} else if (lFlag == 1) {
				msg.setFlag((byte) -95);
				msg.setLength(pSendMsg.length);
				msg.setPayload(pSendMsg);
			} else if (lFlag == 2) {
				msg.setFlag((byte) -79);
				msg.setLength(pSendMsg.length);
				msg.setPayload(pSendMsg);
			} else {
				Logger.error(tag, "sendData param error!", "Invalid lFlag");
				rsp.setLabel("sendData param error!");
				rsp.setCode(65795);
				throw new ByteCodecException("Param invalid! Invalid lFlag");
			}

			writeMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error(tag, "send data error", e.getMessage());
			rsp.setLabel("send data error");
			rsp.setCode(133408);
			throw new ByteCodecException(e.getMessage());
		}

		// receive messages
		try {
			// 服务器返回信息，正常返回或错误信息
			Record recvMsg = readMessage();
			// Any exception in this block, including the ByteCodecException thrown for an empty or
			// error reply, is caught below and rethrown as a new ByteCodecException with the same
			// message.
			if (recvMsg == null) {
				Logger.error(tag, "recvMessage error!",
						"Recv result failed!");
				rsp.setLabel("recv sendData result failed!");
				rsp.setCode(133447);
				throw new ByteCodecException("Recv result failed!");
			}

			if (recvMsg.getPayload() == null) {
				Logger.error(tag, "recvMessage error!",
						"Recv result data failed!");
				rsp.setLabel("recv sendData result data failed!");
				rsp.setCode(133447);
				rsp.setRecord(recvMsg);
				throw new ByteCodecException("Recv result data failed!");
			}

			// 接收到错误信息
			if (recvMsg.getFlag() == -120) {
				// An error record puts 133376 plus its first payload byte into the exception
				// message; a first byte of 3 gives "error code = 133379".
				Logger.error(tag, "recvMessage error!",
						"Error message received!");
				int error = 133376
						+ recvMsg.getPayload()[0];
				rsp.setCode(error);
				throw new ByteCodecException("Error message received! error code = " + error + ".");
			}

			rsp.setRecord(recvMsg);

		} catch (Exception e) {
			Logger.error(tag, "sendData", e.getMessage());
			e.printStackTrace();
			rsp.setLabel("send data exception!");
			rsp.setCode(133447);
			throw new ByteCodecException(e.getMessage());
		}

		// 校验服务器返回数据，解密，返回客户端
		if (lFlag == 0 || lFlag == 1) {
			// decryptRecord checks the MAC against the counter value after the one used for
			// sending, then strips the length prefix and padding.
			pRecvMsg = decryptRecord(rsp.getRecord().getPayload());
		} else if (lFlag == 2) {
			pRecvMsg = decryptRecord(rsp.getRecord().getPayload());
		} else {
			Logger.error(tag, "sendData param error!", "Invalid lFlag");
			rsp.setLabel("sendData param error!");
			rsp.setCode(65795);
			throw new ByteCodecException("Param invalid! Invalid lFlag");
		}

		return pRecvMsg;
	}

	/**
	 * 初始化
	 * 
	 * @param dwSSLModel
	 *            SSL连接模式
	 * @return 0：成功，其他失败。
	 */
	public synchronized int initKeyStore(long dwSSLModel) {
		// Builds the key store only once, and later calls go straight to getFileSize. A failure
		// resets keyStore to null, so the next call tries again, and returns 65537.
		int ret = 0;

		if (keyStore == null) {
			try {
				// 创建密匙库, 密匙库类型为 BKS
				keyStore = KeyStore.getInstance("BKS");
				// Loading with null gives an empty in-memory BKS store; nothing is read from or
				// saved to storage.
				keyStore.load(null, null);

				// 创建RSA密匙对
				KeyPairGenerator keygen = KeyPairGenerator
						.getInstance("RSA");
				keygen.initialize(2048, new SecureRandom());
				// A new 2048-bit RSA key pair is made every time the store is built.
				KeyPair keyPair = keygen.generateKeyPair();
				PublicKey rsaPublicKey = keyPair.getPublic();
				PrivateKey rsaPrivateKey = keyPair.getPrivate();

				// 读取固定证书模板
				byte[] certificate = CertificateData.getCertificate();

				final CertificateFactory certFactory = CertificateFactory
						.getInstance("X.509");

				// 更新证书，替换成真实生成的密匙对
				X509Certificate x509Cert = (X509Certificate) certFactory
						.generateCertificate(new ByteArrayInputStream(
								certificate));
				byte[] tbsCert = x509Cert.getTBSCertificate();
				// The new public key's encoding overwrites the template's TBS bytes from offset
				// 395. The template must therefore hold a SubjectPublicKeyInfo of the same encoded
				// length at exactly that offset, or the certificate bytes no longer line up.
				byte[] pKey = rsaPublicKey.getEncoded();
				// put publicKey into certificate_TBS
				System.arraycopy(pKey, 0, tbsCert, 395, pKey.length);

				// 重新签名
				Signature signature = Signature
						.getInstance("SHA1withRSA");
				// The patched TBS is signed with the new private key, so the certificate is signed
				// by the key it now carries.
				signature.initSign(rsaPrivateKey);
				signature.update(tbsCert);
				// The patched TBS goes back into the template at offset 4, just past the four-byte
				// outer SEQUENCE header, and the signature replaces the template's last
				// sign.length bytes. Both copies rely on the lengths matching the template, such
				// as the 256-byte signature a 2048-bit key produces.
				byte[] sign = signature.sign();
				// 更新证书内容
				System.arraycopy(tbsCert, 0, certificate, 4, tbsCert.length);
				// 更新签名值
				System.arraycopy(sign, 0, certificate,
						certificate.length - sign.length, sign.length);

				// 更新后证书
				x509Cert = (X509Certificate) certFactory
						.generateCertificate(new ByteArrayInputStream(
								certificate));
				// Parsing the patched bytes again checks they still form an X.509 certificate
				// before storing; a parse failure goes to the catch.
				Certificate[] certChain = { x509Cert };

				// 将证书、RSA密匙对存入证书库
				keyStore.setKeyEntry("PBOC_KEY", rsaPrivateKey,
						"111111".toCharArray(), certChain);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(tag, "nfc init error", e.getMessage());
				keyStore = null;
				ret = 65537;
				return ret;
			}
		}

		// The TLS factory is set up after the key store, so initKeyStore alone prepares the
		// factory and keys that indexOf and nfcConnect need.
		ret = getFileSize(dwSSLModel);

		return ret;
	}

}
