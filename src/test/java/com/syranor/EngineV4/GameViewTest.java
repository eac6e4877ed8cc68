/*
 * Drives the renderer, touch, accelerometer and activity lifecycle of the oz build and checks the
 * exact order of native calls, which appear as log messages under the game's tag. Work goes
 * through the GL thread with onGLThread. Its runnable runs only after everything queued before it,
 * so each check sees the full effect of the earlier steps.
 */
package com.syranor.EngineV4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.syranor.iCrimsonHeart.oz.iCrimsonHeart_oz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
	/** The native stand-in's calls, in order. */
	static List<String> nativeCalls() {
		List<String> calls = new ArrayList<>();
		// Messages logged under the iCrimsonHeart tag, oldest first, so the list follows the order
		// in which native calls were made.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("iCrimsonHeart")) calls.add(item.msg);
		return calls;
	}

	/** Runs on the GL thread, after what is queued there, and waits for it. */
	static void onGLThread(GLSurfaceView view, Runnable work) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		view.queueEvent(() -> { work.run(); done.countDown(); });
		// If the latch is still closed after five seconds, the GL thread never reached this event,
		// and the test fails instead of hanging.
		if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("GL thread stalled");
	}

	@Test
	public void rendererAndEventsReachTheNativeEngine() throws Exception {
		ActivityController<iCrimsonHeart_oz> controller = StoreHost.start(iCrimsonHeart_oz.class);
		iCrimsonHeart_oz activity = controller.get();
		GaGLSurfaceView view = GaApp_ozstore.mGLView;
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		Context context = activity.getApplicationContext();
		int w = context.getResources().getDisplayMetrics().widthPixels;
		int h = context.getResources().getDisplayMetrics().heightPixels;

		onGLThread(view, () -> {
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, 480, 800);
			renderer.onDrawFrame(null);
			renderer.onSurfaceCreated(null, null);
			renderer.onDrawFrame(null);
		});
		// Only one nativeInit appears although onSurfaceCreated ran twice, and resume and start-up
		// come only from the first frame. The second frame logs just nativeRender.
		assertEquals(List.of(
				"nativeInit(" + context.getApplicationInfo().sourceDir + ", " + context.getApplicationInfo().dataDir + ", "
						+ context.getFilesDir().getAbsolutePath() + ", " + w + ", " + h + ", 0)",
				"nativeResize(480, 800, 0)", "nativeResume()", "nativeOnStartUp()", "nativeRender()", "nativeRender()"),
				nativeCalls());
		ShadowLog.clear();

		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12.5f, 40f, 0));
		onGLThread(view, () -> { });
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {10f, -5f, 2.5f}).build());
		controller.pause();
		onGLThread(view, () -> { });
		controller.resume();
		onGLThread(view, () -> renderer.onDrawFrame(null));
		controller.pause().stop().destroy();
		// A touch down at (12.5, 40) logs action 0 and pointer id 0. The accelerometer reading
		// (10, -5, 2.5) arrives scaled by 0.8 as (8, -4, 2). Pause, stop and destroy add one pause
		// and then nativeDone.
		assertEquals(List.of("nativeTouch(0, 0, 12.50, 40.00)", "nativeUpdateAccelerometer(8.00, -4.00, 2.00)",
				"nativePause()", "nativeResume()", "nativeRender()", "nativePause()", "nativeDone()"), nativeCalls());
	}
}
