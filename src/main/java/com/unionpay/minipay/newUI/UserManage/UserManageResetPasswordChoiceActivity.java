/*
 * Shows the choice between resetting the password by security question or by bank card, passing
 * both options and the back button to one click listener, and keeps the "user_name" intent extra
 * in userName, which stays null when the extra is missing.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.unionpay.minipay.app.R;

public class UserManageResetPasswordChoiceActivity extends Activity {
	String userName;

	private View.OnClickListener clickListener = new UserManageResetPasswordChoiceClickListener(
			this);

	/**
	 * 功 能：初始化涉及选择银行卡或安全问题的密码重设面板
	 * 参 数：无
	 * 返 回：无
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_manage_reset_password_choice_activity);

		View header = findViewById(R.id.user_manage_reset_password_choose_activity_header);
		View btnExit = header
				.findViewById(R.id.btn_activity_header_back);
		btnExit.setOnClickListener(clickListener);
		ImageView logo = (ImageView) header
				.findViewById(R.id.iv_activity_header_title);
		logo.setImageResource(R.drawable.bg_title_user);
		// Both options use the same listener instance, so that listener has to tell the views
		// apart itself.
		findViewById(
				R.id.tv_user_manage_reset_password_choose_activity_question)
				.setOnClickListener(clickListener);
		findViewById(
				R.id.tv_user_manage_reset_password_choose_activity_cardNo)
				.setOnClickListener(clickListener);

		Intent intent = getIntent();
		if (intent != null) {
			userName = intent.getStringExtra("user_name");
		}
	}
}
