/*
 * Builds the crypto factory and secure channel in the background and initialises its key store. It
 * then sets initialized, which ChannelConnectThread polls before connecting.
 */
package com.unionpay.vpnpay;

import com.d.a.secchannel.CryptoFactory;

class SecurityInitThread extends Thread
{
  final MiniPayVpnSession session;

  SecurityInitThread(MiniPayVpnSession session)
  {
	  this.session = session;
  }

  public void run()
  {
    this.session.secureService = new CryptoFactory();
    this.session.securityChannel = CryptoFactory.create(this.session.activity.getApplicationContext());
    this.session.securityChannel.initKeyStore(0L);
    this.session.initialized = true;
  }
}
