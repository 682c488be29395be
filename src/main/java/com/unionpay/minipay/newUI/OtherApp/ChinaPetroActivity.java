/*
 * Screen with a fixed layout and a branded title header whose back button closes it. The header
 * views are looked up only after the layout is set.
 */
package com.unionpay.minipay.newUI.OtherApp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.unionpay.minipay.app.R;

public class ChinaPetroActivity extends Activity
{
    private View.OnClickListener backListener = new ChinaPetroBackListener(this);

    private void initViews()
    {
        View titleView = findViewById(R.id.chinapetro_activity_header);
        titleView.findViewById(R.id.btn_activity_header_back).setOnClickListener(this.backListener);
        
        ImageView header = titleView.findViewById(R.id.iv_activity_header_title);
        header.setImageResource(R.drawable.bg_title_chinapetro_small);
    }
    
    @Override
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        // setContentView must come before initViews, because findViewById there searches this
        // layout.
        setContentView(R.layout.chinapetro_activity);
        initViews();
    }
}
