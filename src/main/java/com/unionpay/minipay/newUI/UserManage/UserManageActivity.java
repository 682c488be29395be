/*
 * Account menu screen offering login or logout, register, password change and reset, user info and
 * terminal management. It greys out or enables entries according to the application's login state.
 * initViews wires every entry to one shared click listener, registers this screen's handler with
 * the application, and binds the shared progress helper; onRestart repeats the login-state layout
 * and rebinding when the screen returns. Logging out goes through a confirmation dialog and
 * logout(), which sends a quit request through the user service and posts the outcome to the UI
 * thread. clearSession wipes the login data held by the application and in preferences.
 */
package com.unionpay.minipay.newUI.UserManage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.ToastUtil;
import com.unionpay.minipay.newUI.util.ProgressHelper;
import com.unionpay.minipay.newUI.user.model.RecvQuit;
import com.unionpay.minipay.newUI.user.model.SendQuit;
import com.unionpay.minipay.newUI.user.service.UserApi;

public class UserManageActivity extends Activity {
    private LinearLayout loginButton;
    private LinearLayout logoutButton;
    private LinearLayout registerButton;
    private LinearLayout changePasswordButton;
    private LinearLayout resetPasswordButton;
    private LinearLayout userInfoButton;
    private LinearLayout terminalManageButton;
    private TextView registerText;
    private TextView userInfoText;
    private View loginLine;
    private View logoutLine;
    private LinearLayout backButton;
    CommonApplication app;
    Intent intent;
    private UserApi userService;
    /**
     * Package-private so the runnables posted by logout can read the quit response.
     */
    RecvQuit quitResult;
    /**
     * Progress helper shared through the application; it must be rebound to this activity whenever
     * the screen becomes active.
     */
    ProgressHelper pageStateManager;
    /**
     * Created with the activity and handed to the application in initViews so other code can post
     * to this screen.
     */
    private final Handler handler = new UserManageHandler(this);
    private View.OnClickListener clickListener = new UserManageActivityClickListener(this);

    /**
     * Must run after setContentView, since every lookup here searches the inflated layout.
     */
    private void initViews() {
        this.app = ((CommonApplication)getApplication());
        this.userService = this.app.getUserService();
        // The application now holds this screen's handler as its UI handler.
        this.app.setUiHandler(this.handler);

        View headView = findViewById(R.id.user_manage_activity_header);
        this.backButton = ((LinearLayout)headView.findViewById(R.id.btn_activity_header_back));
        this.backButton.setOnClickListener(this.clickListener);
        ((ImageView)headView.findViewById(R.id.iv_activity_header_title)).setImageResource(R.drawable.bg_title_user);

        this.loginButton = ((LinearLayout)findViewById(R.id.ll_user_manage_login));
        this.loginButton.setOnClickListener(this.clickListener);

        this.logoutButton = ((LinearLayout)findViewById(R.id.ll_user_manage_logout));
        this.logoutButton.setOnClickListener(this.clickListener);

        this.registerButton = ((LinearLayout)findViewById(R.id.ll_user_manage_register));
        this.registerButton.setOnClickListener(this.clickListener);

        this.changePasswordButton = ((LinearLayout)findViewById(R.id.ll_user_manage_changePassword));
        this.changePasswordButton.setOnClickListener(this.clickListener);

        this.resetPasswordButton = ((LinearLayout)findViewById(R.id.ll_user_manage_resetPassword));
        this.resetPasswordButton.setOnClickListener(this.clickListener);

        this.userInfoButton = ((LinearLayout)findViewById(R.id.ll_user_manage_userInfo));
        this.userInfoButton.setOnClickListener(this.clickListener);

        this.terminalManageButton = ((LinearLayout)findViewById(R.id.ll_user_manage_user_terminal_manage));
        this.terminalManageButton.setOnClickListener(this.clickListener);

        this.registerText = ((TextView)findViewById(R.id.tv_user_manage_register));
        this.userInfoText = ((TextView)findViewById(R.id.tv_user_manage_userInfo));
        this.loginLine = findViewById(R.id.view_user_manage_login_line);
        this.logoutLine = findViewById(R.id.view_user_manage_logout_line);

        // Logged in: logout is shown, register is disabled and greyed, and user info is enabled;
        // the logged-out branch applies the exact reverse.
        if (this.app.isLoggedIn()) {
            this.logoutButton.setVisibility(View.VISIBLE);
            this.loginButton.setVisibility(View.GONE);
            this.registerButton.setClickable(false);
            this.registerText.setTextColor(getResources().getColor(R.color.gray_215));
            this.userInfoButton.setClickable(true);
            this.userInfoText.setTextColor(getResources().getColor(R.color.black));
            this.loginLine.setVisibility(View.GONE);
            this.logoutLine.setVisibility(View.VISIBLE);
            String username = this.app.getUserName();
            // The current-user suffix is added only for a non-empty username; otherwise the title
            // keeps its layout text.
            if ((username != null) && (username.length() > 0)) {
                TextView userText = findViewById(R.id.tv_user_manage_logout_title);
                userText.setText("(当前用户:" + username + ")");
            }
        } else {
            this.loginButton.setVisibility(View.VISIBLE);
            this.logoutButton.setVisibility(View.GONE);
            this.userInfoButton.setClickable(false);
            this.userInfoText.setTextColor(getResources().getColor(R.color.gray_215));
            this.registerButton.setClickable(true);
            this.registerText.setTextColor(getResources().getColor(R.color.black));
            this.loginLine.setVisibility(View.VISIBLE);
            this.logoutLine.setVisibility(View.GONE);
        }

        // The same helper instance is bound by other screens too, so binding it here points it at
        // this activity.
        this.pageStateManager = this.app.getProgressHelper();
        this.pageStateManager.init(this);
    }

