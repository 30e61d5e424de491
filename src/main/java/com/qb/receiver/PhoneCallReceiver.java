package com.qb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.qb.service.CallRecorderService;

/**
 * 来电/去电: 接通时以 action_type 0 (call_type 0 去电, 1 来电, call_number) 启动 CallRecorderService,
 * 挂断时以 action_type 1 启动
 */
public class PhoneCallReceiver extends BroadcastReceiver {
	private static boolean outgoing = false;
	private static String number;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			outgoing = true;
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			return;
		}
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		Intent service = new Intent(context, CallRecorderService.class);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			outgoing = false;
			number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			service.putExtra("action_type", 0);
			service.putExtra("call_type", outgoing ? 0 : 1);
			service.putExtra("call_number", number);
			context.startService(service);
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			service.putExtra("action_type", 1);
			context.startService(service);
			outgoing = false;
			number = null;
		}
	}
}
