/*
 * Ignores the message contents: any message initialises UrlBuilder and reports -9999 to the
 * LoginManager, the same as message 1000 in LoginMessageHandler.
 */
package com.fenbelix.gongfushaonv.network;

import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.db.UrlBuilder;

final class ResultHandler extends Handler
{
  ResultHandler(LoginManager loginManager)
  {
    super();
    this.loginManager = loginManager;
  }

  final LoginManager loginManager;
  @Override
  public final void handleMessage(Message msg)
  {
    UrlBuilder.init(this.loginManager.context);
    this.loginManager.onLoginResult(-9999);
  }
}
