/*
 * Registers off the main thread and, on success, logs the new account straight in. It sends the
 * registration request and branches first on the HTTP status, then on the status in the parsed
 * RegisterResponse. Every outcome is reported to the owner's registerHandler with what set to 1.
 * Messages are sent only while the form is active, so cancelling the progress dialog silences
 * them. The finally block always sets that flag back to true and dismisses the dialog.
 */
package com.fenbelix.gongfushaonv.network;

import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class RegisterThread extends Thread {
   final RegisterClickListener parent;
   final ApiRequest request;
   final String encodedPassword;
   final String encodedName;
   final LoadingDialog progressDialog;

   RegisterThread(RegisterClickListener parent, ApiRequest request, String encodedPassword, String encodedName, LoadingDialog progressDialog) {
      this.parent = parent;
      this.request = request;
      this.encodedPassword = encodedPassword;
      this.encodedName = encodedName;
      this.progressDialog = progressDialog;
   }

   @Override
   public final void run() {
      // The looper is prepared first because ValidCodeDialog may be created on this thread.
      Looper.prepare();
      boolean captcha = false;

      try {
         this.sleep(200L);
         LoginManager.log("注册线程运行中......");
         // All success and response-failure branches share this one message. Only the HTTP-error
         // branch builds its own.
         Message message = new Message();
         message.what = 1;
         ApiResponse response = this.request.send();
         switch(response.statusCode) {
         case 200:
            RegisterResponse result = new RegisterResponse(response.content);
            switch(result.status) {
            // Status -2 asks for a captcha. The dialog receives the hex-encoded name, the plain
            // password, the image and the sid so that it can retry, and no message is sent.
            case -2:
               (new ValidCodeDialog(this.parent.form.owner, this.parent.form.owner.context, this.encodedName, this.parent.form.password, result.image, result.sid)).show();
               captcha = true;
               break;
            // Status 0 means the account was created. The new id and both forms of the password
            // are stored, then a login request is sent with that id and the MD5 password.
            case 0:
               AppUtils.setByreadId(this.parent.form.owner.context, result.id);
               AppUtils.setByreadPassword(this.parent.form.owner.context, this.encodedPassword);
               AppUtils.setPassword(this.parent.form.owner.context, this.parent.form.password);
               ApiRequest loginRequest = this.parent.form.owner.createLoginRequest(result.id, this.encodedPassword);
               ApiResponse loginResponse = loginRequest.send();
               switch(loginResponse.statusCode) {
               // A 201 login reply is handled like saveLoginResponse: byid, both passwords and the
               // tgt ticket are stored, and spurl is loaded. The success message carries the
               // registration response's text.
               case 201:
                  JSONObject json = new JSONObject(loginResponse.content);
                  String tgt = json.getString("tgt");
                  String byid = json.getString("byid");
                  String spurl = json.getString("spurl");
                  LoginManager.log("[parseRegister] byid=" + byid);
                  AppUtils.setByreadId(this.parent.form.owner.context, byid);
                  AppUtils.setPassword(this.parent.form.owner.context, this.parent.form.password);
                  AppUtils.setByreadPassword(this.parent.form.owner.context, this.encodedPassword);
                  AppUtils.setServiceTicket(this.parent.form.owner.context, tgt);
                  this.parent.form.owner.loadRedirect(spurl);
                  if(this.parent.form.active) {
                     message.getData().putInt("type", 0);
                     message.getData().putString("info", result.text);
                     LoginManager.log("[parseRegister] " + message.getData().toString());
                     this.parent.form.owner.registerHandler.sendMessage(message);
                  }
                  break;
               default:
                  if(this.parent.form.active) {
                     message.getData().putInt("type", 1);
                     message.getData().putString("info", response.message);
                     LoginManager.log("[parseRegister] " + message.getData().toString());
                     this.parent.form.owner.registerHandler.sendMessage(message);
                  }
               }
               break;
            // Any other registration status is a failure, reported as type 1 with the response's
            // text.
            default:
               if(this.parent.form.active) {
                  message.what = 1;
                  message.getData().putInt("type", 1);
                  message.getData().putString("info", result.text);
                  LoginManager.log("[SignupMessage] " + message.getData().toString());
                  this.parent.form.owner.registerHandler.sendMessage(message);
               }
            }
            break;
         // A non-200 HTTP status is reported as type -1 with a fixed network-error text.
         default:
            if(this.parent.form.active) {
               Message errorMessage = new Message();
               errorMessage.what = 1;
               errorMessage.getData().putInt("type", -1);
               errorMessage.getData().putString("info", "网络连接异常，注册失败");
               LoginManager.log("[RegisterMessage] " + errorMessage.getData().toString());
               this.parent.form.owner.registerHandler.sendMessage(errorMessage);
            }
         }
      } catch (InterruptedException e) {
         e.printStackTrace();
      } catch (JSONException e) {
         e.printStackTrace();
      } finally {
         this.parent.form.active = true;
         this.progressDialog.dismiss();
      }

      // Only the captcha dialog shown above lives on this thread's looper; without it the thread ends here.
      if(captcha) {
         Looper.loop();
      }
   }
}
