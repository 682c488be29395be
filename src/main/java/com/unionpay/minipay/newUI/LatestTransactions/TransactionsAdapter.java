/*
 * Adapts a list of latest-transaction records into rows of the transactions list. Each row shows a
 * time reformatted from a 14-character stamp, the amount, the merchant name, the currency and a
 * Chinese label that transTypeName picks for the numeric type code. The list is held by reference
 * and can be swapped with setTransactions.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.user.model.DataGetLatestTransaction;

import java.util.ArrayList;

public class TransactionsAdapter extends BaseAdapter {
	private ArrayList<DataGetLatestTransaction> transactions;
	private Context context;
	private LayoutInflater inflater;

	public TransactionsAdapter(Context context,
			ArrayList<DataGetLatestTransaction> transactions) {
		super();
		this.transactions = transactions;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Maps the codes "1" to "16" to fixed Chinese labels by exact string comparison. Null and any
	 * other code, such as "0" or " 5", give an empty string.
	 */
	private String transTypeName(String code) {
		return code == null ? "" : (code.equals("1") ? "终端注册"
				: (code.equals("2") ? "电子现金脱机查询"
						: (code.equals("3") ? "电子现金指定账户圈存"
								: (code.equals("4") ? "金融IC卡联机余额查询"
										: (code.equals("5") ? "金融IC卡联机消费"
												: (code.equals("6") ? "绑定IC卡"
														: (code.equals("7") ? "解绑终端"
																: (code.equals("8") ? "卡片交易明细"
																		: (code.equals("9") ? "转账"
																				: (code.equals("10") ? "信用卡还款"
																						: (code.equals("11") ? "信用卡账单查询"
																								: (code.equals("12") ? "信用卡额度调整"
																										: (code.equals("13") ? "公共事业账单缴费"
																												: (code.equals("14") ? "多应用平台下载应用"
																														: (code.equals("15") ? "下载优惠券和电子票"
																																: (code.equals("16") ? "粤通卡交易" : ""))))))))))))))));
	}

	public ArrayList<DataGetLatestTransaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(
			ArrayList<DataGetLatestTransaction> transactions) {
		// Replaces only the list reference. It does not call notifyDataSetChanged itself.
		this.transactions = transactions;
	}

	@Override
	public int getCount() {
		return transactions.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply the positions.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call without a parent, so the view argument passed in is
		// not reused.
		View lineView = inflater.inflate(R.layout.latest_trans_listitem, null);
		if (lineView != null) {
			TextView dateView = (TextView) lineView
					.findViewById(R.id.tv_latest_trans_listitem_date);
			TextView amountView = (TextView) lineView
					.findViewById(R.id.tv_latest_trans_listitem_amount);
			TextView nameView = (TextView) lineView
					.findViewById(R.id.tv_latest_trans_listitem_merchName);
			TextView typeView = (TextView) lineView
					.findViewById(R.id.tv_latest_trans_listitem_transType);
			TextView currencyView = (TextView) lineView
					.findViewById(R.id.tv_latest_trans_listitem_currency);
			DataGetLatestTransaction bean = transactions.get(position);
			// transTime is read as yyyyMMddHHmmss. Its first 14 characters become yyyy/MM/dd
			// HH:mm:ss and anything after them is ignored. A null or shorter value leaves the date
			// view as inflated.
			if (bean.getTransTime() != null && bean.getTransTime().length() >= 14) {
				String time = "";
				time += bean.getTransTime().substring(0, 4);
				time += "/";
				time += bean.getTransTime().substring(4, 6);
				time += "/";
				time += bean.getTransTime().substring(6, 8);
				time += " ";
				time += bean.getTransTime().substring(8, 10);
				time += ":";
				time += bean.getTransTime().substring(10, 12);
				time += ":";
				time += bean.getTransTime().substring(12, 14);
				dateView.setText(time);
			}
			amountView.setText(bean.getTransAmount());
			nameView.setText(bean.getMchntName());
			// The type view shows the label rather than the raw code, so an unknown code appears
			// empty.
			typeView.setText(this.transTypeName(bean.getTransTp()));
			currencyView.setText(bean.getTransCurr());
		}
		return lineView;
	}
}
