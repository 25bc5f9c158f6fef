/*
 * Fetches the recharge configuration as JSON and sorts it into PayItem lists. On status 200 it
 * parses the sms, card and other sections in that order, adding each entry to its type list and to
 * all. Meanwhile titles collects the menu labels. The sms and card sections each add one title,
 * and others add one title per entry, so titles reads [sms, card, other1, other2, ...], the order
 * PayMainActivity maps clicks onto. The lists are filled on LoadThread and read on the UI thread
 * after its completion message.
 */
package com.fenbelix.gongfushaonv.pay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.fenbelix.gongfushaonv.db.Logger;
import com.fenbelix.gongfushaonv.network.ApiRequest;
import com.fenbelix.gongfushaonv.network.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayDataLoader {
	private static final String TAG = PayDataLoader.class.getSimpleName();

	private Context context;
	/**
	 * These lists are only ever appended to, never cleared, so each loadRecharge call adds to what
	 * earlier calls left.
	 */
	protected ArrayList all = new ArrayList();// 所有充值项目
	protected ArrayList smsItems = new ArrayList();// 短信充值项目
	protected ArrayList cardItems = new ArrayList();// 充值卡充值项目
	protected ArrayList otherItems = new ArrayList();// 其他充值项目

	protected ArrayList titles = new ArrayList();

	public PayDataLoader(Context context) {
		this.context = context;
	}

	private void parseOthers(JSONObject root) throws JSONException {
		JSONObject others = root.getJSONObject("others");// 其他充值
		JSONArray item = others.getJSONArray("otherentrys");
		for (int i = 0; i < item.length(); i++) {
			JSONObject obj = item.getJSONObject(i);
			PayItem othersItem = new PayItem();
			othersItem.type = 2;
			othersItem.title = obj.getString("othertitle");// 充值项目名称
			String description = obj.getString("otherway");// 充值描述
			// Trims the text and turns CRLF pairs into plain newlines, so "a\r\nb " becomes
			// "a\nb".
			description = description.trim().replaceAll("\r\n", "\n");
			othersItem.description = description;
			otherItems.add(othersItem);
			all.add(othersItem);
			titles.add(othersItem.title);
		}
	}

	private void parseCards(JSONObject root) throws JSONException {
		JSONObject cards = root.getJSONObject("szx");// 充值卡充值
		JSONArray item = cards.getJSONArray("szxentrys");
		for (int i = 0; i < item.length(); i++) {
			JSONObject obj = item.getJSONObject(i);
			PayItem cardItem = new PayItem();
			cardItem.type = 1;
			cardItem.title = obj.getString("szxtitle");// 充值项目名称
			// For type 1, content holds the base request address that SendCardTask appends the
			// card fields to, and num holds the rechargenum value.
			cardItem.content = obj.getString("subaddr");// 充值项目的请求地址，这个地址以存在，要进行字符串操作后，作为充值请求
			String description = obj.getString("szxtips");
			description = description.trim().replaceAll("\r\n", "\n");
			cardItem.description = description;
			cardItem.recharge = obj.getString("recharge");
			cardItem.num = obj.getString("rechargenum");
			cardItems.add(cardItem);
			all.add(cardItem);
		}
		// One title covers the whole card section and is added after its entries, unlike
		// parseOthers, which adds a title per entry.
		titles.add(cards.getString("title"));

	}

	private void parseSms(JSONObject root) throws JSONException {
		JSONObject sms = root.getJSONObject("sms");// 短信充值
		JSONArray item = sms.getJSONArray("smsentrys");
		for (int i = 0; i < item.length(); i++) {
			JSONObject obj = item.getJSONObject(i);
			PayItem smsItem = new PayItem();
			smsItem.type = 0;
			smsItem.title = obj.getString("smstitle");// 充值项目名称
			smsItem.content = obj.getString("smscontent");// 充值项目的短信格式模板
			smsItem.recharge = obj.getString("recharge");
			smsItem.num = obj.getString("spnum");// 短信通道（服务号码）
			String description = obj.getString("smstips");// 描述
			description = description.trim().replaceAll("\r\n", "\n");
			smsItem.description = description;
			smsItems.add(smsItem);
			all.add(smsItem);
		}
		titles.add(sms.getString("title"));// 短信支付标题
	}

	/**
	 * 加载充值数据。
	 */
	public final ArrayList loadRecharge(String url) {
		ApiRequest request = new ApiRequest(context, url);
		ApiResponse res = request.send();
		String message = "statusCode=" + res.statusCode;
		Logger.log(TAG, message);
		switch (res.statusCode) {
		case 200:
			String content = res.content;
			try {
				JSONObject root;
				// A JSON error in any section stops the later sections. A bad sms block leaves the
				// card and other lists empty, while additions already made stay.
				root = new JSONObject(content);
				parseSms(root);
				parseCards(root);
				parseOthers(root);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}

			break;
		case -1:// 网络连接异常
		case -2:
			// Runs on LoadThread, which has no looper: the toast is shown from the UI thread.
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, "网络连接异常，加载充值信息失败", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
		// Returns all even after a failed status or parse, so it may be empty or partly filled.
		return all;
	}

}
