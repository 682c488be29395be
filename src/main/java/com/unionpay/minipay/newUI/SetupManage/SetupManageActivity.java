/*
 * Settings menu screen. Each row and the header back button share one click listener, which
 * finishes the screen, opens a sub-screen, or shows a placeholder toast.
 */
package com.unionpay.minipay.newUI.SetupManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.unionpay.minipay.app.R;

public class SetupManageActivity extends Activity
{
  /**
   * The listener is built during field initialisation, before onCreate, but it only keeps a
   * reference to this activity and uses it when a click arrives.
   */
  private View.OnClickListener clickListener = new SetupManageClickListener(this);
  private LinearLayout interfaceLayout;
  private LinearLayout versionLayout;
  private LinearLayout paramSetupLayout;
  private LinearLayout moreLayout;
  private LinearLayout aboutLayout;
  /**
   * Written by the click listener each time it opens a sub-screen, and read back straight away to
   * start it.
   */
  Intent intent;

  /**
   * Must run after setContentView, since every lookup here reads the inflated layout.
   */
  private void initViews()
  {
    // The back button is looked up inside the header view, so the same button id can appear in
    // other included headers without a clash.
    findViewById(R.id.setup_activity_header).findViewById(R.id.btn_activity_header_back).setOnClickListener(this.clickListener);
    ((ImageView)findViewById(R.id.iv_activity_header_title)).setImageResource(R.drawable.bg_title_setting);

    this.interfaceLayout = ((LinearLayout)findViewById(R.id.ll_setup_activity_interface));
    this.versionLayout = ((LinearLayout)findViewById(R.id.ll_setup_activity_version));
    this.paramSetupLayout = ((LinearLayout)findViewById(R.id.ll_setup_activity_param_setup));
    this.moreLayout = ((LinearLayout)findViewById(R.id.ll_setup_activity_more));
    this.aboutLayout = ((LinearLayout)findViewById(R.id.ll_setup_activity_about));

    // All five rows share one listener, which tells them apart by view id.
    this.interfaceLayout.setOnClickListener(this.clickListener);
    this.versionLayout.setOnClickListener(this.clickListener);
    this.paramSetupLayout.setOnClickListener(this.clickListener);
    this.moreLayout.setOnClickListener(this.clickListener);
    this.aboutLayout.setOnClickListener(this.clickListener);
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.setup_manage_activity);

    initViews();
  }
}
