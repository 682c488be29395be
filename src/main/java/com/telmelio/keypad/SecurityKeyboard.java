/*
 * An Android View that builds a PIN keypad with shuffled digit keys and a password field, and
 * offers static RSA and hex helpers. The constructor stores the window manager and context, casts
 * the context to Transformer, and picks a hex RSA modulus by pinkeytype. createKeyboardView must
 * run before setEditTextIsPwd, because it inflates the layout, assigns passwordField, clears input
 * and reshuffles digitMapping. It passes this instance to the shared digit and submit listeners.
 * createPublicKey turns a hex modulus and a decimal exponent into a key, and rsaEncrypt applies
 * raw RSA to hex or Base64 input.
 */
package com.telmelio.keypad;

import android.content.Context;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

//该类实现了键盘布局
//此类同时包括密码框
public class SecurityKeyboard extends View {
	WindowManager windowManager = null; 
	private Context context = null; 
	/**
	 * The root view inflated by createKeyboardView, which stays null until that call; every button
	 * and the password field are looked up inside it.
	 */
	View keyboardView;
	//用于具体使用此类的activity，因为此类不是activity使用需要
	//对activity进行类型变换获得相应的对象
	Transformer host; 
	//密码输入框
	EditText passwordField;
	//数字按键
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;
	private Button button0;
	//确定、清除按钮
	Button okButton;
	private Button clearButton;
	
    int maxLength = 6; 
    String prompt = null;
    //0-9的对应键盘的位置
    int[] digitMapping;
    //用于存储RSA公钥模数，根据pinkeytype得到
    String publicKeyHex;
    //存储输入到密码框中的内容
    String input = "";
    
    /**
     * The context must implement Transformer or the cast throws ClassCastException; a pinkeytype
     * other than 1, 2 or 3 leaves publicKeyHex null, and new BigInteger(null, 16) in
     * createPublicKey would then throw.
     */
    public SecurityKeyboard(WindowManager manager, Context context, int pinkeytype) {
    	super(context);
    	this.windowManager = manager;
    	this.context = context;
    	// Stays null until createKeyboardView shuffles the keys, so nothing should read it before
    	// the keypad is built.
    	digitMapping = null;
    	this.host = (Transformer)context;

    	//根据pinkeytype选择RSA公钥模数
    	if (pinkeytype == 2) {
    		// Each modulus is kept as hex text because createPublicKey parses it with radix 16.
    		this.publicKeyHex = "A16680C2826D99DB94949F407107E29F2F29BBFC761BA8065A66BF867F7DF9CA71D83E9142BF142B1D95096BFECE8D2D6EE539C4F97FB2B6A0424CD978C9D9B49CCC9F18D891B020C7CB29729B10E6050B211A654188D795EA57F95E1DB374EE53DD50A3EF35668517F2EC9B9387374C107DBB0EDB41B22ACDEA11B30F4307E297DE3B2D106F1EE01A446F52E94CFF70ABB2385577D5BFC28B79BB90C5BD64205F5888811FBE710D565CBF578B539874DD942C99DBB16151A85C95CD42A4EF26A4F078C619E78FBEDA46AB7372070AF15282970ACC08BFB6E929AD676CD9EC2B3C4BBEF13BAF30854AAB24E8696C74042888D2182011C4221F231889B4805569"; 	  
    	} else if(pinkeytype == 1) {
    		 this.publicKeyHex = "DE01199F15441A294B10BACE5356C4278744D90ECAC2AE3D7B1AD08FABAFF30ABE29AD141BDBE6090881EE16449190B27246979744BEA3D584F4658CE806EC242B6E84E72F9987D903CDFA72E3F3FCEC5279B0EEC024F87CE474052FB44835C5506397A9211ACF22518071B0BE12851554EEFDB333A595ED2616DF9EADD72B29";    		 
    	} else if (pinkeytype == 3) {
    		this.publicKeyHex = "B845AC7A35E1E684C086105129C3994E13EB5B169146D52699E0B3D3A547FD628A19BB46D108E3AAF070B7625053DECD4C6CA98CD277893769FD7586233CABFF33079F185D820DA876596CA7D19F9A773913926BCD136E469019C1E5D47BF13E4DEF5C402F9AF8A31B42A5243453EBD4D0D96C70D2023C11CDA907F9990B4FFC2C8AF5E7AA66CEE42D94BC3904A64C051E6F05EF426AA18BF0FBACFB4AE5BBB36D4206ADAE9A0F9F4B0ADA04D1A2320BEEE1A27246CD14681AEF84F42D8B1EFE800E3D7146ADAFCE97884CC349680BF571C7814C2AF088F90648947E77A5140439984610D6780FA92F564F98A3A23931D971E600C9DDBB1B2A37A4727C42C313";
    	}
    }
    
