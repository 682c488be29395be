/*
 * Shows or hides a list row's delete action on horizontal swipes in the transfer-info ListView. On
 * ACTION_DOWN it stores the touch point. On ACTION_UP it maps the down and up points to list
 * positions and, based on the horizontal distance, toggles the row's delete, enter and checkbox
 * views.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.unionpay.minipay.app.R;

class SwipeTouchListener implements View.OnTouchListener {
	
	final TransactionTransferInfoActivity activity;
	
	float downX, downY;
	
	SwipeTouchListener(TransactionTransferInfoActivity activity) {
		this.activity = activity;
		downX = 0;
		downY = 0;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float upX = event.getX();
			float upY = event.getY();

			int firstVisibleItem = ((ListView) v).pointToPosition((int) downX,
					(int) downY);
			int lastVisibleItem = ((ListView) v).pointToPosition((int) upX,
					(int) upY);

			// 列表位置换算为可见子项下标
			View clickView = ((ListView) v).getChildAt(firstVisibleItem
					- ((ListView) v).getFirstVisiblePosition());
			// pointToPosition returns -1 when the down point is not on a row, so getChildAt gets a
			// negative index, returns null, and the event is ignored.
			if (clickView == null) {
				break;
			}

			TextView delView = (TextView) clickView
					.findViewById(R.id.tv_transfer_info_list_item_delete);
			TextView enterView = (TextView) clickView
					.findViewById(R.id.tv_transfer_info_list_item_enter);
			CheckBox checkBox = (CheckBox) clickView
					.findViewById(R.id.cb_transfer_info_list_item_check);

			// Only horizontal travel counts: a move of more than 50 pixels either way is a swipe,
			// for example down at x=300 and up at x=240. Vertical distance is ignored.
			if (upX - downX > 50 || downX - upX > 50) {

				// A swipe that ends on a different row from the one it started on resets the row,
				// the same as a short tap.
				if (firstVisibleItem != lastVisibleItem) {
					
					delView.setVisibility(View.GONE);
					enterView.setVisibility(View.INVISIBLE);
					checkBox.setChecked(false);

				} else {
					
					delView.setVisibility(View.VISIBLE);
					enterView.setVisibility(View.GONE);
					checkBox.setChecked(false);

				}
			} else {
				
				delView.setVisibility(View.GONE);
				enterView.setVisibility(View.INVISIBLE);
				checkBox.setChecked(false);

			}
			break;
		default:
			break;
		}
		// 当返回值为true时点击事件不回弹，返回值为false时点击事件回弹，所以设定值为false。
		return false;
	}

}
