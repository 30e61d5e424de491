package com.qb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	/**
	 * Accepts any broadcast and takes no action on it.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
	}

}
