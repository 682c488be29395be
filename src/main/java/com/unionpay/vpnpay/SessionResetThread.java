/*
 * On its own thread, clears the session's channel-ready flag and PIN block by writing the
 * session's fields directly, then asks the security channel for its status when one is set.
 */
package com.unionpay.vpnpay;

/**
 * Ends a trade of the session: closes the secure channel and forgets the PIN block.
 */
class SessionResetThread extends Thread
{
  final MiniPayVpnSession session;

  SessionResetThread(MiniPayVpnSession session)
  {
    this.session = session;
  }

  public void run()
  {
    this.session.channelReady = false;
    this.session.pinBlock = null;
    if (this.session.securityChannel != null)
      this.session.securityChannel.getStatus();
  }
}
