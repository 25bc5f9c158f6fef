/*
 * Builds signed request URLs. init gathers device and account values into a shared query suffix
 * and a key, and buildUrl or buildWapUrl then append that suffix and a signature to a base URL.
 * All state is static and filled by init, so calls made before init get an empty suffix and key.
 */
package com.fenbelix.gongfushaonv.db;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.network.ApiResponse;
import com.fenbelix.gongfushaonv.network.NetworkManager;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;

public final class UrlBuilder {
	
	private static String queryParams = "";
	private static String channelKey = "";
	private static String versionId = "";
	private static String platformId = "";
	private static String userAgentId = "";
	private static String deviceModel = "";
	private static String imei = "";
	private static String imsi = "";
	
	public static String buildUrl(String url) {
		if (url.indexOf("?") < 0) {
			url += "?y=b";
		} else if (url.endsWith("?")){
			url += "y=b";
		}

		url += "&client=y";
		url = url + queryParams;
		String result = sign(url);
		Logger.debug("==getBmURLWithParams== ", "resulturl=" + url);
		return result;
	}
	
	public static String buildWapUrl(String url, Context context) {
		// The URL is replaced by the NetworkManager result only on status 200. Unlike buildUrl, no
		// client parameter is added.
		ApiResponse wap = NetworkManager.getInstance(context).getUrlForWap(url);
		if (wap.statusCode == 200)
			url = wap.content;
		if (url.indexOf("?") < 0) {
			url += "?y=b";
		} else if (url.endsWith("?")) {
			url += "y=b";
		}
		url += queryParams;
		String result = sign(url);
		Logger.debug("==getBmURLforWap== ", "resultUrl=" + url);
		return result;
	}
	
	private static String md5Hex(String content) {
		StringBuffer sb = new StringBuffer();
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(content.getBytes());
		} catch (NoSuchAlgorithmException exception) {
			exception.printStackTrace();
		}

		byte[] msgArray = md.digest();

		for (int i = 0; i < msgArray.length; i++) {
			// Pads single-digit bytes so that 0x0a becomes "0a", which makes the result always 32
			// hex characters.
			if (Integer.toHexString(msgArray[i] & 0xFF).length() == 1) {
				sb.append("0").append(Integer.toHexString(msgArray[i] & 0xFF));
			} else {
				sb.append(Integer.toHexString(msgArray[i] & 0xFF));
			}
		}

		return sb.toString();
	}

	// Appends a salted MD5 signature, the salt offset as two hex digits and the channel key.
	private static String sign(String signUrl) {
		String md5key = "SIGNING_KEY_PLACEHOLDER";
		// i stays below length minus 16, so the 8-character salt window taken at i always fits
		// inside the key.
		int range = md5key.length() - 16;
		// Clearing the sign bit keeps the remainder non-negative, so it is a valid start index.
		int random = new Random().nextInt() & 0x7FFFFFFF;
		int i = random % range;

		String decStr = "";
		String md5Str = "";
		try {
			md5Str = md5Hex(signUrl);
			md5Str = md5Hex(md5key.substring(i, i + 8) + md5Str);
			// Dropping two hex digits leaves 30, and the two hex digits of i take their place: i =
			// 37 gives "25", and i = 170 gives "aa".
			md5Str = md5Str.substring(0, md5Str.length() - 2);
			if (i / 16 < 10) {
				decStr += (char) (0x30 + i / 16);
			} else {
				decStr += (char) (0x61 + (i / 16 - 10));
			}
			if (i % 16 < 10) {
				decStr += (char) (0x30 + i % 16);
			} else {
				decStr += (char) (0x61 + (i % 16 - 10));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return signUrl + "&bm=" + md5Str + decStr + channelKey;
	}
	
	public static void addDeviceParams(List list) {
		list.add(new BasicNameValuePair("bbid", versionId));
		list.add(new BasicNameValuePair("ptid", platformId));
		list.add(new BasicNameValuePair("distr", userAgentId));
		list.add(new BasicNameValuePair("sjid", deviceModel));
		list.add(new BasicNameValuePair("imei", imei));
		list.add(new BasicNameValuePair("imsi", imsi));
	}
	
	public static boolean hasQueryParams() {
		return queryParams.length() > 37;
	}

	public static boolean init(Context context) {
		// Clears the suffix first, so a repeated call rebuilds it instead of appending to it.
		queryParams = "";
		channelKey = AppUtils.getByreadPassword(context);
		String halfKey = "";
		// Keeps the characters at even indexes, so "abcdef" becomes "ace".
		for (int i = 0; i < channelKey.length(); i += 2) {
			halfKey += channelKey.charAt(i);
		}
		channelKey = halfKey;

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		versionId = context.getString(R.string.versionID);
		platformId = context.getString(R.string.platformID);
		userAgentId = context.getString(R.string.UserAgentID);
		deviceModel = getDeviceModel();
		String imeiStr = tm.getDeviceId();
		// A missing, empty or all-zero device id is replaced by fifteen ones, and a longer id is
		// cut to 18 characters.
		if (imeiStr == null || "".equals(imeiStr) || "000000000000000".equals(imeiStr)) {
			imeiStr = "111111111111111";
		} else if (imeiStr.length() > 18) {
			imeiStr = imeiStr.substring(0, 18);
		}
		imei = imeiStr;
		imsi = tm.getSubscriberId();
		
		String byreadId = AppUtils.getByreadId(context);
		String password = AppUtils.getByreadPassword(context);
		String ticket = AppUtils.getServiceTicket(context);
		// byid is added only when the id, password and ticket are all non-empty.
		queryParams += (AppUtils.isNotEmpty(byreadId)
				&& AppUtils.isNotEmpty(password) && AppUtils.isNotEmpty(ticket)) ? "&byid=" + byreadId : "";
		queryParams += "&bbid=" + versionId;
		queryParams += "&ptid=" + platformId;
		queryParams += "&distr=" + userAgentId;
		queryParams += "&sjid=" + deviceModel;
		queryParams += "&imei=" + imei;
		queryParams += "&imsi=" + imsi;
		return true;
	}
	
	private static String getDeviceModel() {
		String result = "";
		try {
			// Reads Build.MODEL by reflection and replaces spaces, so "Model X 1" becomes
			// "Model_X_1"; any failure yields an empty string.
			Field field = Build.class.getField("MODEL");
			Build rb = new Build();
			result = (String) field.get(rb);
			if (result != null)
				result = result.replaceAll(" ", "_");
		} catch (Exception e) {
			result = "";
		}
		return result;
	}
}
