/*
 * Submits a card number and password for one card entry in the background, behind a cancelable
 * loading dialog. sendRecharge builds the request from the entry's base address plus the encoded
 * card fields and maps the response to a small code. onPostExecute turns that code into a toast
 * and finishes the screen only on success.
 */
package com.fenbelix.gongfushaonv.pay;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.db.Encoder;
import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.dialog.LoadingDialog;
import com.fenbelix.gongfushaonv.network.ApiRequest;
import com.fenbelix.gongfushaonv.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class SendCardTask extends AsyncTask {
	final CardSendActivity owner;
	/**
	 * Created in onPreExecute, which runs before doInBackground, so onPostExecute and onCancelled
	 * both find it set.
	 */
	LoadingDialog dialog;

	SendCardTask(CardSendActivity owner) {
		this.owner = owner;
	}

	private Integer sendRecharge() {
		try {

			StringBuilder sb = new StringBuilder();
			// For content "base" the address becomes
			// "base&number=<n>&password=<p>&recharge=<r>&rechargenum=<m>", where n and p are
			// Encoder output of the text's bytes in the platform charset.
			sb.append(owner.item.content).append("&")
					.append("number=")
					.append(Encoder.encode(owner.cardNumber.getBytes()))
					.append("&password=")
					.append(Encoder.encode(owner.cardPassword.getBytes()))
					.append("&recharge=").append(owner.item.recharge)
					.append("&rechargenum=").append(owner.item.num);
			// card number and password are left out of the log
			Logger.log(CardSendActivity.class, "url= " + owner.item.content);

			ApiResponse res = new ApiRequest(owner.activity, sb.toString()).send();

			// A 200 with result 0 returns 0, with result 1 returns 1 and with result 3 returns 2;
			// any other result falls through to -2. Status -1 returns -1, other statuses -2, a
			// JSON error -2, and any other exception -2.
			switch (res.statusCode) {
			case 200:
				Logger.log(CardSendActivity.class, "res= " + res.message + " "+ res.content);
				JSONObject resultObj = new JSONObject(res.content);
				int result = resultObj.getInt("result");
				switch (result) {
				case 0:
					return 0;
				case 1:
					return 1;
				case 3:
					return 2;
				}
				break;
			case -1:// 网络连接异常
				return -1;
			default:
				return -2;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -2;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Runs off the UI thread. The returned Integer reaches onPostExecute on the UI thread.
		return sendRecharge();
	}

	@Override
	protected void onCancelled() {
		dialog.dismiss();
	}

	@Override
	protected void onPostExecute(Object result) {
		Integer res = (Integer) result;
		// The dialog is closed before any toast is shown, whatever the code.
		dialog.dismiss();
		switch (res) {
		case 1:
			Toast.makeText(owner.activity, "充值信息发送失败，未知错误", Toast.LENGTH_SHORT)
					.show();
			break;
		case 2:
			Toast.makeText(owner.activity, "充值信息发送失败，系统错误",
					Toast.LENGTH_SHORT).show();
			break;
		case 0:
			Toast.makeText(owner.activity, "充值信息发送成功", Toast.LENGTH_SHORT)
					.show();
			// Only success closes the card screen. Each failure code leaves the inputs in place
			// for another try.
			owner.activity.finish();
			break;
		case -1:
			Toast.makeText(owner.activity, "网络连接异常，请稍后重试", Toast.LENGTH_SHORT)
					.show();
			break;
		case -2:
			Toast.makeText(owner.activity, "充值信息发送失败，请稍后重试",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onPreExecute() {
		dialog = new LoadingDialog(owner.activity);
		dialog.setMessage("发送中...");
		dialog.setCancelable(true);
		dialog.show();
	}
}
