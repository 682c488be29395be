/*
 * Screen for one bound terminal, whose id arrives as the termId_binded extra. The header back
 * button, the three rows and the two text items all share one click listener. confirmUnbind asks
 * for confirmation only when a termId is known. unbindTerminal shows progress and starts a
 * background thread running TerminalRefreshRunnable. refreshTerminal builds the unbind request
 * from application session data, waits for the user service's reply, stores it in unbindResult,
 * and then posts UnbindResultRunnable to the UI thread.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.user.model.RecvUnbindTerminal;
import com.unionpay.minipay.newUI.user.model.SendUnbindTerminal;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;

public class UserManageUserTerminalManageActivity extends Activity{
	private UserApi userService;
	private LinearLayout secondLayout;
	private LinearLayout thirdLayout;
	private LinearLayout fourthLayout;
	private TextView terminalStateText;
	private TextView unbindText;
	/**
	 * Progress helper shared through the application. It is bound to this activity in initViews
	 * and bound again in onRestart.
	 */
	ProgressHelper progressHelper;
	/**
	 * Holds the last unbind reply. Only a reply with a non-null status code causes
	 * UnbindResultRunnable to be posted.
	 */
	RecvUnbindTerminal unbindResult;
	/**
	 * Created during field initialization, before onCreate runs, with this activity. The same
	 * instance serves every clickable view on the screen.
	 */
	private View.OnClickListener clickListener = new UserTerminalClickListener(this);
	CommonApplication app;
	/**
	 * Null when the launching intent lacks the termId_binded extra. In that case, confirmUnbind
	 * shows no dialog.
	 */
	String termId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_manage_user_terminal_activity);
		
		initViews();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// The home screen also takes the same helper from the application and binds it to itself.
		// Re-initializing here points the helper back to this activity when it returns to the
		// front.
		progressHelper.init(this);
	}

	private void initViews()
	{
        Intent intent = getIntent();
        
        if (intent != null)
        {
        	termId = intent.getStringExtra("termId_binded");
			AppLogger.info("termId", termId);
        }        
        
        app = (CommonApplication)this.getApplication();
		userService = app.getUserService();
        
		// header
		View header = findViewById(R.id.terminal_manage_user_terminal_activity_header);
		View backButton = header.findViewById(R.id.btn_activity_header_back);
		ImageView headerTitle = header.findViewById(R.id.iv_activity_header_title);
		headerTitle.setImageResource(R.drawable.bg_title_user);
	 
		backButton.setOnClickListener(clickListener);
				
		secondLayout = findViewById(R.id.ll_terminal_manage_user_terminal_card_query);
		secondLayout.setOnClickListener(clickListener);
		// 搜索终端
		thirdLayout = findViewById(R.id.ll_terminal_manage_user_terminal_search_terminal);
		thirdLayout.setOnClickListener(clickListener);
		fourthLayout = findViewById(R.id.ll_terminal_manage_user_terminal_trans_detail);
		fourthLayout.setOnClickListener(clickListener);
		terminalStateText = findViewById(R.id.tv_terminal_manage_user_terminal_disconnect);
		terminalStateText.setOnClickListener(clickListener);
		// 解除绑定
		unbindText = findViewById(R.id.tv_terminal_manage_user_terminal_unbinding);
		unbindText.setOnClickListener(clickListener);
		
		progressHelper = app.getProgressHelper();
        progressHelper.init(this);
   }

	final void confirmUnbind()
	{
		if (termId != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
	
			builder.setTitle("解除终端绑定");		
			builder.setMessage("是否解除？");		
			// The positive slot carries the cancel label with DismissDialogListener, and the
			// negative slot carries the sure label with DismissAndRefreshListener. Choosing sure
			// therefore triggers DismissAndRefreshListener.
			builder.setPositiveButton(R.string.cancel, new DismissDialogListener(this));
			builder.setNegativeButton(R.string.sure,   new DismissAndRefreshListener(this));	
			builder.show();		
		}
	}

	final void unbindTerminal()
	{
        // Progress is shown on the UI thread before the worker thread starts, so it is already
        // visible while the worker runs.
        progressHelper.show();
        
	    new Thread(new TerminalRefreshRunnable(this)).start();
	}
	
	final void refreshTerminal()
	{
		SendUnbindTerminal request = new SendUnbindTerminal(); 
	    // HexDecoder gets the key string's bytes and their count. If it returns null, no request
	    // is sent and nothing is posted, so the progress is not closed from this method.
	    byte[] conversationKey = HexDecoder.hexToBytes(app.getConversationKey().getBytes(), app.getConversationKey().getBytes().length);
	    if(conversationKey != null)
	    {
	        // The portal user id is encrypted with the decoded key by DesCipher and sent as
	        // upper-case hex. If either step yields null, the request still goes out without a
	        // user id.
	        byte[] encryptedUserId = DesCipher.encrypt(app.getPortalUserId().getBytes(), conversationKey);
	        if(encryptedUserId != null)
	        {
	            String userIdHex = HexUtil.bytesToHexUpper(encryptedUserId);
	            if(userIdHex != null)
	                request.setCdhdUsrId(userIdHex);
	        }
	        // refreshTerminal relies on its caller for a non-null termId. Only confirmUnbind
	        // checks it.
	        request.setTermSn(termId);
			request.setSource(app.getAppVersion());
	        request.setVersion(app.getSdkBuild());
	        request.setUniIdentifier(app.getDeviceSerial());
	        request.setUser_agent(app.getPlatform());
	        request.setConversationKey(app.getConversationKey()); 
	        
	        // The service returns its reply directly, so this call blocks its thread until the
	        // reply arrives.
	        unbindResult = userService.unbindTerminal(request);
	        // A null reply, or one with no status code, posts nothing to the UI thread, so no
	        // result is shown.
	        if(unbindResult != null && unbindResult.getStatusCode() != null)
	        {
	        	runOnUiThread(new UnbindResultRunnable(this));
	        }
	    }
	}
}
