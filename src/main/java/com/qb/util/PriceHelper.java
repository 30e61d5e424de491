/*
 * Computes prices from rates fetched once from the server and cached in static fields. getPrice
 * answers from the cache when isInit is set; otherwise it fetches on a new thread and then
 * computes. The callback therefore runs on the caller's thread in the first case and on the worker
 * thread in the second. A failed fetch leaves isInit false, so the next call tries again.
 */
package com.qb.util;

import com.qb.connect.Connectivity;
import com.qb.listener.Callback;

import org.json.JSONObject;

public class PriceHelper {

	private static boolean isInit;

	/**
	 * Filled in together by queryprice; they hold the server's values only once isInit is true.
	 */
	private static double price, adv_price, autorecord_price, space_price,
			discount1, discount2, discount3, spe1, spe2;

	public static void getPrice(final int type, final int space,
			final Callback callback) {
		if (isInit) {
			if (callback != null) {
				callback.onResult(new Callback.Result(9999,
						calculatePrice(type, space)));
			}
		} else {
			new Thread() {
				@Override
				public void run() {
					queryprice();
					if (isInit) {
						if (callback != null) {
							callback.onResult(new Callback.Result(9999,
									calculatePrice(type, space)));
						}
					} else {
						if (callback != null) {
							// A failed fetch is reported as code 9998 with a price of 0.
							callback.onResult(new Callback.Result(
									9998, 0));
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Types 1, 3 and 4 return fixed prices; type 2 multiplies space by space_price and by a tier
	 * discount chosen by comparing space with spe1 and spe2. Example: space_price 2, space 5, spe1
	 * 10 gives 5 < 10, so the price is 2 × 5 × discount1. Unknown types give 0.
	 */
	private static double calculatePrice(final int type, final int space) {
		double price;
		switch (type) {
		case 1:
			price = PriceHelper.price;
			break;
		case 2:
			if (space < spe1) {
				price = space_price * space * discount1;
			} else if (space < spe2) {
				price = space_price * space * discount2;
			} else {
				price = space_price * space * discount3;
			}
			break;
		case 3:
			price = autorecord_price;
			break;
		case 4:
			price = adv_price;
			break;
		default:
			price = 0;
			break;
		}
		return price;
	}

	private static void queryprice() {
		Callback.Result result = Connectivity
				.connectServerByPost(
						"http://mobile.vendor.example/apps/justrecord/queryprice",
						null, null);
		if (result.resultCode == 9999) {
			try {
				JSONObject jo = new JSONObject((String) result.data);
				price = jo.getDouble("price");
				adv_price = jo.getDouble("free_vip_plus");
				autorecord_price = jo.getDouble("vip_plus");
				space_price = jo.getDouble("space_price");
				discount1 = jo.getDouble("discount1");
				discount2 = jo.getDouble("discount2");
				discount3 = jo.getDouble("discount3");
				spe1 = jo.getDouble("spe1");
				spe2 = jo.getDouble("spe2");
				// Set only after every field has parsed; a missing key leaves isInit false,
				// although fields read before that key keep their new values.
				isInit = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
