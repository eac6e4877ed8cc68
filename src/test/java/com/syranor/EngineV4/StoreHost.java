package com.syranor.EngineV4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Looper;

import com.lguplus.common.bill.BillSocketService;
import com.lguplus.common.bill.IBillSocket;
import com.lguplus.common.system.ISystem;
import com.lguplus.common.system.SystemService;
import com.skt.arm.aidl.ArmService;
import com.skt.arm.aidl.IArmService;
import com.syranor.iCrimsonHeart.iCrimsonHeart_t;
import com.syranor.iCrimsonHeart.ol.iCrimsonHeart_ol;
import com.syranor.iCrimsonHeart.ol_lite.iCrimsonHeart_ol_lite;
import com.syranor.iCrimsonHeart.oz.iCrimsonHeart_oz;
import com.syranor.iCrimsonHeart.oz_lite.iCrimsonHeart_oz_lite;
import com.syranor.iCrimsonHeart.t_lite.iCrimsonHeart_t_lite;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadow.api.Shadow;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The host's part: the phone's installed store apps, and the start of a store build. */
final class StoreHost {
	static final Map<String, Class<? extends Activity>> BUILDS = new LinkedHashMap<>();
	static {
		BUILDS.put("t", iCrimsonHeart_t.class);
		BUILDS.put("t_lite", iCrimsonHeart_t_lite.class);
		BUILDS.put("ol", iCrimsonHeart_ol.class);
		BUILDS.put("ol_lite", iCrimsonHeart_ol_lite.class);
		BUILDS.put("oz", iCrimsonHeart_oz.class);
		BUILDS.put("oz_lite", iCrimsonHeart_oz_lite.class);
	}

	/** Registers a store app's service for its bind action, as the installed app would serve it. */
	static void install(String action, IBinder service) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(action), new ComponentName("store." + action, action), service);
	}

	static <T extends Activity> ActivityController<T> start(Class<T> build) {
		installStoreApps();
		return launch(build);
	}

	/** The store apps on the phone, and its accelerometer. */
	static void installStoreApps() {
		install(IArmService.class.getName(), new ArmService());
		install(ISystem.class.getName(), new SystemService());
		install(IBillSocket.class.getName(), new BillSocketService());
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
	}

	static <T extends Activity> ActivityController<T> launch(Class<T> build) {
		ActivityController<T> controller = Robolectric.buildActivity(build).create().start().resume().visible();
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until this holds (the store's threads post to it). */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Runs the main looper until a dialog with this title shows. */
	static AlertDialog awaitDialog(String title) throws InterruptedException {
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Waits, without running them, until the main looper holds this many posts. */
	static void awaitPosts(int count) throws InterruptedException {
		ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
		for (int i = 0; i < 500 && queue.internalGetSize() < count; i++) Thread.sleep(10);
	}

	static String message(Dialog dialog) {
		return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
	}

	/** The dialog on top, with this title and message. */
	static AlertDialog shown(String title, String message) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
		assertEquals(message, message(dialog));
		return dialog;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Back shows the exit popup: 取消 keeps the game, 确定 finishes it. */
	static void checkExitPopup(Activity activity) {
		activity.onBackPressed();
		click(shown("", "你确定要退出游戏吗？"), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		click(shown("", "你确定要退出游戏吗？"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
