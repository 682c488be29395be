/*
 * Drives the user-management screens end to end under Robolectric: login, registration, logout,
 * three routes through password reset, and the terminal, card and transaction lists, all against
 * the portal server and its in-memory store. Every test starts from connect, which makes the app
 * look as if the reader had reported the seed terminal and then fetches a conversation key. A test
 * that needs another terminal calls reader again before it launches a screen. Screens are driven
 * through AppDriver by view id names, and captcha and SMS codes are read back from the values the
 * portal issued last, not typed as constants. Tests that add users or bind terminals each use a
 * phone number and terminal serial of their own.
 */
package com.unionpay.minipay.newUI.UserManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.unionpay.minipay.AppDriver;
import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;
import portal.PortalStore;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class UserManageTest {

    /**
     * Serial set by connect before every test; the list test expects it first among the terminals
     * bound to 13800000001, and on this terminal the login form comes with that number prefilled.
     */
    private static final String SEED_TERMINAL = "CUP0100000001";

    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets a fresh driver.
     */
    private final AppDriver app = new AppDriver();
    private PortalServer portal;

    @Before
    public void connect() throws Exception {
        // Runs before the session token is set and the key is fetched, so both later steps find
        // the portal running.
        portal = PortalServer.startOnce();
        reader(SEED_TERMINAL);
        app.fetchConversationKey();
    }

    /** What the reader code does once it has read the terminal's serial. */
    private static void reader(String serial) {
        // The serial becomes the session token and the app is marked ready; calling this again
        // mid-test switches the token that screens launched afterwards use.
        CommonApplication.getInstance().setSessionToken(serial);
        CommonApplication.getInstance().setReady(true);
    }

    /**
     * Logs in from a freshly launched login screen; a terminal already bound to a user prefills
     * the name and locks the field, as the first test shows, so the name is typed only when the
     * field is enabled.
     */
    private void login(String name, String password) {
        app.launch(UserManageLoginActivity.class);
        if (app.view("et_user_manage_login_activity_input_userName").isEnabled()) {
            app.type("et_user_manage_login_activity_input_userName", name);
        }
        app.type("et_user_manage_login_activity_input_password", password);
        // Read after launch, so this is the code behind the image the screen just loaded.
        app.type("et_user_manage_login_activity_input_checkcode", portal.lastCaptcha);
        app.click("tv_user_manage_login_activity_login");
    }

    @Test
    public void loginWithThePrefilledNameShowsTheUserInTheMenu() {
        app.launch(UserManageActivity.class);
        // The seed terminal is already bound, so the menu's login entry opens a form with the
        // bound number filled in and locked.
        app.click("ll_user_manage_login");
        assertEquals("13800000001", app.text("et_user_manage_login_activity_input_userName"));
        assertFalse(app.view("et_user_manage_login_activity_input_userName").isEnabled());
        Object captcha = ((ImageView) app.view("iv_user_manage_login_activity_checkcode")).getDrawable();
        assertNotNull(captcha);
        app.click("iv_user_manage_login_activity_refresh");
        // assertNotSame compares identity, so the refresh must load a new drawable object, not
        // just redraw the old one.
        assertNotSame(captcha, ((ImageView) app.view("iv_user_manage_login_activity_checkcode")).getDrawable());
        app.type("et_user_manage_login_activity_input_password", "pass1234");
        // Read after the refresh, so it matches the new image; the code from before the refresh
        // would be stale.
        app.type("et_user_manage_login_activity_input_checkcode", portal.lastCaptcha);
        app.click("tv_user_manage_login_activity_login");
        assertEquals("登录成功", app.latestToast());
        // A null current activity means the login screen finished itself once login succeeded.
        assertNull(app.current());

        // A relaunched menu reflects the logged-in state: logout shown, login gone, and the title
        // carrying the user's number.
        app.launch(UserManageActivity.class);
        assertEquals(View.VISIBLE, app.view("ll_user_manage_logout").getVisibility());
        assertEquals(View.GONE, app.view("ll_user_manage_login").getVisibility());
        assertEquals("(当前用户:13800000001)", app.text("tv_user_manage_logout_title"));
    }

    @Test
    public void loginShowsThePortalMessageForAWrongCaptchaOrPassword() {
        // A serial with no bound user, so the name field is editable, unlike on the seed terminal.
        reader("CUP0300000001");
        app.launch(UserManageLoginActivity.class);
        assertTrue(app.view("et_user_manage_login_activity_input_userName").isEnabled());
        app.type("et_user_manage_login_activity_input_userName", "13800000001");
        app.type("et_user_manage_login_activity_input_password", "pass1234");
        // The leading x makes the code wrong whatever the portal issued.
        app.type("et_user_manage_login_activity_input_checkcode", "x" + portal.lastCaptcha);
        app.click("tv_user_manage_login_activity_login");
        assertEquals("图形验证码错误", app.latestToast());

        // The name typed above stays in its field, so only the password and captcha are typed
        // again.
        app.type("et_user_manage_login_activity_input_password", "wrong");
        app.type("et_user_manage_login_activity_input_checkcode", portal.lastCaptcha);
        app.click("tv_user_manage_login_activity_login");
        assertEquals("用户名或密码错误", app.latestToast());
        assertFalse(CommonApplication.getInstance().isLoggedIn());
        // A failed login leaves the session logged out and the login screen still open.
        assertTrue(app.current() instanceof UserManageLoginActivity);
    }

    @Test
    public void registerWithTheSmsCodeBindsTheTerminal() {
        // An unbound terminal, which the registration then binds to the new number.
        reader("CUP0200000001");
        app.launch(UserManageActivity.class);
        app.click("ll_user_manage_register");
        app.type("et_user_manage_register_activity_input_userName", "13900000001");
        // Requesting the code makes the portal record it in lastSms, which is read on the next
        // line.
        app.click("tv_user_manage_register_activity_getCheckCode");
        app.type("et_user_manage_register_activity_input_checkCode", portal.lastSms);
        app.type("et_user_manage_register_activity_input_password1", "secret1");
        app.type("et_user_manage_register_activity_input_password2", "secret1");
        app.click("tv_user_manage_register_activity_enter");
        assertEquals("注册成功", app.latestToast());
        assertNull(app.current());

        app.launch(UserManageLoginActivity.class);
        // The login form on this terminal now comes prefilled with the new number, which shows the
        // binding.
        assertEquals("13900000001", app.text("et_user_manage_login_activity_input_userName"));
        login("13900000001", "secret1");
        assertTrue(CommonApplication.getInstance().isLoggedIn());
    }

    @Test
    public void registerRefusesMismatchedPasswordsAndAWrongSmsCode() {
        // Opened directly on the seed terminal; each step below changes a single field so only one
        // check can fail: first the passwords differ, then the number has ten digits, then the SMS
        // code is wrong.
        app.launch(UserManageRegisterActivity.class);
        app.type("et_user_manage_register_activity_input_userName", "13900000002");
        app.type("et_user_manage_register_activity_input_checkCode", "123456");
        app.type("et_user_manage_register_activity_input_password1", "secret1");
        app.type("et_user_manage_register_activity_input_password2", "secret2");
        app.click("tv_user_manage_register_activity_enter");
        assertEquals("密码不一致", app.latestToast());

        app.type("et_user_manage_register_activity_input_userName", "1390000000");
        app.type("et_user_manage_register_activity_input_password2", "secret1");
        app.click("tv_user_manage_register_activity_enter");
        assertEquals("请输入11位手机号", app.latestToast());
        // Neither refusal may have created the user in the store.
        assertNull(portal.store.user("13900000002"));

        app.type("et_user_manage_register_activity_input_userName", "13900000002");
        app.click("tv_user_manage_register_activity_getCheckCode");
        // Chooses a code that surely differs from the one sent: 000000, or 111111 when 000000 is
        // what was sent.
        app.type("et_user_manage_register_activity_input_checkCode", portal.lastSms.equals("000000") ? "111111" : "000000");
        app.click("tv_user_manage_register_activity_enter");
        assertEquals("短信验证码错误", app.latestToast());
        assertNull(portal.store.user("13900000002"));
    }

    @Test
    public void logoutFromTheMenuClearsTheSession() {
        login("13800000001", "pass1234");
        app.launch(UserManageActivity.class);
        app.click("ll_user_manage_logout");
        // The logout dialog's negative button is the one that confirms, as the success toast that
        // follows shows.
        app.dialogButton("negative");
        assertEquals("退出成功", app.latestToast());
        assertFalse(CommonApplication.getInstance().isLoggedIn());
        // Logout must clear both the in-memory portal user id and the uid key of the home_uid
        // preferences.
        assertNull(CommonApplication.getInstance().getPortalUserId());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("home_uid", Context.MODE_PRIVATE).contains("uid"));
    }

    /** Captcha and SMS code of the reset, up to the screen that the user's enabled methods select. */
    private void resetUpToTheMethod(String mobile) {
        // A terminal of its own, that no login has bound to a user yet.
        reader("CUP04" + mobile.substring(3));
        // The serial above keeps the last eight digits of the number, for example 13700000001
        // gives CUP0400000001, the same serial resetRefusesAWrongSmsCode sets directly.
        app.launch(UserManageActivity.class);
        app.click("ll_user_manage_resetPassword");
        app.type("et_user_manage_reset_password_image_activity_input_userName", mobile);
        app.type("et_user_manage_reset_password_image_activity_input_checkcode", portal.lastCaptcha);
        app.click("tv_user_manage_reset_password_image_activity_enter");
        // The number entered on the image step carries over to the SMS step's form.
        assertEquals(mobile, app.text("et_user_manage_reset_password_message_activity_input_userName"));
        app.click("tv_user_manage_reset_password_message_activity_getCheckCode");
        app.type("et_user_manage_reset_password_message_activity_input_checkCode", portal.lastSms);
        // Ends wherever the user's methods lead: the choice screen when a question or card is set,
        // otherwise straight to the commit screen, as the third reset test shows.
        app.click("tv_user_manage_reset_password_message_activity_enter");
    }

    private void commitNewPasswordAndLogin(String mobile, String password) {
        // Precondition: the caller has already reached the commit screen, either directly or
        // through a method screen.
        assertTrue(app.current() instanceof UserManageResetPasswordCommitActivity);
        app.type("et_user_manage_reset_password_commit_activity_input_userName", mobile);
        app.type("et_user_manage_reset_password_commit_activity_input_password1", password);
        app.type("et_user_manage_reset_password_commit_activity_input_password2", password);
        app.click("tv_user_manage_reset_password_commit_activity_enter");
        assertEquals("找回密码成功", app.latestToast());
        // A fresh login with the new password on the reset's terminal proves the change took
        // effect.
        login(mobile, password);
        assertEquals("登录成功", app.latestToast());
    }

    private PortalStore.User protectedUser(String mobile) {
        // A user with both a security question and a bound card, so the reset offers a choice; the
        // fields are set after addUser, so this relies on it returning the user object the store
        // keeps.
        PortalStore.User user = portal.store.addUser(mobile, "old");
        user.questionId = "2";
        user.questionTx = "您的小学名称？";
        user.questionAk = "育才";
        PortalStore.Card card = new PortalStore.Card();
        // Shown later in the spinner as 6228********5678: the first four and last four digits with
        // eight stars between.
        card.cardNo = "6228480000005678";
        card.bankNm = "农业银行";
        user.cards.add(card);
        return user;
    }

    @Test
    public void resetPasswordBySecurityQuestion() {
        protectedUser("13700000001");
        resetUpToTheMethod("13700000001");
        app.click("tv_user_manage_reset_password_choose_activity_question");
        assertEquals("您的小学名称？", app.text("user_manage_reset_password_question_activity_question"));
        app.type("et_user_manage_reset_password_question_activity_answer", "错");
        // A wrong answer keeps the question screen open; the right answer below moves on to the
        // commit screen.
        app.click("tv_user_manage_reset_password_question_activity_enter");
        assertEquals("安全问题答案错误", app.latestToast());
        app.type("et_user_manage_reset_password_question_activity_answer", "育才");
        app.click("tv_user_manage_reset_password_question_activity_enter");
        commitNewPasswordAndLogin("13700000001", "byquestion");
    }

    @Test
    public void resetPasswordByCardNumberPickedFromTheList() {
        protectedUser("13700000002");
        resetUpToTheMethod("13700000002");
        app.click("tv_user_manage_reset_password_choose_activity_cardNo");
        Spinner cards = (Spinner) app.view("spinner_user_manage_reset_password_cardlist_activity_cardlist");
        assertEquals("6228********5678", cards.getSelectedItem());
        // Differs from the bound card only in its last digit, so the whole number is compared, not
        // just the unmasked ends.
        app.type("et_user_manage_reset_password_cardlist_activity_cardno", "6228480000005679");
        app.click("tv_user_manage_reset_password_cardlist_activity_enter");
        assertEquals("卡号不匹配", app.latestToast());
        app.type("et_user_manage_reset_password_cardlist_activity_cardno", "6228480000005678");
        app.click("tv_user_manage_reset_password_cardlist_activity_enter");
        commitNewPasswordAndLogin("13700000002", "bycard");
    }

    @Test
    public void resetPasswordGoesStraightToTheNewPasswordWithoutOtherMethods() {
        // A plain user with neither question nor card, so the reset skips the choice screen
        // entirely.
        portal.store.addUser("13700000003", "old");
        resetUpToTheMethod("13700000003");
        commitNewPasswordAndLogin("13700000003", "straight");
    }

    @Test
    public void resetRefusesAWrongSmsCode() {
        portal.store.addUser("13700000004", "old");
        reader("CUP0400000001");
        app.launch(UserManageResetPasswordImageActivity.class);
        app.type("et_user_manage_reset_password_image_activity_input_userName", "13700000004");
        app.type("et_user_manage_reset_password_image_activity_input_checkcode", portal.lastCaptcha);
        app.click("tv_user_manage_reset_password_image_activity_enter");
        app.click("tv_user_manage_reset_password_message_activity_getCheckCode");
        // The same pick of a surely wrong code as in the registration test.
        app.type("et_user_manage_reset_password_message_activity_input_checkCode", portal.lastSms.equals("000000") ? "111111" : "000000");
        app.click("tv_user_manage_reset_password_message_activity_enter");
        assertEquals("短信验证码错误", app.latestToast());
        // A wrong code keeps the SMS screen open.
        assertTrue(app.current() instanceof UserManageResetPasswordMessageActivity);
    }

    @Test
    public void boundTerminalsCardsAndACardsTransactions() {
        login("13800000001", "pass1234");
        app.launch(UserManageActivity.class);
        app.click("ll_user_manage_user_terminal_manage");
        // The seed user has two bound terminals, and the seed serial is listed first.
        assertEquals("2", app.text("tv_terminal_manage_user_terminal_manage_activity_num"));
        ListView terms = (ListView) app.view("lv_terminal_manage_user_terminal_manage_activity_terms");
        // Builds the first row through the adapter to read its terminal id, since the list's rows
        // are not otherwise exposed.
        assertEquals(SEED_TERMINAL, ((TextView) terms.getAdapter().getView(0, null, terms)
                .findViewById(R.id.tv_terms_binded_list_item_termId)).getText().toString());
        app.clickItem("lv_terminal_manage_user_terminal_manage_activity_terms", 0);
        app.click("ll_terminal_manage_user_terminal_card_query");
        assertEquals("2", app.text("tv_user_manage_term_card_list_activity_cardNum"));
        // Opens the terminal's second card; its masked number and single supermarket transaction
        // come from the portal's seed data.
        app.clickItem("lv_user_manage_term_card_list_activity_cardlist", 1);
        assertEquals("6222********1234", app.text("tv_user_manage_card_trans_detail_activity_cardNo"));
        ListView transactions = (ListView) app.view("lv_user_manage_card_trans_detail_activity_translist");
        assertEquals(1, transactions.getAdapter().getCount());
        assertEquals("超市", ((TextView) transactions.getAdapter().getView(0, null, transactions)
                .findViewById(R.id.tv_card_trans_list_item_merchName)).getText().toString());
    }

    @Test
    public void unbindATerminalAfterConfirming() {
        PortalStore.User user = portal.store.addUser("13600000001", "pw1");
        // A user and terminal of this test's own, so unbinding cannot disturb the seed binding
        // that other tests read.
        portal.store.bind("CUP0500000001", user);
        reader("CUP0500000001");
        login("13600000001", "pw1");
        app.launch(UserManageUserTerminalManageHomeActivity.class);
        app.clickItem("lv_terminal_manage_user_terminal_manage_activity_terms", 0);
        app.click("tv_terminal_manage_user_terminal_unbinding");
        // As with logout, the negative button confirms.
        app.dialogButton("negative");
        assertEquals("解绑成功", app.latestToast());
        assertNull(portal.store.userOfTerminal("CUP0500000001"));
    }
}
