/*
 * Requests one location fix from either the GPS or the network provider and reports it as a
 * readable address through the callback. Each request registers a listener that unregisters itself
 * on the first fix, turns the coordinates into address lines with Geocoder, and passes the text
 * with code 9999. Listener callbacks are delivered on the Looper of the thread that makes the
 * request.
 */
package com.qb.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.qb.listener.Callback;

import java.util.List;
import java.util.Locale;

public class LocationUtil {
	/**
	 * Reports whether the provider is switched on, not whether a fix can actually be obtained.
	 */
	public static boolean isGPSAvailable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public static boolean isNetworkPositionAvailable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	public static void getLocationByGPS(final Context context,
			final Callback callback) {
		final LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				locationManager.removeUpdates(this);
				// Null when geocoding fails or finds nothing; the callback still receives code
				// 9999 in that case.
				String address = getAddressByLocation(context, location);
				if (callback != null) {
					callback.onResult(new Callback.Result(
							9999, address));
				}
			}
		};
		// Minimum of 1000 ms and 10 m between updates; since the listener removes itself on the
		// first fix, these limits matter only until that fix arrives.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				1000, 10, locationListener, Looper.myLooper());
	}

	public static void getLocationByNetwork(final Context context,
			final Callback callback) {
		final LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		LocationListener locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				locationManager.removeUpdates(this);
				String address = getAddressByLocation(context, location);
				if (callback != null) {
					callback.onResult(new Callback.Result(
							9999, address));
				}
			}
		};
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 1000, 10, locationListener,
				Looper.myLooper());
	}

	// 获取详细的地理位置信息
	private static String getAddressByLocation(Context context, Location location) {
		try {
			if (location != null) {
				Geocoder gc = new Geocoder(context, Locale.getDefault());
				// Asks for at most one match; getFromLocation is a blocking lookup, so it runs on
				// the thread that delivers the listener callback.
				List<Address> listAddress = gc.getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (listAddress.size() > 0) {
					Address address = listAddress.get(0);
					if (address != null) {
						// getMaxAddressLineIndex returns -1 when the address has no lines, and
						// then null is returned.
						int length = address.getMaxAddressLineIndex();
						if (length >= 0) {
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i <= length; i++) {
								if (address.getAddressLine(i) != null) {
									sb.append(address.getAddressLine(i));
								}
							}
							// Lines are joined with no separator and the accuracy is added in
							// metres; for example, lines "Main St" and "Springfield" with accuracy
							// 12.0 give "Main StSpringfield ± 12.0m".
							sb.append(" ± " + location.getAccuracy() + "m");
							return sb.toString();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
