/*
 * Shows a read-only transfer-fee screen. onCreate inflates the layout, then initViews sets up the
 * header: its title image, and a back button that closes the screen. It then bolds four labels and
 * builds the fee table in code from a hard-coded string array, one row per entry, with the first
 * entry as the header row.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.unionpay.minipay.app.R;

public class TransactionTransferFeeActivity extends Activity {

	/**
	 * The null check lets a layout without one of these labels be skipped instead of crashing;
	 * bold comes from the paint's fake-bold flag, so it does not depend on the typeface.
	 */
	private void setBoldText(TextView tv) {
		if (tv != null) {
			tv.getPaint().setFakeBoldText(true);
		}
	}

	private void initViews() {
		// The back button and title image are looked up inside the header view, so their ids are
		// resolved within that subtree only.
		View header = findViewById(R.id.transaction_transfer_fee_activity_header);
		View back_imgbtn = (View) header
				.findViewById(R.id.btn_activity_header_back);
		ImageView title_img = (ImageView) header
				.findViewById(R.id.iv_activity_header_title);
		title_img.setImageResource(R.drawable.bg_title_transfer);

		back_imgbtn.setOnClickListener(backClickListener);

		setBoldText((TextView) findViewById(R.id.transaction_transfer_fee_activity_title));
		setBoldText((TextView) findViewById(R.id.transaction_transfer_fee_activity_notice));
		setBoldText((TextView) findViewById(R.id.transaction_transfer_fee_activity_limit));
		setBoldText((TextView) findViewById(R.id.transaction_transfer_fee_activity_time));

		fillFeeTable();

	}

	private void fillFeeTable() {
		TableLayout t = findViewById(R.id.transaction_transfer_fee_activity_tablelayout);
		t.setStretchAllColumns(true);
		String[][] contents = { { "人民币", "转账手续费" },
				{ "2千元(含)以下", "不超过2元" }, { "2千元以上至5千元(含)", "不超过5元" }, { "5千元以上至1万元(含)", "不超过10元" },
				{ "1万元以上至5万元(含)", "不超过15元" },
				{ "5万元以上\n", "不超过转账金额的\n0.03%，且最高收费50元" }, };

		for (int i = 0; i < contents.length; i++) {
			TableRow row = new TableRow(this);
			row.setBackgroundColor(Color.rgb(222, 220, 210));
			// The column count comes from the header row, so every row must have at least two
			// entries; a shorter row would throw ArrayIndexOutOfBoundsException. Six rows of two
			// give a 6x2 table.
			for (int col = 0; col < contents[0].length; col++) {
				TextView cell = new TextView(this);
				cell.setBackgroundResource(R.drawable.shapee);
				cell.setText(contents[i][col]);
				cell.setGravity(Gravity.CENTER);
				cell.setTextColor(getResources().getColor(R.color.black));
				row.addView(cell);
			}
			t.addView(row, new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}

	}

	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initViews, otherwise findViewById returns null.
		setContentView(R.layout.transaction_transfer_fee_activity);
		initViews();
	}

}
