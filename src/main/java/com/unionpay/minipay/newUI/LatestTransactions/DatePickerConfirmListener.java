package com.unionpay.minipay.newUI.LatestTransactions;

import android.content.DialogInterface;
import android.widget.DatePicker;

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
        
        if (newYear > c.get(Calendar.YEAR)) {
            ToastUtil.showToast(this.activity, "请重新选择日期", 1);
            return;
        }
        
        if (newYear == c.get(Calendar.YEAR) && newMonth > c.get(Calendar.MONTH)) {
            ToastUtil.showToast(this.activity, "请重新选择日期", 1);
            return;
        }
        
        dialog.cancel();
        if ((newYear == this.activity.selectedYear) && (newMonth == this.activity.selectedMonth)) {
            return;
        }
        
        this.activity.selectedYear = newYear;
        this.activity.selectedMonth = newMonth;
        this.activity.selectedDay = newDay;
        
        this.activity.dateView.setText(new StringBuilder(String.valueOf(this.activity.selectedYear)).append("年")
            .append(this.activity.selectedMonth + 1).append("月").toString());
        
        this.activity.resetPaging();
        this.activity.clearTransactions();
        this.activity.refresh();
    }
}
