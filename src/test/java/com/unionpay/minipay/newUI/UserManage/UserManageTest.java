package com.unionpay.minipay.newUI.UserManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.unionpay.minipay.AppDriver;
import com.unionpay.minipay.newUI.CommonApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class UserManageTest {

    private static final String TERMINAL = "CUP0100000001";

    private final AppDriver app = new AppDriver();
    private PortalServer portal;

    @Before
    public void connect() throws Exception {
        portal = PortalServer.startOnce();
        // What the reader code does once it has read the terminal's serial.
        CommonApplication.getInstance().setSessionToken(TERMINAL);
        CommonApplication.getInstance().setReady(true);
        app.fetchConversationKey();
    }

    @Test
    public void loginWithThePrefilledNameShowsTheUserInTheMenu() {
        app.launch(UserManageActivity.class);
        app.click("ll_user_manage_login");
        assertEquals("13800000001", app.text("et_user_manage_login_activity_input_userName"));
        assertNotNull(((ImageView) app.view("iv_user_manage_login_activity_checkcode")).getDrawable());
        app.type("et_user_manage_login_activity_input_password", "pass1234");
        app.type("et_user_manage_login_activity_input_checkcode", portal.lastCaptcha);
        app.click("tv_user_manage_login_activity_login");
        assertEquals("登录成功", app.latestToast());

        app.launch(UserManageActivity.class);
        assertEquals(View.VISIBLE, app.view("ll_user_manage_logout").getVisibility());
        assertEquals("(当前用户:13800000001)", app.text("tv_user_manage_logout_title"));
    }
}
