/*
 * Adapter for a list of device strings stored through ArrayAdapter. Each row shows the string and
 * a second label, which is visible only when that string is in the set given at construction.
 */
package com.unionpay.minipay.newUI.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.unionpay.minipay.app.R;

import java.util.Set;

public class BtScanListAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    /**
     * Strings whose rows show the second label. They are matched by exact equality, and a null or
     * empty set means no row shows it.
     */
    private Set<String> mDevices;

    public BtScanListAdapter(Context context, int resource, int textViewResourceId, Set<String> devices) {
        super(context, resource, textViewResourceId);
        this.inflater = LayoutInflater.from(context);
        this.mDevices = devices;
    }

    private boolean isOwnDevice(String device) {
        if (this.mDevices == null || this.mDevices.isEmpty() || device == null || device.length() == 0) {
            return false;
        }
        for (String addr : this.mDevices) {
            if (device.equals(addr)) {
                return true;
            }
        }
        return false;
    }

    public void addDevice(String item) {
        super.add(item);
    }

    /**
     * Routes every add through addDevice. A non-String item throws ClassCastException.
     */
    public void add(Object object) {
        addDevice((String) object);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View deviceInformationRow = this.inflater.inflate(R.layout.bt_scan_list_item, null);
        ((TextView) deviceInformationRow.findViewById(R.id.tv_bt_scan_list_item_deviceName)).setText((CharSequence) super.getItem(position));
        TextView deviceMineTextView = deviceInformationRow.findViewById(R.id.tv_bt_scan_list_item_deviceMine);
        if (isOwnDevice((String) super.getItem(position))) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden label still keeps its space
            // in the row.
            deviceMineTextView.setVisibility(0);
        } else {
            deviceMineTextView.setVisibility(4);
        }
        return deviceInformationRow;
    }
}
