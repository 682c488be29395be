/*
 * Fetches a security question, shows it, and sends the user's answer back to the user service for
 * checking. `onCreate` shows progress and starts the fetch at once on a worker thread through
 * `startRequest` and a dispatch runnable. The question id and text that `requestQuestion` stores
 * are the ones `checkQuestion` later sends, so the fetch must finish first. Results reach the UI
 * only through posted runnables, and a success opens the next reset screen.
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
import com.unionpay.minipay.newUI.AppLogger;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.ToastUtil;
import com.unionpay.minipay.newUI.user.model.RecvCheckQuestion;
import com.unionpay.minipay.newUI.user.model.RecvRequestQuestion;
import com.unionpay.minipay.newUI.user.model.SendCheckQuestion;
import com.unionpay.minipay.newUI.user.model.SendRequestQuestion;
import com.unionpay.minipay.newUI.user.service.UserApi;
import com.unionpay.minipay.newUI.util.ProgressHelper;

public class UserManageResetPasswordQuestionActivity extends Activity {
	RecvRequestQuestion requestResponse;// 申请安全问题返回结果
	RecvCheckQuestion checkResponse;  // 校验安全问题返回结果
	
    /**
     * `startRequest` starts nothing while this is null. `onCreate` sets it to "requestQuestion"
     * for the first fetch.
     */
    String requestType;// 动作标记位
    /**
     * Filled in `onCreate` from the `user_name` extra, or set to an empty string when there is no
     * intent.
     */
    String userName; // 用户账号
	/**
	 * Written by `requestQuestion` on the worker thread and read by `SetQuestionTextRunnable` on
	 * the UI thread.
	 */
	String questionTx; // 问题
	/**
	 * Changes only when a response carries an id, so it keeps its previous value (null at first)
	 * otherwise.
	 */
	private String questionId; // 问题编号	
    
	ProgressHelper sessionManager; // 进度会话管理器
	private CommonApplication app; // Global Application
	private UserApi userService; // 用户管理对象
    TextView questionText; // 问题提示
    private EditText answerInput; // 问题回复框
  
    /**
     * Both listeners are built with this activity during field initialisation, before `onCreate`
     * runs.
     */
    private View.OnKeyListener keyListener = new QuestionKeyListener(this);// 输入框键盘监听对象
	private View.OnClickListener clickListener = new QuestionActivityClickListener(this);// 点击事件监听器

    private void initView() {
		View title = findViewById(R.id.user_manage_reset_password_question_activity_header);		
		title.findViewById(R.id.btn_activity_header_back).setOnClickListener(clickListener);
		ImageView titleImg = title.findViewById(R.id.iv_activity_header_title);
		titleImg.setImageResource(R.drawable.bg_title_user);		
		
		questionText = findViewById(R.id.user_manage_reset_password_question_activity_question);
		answerInput = findViewById(R.id.et_user_manage_reset_password_question_activity_answer);
		answerInput.setOnKeyListener(keyListener);
		View okText = findViewById(R.id.tv_user_manage_reset_password_question_activity_enter);
		okText.setOnClickListener(clickListener);
		View cancelText = findViewById(R.id.tv_user_manage_reset_password_question_activity_cancel);
		cancelText.setOnClickListener(clickListener);
		
		app = (CommonApplication) getApplication();
	    userService = app.getUserService();
	    // Binds the application's shared progress helper to this activity. `onCreate` calls `show`
	    // on it right after this.
	    sessionManager = app.getProgressHelper();
	    sessionManager.init(this);
	}
	
	/**
	 * 发起动作
	 */
	public void startRequest() {
		if (requestType != null) {
			// The blocking service calls run on this new thread. The runnable receives this
			// activity and can read `requestType` from it.
			Thread thread = new Thread(new QuestionDispatchRunnable(this));
            thread.start();
		}	
	}

	/**
	 * 申请安全问题
	 */
	public void requestQuestion() {		
		SendRequestQuestion request = new SendRequestQuestion();
		request.setSource(app.getAppVersion());
		request.setVersion(app.getSdkBuild());
		request.setConversationKey(app.getConversationKey());
		request.setUser_agent(app.getPlatform());
		request.setUniIdentifier(app.getDeviceSerial());		
		// Only the session fields are sent.
		requestResponse = userService.requestQuestion(request); 
		// A null response or a null status code ends the fetch with no UI task posted.
		if (requestResponse == null) {
			return;	
		}
		if (requestResponse.getStatusCode() == null) {
			return;	
		}		
		// A code other than "000000" posts the dialog task and skips reading the data.
		if (!requestResponse.getStatusCode().equals("000000")) {
			runOnUiThread(new ShowQuestionDialogRunnable(this));
			return;
		}
		if (requestResponse.getData() == null) {
			return;	
		}
		// The id and the text are each copied only when present.
		if (requestResponse.getData().getQuestionId() != null){
			this.questionId = requestResponse.getData().getQuestionId();
		}
		// Question text posts `SetQuestionTextRunnable`. When it is absent, the label keeps
		// whatever text it already had.
		if (requestResponse.getData().getQuestionTx() != null){
			this.questionTx = requestResponse.getData().getQuestionTx();
			this.runOnUiThread(new SetQuestionTextRunnable(this));
		} else {
			return;	
		}
	}
	
    /**
     * 校验安全问题
     */
	public void checkQuestion() {
		SendCheckQuestion request = new SendCheckQuestion();
		// Sends back the id and text stored by `requestQuestion` together with the typed answer.
		// Before a fetch succeeds, these are null.
		request.setQuestionId(questionId);
		request.setQuestionTx(questionTx);
		request.setQuestionAk(answerInput.getText().toString());
		request.setSource(app.getAppVersion());
		request.setVersion(app.getSdkBuild());
		request.setConversationKey(app.getConversationKey());
		request.setUser_agent(app.getPlatform());
		request.setUniIdentifier(app.getDeviceSerial());
		checkResponse = userService.checkQuestion(request);
		// A null response or a null status code ends the check quietly.
		if (checkResponse == null) {
			return;	
		}
		if (checkResponse.getStatusCode() == null) {
			return;	
		}		
		// Status "000000" opens the next screen. Any other non-null code posts the error toast.
		if (checkResponse.getStatusCode().equals("000000")) {
        	this.runOnUiThread(new OpenQuestionCommitActivityRunnable(this));
		} else {
            this.runOnUiThread(new ShowQuestionErrorToastRunnable(this));
		}		 
	}	
		
	/**
	 * 校验输入数据
	 * @return 输入是否有效
	 */
	public boolean validateInput(){
		// Fails only on an empty answer. A blank answer such as " " passes, because it is not
		// equal to "".
		boolean verificationResult = true;
		String answer = answerInput.getText().toString();
		if (answer == null || answer.equals("")) {
			ToastUtil.showToast(UserManageResetPasswordQuestionActivity.this, "请输入安全问题答案", Toast.LENGTH_LONG);
			verificationResult = false;
		}	
		return verificationResult;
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
        setContentView(R.layout.user_manage_reset_password_question_activity);
        // 初始化
        initView();
        // 读取用户账号
        Intent iIntent = getIntent();
        if (iIntent != null) {
        	userName = iIntent.getStringExtra("user_name");
        	// The `""+` concatenation turns a null extra into the text "null" in the log.
        	AppLogger.info("question_userName", ""+userName);
        } else {
        	userName = "";	
        }
        // 申请安全问题
        sessionManager.show();
        // The request type must be set before `startRequest`, which does nothing while it is null.
        requestType = "requestQuestion";
        startRequest();
    }
    
    @Override 
    protected void onRestart() {
    	super.onRestart();
    	// Binds the shared progress helper back to this activity when it returns to the front.
    	sessionManager.init(this);
    }	
}
