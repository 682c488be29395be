/*
 * Lists the terminals bound to the logged-in user. onCreate wires the views, then loadTerms shows
 * progress and starts a background thread running TerminalHomeRefreshRunnable. loadData builds the
 * bound-terminals query from application session data and waits for the user service's reply in
 * termsResult. It posts TerminalHomeDataRunnable to the UI thread when the status code equals
 * "000000", and TerminalHomeMessageRunnable for any other code.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.util.HexUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.user.model.RecvGetTermsBinded;
import com.unionpay.minipay.newUI.user.model.SendGetTermsBinded;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.user.util.DesCipher;
import com.unionpay.minipay.newUI.user.util.HexDecoder;

public class UserManageUserTerminalManageHomeActivity extends Activity
{
	private UserApi userService;
	/**
	 * Package-private views found in initViews. None of this class's methods fill them.
	 */
	ListView termsList;
	TextView termsCountText;
	private View.OnClickListener clickListener = new TerminalHomeClickListener(this);
	private CommonApplication app;
	ProgressHelper progressHelper;
	RecvGetTermsBinded termsResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_manage_user_terminal_manage_home_activity);
		
		initViews();
		// initViews must run before loadTerms, because loadTerms uses the progressHelper that
		// initViews fetches and binds.
		loadTerms();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// The helper is shared through the application with the terminal screen, which binds it to
		// itself. Re-initializing it here restores this activity as its owner after returning.
		progressHelper.init(this);
	}

	private void initViews()
	{
        app = (CommonApplication)this.getApplication();
        userService = app.getUserService();

        // header
        View header = findViewById(R.id.terminal_manage_user_terminal_manage_activity_header);
        LinearLayout backButton = header.findViewById(R.id.btn_activity_header_back);	
        backButton.setOnClickListener(clickListener);

        // Unlike the back button, the title is searched in the whole content view, which returns
        // the first view carrying that id.
        ImageView headerTitle = findViewById(R.id.iv_activity_header_title);
        headerTitle.setImageResource(R.drawable.bg_title_user);
        
        // terms list view
        termsList = findViewById(R.id.lv_terminal_manage_user_terminal_manage_activity_terms);
        termsCountText = findViewById(R.id.tv_terminal_manage_user_terminal_manage_activity_num);
        
        progressHelper = app.getProgressHelper();
        progressHelper.init(this);
   }

	private void loadTerms()
	{
        progressHelper.show();
        
	    new Thread(new TerminalHomeRefreshRunnable(this)).start();
	}

	final void loadData()
	{
		SendGetTermsBinded request = new SendGetTermsBinded();
		// A null key from HexDecoder ends the method without a request, so neither runnable is
		// posted and the progress is not closed from here.
		byte[] conversationKey = HexDecoder.hexToBytes(app.getConversationKey().getBytes(), app.getConversationKey().getBytes().length);
	    if(conversationKey != null)
	    {
	        // If encryption or hex conversion yields null, the query is still sent, just without
	        // the user id field.
	        byte[] encryptedUserId = DesCipher.encrypt(app.getPortalUserId().getBytes(), conversationKey);
	        if(encryptedUserId != null)
	        {
	            String userIdHex = HexUtil.bytesToHexUpper(encryptedUserId);
	            if(userIdHex != null)
	                request.setCdhdUsrId(userIdHex);
	        }
			request.setSource(app.getAppVersion());
	        request.setVersion(app.getSdkBuild());
	        request.setUniIdentifier(app.getDeviceSerial());
	        request.setUser_agent(app.getPlatform());
	        request.setConversationKey(app.getConversationKey()); 
	        
	        // The reply is stored in the field before any runnable is posted, so code run later on
	        // the UI thread can read it.
	        termsResult = userService.getTermsBinded(request);
	        // A null reply, or one without a status code, posts nothing.
	        if(termsResult != null && termsResult.getStatusCode() != null)
	        {
		        // Any non-null code other than "000000", including an empty one, takes the message
		        // path.
		        if(!termsResult.getStatusCode().equals("000000"))
		        {
		        	runOnUiThread(new TerminalHomeMessageRunnable(this));
		        }
		        else
		        {
		        	runOnUiThread(new TerminalHomeDataRunnable(this));
		        }
	        }
	    }
	}
}
