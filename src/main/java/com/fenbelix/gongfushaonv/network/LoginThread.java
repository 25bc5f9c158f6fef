package com.fenbelix.gongfushaonv.network;

import android.os.Handler;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class LoginThread extends Thread
{
    final LoginManager loginManager;
    final ApiRequest request;
    final Handler handler;
    final LoadingDialog dialog;

    LoginThread(LoginManager paramLoginManager, ApiRequest paramApiRequest, Handler paramHandler, LoadingDialog paramLoadingDialog)
    {
        this.loginManager = paramLoginManager;
        this.request = paramApiRequest;
        this.handler = paramHandler;
        this.dialog = paramLoadingDialog;
    }


    @Override
    public final void run()
    {
        try
        {
            sleep(500);
            ApiResponse apiResponse2 = request.send();
            if (this.loginManager.isActive){
                switch(apiResponse2.statusCode){
                    case 201:
                    {
                        LoginManager.saveLoginResponse(this.loginManager, apiResponse2);
                        handler.sendEmptyMessage(1000);
                        break;
                    }
                    default:
                    {
                        handler.sendEmptyMessage(1001);
                    }
                }
            }
        }catch (Exception localException) {
            LoginManager.log(localException.getMessage());
        } finally {
            loginManager.isActive = true;
            dialog.dismiss();

        }
    }

}
