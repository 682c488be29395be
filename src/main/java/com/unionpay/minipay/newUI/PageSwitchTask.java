/*
 * Runnable that fetches the conversation key for the page id given at construction and then starts
 * the activity's session manager.
 */
package com.unionpay.minipay.newUI;

class PageSwitchTask implements Runnable {

    private final int pageId;

    final HomeActivity activity;

    PageSwitchTask(HomeActivity homeActivity, int intent) {
        this.activity = homeActivity;
        pageId = intent;
    }

    @Override
	public void run() {
		activity.fetchConversationKey(pageId);
		activity.sessionManager.start();
	}
}
