/*
 * Handles the SMS-verification step of a password reset. The user asks for an SMS code and types
 * it in. After a successful check, the screen asks the user service which reset methods the
 * account has and opens the matching screen. The network calls run on a thread started by
 * `startRequest` with a dispatch runnable, and every visible outcome is posted back through
 * `runOnUiThread`. `checkMessage` calls `inqueryValidtype` directly on its own thread after a
 * success, so the two service calls run back to back. `initView` must run first, since it assigns
 * `app`, `userService` and `sessionManager`.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.ToastUtil;
import com.unionpay.minipay.newUI.user.model.DataInqueryValidtype;
import com.unionpay.minipay.newUI.user.model.RecvCheckMsgCheckcode;
import com.unionpay.minipay.newUI.user.model.RecvInqueryValidtype;
import com.unionpay.minipay.newUI.user.model.RecvRequestMsgCheckcode;
import com.unionpay.minipay.newUI.user.model.SendCheckMsgCheckcode;
import com.unionpay.minipay.newUI.user.model.SendInqueryValidtype;
import com.unionpay.minipay.newUI.user.model.SendRequestMsgCheckcode;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.util.ProgressHelper;

public class UserManageResetPasswordMessageActivity extends Activity {
	/**
	 * Each of these three result fields holds its call's latest response, null included, for the
	 * posted tasks to read.
	 */
	RecvRequestMsgCheckcode requestResponse; // 申请短信验证码返回结果
	RecvCheckMsgCheckcode checkResponse; // 校验短信验证码返回结果
	RecvInqueryValidtype inqueryResponse; // 查询验证方式返回结果
    /**
     * `startRequest` starts no thread while this is null, and nothing in this class assigns it.
     */
    String requestType; // 动作标记位
	
	ProgressHelper sessionManager;// 进度会话管理器
	private CommonApplication app;// Global Application
	private UserApi userService; // 用户管理对象
	EditText mobileInput; // 手机号码输入框
	private EditText checkCodeInput; // 短信验证码输入框
   	
	/**
	 * Both listeners are built with this activity during field initialisation. The key listener is
	 * attached to both input fields.
	 */
	private View.OnKeyListener keyListener = new MessageKeyListener(this); // 输入框键盘监听对象
	private View.OnClickListener clickListener = new MessageActivityClickListener(this); // 点击事件监听器
    
	private void initView(){
		View title = findViewById(R.id.user_manage_reset_password_message_activity_header);
		title.findViewById(R.id.btn_activity_header_back).setOnClickListener(clickListener);
		ImageView titleImg = title.findViewById(R.id.iv_activity_header_title);
	    titleImg.setImageResource(R.drawable.bg_title_user);	
		
		mobileInput = findViewById(R.id.et_user_manage_reset_password_message_activity_input_userName);
		checkCodeInput = findViewById(R.id.et_user_manage_reset_password_message_activity_input_checkCode);
		TextView getCheckCodeText = findViewById(R.id.tv_user_manage_reset_password_message_activity_getCheckCode);
		getCheckCodeText.setOnClickListener(clickListener);
		TextView enterText = findViewById(R.id.tv_user_manage_reset_password_message_activity_enter);
		enterText.setOnClickListener(clickListener);
		TextView cancelText = findViewById(R.id.tv_user_manage_reset_password_message_activity_cancel);
		cancelText.setOnClickListener(clickListener);
		
		mobileInput.setOnKeyListener(keyListener);
		checkCodeInput.setOnKeyListener(keyListener);
		
		app = (CommonApplication) getApplication();
	    userService = app.getUserService();
	    // The `mobile` extra prefills the phone field whenever it is non-null. Unlike the other
	    // screens, an empty string is still set.
	    Intent iIntent = getIntent();
	    String jMobile = null;
	    if (iIntent != null) {
	    	jMobile = iIntent.getStringExtra("mobile");
	    }
	    if (jMobile != null) {
	    	mobileInput.setText(jMobile);
	    }
	    sessionManager = app.getProgressHelper();
	    sessionManager.init(this);
	}
	
	/**
	 * 申请短信验证码
	 */
	public void requestMessage() {
		// The request carries only the session fields supplied by the application object.
		SendRequestMsgCheckcode request = new SendRequestMsgCheckcode();
		request.setSource(app.getAppVersion());
		request.setVersion(app.getSdkBuild());
		request.setConversationKey(app.getConversationKey());
		request.setUser_agent(app.getPlatform());
		request.setUniIdentifier(app.getDeviceSerial());
		requestResponse = userService.requestMsgCheckcode(request);
		// A null response or a null status code ends quietly.
		if (requestResponse == null) {
			return;	
		}
		if (requestResponse.getStatusCode() == null) {
			return;	
		}
		// Success posts nothing. Only a code other than "000000" posts the dialog task.
		if (!requestResponse.getStatusCode().equals("000000")) {
			runOnUiThread(new ShowMessageDialogRunnable(this));
		}		
	}
	
    /**
     * 检查短信验证码
     */
	public void checkMessage() {
		SendCheckMsgCheckcode request = new SendCheckMsgCheckcode();
		// Only the typed code and the session fields are sent.
		request.setCaptchacode(checkCodeInput.getText().toString());
		request.setSource(app.getAppVersion());
		request.setVersion(app.getSdkBuild());
		request.setConversationKey(app.getConversationKey());
		request.setUser_agent(app.getPlatform());
		request.setUniIdentifier(app.getDeviceSerial());		
		checkResponse = userService.checkMsgCheckcode(request);
		if (checkResponse == null) {
			return;	
		}
		if (checkResponse.getStatusCode() == null) {
			return;	
		}		
		// On success, `inqueryValidtype` runs on this same worker thread, so no UI task runs
		// between the check and the inquiry.
		if (checkResponse.getStatusCode().equals("000000")) {
			 inqueryValidtype();
		} else {
			this.runOnUiThread(new ShowErrorToastRunnable(this));
		}
	}

    /**
     * 查询可用的验证方式，并跳转至对应页面
     */
	public void inqueryValidtype() {
		// Chooses the next screen from three "0"/"1" flags in the response data. For example,
		// haspass "1", hasquestion "1" and hascard "0" opens the question screen. Any null along
		// the way ends the call with no screen and no message.
		SendInqueryValidtype request = new SendInqueryValidtype();
		request.setSource(app.getAppVersion());
		request.setVersion(app.getSdkBuild());
		request.setConversationKey(app.getConversationKey());
		request.setUser_agent(app.getPlatform());
		request.setUniIdentifier(app.getDeviceSerial());		
		inqueryResponse = userService.inqueryValidtype(request);
		if (inqueryResponse == null) {
			return;	
		}
		if (inqueryResponse.getStatusCode() == null) {
			return;	
		}		
		// A non-success code posts the field-error task. A null code has already returned without
		// any message.
		if (!inqueryResponse.getStatusCode().equals("000000")) {
			runOnUiThread(new ShowFieldErrorRunnable(this));
			return;					
		} 
		DataInqueryValidtype jdata = inqueryResponse.getData();
		if (jdata == null) {
			return;	
		}		
		String haspass = jdata.getHaspass();
		if (haspass == null) {
			return;	
		}
		// haspass "0" opens the commit screen directly. Only "1" goes on to read the other two
		// flags, and any other value opens nothing.
		if (haspass.equals("0")) {
			this.runOnUiThread(new OpenCommitActivityRunnable(this));
		} else if (haspass.equals("1")) {
			// Both flags must be non-null before either is compared. A null hasquestion ends the
			// call even when hascard is "1".
			String hasquestion = jdata.getHasquestion();
			if (hasquestion == null) {
				return;	
			}
			String hascard = jdata.getHascard();
			if (hascard == null) {
				return;	
			}
			// Both flags at "1" open the choice screen first. If neither is "1", no screen opens
			// and nothing is shown.
			if (hasquestion.equals("1") && hascard.equals("1")) {
				this.runOnUiThread(new OpenChoiceActivityRunnable(this));	
			} else if (hasquestion.equals("1")) {
				this.runOnUiThread(new OpenQuestionActivityRunnable(this));	
			} else if (hascard.equals("1")){
				this.runOnUiThread(new OpenCardListActivityRunnable(this));	
			}	
		}
	}
	
	/**
	 * 发起动作
	 */
	public void startRequest() {
		if (requestType != null) {
			// The blocking service calls run on this new thread. The runnable receives this
			// activity and can read `requestType` from it.
			Thread thread = new Thread(new MessageDispatchRunnable(this));
            thread.start();
		}		
	}	
	
	/**
	 * 校验输入数据
	 * @return 输入是否有效
	 */
	public boolean validateInput() {
		// Only checks that both fields are non-empty, phone first, with a short toast for the
		// first empty one. The phone number's format is not checked here.
		boolean validateResult = false;
		String mobile = this.mobileInput.getText().toString();
		if (mobile == null || mobile.equals("")) {
			ToastUtil.showToast(UserManageResetPasswordMessageActivity.this, "请输入手机号码", Toast.LENGTH_SHORT);
			return validateResult;
		}
		String checkCode = this.checkCodeInput.getText().toString();
		if (checkCode == null || checkCode.equals("")) {
			ToastUtil.showToast(UserManageResetPasswordMessageActivity.this, "请输入短信验证码", Toast.LENGTH_SHORT);
			return validateResult;
		}
		validateResult = true;
		return validateResult;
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
        setContentView(R.layout.user_manage_reset_password_message_activity);	
        // `initView` runs after the layout is set. No request starts until a listener triggers
        // one.
        initView();     
    }

    @Override 
    protected void onRestart() {
    	super.onRestart();
    	// Binds the shared progress helper back to this activity when it returns to the front.
    	sessionManager.init(this);
    }	
}