    final void performLogout() {
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
        // The positive button is labelled 否 (no) and the negative one 是 (yes), so the confirming
        // action hangs on the negative button via ConfirmDialogClickListener.
        exitDialog.setTitle("用户退出").setMessage("是否退出?").setPositiveButton("否", new EmptyDialogClickListener(this)).setNegativeButton("是", new ConfirmDialogClickListener(this)).create().show();
    }

    final void clearSession() {
        // Clears the login flag, conversation key, device serial and portal user id held by the
        // application, then swaps the login and logout entries.
        this.app.setLoggedIn(false);
        this.app.setConversationKey((String)null);
        this.app.setDeviceSerial(null);
        this.app.setPortalUserId(null);
        this.loginButton.setVisibility(View.VISIBLE);
        this.logoutButton.setVisibility(View.GONE);
        // Removes the stored uid and username from the "home_uid" preferences; commit writes
        // synchronously.
        SharedPreferences preference = getSharedPreferences("home_uid", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preference.edit();
        prefEditor.remove("uid");
        prefEditor.remove("username");
        prefEditor.commit();
    }

    final boolean checkDeviceConnected() {
        boolean deviceConnected = true;
        // Returns false, with a toast, only when the app is neither ready nor online; ready=false
        // with online=true still returns true.
        if ((!this.app.isReady()) && (!this.app.isOnline())) {
            deviceConnected = false;
            ToastUtil.showToast(this, getString(R.string.please_connect_device), Toast.LENGTH_SHORT);
        }
        return deviceConnected;
    }


    public void logout() {
        // Builds the quit request from session values held by the application; the session token
        // goes into the termSn field.
        SendQuit quitSend = new SendQuit();
        quitSend.setTermSn(this.app.getSessionToken());
        quitSend.setVersion(this.app.getSdkBuild());
        quitSend.setSource(this.app.getAppVersion());
        quitSend.setUniIdentifier(this.app.getDeviceSerial());
        quitSend.setUser_agent(this.app.getPlatform());
        quitSend.setConversationKey(this.app.getConversationKey());
        // Synchronous service call; results are handed to the UI thread through runOnUiThread.
        this.quitResult = this.userService.quit(quitSend);
        if ((this.quitResult != null) && (this.quitResult.getStatusCode() != null))
        {
            // Status "000000" posts ShowErrorAndFinishRunnable, any other status posts
            // FinishRunnable, and a null response or null status posts FinishAfterRefreshRunnable.
            if (this.quitResult.getStatusCode().equals("000000"))
                runOnUiThread(new ShowErrorAndFinishRunnable(this));
            else
                runOnUiThread(new FinishRunnable(this));
        }
        else
            runOnUiThread(new FinishAfterRefreshRunnable(this));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_manage_activity);
        // The layout must be set first because initViews looks up its views.
        initViews();
    }

    protected void onRestart() {
        super.onRestart();
        // Repeats the login-state layout from initViews, since login may have changed while away;
        // the current-user title is not updated here.
        if (this.app.isLoggedIn()) {
            this.logoutButton.setVisibility(View.VISIBLE);
            this.loginButton.setVisibility(View.GONE);
            this.registerButton.setClickable(false);
            this.registerText.setTextColor(getResources().getColor(R.color.gray_215));
            this.userInfoButton.setClickable(true);
            this.userInfoText.setTextColor(getResources().getColor(R.color.black));
            this.loginLine.setVisibility(View.GONE);
            this.logoutLine.setVisibility(View.VISIBLE);
        } else {
            this.loginButton.setVisibility(View.VISIBLE);
            this.logoutButton.setVisibility(View.GONE);
            this.userInfoButton.setClickable(false);
            this.userInfoText.setTextColor(getResources().getColor(R.color.gray_215));
            this.registerButton.setClickable(true);
            this.registerText.setTextColor(getResources().getColor(R.color.black));
            this.loginLine.setVisibility(View.VISIBLE);
            this.logoutLine.setVisibility(View.GONE);
        }
        // Rebinds the shared progress helper, which another screen may have bound while this one
        // was hidden.
        this.pageStateManager.init(this);
    }
}
