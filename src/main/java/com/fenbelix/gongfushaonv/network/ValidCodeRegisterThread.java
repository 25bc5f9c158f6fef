/*
 * Sends a registration request off the UI thread and, when the account is created, logs straight
 * in with the new id and the MD5 password. Results reach the screen as what 1 messages on the
 * owner's registerHandler: type 0 with the server's text on success, type 1 with a reason on
 * failure. A -2 status instead opens a captcha dialog, built on the handler's thread from the
 * reply's image and sid. As in the login thread, the finally block resets owner.owner.active to
 * true and dismisses the progress dialog, also after an interruption.
 */
package com.fenbelix.gongfushaonv.network;

import android.os.Message;

import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

final class ValidCodeRegisterThread extends Thread
{
	final ValidCodeOkListener owner;
	final ApiRequest request;
	final LoadingDialog progressDialog;
	final String md5Password;

	ValidCodeRegisterThread(ValidCodeOkListener owner, ApiRequest request, String md5Password, LoadingDialog dialog) 
	{
		this.owner = owner;
		this.request = request;
		this.md5Password = md5Password;
		progressDialog = dialog;
	}

	@Override
	public final void run() {
		
		// process single request
		try	{
			// wait for request
			Thread.sleep(200);
			LoginManager.log("验证码线程运行中......");

			// response
			RegisterResponse result = null;
			Message m = new Message();
			m.what = 1; // register message

			// request
			ApiResponse response = request.send();

			int status = response.statusCode;

			// check status code
			switch(status)
			{
				// RegisterResponse swallows its own parse errors. A malformed 200 body therefore
				// arrives here with status -9999 and ends in the bad-response branch with empty
				// text.
				case 200:	// OK
					// parsing response
					result = new RegisterResponse(response.content);
					if (result.status == 0) // register successfully
					{
						// set byreadID
						AppUtils.setByreadId(owner.owner.owner.context, result.id);
						AppUtils.setByreadPassword(owner.owner.owner.context, md5Password);
						// The credentials are saved before the login attempt, so they stay stored
						// even when that login then fails.
						AppUtils.setPassword(owner.owner.owner.context, owner.owner.password); 
						
						// login after registration
					    ApiRequest login = owner.owner.owner.createLoginRequest(result.id, md5Password);

						// login
						ApiResponse loginResponse = login.send();
						
						// check login response
						int code = loginResponse.statusCode;
						// Only the login's 201 counts as success; any other code, 200 included,
						// sends a type 1 message.
						switch (code)
						{
						case 201: // OK
							// parsing loginResponse
							JSONObject object = new JSONObject(loginResponse.content);
							String tgt = object.getString("tgt");
							String byid = object.getString("byid");
							String spurl = object.getString("spurl");
							LoginManager.log("[parseRegister] byid=" + byid);
							// parse OK
							
							// set value
							AppUtils.setByreadId(owner.owner.owner.context, byid);
							AppUtils.setPassword(owner.owner.owner.context, owner.owner.password);
							AppUtils.setByreadPassword(owner.owner.owner.context, md5Password);
							AppUtils.setServiceTicket(owner.owner.owner.context, tgt);
							owner.owner.owner.loadRedirect(spurl);
							
							if (owner.owner.active)	{
								m.getData().putInt("type", 0);
								// The success message carries the registration text, not the
								// nickname that the login thread sends.
								m.getData().putString("info", result.text);
								LoginManager.log("[parseRegister] " + m.getData().toString());
								owner.owner.owner.registerHandler.sendMessage(m);
							}
							break;
							
						default:
							if (owner.owner.active)
							{
								// set message error
								m.getData().putInt("type", 1);
								m.getData().putString("info", response.message);
								LoginManager.log("[parseRegister] " + m.getData().toString());
								owner.owner.owner.registerHandler.sendMessage(m);	
							}
							// bad request
							break;
						}
					}
					else if (result.status == -2) // 需要验证码
					{
						// show 验证码对话框 (on the UI thread: this thread has no Looper for a Dialog)
						final RegisterResponse captcha = result;
						// result is assigned twice in this method, so it is copied to a final
						// local that the Runnable can capture. No active check guards this branch.
						owner.owner.owner.registerHandler.post(new Runnable() {
							public void run() {
								ValidCodeDialog dialog = new ValidCodeDialog(
										owner.owner.owner, owner.owner.owner.context, owner.owner.nickname, owner.owner.password, captcha.image, captcha.sid);
								dialog.show();
							}
						});
					}
					else 	// bad response
					{
						// send error message
						if (owner.owner.active) 
						{
							m.getData().putInt("type", 1);
							m.getData().putString("info", result.text);
							LoginManager.log("[RegisterMessage] " + m.getData().toString());
							owner.owner.owner.registerHandler.sendMessage(m);							
						}
					}
					break;

				default:
					// bad request
					if (owner.owner.active) {
						// Any HTTP status other than 200 goes to the shared error report with code
						// 1, where the login thread uses 0.
						LoginManager.reportError(owner.owner.owner, 1, "网络连接异常，注册失败");
					}
					break;
			}
		} catch (InterruptedException e){
			e.printStackTrace(); // do nothing
		} catch (JSONException e) {
			// Only the login parse after registration can throw JSONException here; it is reported
			// as a network failure.
			e.printStackTrace();
			if (owner.owner.active)
				LoginManager.reportError(owner.owner.owner, 1, "网络连接异常，注册失败");
		} finally {
			owner.owner.active = true;
			progressDialog.dismiss();
		}
	}

}
