/*
 * Forwards every broadcast it receives to DeviceInfo.onNetChange, ignoring the intent's contents.
 */
package com.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkChange extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		DeviceInfo.onNetChange();
	}
	
}
