/*
 * Lets the user enter a new password twice and submits the second entry to the user service.
 * `validateInputs` shows toasts, so it belongs on the UI thread. `commitNewpwd` blocks on the
 * service call and reports back only through `runOnUiThread`, posting a success task or an
 * error-toast task. `initView` must run first, because it assigns the input fields, `app`,
 * `userService` and `sessionManager`, which every later method reads. `startCommitRequest` starts
 * the worker thread only while `requestType` is non-null.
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
import com.unionpay.minipay.newUI.user.model.RecvCommitNewpwd;
import com.unionpay.minipay.newUI.user.model.SendCommitNewpwd;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.util.ProgressHelper;

public class UserManageResetPasswordCommitActivity extends Activity {
	/**
	 * Holds whatever the last `commitNewpwd` call returned, null included. The posted success and
	 * error tasks receive this activity and can read it from here.
	 */
	RecvCommitNewpwd response;
    /**
     * `startCommitRequest` starts no thread while this is null, and nothing in this class assigns
     * it.
     */
    String requestType; // 动作标记位
    
	ProgressHelper sessionManager; // 进度会话管理器
	private CommonApplication app; // Global Application
	private UserApi userService;  // 用户管理对象
	private EditText userNameInput; // 账号输入框
	private EditText password1Input; // 新密码输入框
	private EditText password2Input; // 再次输入输入框
	
	/**
	 * Both listeners are built with this activity during field initialisation, before `onCreate`
	 * runs.
	 */
	private View.OnKeyListener keyListener = new UserManageResetPasswordCommitKeyListener(this); // 输入框键盘监听对象
	private View.OnClickListener clickListener = new UserManageResetPasswordCommitClickListener(this); // 点击事件监听器

	private void initView() {
		View title = findViewById(R.id.user_manage_reset_password_commit_activity_header);	
		title.findViewById(R.id.btn_activity_header_back).setOnClickListener(clickListener);
		ImageView titleImg = title.findViewById(R.id.iv_activity_header_title);
		titleImg.setImageResource(R.drawable.bg_title_user);
		
		userNameInput = findViewById(R.id.et_user_manage_reset_password_commit_activity_input_userName);
		password1Input = findViewById(R.id.et_user_manage_reset_password_commit_activity_input_password1);
		password2Input = findViewById(R.id.et_user_manage_reset_password_commit_activity_input_password2);
		
		// 添加键盘事件监听器
		password1Input.setOnKeyListener(keyListener);
		password2Input.setOnKeyListener(keyListener);
		
		TextView okText = findViewById(R.id.tv_user_manage_reset_password_commit_activity_enter);
		okText.setOnClickListener(clickListener);
		
		TextView cancelText = findViewById(R.id.tv_user_manage_reset_password_commit_activity_cancel);
		cancelText.setOnClickListener(clickListener);
		
		// The account field is prefilled from the starting intent's `user_name` extra. A missing
		// or empty extra leaves the field as the layout defines it.
		Intent iIntent = getIntent();
		if (iIntent != null) {
			String userName = iIntent.getStringExtra("user_name");
			if (userName != null && !userName.equals("")) {
				userNameInput.setText(userName);	
			}	
		}
		
		// The user service and the progress helper both come from the shared application object.
		// `init` binds the helper to this activity.
		app = (CommonApplication) getApplication();
		userService = app.getUserService();
		sessionManager = app.getProgressHelper();
	    sessionManager.init(this);
	}
	
	/**
	 * 发送修改密码请求
	 */
	public void commitNewpwd() {
		// Only the second entry is placed in the request; `validateInputs` requires it to equal
		// the first. The remaining fields are session values supplied by the application object.
		SendCommitNewpwd request = new SendCommitNewpwd();
		request.setNewpwd(password2Input.getText().toString());
		request.setSource(app.getAppVersion());
		request.setVersion(app.getSdkBuild());
		request.setConversationKey(app.getConversationKey());
		request.setUser_agent(app.getPlatform());
		request.setUniIdentifier(app.getDeviceSerial());
		response = userService.commitNewpwd(request);
		// A null response or a null status code ends the call without posting any UI task, so
		// neither success nor error is shown.
		if (response == null) {
			return;	
		}
		if (response.getStatusCode() == null) {
			return;	
		}
		// Only the status code "000000" counts as success. Any other non-null code posts the error
		// toast task.
		if (response.getStatusCode().equals("000000")) {
			runOnUiThread(new UserManageResetPasswordSuccessTask(this));
   		 	return;
		} else {
			runOnUiThread(new UserManageResetPasswordCommitErrorToastTask(this));	
		}
	}	
	
	/**
	 * 发起动作
	 */
	public void startCommitRequest() {
		// The request runs on a new thread so the blocking service call stays off the UI thread.
		if (requestType != null) {
			Thread thread = new Thread(new UserManageResetPasswordCommitSubmitTask(this));
            thread.start();
		}		
	}
	
	/**
	 * 校验输入数据
	 * @return 输入是否有效
	 */
	public boolean validateInputs() {
		// The checks run in the order user name, first password, second password, then match, and
		// stop at the first failure with one long toast. For example, entries "abc" and "abd" pass
		// all three empty checks and stop at the match check.
		boolean validateResult = false;
		String userName = this.userNameInput.getText().toString();
		if (userName == null || userName.equals("")) {
			ToastUtil.showToast(UserManageResetPasswordCommitActivity.this, "请输入用户名", Toast.LENGTH_LONG);
			return validateResult;
		}
		String password1 = this.password1Input.getText().toString();
		if (password1 == null || password1.equals("")) {
			ToastUtil.showToast(UserManageResetPasswordCommitActivity.this, "请输入新密码", Toast.LENGTH_LONG);
			return validateResult;
		}		
		String password2 = this.password2Input.getText().toString();
		if (password2 == null || password2.equals("")) {
			ToastUtil.showToast(UserManageResetPasswordCommitActivity.this, "请确认新密码", Toast.LENGTH_LONG);
			return validateResult;
		}
		if (!password1.equals(password2)) {
			ToastUtil.showToast(UserManageResetPasswordCommitActivity.this, "密码不一致", Toast.LENGTH_LONG);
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
		// Takes the window token from the currently focused view, so a view in this window must
		// hold focus when this is called.
		manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);		
	}	
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {       
        super.onCreate(savedInstanceState);  
        // The layout must be set before `initView`, whose `findViewById` calls look up views in
        // it.
        setContentView(R.layout.user_manage_reset_password_commit_activity);
        // 初始化控件及事件
        initView();
    }
    
    @Override 
    protected void onRestart() {
    	super.onRestart();
    	// Binds the application's shared progress helper back to this activity when it returns to
    	// the front, since `initView` binds it only once, at creation.
    	sessionManager.init(this);
    }	
	
}
