/*
 * Runs the sign-up screen. validateInputs and checkPhoneNumber check the inputs on the UI thread
 * and report the first problem with a toast. startSessionAsync and startCheckTask start worker
 * threads with task objects that are given this activity. requestCheckCode asks the server for a
 * text-message code for the typed phone number, and submitRegister sends phone, code and password
 * together with the device and session values held by the application. Results are posted back
 * through runOnUiThread to task classes, which read the package-private response fields.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.ToastUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.user.model.RecvRegister;
import com.unionpay.minipay.newUI.user.model.RecvSendCheckCode;
import com.unionpay.minipay.newUI.user.model.SendRegister;
import com.unionpay.minipay.newUI.user.model.SendSendCheckCode;
import com.unionpay.minipay.newUI.user.service.UserApi;

public class UserManageRegisterActivity extends Activity {

	/**
	 * Activity按钮点击事件监听
	 */
	private View.OnClickListener clickListener = new UserManageRegisterClickListener(
			this);

	private EditText phoneInput;
	private CheckBox saveUserCheckBox;
	private TextView getCheckCodeButton;
	private EditText checkCodeInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private TextView cancelButton;
	private TextView enterButton;

	private UserApi userService;
	private CommonApplication app;
	/**
	 * Progress helper shared through the application. It is re-bound in initViews and again in
	 * onRestart because other screens bind it to themselves.
	 */
	ProgressHelper sessionManager;
	/**
	 * Latest responses, overwritten on every request, including with null, and left for the posted
	 * UI tasks to read.
	 */
	RecvSendCheckCode checkCodeResult;
	RecvRegister registerResult;

	/**
	 * 功 能：Activity状态 Created 执行方法： 1.注册控件 2.初始化界面
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_manage_register_activity);
		initViews();
	}

	/**
	 * 功 能：重载方法，活动重启时
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores this activity as the target of the shared progress helper after another screen
		// may have taken it.
		sessionManager.init(this);
	}

	/**
	 * 功 能：初始化注册面板
	 */
	private void initViews() {
		app = (CommonApplication) getApplication();
		userService = app.getUserService();
		View header = findViewById(R.id.user_manage_register_activity_header);
		View btnExit = header
				.findViewById(R.id.btn_activity_header_back);
		btnExit.setOnClickListener(clickListener);
		ImageView logo = (ImageView) header
				.findViewById(R.id.iv_activity_header_title);
		logo.setImageResource(R.drawable.bg_title_user);

		phoneInput = findViewById(R.id.et_user_manage_register_activity_input_userName);
		saveUserCheckBox = findViewById(R.id.cb_user_manage_register_activity_save);
		getCheckCodeButton = findViewById(R.id.tv_user_manage_register_activity_getCheckCode);
		checkCodeInput = findViewById(R.id.et_user_manage_register_activity_input_checkCode);
		passwordInput = findViewById(R.id.et_user_manage_register_activity_input_password1);
		confirmPasswordInput = findViewById(R.id.et_user_manage_register_activity_input_password2);
		cancelButton = findViewById(R.id.tv_user_manage_register_activity_cancel);
		enterButton = findViewById(R.id.tv_user_manage_register_activity_enter);

		saveUserCheckBox.setOnClickListener(clickListener);
		getCheckCodeButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		enterButton.setOnClickListener(clickListener);

		// Bound here, after the views are set up. Nothing in this class calls show before onCreate
		// has finished.
		sessionManager = app.getProgressHelper();
		sessionManager.init(this);
	}

	/**
	 * 功 能：显示进度并启动工作线程
	 */
	final void startSessionAsync() {
		// Progress is shown on the calling thread before UserManageRegisterResetTask starts.
		// startCheckTask, by contrast, starts its worker without showing progress.
		sessionManager.show();

		new Thread(new UserManageRegisterResetTask(
				UserManageRegisterActivity.this)).start();
	}

	/**
	 * 功 能：启动工作线程
	 */
	final void startCheckTask() {
		new Thread(
				new UserManageRegisterStepTask(UserManageRegisterActivity.this))
				.start();

		return;
	}

	/**
	 * 功 能： 发送注册请求给服务器
	 */
	public void submitRegister() {
		String password = passwordInput.getText().toString();
		String password2 = confirmPasswordInput.getText().toString();
		String checkcode = checkCodeInput.getText().toString();
		String phone = phoneInput.getText().toString();
		// Checked again on the worker thread without any toast. Any empty field, or passwords that
		// differ, returns before a request is built.
		if (password == null || password2 == null || checkcode == null
				|| phone == null || password.equals("") || password2.equals("")
				|| checkcode.equals("") || phone.equals("")
				|| !password.equals(password2))
			return;

		SendRegister requestRgt = new SendRegister();
		requestRgt.setMobile(phone);
		requestRgt.setTermSn(app.getSessionToken());
		requestRgt.setPassword(password);
		requestRgt.setVerifyCd(checkcode);
		requestRgt.setVersion(app.getSdkBuild());
		requestRgt.setSource(app.getAppVersion());
		requestRgt.setUniIdentifier(app.getDeviceSerial());
		requestRgt.setUser_agent(app.getPlatform());
		requestRgt.setConversationKey(app.getConversationKey());

		// Blocking call. A null response or null status ends silently, and no UI task is posted.
		registerResult = userService.register(requestRgt);
		if (registerResult == null) {
			return;
		}
		if (registerResult.getStatusCode() == null) {
			return;
		}

		String statusCode;
		statusCode = registerResult.getStatusCode();
		// Only "000000" posts UserManageRegisterSuccessTask. Every other status posts
		// UserManageRegisterErrorToastTask.
		if (!statusCode.equals("000000")) {
			runOnUiThread(new UserManageRegisterErrorToastTask(this));
		} else {
			runOnUiThread(new UserManageRegisterSuccessTask(this));

			return;
		}
	}

	/**
	 * 功 能：发送获取验证码请求给服务器
	 */
	public void requestCheckCode() {
		String phone = phoneInput.getText().toString();
		// An empty phone number returns without contacting the server and without a toast.
		if (phone == null || phone.equals("")) {
			return;
		}

		SendSendCheckCode requestChk = new SendSendCheckCode();
		requestChk.setMobile(phone);
		// The message type is sent as the fixed value "01" on every request.
		requestChk.setShortMsgType("01");
		requestChk.setSource(app.getAppVersion());
		requestChk.setVersion(app.getSdkBuild());
		requestChk.setConversationKey(app.getConversationKey());
		requestChk.setUser_agent(app.getPlatform());
		requestChk.setUniIdentifier(app.getDeviceSerial());

		checkCodeResult = userService.sendCheckCode(requestChk);

		if (checkCodeResult == null) {
			return;
		}
		if (checkCodeResult.getStatusCode() == null) {
			return;
		}

		// "000000" posts UserManageRegisterEnterTask. Any other non-null status posts
		// UserManageRegisterFailTask.
		if (checkCodeResult.getStatusCode().equals("000000")) {
			runOnUiThread(new UserManageRegisterEnterTask(this));
		} else {
			runOnUiThread(new UserManageRegisterFailTask(this));
		}
	}

	/**
	 * 功 能：本地判断输入是否合法
	 */
	public boolean validateInputs() {
		boolean flag = false;
		// do/while(false) with break stops at the first failed check, so only one toast is shown
		// and flag stays false. The order is phone, phone format, message code, password,
		// confirmation, match.
		do {
			String phone = phoneInput.getText().toString();
			if (phone == null || phone.equals("")) {
				ToastUtil.showToast(UserManageRegisterActivity.this, "请输入手机号",
						Toast.LENGTH_SHORT);
				break;
			}

			// Requires exactly eleven digits and nothing else. "12345678901" passes, while
			// "1234567890" (ten digits) or "+1234567890" fails.
			if (!phone.matches("\\d{11}")) {
				ToastUtil.showToast(UserManageRegisterActivity.this, "请输入11位手机号",
						Toast.LENGTH_SHORT);
				break;
			}

			String checkcode = checkCodeInput.getText().toString();
			if (checkcode == null || checkcode.equals("")) {
				ToastUtil.showToast(UserManageRegisterActivity.this, "请输入短信验证码",
						Toast.LENGTH_SHORT);
				break;
			}

			String string = passwordInput.getText().toString();
			if (string == null || string.equals("")) {
				ToastUtil.showToast(UserManageRegisterActivity.this, "请输入密码",
						Toast.LENGTH_SHORT);
				break;
			}

			string = confirmPasswordInput.getText().toString();
			if (string == null || string.equals("")) {
				ToastUtil.showToast(UserManageRegisterActivity.this, "请输入再次确认密码",
						Toast.LENGTH_SHORT);
				break;
			}

			// Compared only after both fields are known to be non-empty, so this toast means two
			// different non-empty passwords.
			if (!confirmPasswordInput.getText().toString()
					.equals(passwordInput.getText().toString())) {
				ToastUtil.showToast(UserManageRegisterActivity.this, "密码不一致",
						Toast.LENGTH_SHORT);
				break;
			}
			flag = true;
		} while (false);

		return flag;
	}

	/**
	 * 功 能：本地判断手机号是否合法
	 */
	public boolean checkPhoneNumber() {
		// Checks only that the phone field is non-empty. The eleven-digit format is enforced only
		// in validateInputs.
		boolean flag = false;
		do {
			String phone = phoneInput.getText().toString();
			if (phone == null || phone.equals("")) {
				// The keyboard is hidden before the toast is shown.
				hideKeyboard();
				ToastUtil.showToast(UserManageRegisterActivity.this,
						"请输入手机号码", Toast.LENGTH_SHORT);
				break;
			}

			flag = true;
		} while (false);

		return flag;
	}

	/**
	 * 功 能：隐藏软键盘
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both the input method service and the focused view may be absent. In either case nothing
		// happens.
		if (imm != null) {
			View view = getCurrentFocus();
			if (view != null)
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
