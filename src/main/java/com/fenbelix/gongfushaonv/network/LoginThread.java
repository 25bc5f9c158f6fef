/*
 * Runs the automatic login request off the calling thread and reports through the Handler: message
 * 1000 for a 201 reply, 1001 for anything else. Nothing is posted once the LoginManager's isActive
 * flag has been cleared, which CancelListener does when the user cancels.
 */
package com.fenbelix.gongfushaonv.network;

import android.os.Handler;

import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class LoginThread extends Thread
{
    final LoginManager loginManager;
    final ApiRequest request;
    final Handler handler;
    final LoadingDialog dialog;

    LoginThread(LoginManager loginManager, ApiRequest request, Handler handler, LoadingDialog dialog)
    {
        this.loginManager = loginManager;
        this.request = request;
        this.handler = handler;
        this.dialog = dialog;
    }


    @Override
    public final void run()
    {
        try
        {
            // Waits half a second before sending; an interruption lands in the catch below and the
            // request is skipped.
            sleep(500);
            ApiResponse response = request.send();
            if (this.loginManager.isActive){
                switch(response.statusCode){
                    case 201:
                    {
                        LoginManager.saveLoginResponse(this.loginManager, response);
                        handler.sendEmptyMessage(1000);
                        break;
                    }
                    default:
                    {
                        handler.sendEmptyMessage(1001);
                    }
                }
            }
        }catch (Exception e) {
            LoginManager.log(e.getMessage());
        } finally {
            // Always resets isActive to true and closes the progress dialog, whether the login
            // succeeded, failed, was cancelled or threw.
            loginManager.isActive = true;
            dialog.dismiss();

        }
    }

}
