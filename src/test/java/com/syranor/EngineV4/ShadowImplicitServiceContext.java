package com.syranor.EngineV4;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** The platform's rule: an app that targets an SDK below 21 may bind a service by an implicit intent. */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowImplicitServiceContext extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent intent) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP) return;
		super.validateServiceIntent(intent);
	}
}
