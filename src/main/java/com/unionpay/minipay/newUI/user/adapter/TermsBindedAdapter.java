/*
 * Lists bound terminals by serial. A row whose serial equals the app's session token is drawn in
 * red. Each row that has a serial becomes clickable and passes that serial through its view tag to
 * TermsBindedClickListener.
 */
package com.unionpay.minipay.newUI.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.minipay.app.R;
import com.unionpay.minipay.newUI.CommonApplication;
import com.unionpay.minipay.newUI.user.model.DataGetTermsBinded;

import java.util.ArrayList;

public class TermsBindedAdapter extends BaseAdapter {
	Activity activity;
	/**
	 * Cast from the activity's Application, so the host app must be a CommonApplication or the
	 * constructor throws ClassCastException.
	 */
	private CommonApplication app;
	private LayoutInflater inflater;
	private ArrayList<DataGetTermsBinded> terms;
	private View.OnClickListener clickListener = new TermsBindedClickListener(this);
	
	public TermsBindedAdapter(Activity activity, ArrayList<DataGetTermsBinded> terms) {
		this.activity = activity;
		this.terms = terms;
		this.inflater = LayoutInflater.from(activity);
		this.app = (CommonApplication)activity.getApplication();
	}
	
	public int getCount() {
		return terms.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		convertView = inflater.inflate(R.layout.terms_binded_list_item, null);
		if (convertView != null) {
			TextView txtViewTermId = convertView.findViewById(R.id.tv_terms_binded_list_item_termId);
			String termSn = terms.get(position).getTermSn();
			// Rows with a null serial keep the layout's defaults and get no click listener.
			if (termSn != null) {
				txtViewTermId.setText(termSn);
				
				String sessionToken = app.getSessionToken();
				// Checked on every getView; e.g. with token "T1" only the row whose serial is "T1"
				// is highlighted.
				if (sessionToken != null && sessionToken.equals(termSn)) {
					TextView txtViewTermTitle = convertView.findViewById(R.id.tv_terms_binded_list_item_termTitle);
					// 0xFFFF0000 is opaque red in ARGB.
					txtViewTermTitle.setTextColor(0xFFFF0000);
					txtViewTermId.setTextColor(0xFFFF0000);
				}
				
				LinearLayout ll = convertView.findViewById(R.id.ll_terms_binded_list_item_device);
				// Plain setTag without a key, which TermsBindedClickListener reads back with
				// getTag().
				ll.setTag(termSn);
				ll.setOnClickListener(clickListener);
				
				
			}
		}
		return convertView;
	}

}
