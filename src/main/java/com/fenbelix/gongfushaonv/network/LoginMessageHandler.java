/*
 * Handles the login thread's messages on the thread whose Looper was current when it was created.
 * What 1000 marks a 201 login reply: UrlBuilder is initialised and -9999 is reported to the
 * LoginManager. Any other value, such as 1001 from LoginThread, shows the login dialog instead.
 */
package com.fenbelix.gongfushaonv.network;

import android.os.Handler;
import android.os.Message;

import com.fenbelix.gongfushaonv.db.UrlBuilder;

final class LoginMessageHandler extends Handler
{

  LoginMessageHandler(LoginManager loginManager)
  {
    super();
    this.loginManager = loginManager;
  }

  final LoginManager loginManager;
  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      this.loginManager.ensureLoginDialog();
      this.loginManager.loginDialog.show();
      break;
    case 1000:
      LoginManager.log("auto login is success");
      UrlBuilder.init(this.loginManager.context);
      this.loginManager.onLoginResult(-9999);
    }
  }
}
