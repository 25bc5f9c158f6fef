/*
 * Validates the registration form when its button is clicked and, if every check passes, starts
 * registration on a RegisterThread. The checks run in a fixed order and stop at the first failure,
 * each showing its own toast. The order is: empty nickname, nickname over 10 characters, either
 * password empty, passwords not matching, then password length. Values are read from the form's
 * fields at the moment of the click.
 */
package com.fenbelix.gongfushaonv.network;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

final class RegisterClickListener implements View.OnClickListener {
   final RegisterDialog form;
   final EditText accountInput;

   RegisterClickListener(RegisterDialog form, EditText accountInput) {
      this.form = form;
      this.accountInput = accountInput;
   }

   @Override
   public final void onClick(View view) {
      if(AppUtils.isEmpty(this.form.nickname)) {
         Toast.makeText(this.form.owner.context, "昵称不能为空", Toast.LENGTH_SHORT).show();
      } else if(this.form.nickname.length() > 10) {
         Toast.makeText(this.form.owner.context, "昵称为10个以内的数字、字母或汉字组合", Toast.LENGTH_SHORT).show();
      } else if(!AppUtils.isEmpty(this.form.password) && !AppUtils.isEmpty(this.form.password2)) {
         if(!this.form.password.equals(this.form.password2)) {
            Toast.makeText(this.form.owner.context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
         } else if(this.form.password.length() >= 6 && this.form.password2.length() >= 6 && this.form.password.length() <= 15 && this.form.password.length() <= 15) {
            AppUtils.hideKeyboard(this.form.owner.context, this.accountInput);
            LoadingDialog progressDialog = new LoadingDialog(this.form.owner.context);
            progressDialog.setMessage("注册中...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            // The nickname is sent hex-encoded and the password as an MD5 digest in the query
            // string. The same digest is later stored and used to log in.
            String encodedName = AppUtils.toHex(this.form.nickname);
            String encodedPassword = AppUtils.md5(this.form.password);
            ApiRequest request = new ApiRequest(this.form.owner.context, this.form.owner.context.getString(R.string.register_url) + "?name=" + encodedName + "&pwd=" + encodedPassword);
            progressDialog.setOnCancelListener(new RegisterCancelListener(this, request));
            (new RegisterThread(this, request, encodedPassword, encodedName, progressDialog)).start();
         } else {
            Toast.makeText(this.form.owner.context, "密码为6到15位的字母数字组合", Toast.LENGTH_SHORT).show();
         }
      } else {
         Toast.makeText(this.form.owner.context, "密码不能为空", Toast.LENGTH_SHORT).show();
      }

   }
}
