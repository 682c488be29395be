/*
 * Builds the layout chooser screen from the application's current lrTheme value. Clicks are handed
 * to a shared listener, which flips that flag and restyles the buttons. When the screen stops, the
 * flag is written to the "home_theme" preferences under "LRTheme".
 */
package com.unionpay.minipay.newUI.SetupManage;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;

/**
 * Lets the user choose between the lr and ud layouts. The choice lives in the application's
 * lrTheme flag and is saved when the screen stops.
 */
public class SetupManageInterfaceActivity extends Activity
{
  /**
   * Package-visible so the click listener can read and set lrTheme.
   */
  CommonApplication app;
  private View.OnClickListener clickListener = new SetupInterfaceClickListener(this);
  /**
   * Package-visible so the listener can restyle both buttons when the choice changes.
   */
  TextView lrButton;
  TextView udButton;
  private SharedPreferences prefs;

  private void initViews()
  {
    // Both prefs and app are set here, and onStop relies on them, so initViews has to run in
    // onCreate before the screen can stop.
    this.prefs = getSharedPreferences("home_theme", MODE_PRIVATE);
    this.app = ((CommonApplication)getApplication());

    findViewById(R.id.setup_activity_interface_header).findViewById(R.id.btn_activity_header_back).setOnClickListener(this.clickListener);
    ((ImageView)findViewById(R.id.iv_activity_header_title)).setImageResource(R.drawable.bg_title_setting);

    this.lrButton = ((TextView)findViewById(R.id.tv_setup_manage_interface_lr));
    this.lrButton.setOnClickListener(this.clickListener);
    this.udButton = ((TextView)findViewById(R.id.tv_setup_manage_interface_ud));
    this.udButton.setOnClickListener(this.clickListener);

    // The starting highlight follows the in-memory flag, not the saved preference, so it matches
    // whatever the listener last set. For example, a true flag shows lr as in use and ud as
    // selectable.
    if (this.app.isLrTheme())
    {
      this.lrButton.setText(R.string.using);
      this.lrButton.setBackgroundResource(R.drawable.bg_button_normal);
      this.udButton.setText(R.string.use);
      this.udButton.setBackgroundResource(R.drawable.bg_submit_pressed_grey);
      return;
    }
    this.udButton.setText(R.string.using);
    this.udButton.setBackgroundResource(R.drawable.bg_button_normal);
    this.lrButton.setText(R.string.use);
    this.lrButton.setBackgroundResource(R.drawable.bg_submit_pressed_grey);
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.setup_manage_interface_activity);

    initViews();
  }

  /**
   * The flag is saved on every stop, even if it did not change.
   */
  protected void onStop()
  {
    super.onStop();
    SharedPreferences.Editor localEditor = this.prefs.edit();
    localEditor.putBoolean("LRTheme", this.app.isLrTheme());
    // commit writes synchronously, so the value is saved before onStop returns.
    localEditor.commit();
  }
}
