/*
 * Runs the reset-password step where the user proves ownership of a bank card. onCreate reads
 * "user_name" from the intent, sets requestType and starts
 * UserManageResetPasswordCardlistSubmitTask on a worker thread. queryCardList fills cardNumbers
 * from the server and posts a spinner task. checkCardNo sends the typed card number together with
 * the entry at selectedIndex. Results reach the UI through runOnUiThread tasks that read the
 * package-private fields.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.ToastUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.user.model.DataCardNo;
import com.unionpay.minipay.newUI.user.model.RecvCheckCardno;
import com.unionpay.minipay.newUI.user.model.RecvInqueryCardlist;
import com.unionpay.minipay.newUI.user.model.SendCheckCardno;
import com.unionpay.minipay.newUI.user.model.SendInqueryCardlist;
import com.unionpay.minipay.newUI.user.service.UserApi;

import java.util.ArrayList;

public class UserManageResetPasswordCardlistActivity extends Activity {
	/**
	 * Null when the intent has no "user_name" extra, and empty only when there is no intent at
	 * all.
	 */
	String userName;

	private View.OnClickListener clickListener = new UserManageResetPasswordCardlistClickListener(
			this);
	private View.OnKeyListener keyListener = new UserManageResetPasswordCardlistKeyListener(
			this);

	// 银行卡列表
	Spinner cardSpinner;
	private EditText cardNoInput;
	// 请求类型标志
	String requestType;
	// 被选中的卡在cardNumbers中的位置
	int selectedIndex;
	// 存储银行卡号用于匹配
	ArrayList<String> cardNumbers;

	private CommonApplication app;
	private UserApi userService;
	ProgressHelper sessionManager;
	RecvInqueryCardlist cardListResult;
	RecvCheckCardno cardCheckResult;

	/**
	 * 功 能：系统初始响应函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_manage_reset_password_cardlist_activity);

		// initViews must run before sessionManager.show below, because it is what assigns
		// sessionManager.
		initViews();
		Intent intent = getIntent();
		if (intent != null) {
			userName = intent.getStringExtra("user_name");
		} else {
			userName = "";
		}

		sessionManager.show();
		// Set before startCardListRequest, which skips starting the worker when requestType is
		// null.
		requestType = "inquery_card_list";
		startCardListRequest();
	}

	/**
	 * 功 能：重启响应函数
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		sessionManager.init(this);
	}

	/**
	 * 功 能：UI初始化
	 */
	private void initViews() {
		View header = findViewById(R.id.user_manage_reset_password_cardlist_activity_header);
		View btnExit = header
				.findViewById(R.id.btn_activity_header_back);
		btnExit.setOnClickListener(clickListener);
		ImageView logo = (ImageView) header
				.findViewById(R.id.iv_activity_header_title);
		logo.setImageResource(R.drawable.bg_title_user);
		cardSpinner = findViewById(R.id.spinner_user_manage_reset_password_cardlist_activity_cardlist);
		findViewById(R.id.tv_user_manage_reset_password_cardlist_activity_enter)
				.setOnClickListener(clickListener);
		findViewById(
				R.id.tv_user_manage_reset_password_cardlist_activity_cancel)
				.setOnClickListener(clickListener);
		cardNoInput = findViewById(R.id.et_user_manage_reset_password_cardlist_activity_cardno);
		cardNoInput.setOnKeyListener(keyListener);

		app = (CommonApplication) getApplication();
		userService = app.getUserService();
		selectedIndex = 0;
		cardNumbers = new ArrayList<String>();
		sessionManager = app.getProgressHelper();
		sessionManager.init(this);
	}

	/**
	 * 功 能：有请求类型时启动网络操作工作线程
	 */
	public void startCardListRequest() {
		if (requestType != null) {
			new Thread(
					new UserManageResetPasswordCardlistSubmitTask(
							UserManageResetPasswordCardlistActivity.this))
					.start();
		}
	}

	/**
	 * 功 能：向服务器请求银行卡列表
	 */
	public void queryCardList() {
		SendInqueryCardlist inqueryCardList = new SendInqueryCardlist();
		inqueryCardList.setSource(app.getAppVersion());
		inqueryCardList.setVersion(app.getSdkBuild());
		inqueryCardList.setConversationKey(app.getConversationKey());
		inqueryCardList.setUser_agent(app.getPlatform());
		inqueryCardList.setUniIdentifier(app.getDeviceSerial());

		cardListResult = userService.inqueryCardlist(inqueryCardList);

		if (cardListResult == null) {
			return;
		}
		if (cardListResult.getStatusCode() == null) {
			return;
		}

		// A non-"000000" status posts only a toast task. On success the spinner task is posted
		// even when the list came back empty or null.
		if (!cardListResult.getStatusCode().equals("000000")) {
			runOnUiThread(new UserManageResetPasswordCardlistToastTask(this));
		} else {
			ArrayList<DataCardNo> dataCardNos = cardListResult.getData();
			if (dataCardNos != null && dataCardNos.size() > 0) {
				for (int i = 0; i < dataCardNos.size(); i++) {
					// Keeps only the card numbers, in server order, so a spinner position maps
					// directly onto the same index here.
					cardNumbers.add(dataCardNos.get(i).getCardNo());
				}
			}
			runOnUiThread(new UserManageResetPasswordCardlistSpinnerTask(this));
		}
	}

	/**
	 * 功 能：核对银行卡信息，发送请求给服务器
	 */
	public void checkCardNo() {
		SendCheckCardno cardno = new SendCheckCardno();
		cardno.setIcardNo(cardNoInput.getText().toString());
		// The typed number goes out as IcardNo, and the chosen list entry as XcardNo.
		// validateCardNo's non-empty check keeps the get call from running on an empty list.
		cardno.setXcardNo(cardNumbers.get(selectedIndex));
		cardno.setSource(app.getAppVersion());
		cardno.setVersion(app.getSdkBuild());
		cardno.setConversationKey(app.getConversationKey());
		cardno.setUser_agent(app.getPlatform());
		cardno.setUniIdentifier(app.getDeviceSerial());

		cardCheckResult = userService.checkCardno(cardno);
		if (cardCheckResult == null) {
			return;
		}
		if (cardCheckResult.getStatusCode() == null) {
			return;
		}

		// "000000" posts UserManageResetPasswordCommitStartTask. Any other non-null status posts
		// the error toast task.
		if (cardCheckResult.getStatusCode().equals("000000")) {
			runOnUiThread(new UserManageResetPasswordCommitStartTask(this));
		} else {
			runOnUiThread(new UserManageResetPasswordCardlistErrorToastTask(
					this));
		}
	}

	/**
	 * 功 能：判断输入是否合法
	 */
	public boolean validateCardNo() {
		boolean flag = false;
		do {
			// Checked before the card number field, so an empty list is reported even when a
			// number has been typed.
			if (cardNumbers == null || cardNumbers.size() == 0) {
				ToastUtil.showToast(UserManageResetPasswordCardlistActivity.this, "无银行卡列表",
						Toast.LENGTH_SHORT);
				break;
			}

			String string = cardNoInput.getText().toString();
			if (string == null || string.equals("")) {
				ToastUtil.showToast(UserManageResetPasswordCardlistActivity.this, "请输入完整卡号",
						Toast.LENGTH_SHORT);
				break;
			}
			flag = true;
		} while (false);

		return flag;
	}

	/**
	 * 功 能：隐藏输入法
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