    //使用RSA公钥对数据进行无填充的原始运算
    public static byte[] rsaEncrypt(String rawPassword, PublicKey publicKey, boolean isNewSequence)
    		throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
    		IllegalBlockSizeException, NoSuchPaddingException {
    	// NoPadding makes doFinal process the input as one raw RSA block with the supplied public
    	// key, so the decoded bytes must be no longer than the key modulus or doFinal throws.
    	Cipher ci = Cipher.getInstance("RSA/ECB/NoPadding");	    
    	ci.init(Cipher.DECRYPT_MODE, publicKey);
    	byte[] pinByte;
    	//为true时按Base64解码，否则按十六进制字符串解码
    	if (isNewSequence) {
    		// Base64.DEFAULT accepts standard Base64 and ignores line breaks in the text.
    		pinByte = Base64.decode(rawPassword, Base64.DEFAULT);
    	} else {
    		// Uses this class's hexToBytes, which returns null instead of throwing for odd-length
    		// or non-hex text.
    		pinByte = hexToBytes(rawPassword);
    	} 
    	return ci.doFinal(pinByte); 
    }

    /**
     * Big-endian split; 0x01020304 gives {1, 2, 3, 4}, and each byte keeps only its eight bits
     * after the mask.
     */
    public static byte[] intToBytes(int value) {  
        byte[] src = new byte[4];  
        src[0] = (byte) ((value >>> 24) & 0xFF);  
        src[1] = (byte) ((value >>> 16) & 0xFF);  
        src[2] = (byte) ((value >>> 8) & 0xFF);  
        src[3] = (byte) (value & 0xFF);  
        return src;  
    }
    
    
    public static PublicKey createPublicKey(String publickey, String exponent) 
    			throws NoSuchAlgorithmException, InvalidKeySpecException 
    {
    	// The modulus is parsed as hex but the exponent as decimal, so the common exponent must be
    	// passed as "65537" and not "010001".
    	BigInteger modulus = new BigInteger(publickey,16);
    	BigInteger publicExponent = new BigInteger(exponent);
    	RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
    	// RSAPublicKeySpec with KeyFactory "RSA" builds the key from the modulus and exponent
    	// alone, with no encoded key blob.
    	KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    	PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);

