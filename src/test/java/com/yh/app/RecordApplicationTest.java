/*
 * Checks three pieces of app logic on their own. It covers when RecordApplication.isFirstOpen is
 * true, how LocationUtil turns a GPS location and a geocoded address into a place string, and
 * whether SystemUtil.getIntVersionNo orders versions correctly. OneLinePlace replaces the geocoder
 * only for the test that declares it, so the address never depends on a lookup.
 */
package com.yh.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.qb.listener.Callback;
import com.qb.util.LocationUtil;

import com.qb.util.SystemUtil;
import com.yh.config.VersionsConfig;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class RecordApplicationTest {

	@Test
	public void firstOpenUntilSplashHasRunAndAgainAfterAVersionChange() {
		// A fresh install counts as a first open. It stops counting once first_open is false and
		// soft_version equals the current version, and storing an older version makes it true
		// again.
		assertTrue(RecordApplication.isFirstOpen());
		RecordApplication.getUserInfo().putBoolean("first_open", false);
		RecordApplication.getUserInfo().putInt("soft_version", VersionsConfig.getIntVersionNo());
		assertFalse(RecordApplication.isFirstOpen());
		RecordApplication.getUserInfo().putInt("soft_version", SystemUtil.getIntVersionNo(1, 3, 9));
		assertTrue(RecordApplication.isFirstOpen());
	}

	/** A geocoder that finds one place with a single address line. */
	@Implements(Geocoder.class)
	public static class OneLinePlace {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address place = new Address(Locale.CHINA);
			place.setAddressLine(0, "北京市海淀区");
			return Collections.singletonList(place);
		}
	}

	@Test
	@Config(shadows = OneLinePlace.class)
	public void aOneLineAddressIsTheRecordingPlace() {
		Application app = RuntimeEnvironment.getApplication();
		// The fine-location permission and an enabled GPS provider are set up before the request,
		// so the simulated location can reach it.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final String[] found = new String[1];
		LocationUtil.getLocationByGPS(app, new Callback() {
			public void onResult(Result result) {
				found[0] = (String) result.data;
			}
		});
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.3);
		here.setAccuracy(10);
		shadowOf(manager).simulateLocation(here);
		// Idling the main looper delivers the location to the listener. The result joins the
		// address line with the accuracy, so 10 gives ± 10.0m.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京市海淀区 ± 10.0m", found[0]);
	}

	@Test
	public void versionNumbersOrder() {
		assertTrue(SystemUtil.getIntVersionNo(1, 3, 9) < SystemUtil.getIntVersionNo(1, 4, 0));
		assertTrue(SystemUtil.getIntVersionNo(1, 4, 0) < SystemUtil.getIntVersionNo(2, 0, 0));
		// The 1.9.99 case checks that a two-digit patch number still stays below the next major
		// version.
		assertTrue(SystemUtil.getIntVersionNo(1, 9, 99) < SystemUtil.getIntVersionNo(2, 0, 0));
	}
}
