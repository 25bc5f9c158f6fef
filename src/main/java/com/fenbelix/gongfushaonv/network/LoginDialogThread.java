/*
 * Runs one login request off the UI thread and reports the result to the owner's registerHandler.
 * After a short pause it sends the request. A 201 reply is parsed as JSON: the account id, hashed
 * password and ticket are stored, spurl goes to loadRedirect, and a success message follows. A 400
 * reply sends the server's message as an error, and any other status reports a network failure.
 * Every path ends by setting owner.owner.active back to true and dismissing the progress dialog.
 */
package com.fenbelix.gongfushaonv.network;

import android.os.Message;

import com.fenbelix.gongfushaonv.db.AppUtils;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginDialogThread extends Thread
{

	final LoginOkListener owner;
	final String md5Password;
	final ApiRequest request;
	final LoadingDialog progressDialog;
	
	LoginDialogThread(LoginOkListener owner, ApiRequest request, String md5Password, LoadingDialog dialog)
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
			LoginManager.log("登录线程运行中......");
			
			Message m = new Message();
			// what 0 marks a login result. The type extra tells success (0, with username and
			// nickname) from failure (1, with info).
			m.what = 0; // login message
							
			// do-operation sequentially
			ApiResponse response = request.send();
			
			LoginManager.log("HTTPResponse StatusCode: " + response.statusCode + " Message: " + response.message);
			
			// check status code
			int status = response.statusCode;
		
			switch(status)
			{
			case 201:	// OK
				// parsing response
				JSONObject object = new JSONObject(response.content);
				// A missing key throws JSONException, which skips the storing below and reports a
				// network failure instead.
				String tgt = object.getString("tgt");
				String byid = object.getString("byid");
				String spurl = object.getString("spurl");
				String nickName = object.getString("nickName");
				LoginManager.log("[parseLogin] byid=" + byid);
				// parse OK
				
				// set value
				AppUtils.setByreadId(owner.owner.owner.context, byid);
				AppUtils.setByreadPassword(owner.owner.owner.context, md5Password);
				AppUtils.setServiceTicket(owner.owner.owner.context, tgt);

				owner.owner.owner.loadRedirect(spurl);
				
				// The settings and the redirect happen even when active is false; only the message
				// to the screen depends on it.
				if (owner.owner.active)
				{
					// login successfully
					m.getData().putInt("type", 0);
					m.getData().putString("username", byid);
					m.getData().putString("nickname", nickName);
					LoginManager.log("[parseLogin message] " + m.getData().toString());
					owner.owner.owner.registerHandler.sendMessage(m);
				}
				
				return;
				
			case 400:
				if (owner.owner.active)
				{
					// username or password error
					m.getData().putInt("type", 1);
					m.getData().putString("info", response.message);
					LoginManager.log("[parseLogin] " + m.getData().toString());
					owner.owner.owner.registerHandler.sendMessage(m);
				}
				return;
			
			default:
				break;
			}
			
			if (owner.owner.active)	{
				// bad request
				LoginManager.reportError(owner.owner.owner, 0, "网络连接异常，登录失败");
			}
		} catch (JSONException e) { 
			e.printStackTrace();
			// bad request
			if (owner.owner.active) {
				LoginManager.reportError(owner.owner.owner, 0, "网络连接异常，登录失败");
			}
		}catch (InterruptedException e){
			e.printStackTrace(); // do nothing
		} finally {
			owner.owner.active = true;
			progressDialog.dismiss();
		}
	}
}
