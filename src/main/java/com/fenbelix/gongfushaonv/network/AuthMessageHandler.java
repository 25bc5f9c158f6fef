/*
 * Turns results posted from worker threads into dialogs on the handler's thread. Message what 0
 * carries a login result and 1 a register result, and each has an int "type" in its Bundle that
 * picks success (0), failure (1) or warning (-1) on the owning LoginManager.
 */
package com.fenbelix.gongfushaonv.network;

import android.os.Handler;
import android.os.Message;

final class AuthMessageHandler extends Handler {
	final LoginManager owner;
	
	AuthMessageHandler(LoginManager owner)
	{
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		// A message that arrives while the handling thread is interrupted is dropped and shows
		// nothing.
		if (Thread.currentThread().isInterrupted())
			return;
		switch(msg.what)
		{
		case 0:
			// login process
			int code = msg.getData().getInt("type");
			// Any other type value matches none of the three branches, so nothing is shown.
			if (code == 0)
			{
				String nickname = msg.getData().getString("nickname");
				String username = msg.getData().getString("username");

				String text = "亲爱的" + nickname + "(" + username + ")，欢迎回到百阅！";
				owner.showSuccess("登录成功", text);
			}
			else if (code == 1)
			{
				String reason = msg.getData().getString("info");
				owner.showFailure(reason);
			}
			else if (code == -1) {
				String text = msg.getData().getString("info");
				owner.showWarning(text);
			}
			break;
			
		case 1:
			// register process
			int result = msg.getData().getInt("type");
			String info = msg.getData().getString("info");
			if (result == 0)
			{
				owner.showSuccess("注册成功", info);
			}
			else if (result == 1)
			{
				owner.showFailure(info);
			}
			else if (result == -1)
			{
				owner.showWarning(info);
			}
			break;
		default:
			break;
		}
	}
}
