/*
 * Shows a short toast centered both horizontally and vertically on screen, with zero offsets.
 */
package com.unionpay.minipay.newUI;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil { 

     
    public static void showToast(Context context, CharSequence text, int duration) { 
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT); 
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }    
 
    
}
