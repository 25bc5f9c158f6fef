/*
 * A static-only helper. The private constructor blocks instances, and empty input gives an empty
 * string.
 */
package com.fenbelix.gongfushaonv.db;

import android.util.Base64;

/**
 * Encodes the recharge card number and password for the request URL: URL-safe Base64 ('-' and '_'
 * instead of '+' and '/'), on one line. The server decodes them the same way.
 */
public final class Encoder {
	private Encoder() {
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
