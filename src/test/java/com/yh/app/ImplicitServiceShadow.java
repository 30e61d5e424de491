/*
 * Replaces ContextImpl's service-intent check so that Robolectric's refusal of implicit intents
 * applies only when the app targets Lollipop or later.
 */
package com.yh.app;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric refuses every implicit service intent; Android refuses them only from an app that
 * targets SDK 21 or later. This shadow keeps Android's rule, so the app (target 19) starts the
 * service that it names by its action.
 */
@Implements(className = "android.app.ContextImpl")
public class ImplicitServiceShadow extends ShadowContextImpl {

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		// Below API 21 the method returns without any check, so an intent carrying only an action
		// passes.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
