/*
 * Loads a graphic verification code, shows it, and then checks the code the user types together
 * with an 11-digit phone number. The network work runs on a thread started by `startImageRequest`
 * with a dispatch runnable. `requestImage` and `checkImage` hand their outcomes to the UI thread
 * through `runOnUiThread` tasks. `onCreate` starts the first image load right away. `initView`
 * must come before it, because it assigns `app`, `userService` and `sessionManager`. Fields such
 * as `checkcodeBitmap` and `checkResponse` carry results from the worker thread to those tasks.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.ToastUtil;
import com.unionpay.minipay.newUI.user.model.RecvCheckImgCheckcode;
import com.unionpay.minipay.newUI.user.model.RecvRequestImgCheckcode;
import com.unionpay.minipay.newUI.user.model.SendCheckImgCheckcode;
import com.unionpay.minipay.newUI.user.model.SendRequestImgCheckcode;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.util.HexDecoder;
import com.unionpay.minipay.newUI.util.ProgressHelper;

public class UserManageResetPasswordImageActivity extends Activity {
	EditText userNameInput; // 账号输入框
	
	/**
	 * `startImageRequest` starts no thread while this is null. `onCreate` sets it to "requestImg"
	 * for the first load.
	 */
	String requestType;// 动作标记位
	private EditText checkcodeInput; // 图片验证码输入框
	ImageView checkcodeImage; // 验证码图片
	/**
	 * Written by `requestImage` off the UI thread and reset to null at the start of each load. It
	 * is non-null only after a successful decode.
	 */
	Bitmap checkcodeBitmap; // 图形验证码bitmap
	ProgressHelper sessionManager; // 进度会话管理器
 
	private CommonApplication app; // Global Application
	private UserApi userService; // 用户管理对象
	
	private RecvRequestImgCheckcode imgRequestResponse; // 图片验证码返回结果
	/**
	 * Holds the latest check result, null included. It is overwritten on every `checkImage` call.
	 */
	RecvCheckImgCheckcode checkResponse;// 图片验证码校验结果

	private ImageView refreshImage; // 刷新图标
	
	/**
	 * Both listeners are built with this activity during field initialisation, before `onCreate`
	 * runs.
	 */
	private View.OnKeyListener keyListener = new UserManageResetPasswordImageKeyListener(this); // 输入框键盘监听对象
	private View.OnClickListener clickListener = new UserManageResetPasswordImageClickListener(this); // 点击事件监听器
	
	/** 初始化view */
	private void initView() {
		View title = findViewById(R.id.user_manage_reset_password_image_activity_header);
		title.findViewById(R.id.btn_activity_header_back).setOnClickListener(clickListener);
		ImageView titleImg = title.findViewById(R.id.iv_activity_header_title);
		titleImg.setImageResource(R.drawable.bg_title_user);
		userNameInput = findViewById(R.id.et_user_manage_reset_password_image_activity_input_userName);	
		checkcodeInput = findViewById(R.id.et_user_manage_reset_password_image_activity_input_checkcode);
		checkcodeInput.setOnKeyListener(keyListener);
		checkcodeImage = findViewById(R.id.iv_user_manage_reset_password_image_activity_checkcode);
		// The code image and the refresh icon share the click listener with the cancel and enter
		// buttons.
		checkcodeImage.setOnClickListener(clickListener);
		refreshImage = findViewById(R.id.iv_user_manage_reset_password_image_activity_refresh);
		refreshImage.setOnClickListener(clickListener);
		View cancelText = findViewById(R.id.tv_user_manage_reset_password_image_activity_cancel);
		cancelText.setOnClickListener(clickListener);
		View enterText = findViewById(R.id.tv_user_manage_reset_password_image_activity_enter);
		enterText.setOnClickListener(clickListener);
		app = (CommonApplication) getApplication();
		userService = app.getUserService();

		// The phone field is prefilled from the `user_name` extra. A null or empty extra leaves it
		// unchanged.
		Intent iIntent = getIntent();
		if (iIntent != null) {
			String userName = iIntent.getStringExtra("user_name");
			if (userName != null && !userName.equals("")) {
				userNameInput.setText(userName);	
			}	
		}	
		// Binds the shared progress helper to this activity. `onCreate` calls `show` on it right
		// after `initView` returns.
		sessionManager = app.getProgressHelper();
	    sessionManager.init(this);
	}
	
	/**
	 * 加载图形验证码
	 */
	public void requestImage() {
		// Clears the previous bitmap first, so a failed load leaves the field null rather than
		// holding the old image.
		checkcodeBitmap = null;
		SendRequestImgCheckcode request = new SendRequestImgCheckcode();
		request.setSource(app.getAppVersion());
		request.setVersion(app.getSdkBuild());
		request.setConversationKey(app.getConversationKey());
		request.setUser_agent(app.getPlatform());
		request.setUniIdentifier(app.getDeviceSerial());		
		imgRequestResponse = userService.requestImgCheckcode(request);
		
		// A null response returns without posting any UI task.
		if (imgRequestResponse == null)
			return;
		// The image arrives as hex text in the data field. A null data field posts the toast task
		// instead.
		String sb = imgRequestResponse.getData();
		if (sb == null) {
			runOnUiThread(new UserManageResetPasswordImageToastTask(this));
			return;
		}
		// Passes the text's bytes and their count to `HexDecoder.hexToBytes`. A null result ends
		// the load without posting anything.
		byte[] imageBytes = HexDecoder.hexToBytes(sb.getBytes(), sb.getBytes().length);		
		if (imageBytes == null) {
			return;	
		}	
		
		// `decodeByteArray` returns null when the bytes are not an image Android can decode. In
		// that case the resend hint is posted instead of the bitmap task.
		checkcodeBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		if(checkcodeBitmap != null) {
			runOnUiThread(new UserManageResetPasswordImageBitmapTask(this));
		} else {
			this.runOnUiThread(new ShowResendHintRunnable(this));
			return;
		}
	}
	
    /**
     * 检查图形验证码
     */
	public void checkImage() {
		SendCheckImgCheckcode request = new SendCheckImgCheckcode();
		// Sends the phone-number entry as the mobile field, together with the typed code and the
		// session fields.
		request.setMobile(userNameInput.getText().toString());
		request.setImgcode(checkcodeInput.getText().toString());
		request.setSource(app.getAppVersion());
		request.setVersion(app.getSdkBuild());
		request.setConversationKey(app.getConversationKey());
		request.setUser_agent(app.getPlatform());
		request.setUniIdentifier(app.getDeviceSerial());		
		checkResponse = userService.checkImgCheckcode(request); // 发送请求
		
		// A null response or a null status code ends the check with no UI feedback.
		if (checkResponse == null) {
			return;	
		}
		if (checkResponse.getStatusCode() == null) {
			return;	
		}		
		// Status "000000" opens the next screen. Any other non-null code posts the image-error
		// task.
		if (checkResponse.getStatusCode().equals("000000")) {
			 this.runOnUiThread(new OpenMessageActivityRunnable(this));
		} else {
			this.runOnUiThread(new ShowImageErrorRunnable(this));
		}
		
	}
	
	/**
	 * 发起动作
	 */
	public void startImageRequest() {
		if (requestType != null) {
			// The blocking service calls run on this new thread. The runnable receives this
			// activity and can read `requestType` from it.
			Thread sThread = new Thread(new ImageDispatchRunnable(this));
            sThread.start();
		}		
	}	
	
	/**
	 * 校验输入数据
	 * @return 输入是否有效
	 */
	public boolean validateInput() {
        // Checks run in the order phone present, phone format, code present, and stop at the first
        // failure with a short toast.
        boolean sFlag = false;
        String userName = this.userNameInput.getText().toString();
		if (userName == null || userName.equals("")) {
			ToastUtil.showToast(UserManageResetPasswordImageActivity.this, "请输入手机号码", Toast.LENGTH_SHORT);
			return sFlag;
		}
		// The `matches` call requires the whole entry to be exactly eleven ASCII digits. For
		// example, "12345678901" passes, while "1234567890" or "1234567890a" fails.
		if (!userName.matches("\\d{11}")){
			ToastUtil.showToast(UserManageResetPasswordImageActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT);
			return sFlag;	
		}
		
		String checkCode = this.checkcodeInput.getText().toString();
		if (checkCode == null || checkCode.equals("")) {
			ToastUtil.showToast(UserManageResetPasswordImageActivity.this, "请输入验证码", Toast.LENGTH_SHORT);
			return sFlag;
		}
		sFlag = true;
		return sFlag;		
	}
	
	/**
	 * 隐藏软键盘
	 */
	public void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager)
        getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Uses the focused view's window token, so a view in this window must hold focus when this
		// is called.
		manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);		
	}	
		
    @Override   
    protected void onCreate(Bundle savedInstanceState) {      
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.user_manage_reset_password_image_activity);
        initView(); // 初始化

        // 加载图形验证码
        sessionManager.show();
        // The request type must be set before `startImageRequest`, which does nothing while it is
        // null.
        requestType = "requestImg";
        startImageRequest();
    }
    
    @Override 
    protected void onRestart() {
    	super.onRestart();
    	// Binds the shared progress helper back to this activity when it returns to the front.
    	sessionManager.init(this);
    }	

}
