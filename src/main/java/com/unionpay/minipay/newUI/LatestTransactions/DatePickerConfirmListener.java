/*
 * Confirms the month picker dialog. A month later than the current one gets a toast and leaves the
 * dialog open. Otherwise the dialog closes and, if the year or month changed, the new date is
 * stored on the activity, the date label is rewritten and the list is reloaded.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.Toast;

import com.unionpay.minipay.newUI.ToastUtil;

import java.util.Calendar;

class DatePickerConfirmListener implements DialogInterface.OnClickListener
{
    final LatestTransactionsActivity activity;
    private final DatePicker picker;
    
    DatePickerConfirmListener(LatestTransactionsActivity activity, DatePicker picker)
    {
        this.activity = activity;
        this.picker = picker;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        int newYear = this.picker.getYear();
        int newMonth = this.picker.getMonth();
        int newDay = this.picker.getDayOfMonth();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        
        // DatePicker and Calendar both count months from 0, so they compare directly. Returning
        // here skips dialog.cancel(), which keeps the picker on screen.
        if (newYear > c.get(Calendar.YEAR)) {
            ToastUtil.showToast(this.activity, "请重新选择日期", Toast.LENGTH_LONG);
            return;
        }
        
        if (newYear == c.get(Calendar.YEAR) && newMonth > c.get(Calendar.MONTH)) {
            ToastUtil.showToast(this.activity, "请重新选择日期", Toast.LENGTH_LONG);
            return;
        }
        
        dialog.cancel();
        // Only year and month decide whether anything reloads; choosing another day in the same
        // month closes the dialog without storing that day.
        if ((newYear == this.activity.year) && (newMonth == this.activity.month)) {
            return;
        }
        
        this.activity.year = newYear;
        this.activity.month = newMonth;
        this.activity.day = newDay;
        
        // Adds 1 to the 0-based month for display, so month 4 is shown as 5月.
        this.activity.dateView.setText(new StringBuilder(String.valueOf(this.activity.year)).append("年")
            .append(this.activity.month + 1).append("月").toString());
        
        // The year, month and day fields are already updated when these three calls run, in this
        // order.
        this.activity.buildDateRange();
        this.activity.resetCounts();
        this.activity.refreshList();
    }
}
