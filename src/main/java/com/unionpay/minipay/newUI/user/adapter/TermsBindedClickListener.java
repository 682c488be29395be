/*
 * Opens the terminal management screen for a tapped terminal row, passing the serial from the view
 * tag as termId_binded, and then finishes the list activity.
 */
package com.unionpay.minipay.newUI.user.adapter;

import android.content.Intent;
import android.view.View;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.UserManage.UserManageUserTerminalManageActivity;

class TermsBindedClickListener implements View.OnClickListener {
	TermsBindedClickListener(TermsBindedAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_terms_binded_list_item_device:
			// TermsBindedAdapter sets this tag only on rows with a non-null serial.
			String termSn = (String)v.getTag();
			
			Intent intent = new Intent(adapter.activity, UserManageUserTerminalManageActivity.class);
			if (termSn != null)
				intent.putExtra("termId_binded", termSn);
			
			adapter.activity.startActivity(intent);
			adapter.activity.finish();
		}
	}

	final TermsBindedAdapter adapter;
	
}
