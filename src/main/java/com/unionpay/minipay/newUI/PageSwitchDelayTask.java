/*
 * Runnable that fetches the conversation key for its construction-time page id, then starts the
 * activity's session manager.
 */
package com.unionpay.minipay.newUI;

class PageSwitchDelayTask implements Runnable {

	private final int pageId;

	final HomeActivity activity;
	
	PageSwitchDelayTask(HomeActivity homeActivity, int intent) {
		this.activity = homeActivity;
		pageId = intent;
	}

	@Override
	public void run() {
		activity.fetchConversationKey(pageId);
		activity.sessionManager.start();
	
	}

	
 }
