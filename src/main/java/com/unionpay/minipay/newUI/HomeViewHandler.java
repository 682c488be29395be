/*
 * Handler that switches the home screen's terminal-management area between a USB prompt and the
 * terminal controls, and sets that area's label, based on message codes 1 to 4. Every case updates
 * both the layout_1 and layout_2 views so either home layout stays consistent. Other codes are
 * ignored.
 */
package com.unionpay.minipay.newUI;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.unionpay.minipay.app.R;

/**
 * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
 * creates it and must be created on a thread that has one.
 */
class HomeViewHandler extends Handler {

	final HomeActivity activity;

    HomeViewHandler(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 1:
			//隐藏USB提示界面
			activity.ll_home_layout_1_terminal_manage_usb.setVisibility(View.GONE);
			activity.ll_home_layout_2_terminal_manage_usb.setVisibility(View.GONE);
			// The application's main handler may be absent, so message 4 is forwarded only when
			// one exists.
			if(activity.application.getMainHandler()!=null){
				//向主线程发送4事件
	        	 	   activity.application.getMainHandler().obtainMessage(4).sendToTarget();			
			}
			//显示终端功能界面
			activity.ll_home_layout_1_terminal_manage.setVisibility(View.VISIBLE);
			activity.ll_home_layout_2_terminal_manage.setVisibility(View.VISIBLE);

			break;
		case 2:
			//显示USB提示界面，隐藏终端功能界面
			activity.ll_home_layout_1_terminal_manage_usb.setVisibility(View.VISIBLE);
			activity.ll_home_layout_2_terminal_manage_usb.setVisibility(View.VISIBLE);
			activity.ll_home_layout_1_terminal_manage.setVisibility(View.GONE);
			activity.ll_home_layout_2_terminal_manage.setVisibility(View.GONE);
			

			break;	
			// Codes 3 and 4 only change the label text and leave visibility as it is.
			case 3:
				((TextView) activity.ll_home_layout_1_terminal_manage.findViewById(R.id.tv_home_layout_1_terminal_manage)).setText("当前终端");
				((TextView) activity.ll_home_layout_2_terminal_manage.findViewById(R.id.tv_home_layout_2_terminal_manage)).setText("当前终端");
				break;	
				case 4:
					((TextView) activity.ll_home_layout_1_terminal_manage.findViewById(R.id.tv_home_layout_1_terminal_manage)).setText("终端管理");
					((TextView) activity.ll_home_layout_2_terminal_manage.findViewById(R.id.tv_home_layout_2_terminal_manage)).setText("终端管理");
					break;	
	
		}
	}
}
