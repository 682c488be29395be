/*
 * Runnable that dispatches on the activity's requestType. "inquery_card_list" runs queryCardList,
 * "check_card_no" runs checkCardNo, and any other value runs neither. requestType must not be
 * null. The session manager is dismissed in every case, after the chosen call returns.
 */
package com.unionpay.minipay.newUI.UserManage;

class UserManageResetPasswordCardlistSubmitTask implements Runnable
{
	final UserManageResetPasswordCardlistActivity activity;
	
	UserManageResetPasswordCardlistSubmitTask(UserManageResetPasswordCardlistActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
	    // 检查包的类型
		if(activity.requestType.equals("inquery_card_list"))
	    {
	        // 获取卡号列表
	        activity.queryCardList();
	    }
	    else if(activity.requestType.equals("check_card_no"))
	    {
	        // 检查卡号
	        activity.checkCardNo();
	    }		
	        
	    // 关闭缓冲
	    activity.sessionManager.dismiss();
	}
}
