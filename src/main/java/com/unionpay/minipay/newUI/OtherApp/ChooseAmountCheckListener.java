/*
 * Keeps the amount field in step with four preset radio buttons. Checking one copies that button's
 * label into the activity's amount input, where the charge confirmation later reads it.
 */
package com.unionpay.minipay.newUI.OtherApp;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.unionpay.minipay.app.R;

/**
 * The four buttons are passed in by the owning activity, and each one is matched to a fixed radio
 * id.
 */
class ChooseAmountCheckListener
  implements RadioGroup.OnCheckedChangeListener
{
  private final RadioButton amountButton1;
  private final RadioButton amountButton2;
  private final RadioButton amountButton3;
  private final RadioButton amountButton4;
  final YueTongCardActivity activity;

  ChooseAmountCheckListener(YueTongCardActivity paramYueTongCardActivity, RadioButton amountButton1, RadioButton amountButton2, RadioButton amountButton3, RadioButton amountButton4)
  {
    this.activity = paramYueTongCardActivity;
    this.amountButton1 = amountButton1;
    this.amountButton2 = amountButton2;
    this.amountButton3 = amountButton3;
    this.amountButton4 = amountButton4;
  }

  public void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt)
  {
    switch (paramInt)
    {
    // Any other checked id, including the -1 a RadioGroup reports when cleared, leaves the amount
    // text unchanged.
    default:
      return;
    case R.id.rb_input_ec_amount_chooseAmount1:
      this.activity.amountInput.setText(this.amountButton1.getText().toString());
      return;
    case R.id.rb_input_ec_amount_chooseAmount2:
      this.activity.amountInput.setText(this.amountButton2.getText().toString());
      return;
    case R.id.rb_input_ec_amount_chooseAmount3:
      this.activity.amountInput.setText(this.amountButton3.getText().toString());
      return;
    // This case has no body of its own and drops out of the switch to the line below. That line is
    // reached only for the fourth button, since every other path returns first.
    case R.id.rb_input_ec_amount_chooseAmount4:
    }
    this.activity.amountInput.setText(this.amountButton4.getText().toString());
  }
}
