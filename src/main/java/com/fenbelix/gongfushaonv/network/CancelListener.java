package com.fenbelix.gongfushaonv.network;

import android.content.DialogInterface;

final class CancelListener
  implements DialogInterface.OnCancelListener
{
  CancelListener(LoginManager paramLoginManager, ApiRequest paramApiRequest)
  {
    this.loginManager = paramLoginManager;
    this.request = paramApiRequest;
  }

  final LoginManager loginManager;
  final ApiRequest request;
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    LoginManager.log("自动登录进度框，用户取消");
    this.loginManager.isActive = false;
    this.loginManager.onLoginResult(-9998);
    this.request.stop();
  }
}
