/*
 * A settings screen that shows the installed package's version. onCreate inflates the layout, and
 * then initViews wires the header's back button to the click listener, sets the header title image
 * and formats the version name into the text view.
 */
package com.unionpay.minipay.newUI.SetupManage;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.unionpay.minipay.app.R;

/**
 * Shows the version of the installed package under the shared settings header.
 */
public class SetupManageVersionActivity extends Activity
{
  private SetupVersionClickListener clickListener = new SetupVersionClickListener(this);

  private void initViews()
  {
    // The back button is looked up inside the header view, so the lookup stays within this header.
    findViewById(R.id.setup_activity_version_header).findViewById(R.id.btn_activity_header_back).setOnClickListener(this.clickListener);
    ((ImageView)findViewById(R.id.iv_activity_header_title)).setImageResource(R.drawable.bg_title_setting);

    String versionName;
    try
    {
      versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      // If the package info is missing, the text is still formatted, with an empty version.
      versionName = "";
    }
    ((TextView)findViewById(R.id.tv_setup_manage_version)).setText(getString(R.string.version_format, versionName));
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.setup_manage_version_activity);

    // Runs after setContentView, because the views it looks up exist only once the layout is
    // inflated.
    initViews();
  }
}
