/*
 * When the registration progress dialog is cancelled, this clears the form's active flag so that
 * RegisterThread sends no result message, and it stops the pending request.
 */
package com.fenbelix.gongfushaonv.network;

import android.content.DialogInterface;

final class RegisterCancelListener implements DialogInterface.OnCancelListener {
   final RegisterClickListener clickListener;
   final ApiRequest request;

   RegisterCancelListener(RegisterClickListener clickListener, ApiRequest request) {
      this.clickListener = clickListener;
      this.request = request;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      LoginManager.log("注册进度框，用户取消");
      this.clickListener.form.active = false;
      this.request.stop();
   }
}