    	return publicKey;
    }
    
    //取每个字节的低4位转化为十六进制字符
    public static String encodeLowNibbles( byte data[], int start, int len )
    {
    	// Returns null for a null array, a negative start, a len below 1 or a range that runs past
    	// the array end.
    	if(data == null || start < 0 || len < 1 || data.length < start + len)
    		return null;
    	char chars[] = new char[len];
    	int end = start + len;
    	int j = 0;
    	int k = start;
    	while(k < end) 
    	{
    		// Only the low four bits are kept, so each byte becomes one character; the ASCII bytes
    		// 0x31 0x32 give "12".
    		chars[j++] = HEX_DIGITS[data[k] & 0xf];
    		k++;
    	}
   
    	return new String(chars);
    }
    
    //字节数组转化为十六进制字符串
    public static String bytesToHex(byte[] b, int start, int len) {
        // Uses the same guards as encodeLowNibbles and returns null for a bad range instead of
        // throwing.
        if (b == null || start < 0 || len < 1 || b.length < start + len)
            return null;            
        char[] buff = new char[len * 2];
        int end = start + len;
        int n = 0;
        for (int i = start; i < end; i++) {
            int d = b[i];
            // The shift is evaluated before the mask, and the mask removes the sign extension of
            // negative bytes, so -1 gives "FF".
            buff[n++] = HEX_DIGITS[d >> 4 & 0xf];
            buff[n++] = HEX_DIGITS[d & 0xf];
        }
        return new String(buff);
        
    } 
    
    public static final char[] HEX_DIGITS = {'0','1','2','3','4','5','6','7','8','9',
    													'A','B','C','D','E','F'};
    
    /**
     * Returns null for null, empty or odd-length text and for any character outside 0-9, A-F and
     * a-f, so callers must check for null.
     */
    public static byte[] hexToBytes(String str) 
    {
    	if(str == null) return null;
    	if (str.length() < 1) return null;
    	if (str.length() % 2 != 0) return null;
    	byte[] buffer = new byte[str.length() / 2];
    	// The digit checks compare byte values against ASCII ranges: 48 to 57 for '0' to '9', 65
    	// to 70 for 'A' to 'F' and 97 to 102 for 'a' to 'f'.
    	byte[] hexbyte = str.getBytes();
    	for (int i = 0; i < str.length(); i += 2) 
    	{
    		byte b0 ;
    		if ((int)hexbyte[i] >= 48 && (int)hexbyte[i] <= 57) 
    		{   b0 = (byte)((int)hexbyte[i] - 48);

    		} 
    		else if ((int)hexbyte[i] >= 65 && (int)hexbyte[i] <= 70) 
    		{
    			b0 = (byte)(((int)hexbyte[i] - 65) + 10);

    		} 
    		else if ((int)hexbyte[i] >= 97 && (int)hexbyte[i] <= 102) 
    		{
    			b0 = (byte)(((int)hexbyte[i] - 97) + 10);

    		} 
    		else 
    		{
    			return null;
    		}
    		byte b1 ;
    		if ((int)hexbyte[i+1] >= 48 && (int)hexbyte[i+1] <= 57) 
    		{
    			b1 = (byte)((int)hexbyte[i+1] - 48);

    		} 
    		else if ((int)hexbyte[i+1] >= 65 && (int)hexbyte[i+1] <= 70) 
    		{
    			b1 = (byte)(((int)hexbyte[i+1] - 65) + 10);

    		} 
    		else if ((int)hexbyte[i+1] >= 97 && (int)hexbyte[i+1] <= 102) 
    		{
    			b1 = (byte)(((int)hexbyte[i+1] - 97) + 10);

    		} 
    		else 
    		{
    			return null;
    		}
    		
    		// Addition binds tighter than the mask, so "3F" gives (3 << 4) + 15 = 63 before the
    		// mask is applied.
    		buffer[i / 2] = (byte) ((b0 << 4) + b1 & 0xff);
    	}
    	return buffer;
    }
    
    //该方法用于随机打乱数字键对应的相关键盘的位置
    private int[] shuffledDigits(int range) {
		int[] digits = new int[range];
		int[] result = new int[range];
		//复制0~range到digits
		for (int i=0; i<range; i++) {
			digits[i] = i;
		}
		
		// SecureRandom is used, so each keypad layout comes from a cryptographic generator and not
		// from a seedable sequence.
		Random ran = new SecureRandom();
		int boundry = range - 1;
		
		for (int i=0; i<range; i++,boundry--) {
			int rand = ran.nextInt(boundry+1);
			result[i] = digits[rand];
			digits[rand] =  digits[boundry];
		}
		
    	return result;
    }
    
    //随机字符串，每一位均不为0
    final String randomHexString(int len) {
    	//如果长度小于1
    	if (len < 1) 
    		return null;
    	// Returns null for len below 1; otherwise it returns len characters from 1 to F, because
    	// any '0' drawn is rejected and drawn again, which leaves each of the 15 digits equally
    	// likely.
    	String tempStr = "";
    	char[] c = new char[1];
        
    	Random ran = new SecureRandom();
		for (int i=0; i<len; i++) {
			String digit;
			do {
				int mod = 16;
				// nextInt(16) already returns 0 to 15, so the mask leaves the index unchanged.
				int index = ran.nextInt(mod) & 0xF;
				c[0] = HEX_DIGITS[index];
				digit = new String(c);
			} while (digit.equals("0"));
			tempStr += digit;
		}

        return tempStr;
    } 
    
    /**
     * Every lookup goes by resource name through getIdentifier, which returns 0 for a missing
     * name, so the app package must contain the named layout and ids or inflation and listener
     * setup fail.
     */
    public View createKeyboardView(String pinPrompt) {
    	this.prompt = pinPrompt;
    	
    	//清空已输入的内容
    	input = "";
    	
    	//获得相关控件，并为相关控件添加监听函数
    	LayoutInflater inflater = LayoutInflater.from(this.context);
    	String packageName = this.context.getPackageName();
		// Inflating with a null root leaves the view detached; the caller must attach the returned
		// view itself.
		this.keyboardView = inflater.inflate(this.getResources().getIdentifier("security_keyboard", "layout", packageName), null);
		button1 = keyboardView.findViewById(this.getResources().getIdentifier("digitkeypad_1", "id", packageName));
		button2 = keyboardView.findViewById(this.getResources().getIdentifier("digitkeypad_2", "id", packageName));
		button3 = keyboardView.findViewById(this.getResources().getIdentifier("digitkeypad_3", "id", packageName));
		button4 = keyboardView.findViewById(this.getResources().getIdentifier("digitkeypad_4", "id", packageName));
		button5 = keyboardView.findViewById(this.getResources().getIdentifier("digitkeypad_5", "id", packageName));
		button6 = keyboardView.findViewById(this.getResources().getIdentifier("digitkeypad_6", "id", packageName));
		button7 = keyboardView.findViewById(this.getResources().getIdentifier("digitkeypad_7", "id", packageName));
		button8 = keyboardView.findViewById(this.getResources().getIdentifier("digitkeypad_8", "id", packageName));
		button9 = keyboardView.findViewById(this.getResources().getIdentifier("digitkeypad_9", "id", packageName));
		button0 = keyboardView.findViewById(this.getResources().getIdentifier("digitkeypad_0", "id", packageName));
		okButton = keyboardView.findViewById(this.getResources().getIdentifier("digitkeypad_ok", "id", packageName));
		clearButton = keyboardView.findViewById(this.getResources().getIdentifier("digitkeypad_c", "id", packageName));
		
		//密码框
		passwordField = keyboardView.findViewById(this.getResources().getIdentifier("digitpadedittext", "id", packageName));
		LinearLayout keypadLayout = this.keyboardView.findViewById(this.getResources().getIdentifier("transpwdpdpanel", "id", packageName));
		// One listener instance serves all ten digit keys and the clear key, and it receives this
		// keyboard and the package name.
		final DigitClickListener digitClickListener = new DigitClickListener(this, packageName);
		button1.setOnClickListener(digitClickListener);
		button2.setOnClickListener(digitClickListener);
		button3.setOnClickListener(digitClickListener);
		button4.setOnClickListener(digitClickListener);
		button5.setOnClickListener(digitClickListener);
		button6.setOnClickListener(digitClickListener);
		button7.setOnClickListener(digitClickListener);
		button8.setOnClickListener(digitClickListener);
		button9.setOnClickListener(digitClickListener);
		button0.setOnClickListener(digitClickListener);
		clearButton.setOnClickListener(digitClickListener);
		okButton.setOnClickListener( new SubmitClickListener(this, packageName));
		// The confirm key starts disabled each time the keypad is built.
		okButton.setEnabled(false);
		okButton.setBackgroundResource(this.getResources().getIdentifier("keyboard_grey_c", "id", packageName));

		//随机打乱数字键盘上0-9的位置
		digitMapping = shuffledDigits(10);
		//根据digitMapping分别为数字键赋值
		button0.setText(String.valueOf(digitMapping[0]));
		// Key position k shows digitMapping[k]; if digitMapping[1] is 7, the key with id
		// digitkeypad_1 is labelled "7", and every call draws a new layout.
		button1.setText(String.valueOf(digitMapping[1]));
		button2.setText(String.valueOf(digitMapping[2]));
		button3.setText(String.valueOf(digitMapping[3]));
		button4.setText(String.valueOf(digitMapping[4]));
		button5.setText(String.valueOf(digitMapping[5]));
		button6.setText(String.valueOf(digitMapping[6]));
		button7.setText(String.valueOf(digitMapping[7]));
		button8.setText(String.valueOf(digitMapping[8]));
		button9.setText(String.valueOf(digitMapping[9]));

		return keyboardView;
    }
    
    /**
     * The empty body does nothing; the keypad's layout belongs to keyboardView, which
     * createKeyboardView returns.
     */
    @Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}
	
	/**
	 * passwordField is null until createKeyboardView runs, so calling this first throws
	 * NullPointerException; true masks the characters and false shows them as plain text.
	 */
	public void setEditTextIsPwd(boolean isPassword) {
		if(isPassword) {
			//输入框的内容为密码
			passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			//明文显示输入框的内容
			passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}
}
