/*
 * Checks the typed card tail against the card id read when the button is pressed, then sends
 * message 8 to accept or message 15 to abort.
 */
package com.unionpay.minipay.newUI.TerminalManage;

import android.content.DialogInterface;
import android.widget.Toast;

import com.unionpay.minipay.newUI.ToastUtil;

class CardTailConfirmListener implements DialogInterface.OnClickListener {

	private final TerminalManageBTActivity activity;

	CardTailConfirmListener(TerminalManageBTActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String inputCardTail = activity.cardTailInput.getText().toString();
		if (!inputCardTail.equals("")) {
			// Read again here, so a card removed after the dialog opened gives null.
			String termId = activity.readCardId();
			if (termId == null) {
				ToastUtil.showToast(activity, "请插入卡片", Toast.LENGTH_LONG);
				activity.cardHandler.obtainMessage(15).sendToTarget();
			} else {
				// Needs exactly four characters matching the end of the id: for an id ending in
				// 1234, the input 1234 passes and 234 fails.
				if (inputCardTail.length() == 4 && termId.endsWith(inputCardTail)) {
					activity.cardHandler.obtainMessage(8).sendToTarget();
				} else {
					ToastUtil.showToast(activity, "卡号后四位不一致", Toast.LENGTH_LONG);
					activity.cardHandler.obtainMessage(15).sendToTarget();
				}
				dialog.dismiss();
			}
		} else {
			ToastUtil.showToast(activity, "请输入卡号后四位", Toast.LENGTH_LONG);
			activity.cardHandler.obtainMessage(15).sendToTarget();
		}
	}

}
