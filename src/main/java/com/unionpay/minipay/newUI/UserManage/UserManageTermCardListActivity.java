/*
 * Shows the terminal id passed in by the caller and loads the cards bound to it from the user
 * service. `onCreate` calls `loadCards`, which shows progress and starts
 * `TermCardListRefreshRunnable` on a new thread. That runnable receives this activity, and
 * `loadCardList` performs the blocking request. Results are stored in the response field and reach
 * the list views through runnables posted with `runOnUiThread`.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.user.model.RecvGetCardsBinded;
import com.unionpay.minipay.newUI.user.model.SendGetCardsBinded;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;

public class UserManageTermCardListActivity extends Activity {
	/**
	 * Holds the latest result, null included, for the posted runnables.
	 */
	RecvGetCardsBinded response; // 获取已绑定卡列表返回结果
	/**
	 * Read from the `termId_binded` extra. It stays null when the extra is absent, and both the
	 * label and the request use it.
	 */
	String termId; // 终端号
	
	ProgressHelper sessionManager; // 进度会话管理器
	private CommonApplication app; // Global Application
	private UserApi userService; // 用户管理对象
	private TextView termIdText; // 终端号
	ListView cardList; // 卡列表
	TextView cardNumText; // 卡数目文本
	/**
	 * The only listener wired here is the header back button's.
	 */
	private View.OnClickListener clickListener = new TermCardListClickListener(this); // 点击事件监听器

	private void initView() {
		app = (CommonApplication) getApplication();
		userService = app.getUserService();
		
		Intent iIntent = getIntent();
		if (iIntent != null) {
			termId = iIntent.getStringExtra("termId_binded");
		}
		View title = findViewById(R.id.user_manage_term_card_list_activity_header);
		View backBtn = title.findViewById(R.id.btn_activity_header_back);
		ImageView titleImg = title.findViewById(R.id.iv_activity_header_title);
		titleImg.setImageResource(R.drawable.bg_title_user);	
		backBtn.setOnClickListener(clickListener);
		termIdText = findViewById(R.id.tv_user_manage_term_card_list_activity_termId);
		cardList = findViewById(R.id.lv_user_manage_term_card_list_activity_cardlist);
		termIdText.setText(termId);	
		cardNumText = findViewById(R.id.tv_user_manage_term_card_list_activity_cardNum);
		sessionManager = app.getProgressHelper();
	    sessionManager.init(this);
	}

	/**
	 * 查询已绑定卡列表
	 */
	private void loadCards() {
		// Progress is shown on the UI thread before the worker thread starts.
		sessionManager.show();
		Thread thread = new Thread(new TermCardListRefreshRunnable(this));
        thread.start();		
	}
	
	final void loadCardList() {
		SendGetCardsBinded request = new SendGetCardsBinded();
		// The conversation key is held as hex text. Its bytes are decoded through
		// `HexDecoder.hexToBytes`, and a null result ends the load before any request is sent.
		byte[] conversationKey = HexDecoder.hexToBytes(app.getConversationKey().getBytes(),
				app.getConversationKey().getBytes().length);
		if (conversationKey == null) {
			return;	
		}
		// 由会话密钥解出用户标识
		byte[] userkey = DesCipher.encrypt(app.getPortalUserId().getBytes(), conversationKey);
		if (userkey != null) {		
			String sb = HexUtil.bytesToHexUpper(userkey);
			if (sb != null) {
				request.setCdhdUsrId(sb);	
			}
		}
		request.setTermSn(termId);
		request.setVersion(app.getSdkBuild());
		request.setSource(app.getAppVersion());
		request.setUniIdentifier(app.getDeviceSerial());
		request.setUser_agent(app.getPlatform());
		request.setConversationKey(app.getConversationKey());
        response = userService.getCardsBinded(request);
		// A null response, a null status code or null data ends the load without posting anything.
		// This includes an error status that arrives without data.
		if (response == null) {
			return;	
		}
		if (response.getStatusCode() == null) {
			return;	
		}
		if (response.getData() == null) {
			return;	
		}		
		// Status "000000" posts the task that fills the card list. Any other code posts the
		// message task.
		if (response.getStatusCode().equals("000000")) {
			runOnUiThread(new BindCardListRunnable(this));
		} else {
			runOnUiThread(new ShowCardListMessageRunnable(this));
		}
	}		

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_manage_term_card_list_activity);		 
		// `initView` must run before `loadCards`, which uses the `sessionManager` assigned there.
		initView();		
		loadCards(); // 查询已绑定卡列表
	}
	
	@Override 
	protected void onRestart() {
		super.onRestart();
	    // Binds the shared progress helper back to this activity when it returns to the front.
	    sessionManager.init(this);
	}
}
