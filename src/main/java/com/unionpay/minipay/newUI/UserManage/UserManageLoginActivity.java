/*
 * Runs the login screen: it checks the typed credentials and the device and session values held by
 * the application, then talks to the user service from worker threads. Startup shows progress and
 * starts ResumeProgressTask. queryUserInfo reads the server-side user name and then calls
 * requestCheckImage to load a picture check code. Submitting calls submitCheckImage, and only a
 * "000000" status from that check goes on to login. login decrypts the returned user id with the
 * conversation key and stores it in the application. Every view change goes back through
 * runOnUiThread to a task object that is given this activity, and those tasks read the
 * package-private fields below.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.ToastUtil;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.user.model.RecvCheckImgCheckcode;
import com.unionpay.minipay.newUI.user.model.RecvGetUserInfo;
import com.unionpay.minipay.newUI.user.model.RecvLogin;
import com.unionpay.minipay.newUI.user.model.RecvRequestImgCheckcode;
import com.unionpay.minipay.newUI.user.model.SendCheckImgCheckcode;
import com.unionpay.minipay.newUI.user.model.SendGetUserInfo;
import com.unionpay.minipay.newUI.user.model.SendLogin;
import com.unionpay.minipay.newUI.user.model.SendRequestImgCheckcode;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;

public class UserManageLoginActivity extends Activity {

	/**
	 * 登录界面按钮点击监听
	 */
	private View.OnClickListener clickListener = new LoginClickListener(this);
	/**
	 * EditText键盘按键监听
	 */
	private View.OnKeyListener keyListener = new EnterKeyListener(this);

    /**
     * Package-private so the listener and task classes, which receive this activity, can reach the
     * inputs and the check code image directly.
     */
    EditText userNameInput;
    EditText passwordInput;
	private EditText checkCodeInput;
	ImageView checkCodeImage;

	private ImageView refreshCheckCodeButton;
	private CheckBox saveUserCheckBox;

	private TextView cancelButton;
	private TextView loginButton;
	private TextView registerButton;

	private UserApi userService;
	private CommonApplication app;
	// 数据缓存
	private SharedPreferences prefs;

	/**
	 * Progress helper shared through the application object. Every activity that uses it calls
	 * init with itself, so it has to be bound again whenever this screen returns to the front.
	 */
	ProgressHelper sessionManager;
	/**
	 * Last login response, overwritten on each login call. Tasks posted to the UI thread
	 * afterwards read it from here.
	 */
	RecvLogin loginResult;
	private RecvGetUserInfo userInfoResult;
	/**
	 * Set only by queryUserInfo from the server reply, never from the user name input.
	 */
	String userName; // 从服务器端获取

	private RecvRequestImgCheckcode imgCheckcodeResponse;
	RecvCheckImgCheckcode checkCodeResponse;
	/**
	 * Holds the decoded check code image between the worker thread that builds it and
	 * SetBitmapTask, which runs on the UI thread.
	 */
	Bitmap checkCodeBitmap;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_manage_login_activity);
		initViews();
		// initViews must run first because it assigns sessionManager. Calling show on a null
		// helper would fail.
		showProgress();
	}

	/**
	 * 功 能：重载方法，活动重启时
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Another activity may have called init on the same shared helper in the meantime, so it
		// is bound back to this screen before any further show.
		sessionManager.init(this);
	}

	/**
	 * 功 能：初始化界面，按钮监听。初始化数据 参数：无 返回：无
	 */
	private void initViews() {
		app = (CommonApplication) getApplication();
		userService = app.getUserService();
		sessionManager = app.getProgressHelper();
		// Bound before any show call, because the helper comes from the application and may still
		// point at a previous activity.
		sessionManager.init(this);

		View header = findViewById(R.id.user_manage_login_activity_header);
		View btnExit = header
				.findViewById(R.id.btn_activity_header_back);
		btnExit.setOnClickListener(clickListener);
		ImageView logo = (ImageView) header
				.findViewById(R.id.iv_activity_header_title);
		logo.setImageResource(R.drawable.bg_title_user);
		userNameInput = findViewById(R.id.et_user_manage_login_activity_input_userName);
		passwordInput = findViewById(R.id.et_user_manage_login_activity_input_password);
		checkCodeInput = findViewById(R.id.et_user_manage_login_activity_input_checkcode);
		checkCodeImage = findViewById(R.id.iv_user_manage_login_activity_checkcode);
		refreshCheckCodeButton = findViewById(R.id.iv_user_manage_login_activity_refresh);
		saveUserCheckBox = findViewById(R.id.cb_user_manage_login_activity_save);
		cancelButton = findViewById(R.id.tv_user_manage_login_activity_cancel);
		loginButton = findViewById(R.id.tv_user_manage_login_activity_login);
		registerButton = findViewById(R.id.tv_user_manage_login_activity_register);

		// 注册点击事件
		refreshCheckCodeButton.setOnClickListener(clickListener);
		saveUserCheckBox.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);

		// 用户名称输入框回车事件
		userNameInput.setOnKeyListener(keyListener);
		// 登录密码输入框回车事件
		passwordInput.setOnKeyListener(keyListener);
		// 验证码输入框回车事件
		checkCodeInput.setOnKeyListener(keyListener);
		// 图片验证码点击事件
		checkCodeImage.setOnClickListener(clickListener);
	}

	/**
	 * 功 能：检查输入内容是否合法 参数：无 返回：true:合法 false:不合法
	 */
	final boolean validateInput() {
		// The do/while(false) lets each failed check break out with flag still false, so only the
		// first problem found gets a toast. For example, with user name and password both empty,
		// only "请输入用户名" is shown.
		boolean flag = false;
		do {
			if (userNameInput.getText().toString().equals("")) {
                ToastUtil.showToast(this,"请输入用户名",Toast.LENGTH_LONG);
				break;
			} else if (passwordInput.getText().toString().equals("")) {
				ToastUtil.showToast(UserManageLoginActivity.this, "请输入密码",Toast.LENGTH_LONG);
				break;
			} else if (checkCodeInput.getText().toString().equals("")) {
                ToastUtil.showToast(UserManageLoginActivity.this, "请输入验证码", Toast.LENGTH_LONG);
				break;
			}

			// The application-level values are checked in a fixed order, and each has its own
			// message. A missing session token stops here even if every later value is present.
			String str = app.getSessionToken();
			if (str == null || str.equals("")) {
                ToastUtil.showToast(this,"无终端号",Toast.LENGTH_LONG);
				break;
			}
			str = app.getAppVersion();
			if (str == null || str.equals("")) {
                ToastUtil.showToast(UserManageLoginActivity.this, "无来源", Toast.LENGTH_LONG);
				break;
			}
			str = app.getSdkBuild();
			if (str == null || str.equals("")) {
                ToastUtil.showToast(UserManageLoginActivity.this, "无版本", Toast.LENGTH_LONG);
				break;
			}
			str = app.getPlatform();
			if (str == null || str.equals("")) {
                ToastUtil.showToast(UserManageLoginActivity.this, "无代理", Toast.LENGTH_LONG);
				break;
			}
			str = app.getDeviceSerial();
			if (str == null || str.equals("")) {
                ToastUtil.showToast(UserManageLoginActivity.this, "无标识", Toast.LENGTH_LONG);
				break;
			}
			str = app.getConversationKey();
			if (str == null || str.equals("")) {
                ToastUtil.showToast(UserManageLoginActivity.this, "无会话", Toast.LENGTH_LONG);
				break;
			}

			flag = true;
		} while (false);

		return flag;
	}

	/**
	 * 功 能：加密UID和用户名并保存到本地
	 */
	final void saveUserInfo() {
		String username = app.getUserName();
		String app_secret = app.getPortalUserId();

		// The stored secret key string is turned into key bytes through HexDecoder. A null at this
		// or any later step returns early and writes nothing to preferences.
		byte[] secretKey = app.getSecretKey().getBytes();
		byte[] md5Key = HexDecoder.hexToBytes(secretKey, secretKey.length);
		if (md5Key == null){
			return;
		}
		// The portal user id and the user name are encrypted with the same key bytes, using the
		// platform default charset for getBytes.
		byte[] uid_enc = DesCipher.encrypt(app_secret.getBytes(), md5Key);
		if (uid_enc == null){
			return;
		}
		byte[] username_enc = DesCipher.encrypt(username.getBytes(), md5Key);
		if (username_enc == null){
			return;
		}

		// Stored as upper-case hex so the encrypted bytes fit into string preferences.
		String UID_ENC = HexUtil.bytesToHexUpper(uid_enc);
		AppLogger.info("uid_enc", UID_ENC);
		String UsrName_ENC = HexUtil.bytesToHexUpper(username_enc);
		AppLogger.info("username_enc", UsrName_ENC);

		// The "uid" and "username" entries are overwritten on each save. commit writes them
		// synchronously before returning.
		prefs = getSharedPreferences("home_uid", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("uid", UID_ENC);
		editor.putString("username", UsrName_ENC);
		editor.commit();
	}

	/**
	 * 功 能：显示进度并启动工作线程 参数：无 返回：无
	 */
	public void startLoginSession() {
		// The dialog is shown on the calling thread before the worker starts, so it is visible
		// while DismissProgressTask runs.
		sessionManager.show();
		new Thread(new DismissProgressTask(UserManageLoginActivity.this))
				.start();

		return;
	}

	/**
	 * 功 能：发送刷新验证码请求到服务器 参数：无 返回：无
	 */
	public void requestCheckImage() {
		// Cleared first so that a failed request cannot leave the previous image in the field for
		// a later SetBitmapTask.
		checkCodeBitmap = null;

		SendRequestImgCheckcode request = new SendRequestImgCheckcode();
		request.setSource(app.getAppVersion());
		request.setVersion(app.getSdkBuild());
		request.setConversationKey(app.getConversationKey());
		request.setUser_agent(app.getPlatform());
		request.setUniIdentifier(app.getDeviceSerial());

		// Blocking service call. This and the other network methods post UI changes through
		// runOnUiThread, so they belong on the worker threads.
		imgCheckcodeResponse = userService.requestImgCheckcode(request);

		// A null response returns without posting any UI task.
		if (imgCheckcodeResponse == null) {
			return;
		}

		// Three outcomes: no data posts ClearNoticeTask; data that decodes into an image posts
		// SetBitmapTask; data that HexDecoder accepts but BitmapFactory cannot decode posts
		// ClearStatusTask. If the hex decode itself returns null, nothing is posted.
		if (imgCheckcodeResponse.getData() == null){
			runOnUiThread(new ClearNoticeTask(UserManageLoginActivity.this));
		}else{
			String strTmp = imgCheckcodeResponse.getData();
			byte[] data_enc = HexDecoder.hexToBytes(strTmp.getBytes(), strTmp.getBytes().length);
			if (data_enc != null){
				checkCodeBitmap = BitmapFactory.decodeByteArray(data_enc, 0, data_enc.length);
				if (checkCodeBitmap != null){
					runOnUiThread(new SetBitmapTask(UserManageLoginActivity.this));
				}else{
					runOnUiThread(new ClearStatusTask(UserManageLoginActivity.this));
				}
			}
		}
	}

	/**
	 * 功 能：校验图片验证码，通过后执行登录操作 参数：无 返回：无
	 */
	public void submitCheckImage() {
		SendCheckImgCheckcode checkCode = new SendCheckImgCheckcode();
		// The user name input is sent as the mobile field, together with the typed image code.
		checkCode.setMobile(userNameInput.getText().toString());
		checkCode.setImgcode(checkCodeInput.getText().toString());
		checkCode.setSource(app.getAppVersion());
		checkCode.setVersion(app.getSdkBuild());
		checkCode.setConversationKey(app.getConversationKey());
		checkCode.setUser_agent(app.getPlatform());
		checkCode.setUniIdentifier(app.getDeviceSerial());

		checkCodeResponse = userService.checkImgCheckcode(checkCode);

		if (checkCodeResponse == null) {
			return;
		}
		if (checkCodeResponse.getStatusCode() == null) {
			return;
		}

		// Any status other than "000000" only posts ShowDisplayStringTask. On success, login runs
		// directly on the same worker thread.
		if (!checkCodeResponse.getStatusCode().equals("000000")) {
			runOnUiThread(new ShowDisplayStringTask(
					UserManageLoginActivity.this));
		} else {
			login();
		}
	}

	/**
	 * 功 能：显示进度并启动工作线程 参数：无 返回：无
	 */
	public void startRegisterSession() {
		sessionManager.show();
		new Thread(new ResetPanelTask(UserManageLoginActivity.this)).start();

		return;
	}

	/**
	 * 功 能：执行登录操作 参数：无 返回：无
	 */
	public void login() {
		String realName;
		// Checked again because login may be reached without validateInput. Empty fields return
		// silently, with no toast.
		String Password = passwordInput.getText().toString();
		if (Password == null || Password.equals(""))
			return;
		realName = userNameInput.getText().toString();
		if (realName == null || realName.equals(""))
			return;

		SendLogin requestLgn = new SendLogin();
		requestLgn.setPassword(Password);
		requestLgn.setUsrNm(realName);
		requestLgn.setTermSn(app.getSessionToken());
		requestLgn.setSource(app.getAppVersion());
		requestLgn.setVersion(app.getSdkBuild());
		requestLgn.setUser_agent(app.getPlatform());
		requestLgn.setUniIdentifier(app.getDeviceSerial());
		requestLgn.setConversationKey(app.getConversationKey());

		// A null response or null status ends the attempt silently, and the logged-in flag is left
		// unchanged.
		loginResult = userService.login(requestLgn);

		if (loginResult == null) {
			return;
		}
		if (loginResult.getStatusCode() == null) {
			return;
		}

		if (!loginResult.getStatusCode().equals("000000")) {
			runOnUiThread(new UserManageLoginToastTask(this));
			return;
		}

		// If the reply carries no data, the id decoding below is skipped and the login is still
		// marked successful. If it carries data but no encrypted id, ClearToastTask is posted and
		// the attempt stops.
		if (loginResult.getData() != null) {
			if (loginResult.getData().getEncryptCdhdUsrId() == null) {
				runOnUiThread(new ClearToastTask(this));
				return;
			}

			AppLogger.info("recv_login_id",loginResult.getData().getEncryptCdhdUsrId());
			String encryptCdhdUsrId = loginResult.getData().getEncryptCdhdUsrId();
			if (app.getConversationKey() == null){
				return;
			}
			// The conversation key and the encrypted user id both arrive as hex strings. They are
			// decoded to bytes, and the id is DES-decrypted with the key. Any null result aborts
			// before the application state changes.
			byte[] session_key_enc = HexDecoder.hexToBytes(
					app.getConversationKey().getBytes(), app.getConversationKey()
							.getBytes().length);
			if (session_key_enc == null){
				return;
			}
			byte[] user_id_enc = HexDecoder.hexToBytes(encryptCdhdUsrId
					.getBytes(), encryptCdhdUsrId.getBytes().length);
			if (user_id_enc == null){
				return;
			}
			byte[] user_id_clr = DesCipher.decrypt(user_id_enc, session_key_enc);
			if (user_id_clr == null){
				return;
			}
			// trim strips leading and trailing characters up to the space, for example padding
			// left after decryption, before the id is stored.
			app.setPortalUserId((new String(user_id_clr)).trim());
			AppLogger.info("user_id", app.getPortalUserId());
			// The application user name is replaced only when the server sends one, so a missing
			// name keeps the earlier value.
			if (loginResult.getData().getUsrNm() != null) {
				app.setUserName(loginResult.getData().getUsrNm());
			}
		}
		// Set only after every earlier return has been passed, and always before
		// ShowLoginResultTask is posted, so the task sees the logged-in state.
		app.setLoggedIn(true);
		runOnUiThread(new ShowLoginResultTask(this));

		return;
	}

	/**
	 * 功 能：显示进度并启动工作线程
	 */
	public void showProgress() {
		sessionManager.show();
		new Thread(new ResumeProgressTask(UserManageLoginActivity.this))
				.start();
		return;
	}

	/**
	 * Asks the server for the current user's name, posts one of ShowUserNotFoundTask,
	 * ResetInputTask or SetHintTask, and then loads a check code image. A null response, null
	 * status, or success without data returns before the image request.
	 */
	public void queryUserInfo() {
		SendGetUserInfo getUserInfo = new SendGetUserInfo();
		getUserInfo.setTermSn(app.getSessionToken());
		getUserInfo.setSource(app.getAppVersion());
		getUserInfo.setVersion(app.getSdkBuild());
		getUserInfo.setConversationKey(app.getConversationKey());
		getUserInfo.setUserAgent(app.getPlatform());
		getUserInfo.setUniIdentifier(app.getDeviceSerial());

		userInfoResult = userService.getUserInfo(getUserInfo);

		if (userInfoResult == null) {
			return;
		}
		if (userInfoResult.getStatusCode() == null) {
			return;
		}

		// On "000000", an empty or missing user name posts ShowUserNotFoundTask, and a present one
		// posts ResetInputTask. Status "600100" posts SetHintTask. Any other status posts nothing.
		if (userInfoResult.getStatusCode().equals("000000")) {
			if (userInfoResult.getData() == null) {
				return;
			}
			userName = userInfoResult.getData().getUsrNm();

			if (userName == null || userName.equals("")) {
				runOnUiThread(new ShowUserNotFoundTask(this));
			} else {
				runOnUiThread(new ResetInputTask(this));
			}
		} else if (userInfoResult.getStatusCode().equals("600100")) {
			runOnUiThread(new SetHintTask(this));
		}

		// Reached for every status that got past the early returns, so a check code image is
		// requested even when the user lookup failed.
		requestCheckImage();
	}
}
