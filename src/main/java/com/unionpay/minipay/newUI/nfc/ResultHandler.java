/*
 * Handler that receives MiniPayVpnSession messages for NfcTransactionActivity and maps each JSON
 * result to a dialog, the secure keyboard, or a progress message. handleMessage acts on only one
 * message code, handleResult chooses the reaction from resultStatus and detailedCode, and
 * showProgress reuses the activity's single ProgressDialog. Each branch first dismisses that
 * progress dialog so that only one popup is visible at a time.
 */
package com.unionpay.minipay.newUI.nfc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class ResultHandler extends Handler{
	final NfcTransactionActivity activity;
	/**
	 * Gates showProgress; the dialog button listeners set it to true.
	 */
	boolean progressEnabled = true;
	
	ResultHandler(NfcTransactionActivity activity) {
		this.activity = activity;
	}

	/**
	 * Requires resultStatus, detailedCode and memo in the JSON; if any of them is missing or the
	 * text is not JSON, the exception is printed and nothing is shown.
	 */
	private void handleResult(String result)
	  {
	    try
	    {
	      JSONObject resultJson = new JSONObject(result);
	      int status = resultJson.getInt("resultStatus");
	      int code = resultJson.getInt("detailedCode");
	      String memo = resultJson.getString("memo");

	      // Under status 36864 only code 6 gets a reaction; other codes are ignored.
	      if (status == 36864) {
	        if (code == 6)
	        {
	          if (activity.progressDialog != null) {
	            activity.progressDialog.dismiss();
	          }
	          AlertDialog expired = new NoticeDialogBuilder(this, activity).setTitle("").setMessage(memo).setPositiveButton("确定", new EnableFlagListener(this)).create();
	          expired.show();
	        }
	      }
	      else if (status == 36866)
	      {
	        if (activity.progressDialog != null) {
	          activity.progressDialog.dismiss();
	        }
	        AlertDialog nfc_error = new WarningDialogBuilder(this, activity).setTitle("").setMessage(memo).setPositiveButton("确定", new EnableFlagAltListener(this)).create();
	        nfc_error.show();
	      }
	      else if (status == 36865)
	        if (code == 4)
	        {
	          if (activity.progressDialog != null) {
	        	  activity.progressDialog.dismiss();
	          }
	          // Code 4 hands over to the session's secure keyboard, and the entered PIN comes back
	          // through the activity's transform method.
	          activity.nfcReader.showSecureKeyboard();
	        }
	        else
	        {
	          if (code == 5)
	          {
	            if (activity.progressDialog != null) {
	            	activity.progressDialog.dismiss();
	            }
	            // Code 5 shows the memo reformatted by formatMemo, and confirming ends the reader
	            // interaction.
	            AlertDialog done = new PromptDialogBuilder(this, activity).setTitle("").setMessage(activity.formatMemo(memo)).setPositiveButton("确定", new ReaderStopListener(this)).create();
	            done.show();
	          }
	          else
	          {
	            // Any other code under status 36865 shows the memo as a progress message; statuses
	            // other than the three checked are ignored.
	            showProgress(memo);
	          }
	        }
	    }
	    catch (JSONException e)
	    {
	      e.printStackTrace();
	    }
	  }

	  private void showProgress(String message)
	  {
	    // The existing dialog is dismissed and reused rather than recreated, so only the first
	    // call builds it with style 1 and outside-touch cancel turned off.
	    if (this.progressEnabled)
	    {
	      if (activity.progressDialog != null) {
	    	  activity.progressDialog.dismiss();
	      }
	      if (activity.progressDialog == null)
	      {
	    	activity.progressDialog = new ProgressDialog(activity, 1);
	        activity.progressDialog.setCanceledOnTouchOutside(false);
	      }
	      activity.progressDialog.setMessage(message);
	      activity.progressDialog.show();
	    }
	  }

	  @Override
	  public void handleMessage(Message message)
	  {
	    switch (message.what)
	    {
	    default:
	      return;
	    // Integer.MIN_VALUE is the only message code handled, and its obj must be the JSON result
	    // string.
	    case -2147483648:
	      handleResult((String)message.obj);
	      return;
	    }
	  }
}
