/*
 * Broadcast receiver with an empty onReceive, so broadcasts delivered to it change nothing.
 */
package com.fenbelix.gongfushaonv.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络监听广播接收者
 */
public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
