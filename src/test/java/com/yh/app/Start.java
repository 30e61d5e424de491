/*
 * Walks the app through up to ten one-second looper steps. In each step, every started service
 * intent goes to a real service instance, and the current screen's next started activity is built
 * as the new screen; save captures every screen reached.
 */
package com.yh.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIns;

/**
 * The start command (mvn -B -q test -Dtest=Start), not part of the test run: Robolectric hosts the
 * app as Android would. The application comes from the manifest; SplashActivity is launched, the
 * main looper runs, and the activities and services that the app starts are started in turn; each
 * screen shown is saved as a PNG under target/screens/. The stand-ins and an SMTP server run beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StandIns.start("stubs");
		// A local SMTP server on port 25 with one account receives the mail the app sends, and it
		// is stopped after the walk.
		GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
		smtp.start();
		smtp.setUser("me@mail.example", "me@mail.example", "mailpass");
		Application app = RuntimeEnvironment.getApplication();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		int shown = 0;
		save(screen, shown++);
		for (int step = 0; step < 10; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			Intent service;
			// Started services are handled before the activity in each step, in order. An intent
			// that resolves to no service is dropped, and startCommand gets step + 1 as its start
			// id.
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				ResolveInfo info = app.getPackageManager().resolveService(service, 0);
				if (info != null) {
					Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
					Robolectric.buildService(type, service).create().startCommand(0, step + 1);
				}
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			// Only activities started by the current screen are followed. An intent without a
			// component is skipped, and the same screen stays for the next step.
			if (next == null || next.getComponent() == null) continue;
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			save(screen, shown++);
		}
		smtp.stop();
	}

	private static void save(Activity screen, int index) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		// Width and height are kept at least 1, because createBitmap rejects a zero size for a
		// view that was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The two-digit index keeps the files sorted in the order the screens were shown, for
		// example 00-SplashActivity.png.
		File png = new File(dir, String.format("%02d-%s.png", index, screen.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen shown: " + png);
	}
}
