/*
 * Exercises the settings screens: the choice between two home layouts, which is kept in the
 * home_theme preferences under LRTheme, the version screen, and rows that only raise a toast. A
 * choice made on the interface screen is saved when the user leaves it, so each test goes back
 * before it reads preferences or reopens the screen. The home screen reads the saved flag back
 * when it launches. Robolectric gives every test a fresh application, so preferences start empty.
 */
package com.unionpay.minipay.newUI.SetupManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.unionpay.minipay.AppDriver;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupManageTest {

    private final AppDriver app = new AppDriver();

    /**
     * This is the same preferences file the app writes, so reading it after back() shows what was
     * saved on leaving.
     */
    private SharedPreferences theme() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("home_theme", Context.MODE_PRIVATE);
    }

    @Test
    public void chosenLayoutIsKeptWhenTheChoiceIsReopened() {
        app.launch(SetupManageActivity.class);
        app.click("ll_setup_activity_interface");
        app.click("tv_setup_manage_interface_lr");
        app.click("btn_activity_header_back");
        app.click("ll_setup_activity_interface");
        // The labels are read after the screen is reopened, so they come from saved state and not
        // from the view that was just clicked.
        assertEquals("使用中", app.text("tv_setup_manage_interface_lr"));
        assertEquals("使用", app.text("tv_setup_manage_interface_ud"));

        app.click("tv_setup_manage_interface_ud");
        // System back must save the choice just as the header back button does.
        app.back();
        app.click("ll_setup_activity_interface");
        assertEquals("使用", app.text("tv_setup_manage_interface_lr"));
        assertEquals("使用中", app.text("tv_setup_manage_interface_ud"));
    }

    @Test
    public void choiceIsSavedOnLeavingAndReadBackOnTheNextOpening() {
        app.launch(SetupManageInterfaceActivity.class);
        app.click("tv_setup_manage_interface_lr");
        app.back();
        // With a default of false, this passes only if true was actually written.
        assertTrue(theme().getBoolean("LRTheme", false));

        // A new process starts with the saved choice: the home screen reads it back and shows that layout.
        CommonApplication.getInstance().setLrTheme(false);
        app.launch(HomeActivity.class);
        // The second home layout is shown only if the saved flag was read back as true.
        assertEquals(View.VISIBLE, app.view("home_layout_2").getVisibility());
        app.launch(SetupManageInterfaceActivity.class);
        assertEquals("使用中", app.text("tv_setup_manage_interface_lr"));
        app.click("tv_setup_manage_interface_ud");
        app.back();
        // Here the default is true, so only a written false passes.
        assertFalse(theme().getBoolean("LRTheme", true));
    }

    @Test
    public void versionScreenShowsThePackageVersion() throws Exception {
        app.launch(SetupManageActivity.class);
        app.click("ll_setup_activity_version");
        // The expected text is built from the package manager at run time, so it follows whatever
        // version the package declares.
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        assertEquals("版本 " + version, app.text("tv_setup_manage_version"));
        app.click("btn_activity_header_back");
        assertTrue(app.current() instanceof SetupManageActivity);
    }

    @Test
    public void rowsWithoutAScreenShowComingSoon() {
        app.launch(SetupManageActivity.class);
        // Each of these rows must raise the toast and leave the user on the settings screen.
        for (String row : new String[] {"ll_setup_activity_param_setup", "ll_setup_activity_more", "ll_setup_activity_about"}) {
            app.click(row);
            assertEquals("敬请期待", app.latestToast());
            assertTrue(app.current() instanceof SetupManageActivity);
        }
    }
}
