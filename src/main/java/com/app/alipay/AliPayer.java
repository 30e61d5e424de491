package com.app.alipay;

import android.app.Activity;
import android.os.Handler;

import com.qb.listener.Callback;

/**
 * Stand-in for the payment service's SDK, which cannot be had here. It takes no payment: every
 * pay() answers unpaid (a Callback.Result with code 9998). Only a test in this package may make
 * it answer paid.
 */
public class AliPayer {
	private static boolean answerPaid = false;

	static void answerPaid(boolean paid) {
		answerPaid = paid;
	}

	public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
		Callback.Result result = answerPaid ? new Callback.Result(Callback.Result.SUCCEED, orderInfo)
				: new Callback.Result(Callback.Result.FAIL, null);
		handler.sendMessage(handler.obtainMessage(what, result));
		return true;
	}
}
