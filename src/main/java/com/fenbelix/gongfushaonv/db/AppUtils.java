/*
 * Static helpers used across the app. String settings live in the private "byreadSetting"
 * preferences, each keyed by the text of a string resource, with paired getters and setters for
 * the session id, user ids, passwords and service ticket; a key never written reads as "". Other
 * helpers split URLs into host and path, encode text as hex or MD5, format size strings, load and
 * save files, and fetch a URL's whole body into memory through NetworkManager's connections.
 * saveToFile writes only inside cacheDir.
 */
package com.fenbelix.gongfushaonv.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.network.NetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AppUtils {

	/**
	 * External storage folder for saveToFile, built once when the class loads.
	 */
	private static String cacheDir = Environment.getExternalStorageDirectory() + "/byread/dCov";

	/**
	 * 返回sessionId
	 * @return
	 */
	public static String getSessionId(Context context){
		return AppUtils.getStringPref(context, R.string.sessionID);
	}

	/**
	 * 获得host地址
	 * @return
	 */
	public static String getHost(String url){
		String temp = "";
		// Null or "" gives "" rather than throwing.
		if(url!=null&&!"".equals(url))
		{
			temp = url.replaceAll("http://", "");
			int index = temp.indexOf("/");
			// A bare site address has no path: the whole rest is the host.
			if (index >= 0)
				temp = temp.substring(0, index);
		}
		return temp;
	}

	/**
	 * 返回具体请求路径
	 * @param url
	 * @return
	 */
	public static String getPath(String url){
		String temp = "";
		if(url!=null&&!"".equals(url))
		{
			temp = url.replaceAll("http://", "");
			int i = temp.indexOf("/");
			temp = i < 0 ? "" : temp.substring(i+1);
		}
		return temp;
	}

    /**
     * 保存数据至本地
     * <p/>
     */
    public static String saveToFile(String name, byte[] bytes) {
        String storeFilePathResult = null;
        try {
            File file = new File(cacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File storeFile = new File(file, name);
            // Canonical paths resolve ".." and links, so a name such as "../x" that lands outside
            // cacheDir is rejected before anything is written; the IOException falls into the
            // catch below.
            if (!isInsideDir(file, storeFile)) {
                throw new IOException("Invalid file name: " + storeFile.getPath());
            }
            storeFilePathResult = storeFile.getPath();
            // Mode "rw" creates the file if needed and writes from position 0 over any old
            // content.
            RandomAccessFile raf = new RandomAccessFile(storeFile, "rw");
            raf.write(bytes);
            // Cuts off the rest of a longer file saved earlier under the same name.
            raf.setLength(bytes.length);
            raf.close();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, a rejected name included, gives null instead of a path.
            return null;
        }
        return storeFilePathResult;
    }

    /**
     * The added separator stops a sibling folder that only starts with the same name from passing
     * the prefix test: base "/a/b/" does not prefix "/a/bc/f".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

	/**
	 * 向Preferences写String值
	 * <p/>
	 *
	 * @param ctx
	 * @param resId
	 * @param str
	 */
	public static void putStringPref(Context ctx, int resId, String str) {
		SharedPreferences pref = ctx.getSharedPreferences("byreadSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// The key is the text of resId, so getStringPref must be given the same id to read the
		// value back; commit writes synchronously.
		edit.putString(ctx.getString(resId), str);
		edit.commit();
	}

	/**
	 * 隐藏系统软键盘
	 * <p/>
	 *
	 * @param context
	 * @param view    输入框
	 */
	public static void hideKeyboard(Context context, EditText view) {
		// 隐藏软键盘
		InputMethodManager im = (InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 把sessionID通过shared preference保存到系统
	 * <p/>
	 *
	 * @param ctx
	 * @param str
	 */
	public static void setSessionId(Context ctx, String str) {
		AppUtils.putStringPref(ctx, R.string.sessionID, str);
	}

	/**
	 * 检查字符串是否为空
	 *
	 * @param chars
	 * @return
	 */
	public static boolean isEmpty(CharSequence chars) {
		// TextUtils counts null and zero length as empty; whitespace such as " " counts as a
		// value.
		if (TextUtils.isEmpty(chars)) {
			return true;
		}
		return false;
	}

	/**
	 * 返回byreadId
	 *
	 * @param ctx
	 * @return
	 */
	public static String getByreadId(Context ctx) {
		return AppUtils.getStringPref(ctx, R.string.byreadID);
	}

	/**
	 * 返回用户id (the server's byid, same as getByreadId)
	 */
	public static String getUserId(Context ctx) {
		// Reads the same key as getByreadId, so both always return the same value.
		return getByreadId(ctx);
	}

	/**
	 * 把byreadId通过shared preference保存到系统
	 *
	 * @param ctx
	 * @param str
	 */
	public static void setByreadId(Context ctx, String str) {
		AppUtils.putStringPref(ctx, R.string.byreadID, str);
	}

	/**
	 * 检查字符串是否有值
	 *
	 * @param chars
	 * @return
	 */
	public static boolean isNotEmpty(CharSequence chars) {
		if (!TextUtils.isEmpty(chars)) {
			return true;
		}
		return false;
	}

	/**
	 * 返回byreadPassword
	 *
	 * @param ctx
	 * @return
	 */
	public static String getByreadPassword(Context ctx) {
		return AppUtils.getStringPref(ctx, R.string.byreadPassWord);
	}

	/**
	 * 把byreadPassword通过shared preference保存到系统
	 *
	 * @param context
	 * @param str
	 */
	public static void setByreadPassword(Context context, String str) {
		AppUtils.putStringPref(context, R.string.byreadPassWord, str);
	}

	/**
	 * 返回password
	 * <p/>
	 *
	 * @param ctx
	 * @return
	 */
	public static String getPassword(Context ctx) {
		return AppUtils.getStringPref(ctx, R.string.password);
	}

	/**
	 * 返回serviceTicket
	 * <p/>
	 *
	 * @param ctx
	 * @return
	 */
	public static String getServiceTicket(Context ctx) {
		return AppUtils.getStringPref(ctx, R.string.serviceTicket);
	}

	/**
	 * 把serviceTicket通过shared preference保存到系统
	 * <p/>
	 *
	 * @param ctx
	 * @param serviceTicket
	 */
	public static void setServiceTicket(Context ctx, String serviceTicket) {
		AppUtils.putStringPref(ctx, R.string.serviceTicket, serviceTicket);
	}

	/**
	 * 字符串转换成Hex格式
	 * <p/>
	 *
	 * @param str
	 * @return
	 */
	public static String toHex(String str) {
		String returnString = "";
		byte[] data;

		try {
			data = str.getBytes("utf-8");
		} catch (Exception e) {
			// If encoding fails the input is returned unchanged.
			return str;
		}

		// Each UTF-8 byte becomes two uppercase hex digits, high half first; "A" (byte 65) gives
		// 65/16 = 4 then 65%16 = 1, so "41".
		for (int i = 0; i < data.length; i++) {
			int value = data[i];
			// Java bytes are signed; adding 256 maps -128..-1 to 128..255, e.g. -28 becomes 228.
			if (value < 0) {
				value += 256;
			}

			// Digit values 10 to 15 become 'A' to 'F'.
			if (value / 16 >= 10) {
				returnString += (char) ('A' + value / 16 - 10);
			} else {
				returnString += (char) ('0' + value / 16);
			}

			if (value % 16 >= 10) {
				returnString += (char) ('A' + value % 16 - 10);
			} else {
				returnString += (char) ('0' + value % 16);
			}
		}

		return returnString;
	}

	/**
	 * 把password通过shared preference保存到系统
	 * <p/>
	 *
	 * @param ctx
	 * @param str
	 */
	public static void setPassword(Context ctx, String str) {
		AppUtils.putStringPref(ctx, R.string.password, str);
	}

	/**
	 * 返回格式化后的文件大小
	 *
	 * @return
	 */
	public static String formatSize(String size) {
		// Reads size as a decimal digit string and cuts digits rather than rounding, 1000 per
		// step: "2345678" gives "2" + "." + "3" + "M" = "2.3M", "45678" gives "45K", three digits
		// or fewer give "1K", and null or "" gives "0K".
		String formatSize = "0K";
		if (size != null && !"".equals(size)) {
			formatSize = "1K";
			if (size.length() > 6) {
				String m = size.substring(0, size.length() - 6);
				String k = size.substring(size.length() - 6, size.length() - 5);
				formatSize = m + "." + k + "M";
			} else if (size.length() > 3) {
				formatSize = size.substring(0, size.length() - 3) + "K";
			}
		}
		return formatSize;
	}

	/**
	 * 从本地文件加载bitmap，文件不存在时返回null
	 *
	 * @param filename
	 * @return
	 */
	public static Bitmap loadBitmap(String filename) {
		// decodeFile returns null for a file it cannot decode, so null means missing or
		// undecodable.
		File file = new File(filename);
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		} else {
			return null;
		}
	}
	public static String getStringPref(Context ctx, int resId) {
		SharedPreferences pref = ctx.getSharedPreferences("byreadSetting", Context.MODE_PRIVATE);
		return pref.getString(ctx.getString(resId), "");
	}
	public static void setLoggedOut(Context context) {
		// 标记为未登录
		SharedPreferences pref = context.getSharedPreferences("byreadSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Only the isLogin flag is changed; the other stored settings stay as they were.
		edit.putBoolean(context.getString(R.string.isLogin), false);
		edit.commit();
	}

	/**
	 * 下载数据
	 *
	 * @param url
	 * @return
	 */
	public static byte[] downloadBytes(Context context, String url) throws IOException{
		// The body is read one byte per read() call until -1 and returned whole; any I/O error
		// reaches the caller as IOException.
		HttpURLConnection connection = NetworkManager.getInstance(context).openConnection(url);
		connection.connect();
		InputStream is = connection.getInputStream();
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		int b = 0;

		while ((b = is.read()) != -1) {
			byteOutput.write(b);
		}

		is.close();
		byte[] bytes = byteOutput.toByteArray();
		byteOutput.close();
		is.close();
		connection.disconnect();
		return bytes;
	}

	/**
	 * MD5加密
	 *
	 * @param strSrc
	 * @return
	 */
	public static String md5(String strSrc) {
		// Null or blank input such as "  " is returned as given, not hashed.
		if (strSrc == null || "".equals(strSrc.trim())) {
			return strSrc;
		}
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(strSrc.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = md5.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		// Each of the 16 digest bytes becomes two lowercase hex digits; toHexString gives "a" for
		// 0x0a, so a "0" is put in front to keep 32 characters.
		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5StrBuff.toString();
	}

	/**
	 * Same read as downloadBytes, then decodeByteArray, which returns null for bytes it cannot
	 * decode; any failure is rethrown as the original throwable, checked IOExceptions included,
	 * though none is declared.
	 */
	public static Bitmap downloadBitmap(Context context, String url) {
		try {
			HttpURLConnection connection = NetworkManager.getInstance(context).openConnection(url);
			connection.connect();
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			int b = 0;
			while ((b = is.read()) != -1) {
				byteOutput.write(b);
			}
			is.close();
			byte[] bytes = byteOutput.toByteArray();
			byteOutput.close();
			is.close();
			connection.disconnect();
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Throwable t) {
			// 不包装，直接抛出原异常
			throw sneakyThrow(t);
		}
	}

	/**
	 * The cast to T is unchecked and erased, so the throwable leaves unwrapped; the
	 * RuntimeException return type lets callers write "throw sneakyThrow(t)" though nothing is
	 * ever returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
