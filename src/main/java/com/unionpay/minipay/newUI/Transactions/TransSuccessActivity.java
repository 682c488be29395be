/*
 * Success screen for a finished transaction. It reads the "trans_type" extra and sets the header
 * title image and the success image to match. The enter button and the header's back button share
 * one SuccessClickListener created with this activity.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.Transaction.model.TransactionTypes;

/**
 * 交易成功通知界面
 */
public class TransSuccessActivity extends Activity {
	
	private ImageView infoImage; // 信息图片
	private View.OnClickListener clickListener = new SuccessClickListener(this);
	
	private TextView enterButton; //确认按钮对象
	/**
	 * 初始化视图
	 */
	private void initViews() {
		infoImage = findViewById(R.id.iv_trans_success_activity_info);
		enterButton = findViewById(R.id.tv_trans_success_activity_enter);
		enterButton.setOnClickListener(clickListener);
		View header = findViewById(R.id.trans_success_activity_header);
		View backButton = header.findViewById(R.id.btn_activity_header_back);
		backButton.setOnClickListener(clickListener);
		ImageView titleImage = header.findViewById(R.id.iv_activity_header_title);
		// 根据交易类型设置标题与交易成功信息
		Intent intent = getIntent();
		// A missing extra gives 0, and any code other than the four handled below leaves both
		// images as the layout defines them.
		int transactionType = intent.getIntExtra("trans_type", 0);
		switch (transactionType) {
		// TERM_RIGISTER gets the balance title and image, and TransactionBalanceActivity sends
		// this code when a balance query succeeds.
		case TransactionTypes.TERM_RIGISTER:
			titleImage.setImageResource(R.drawable.bg_title_balance);
			infoImage.setImageResource(R.drawable.success_balance);
			break;
		case TransactionTypes.EC_OFFLINE_QUERY:
			infoImage.setImageResource(R.drawable.success_load);
			titleImage.setImageResource(R.drawable.bg_title_ec);
			break;
		case TransactionTypes.LOAD:
			infoImage.setImageResource(R.drawable.success_transfer);
			titleImage.setImageResource(R.drawable.bg_title_transfer);
			break;
		case TransactionTypes.BALANCE:
			infoImage.setImageResource(R.drawable.success_purchase);
			titleImage.setImageResource(R.drawable.bg_title_scan);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView inflates the views, or the translucent style
		// would not apply to them.
		setTheme(R.style.translucent);
		setContentView(R.layout.trans_success_activity);
		initViews();
	}

}
