/*
 * Cancels an automatic login when the user dismisses its progress dialog: it clears the
 * LoginManager's active flag, reports -9998 and aborts the pending request.
 */
package com.fenbelix.gongfushaonv.network;

import android.content.DialogInterface;

final class CancelListener
  implements DialogInterface.OnCancelListener
{
  CancelListener(LoginManager loginManager, ApiRequest request)
  {
    this.loginManager = loginManager;
    this.request = request;
  }

  final LoginManager loginManager;
  final ApiRequest request;
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    LoginManager.log("自动登录进度框，用户取消");
    // Cleared before stop() so that LoginThread, seeing isActive false, posts no result message
    // once the aborted send returns.
    this.loginManager.isActive = false;
    this.loginManager.onLoginResult(-9998);
    this.request.stop();
  }
}
