/*
 * Starts one store build, chosen by the store system property, then prints every showing alert
 * dialog's title and message followed by the whole log. It asserts nothing.
 */
package com.syranor.EngineV4;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The start: mvn -q test -Dtest=StartStore -Dstore=t|t_lite|ol|ol_lite|oz|oz_lite */
@RunWith(RobolectricTestRunner.class)
public class StartStore {
	@Test
	public void start() {
		// Without the property, the t build is started.
		String store = System.getProperty("store", "t");
		StoreHost.start(StoreHost.BUILDS.get(store));
		System.out.println("== " + store + ": the screen");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dialogs already dismissed are skipped, so only what is on screen is printed.
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				System.out.println("[" + shadowOf((AlertDialog) dialog).getTitle() + "] " + StoreHost.message(dialog));
			}
		}
		System.out.println("== " + store + ": the log");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.tag + ": " + item.msg);
		}
	}
}
