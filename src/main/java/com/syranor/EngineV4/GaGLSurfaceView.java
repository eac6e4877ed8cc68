/*
 * Hosts the game's OpenGL surface and routes everything into native code on the GL thread. The
 * constructor sets up sound and installs a GaRenderer behind a platform renderer, and the
 * lifecycle and touch callbacks queue calls for that same thread. onDestory blocks its caller
 * until the native teardown has run.
 */
package com.syranor.EngineV4;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GaGLSurfaceView extends GLSurfaceView {
	public static Activity _myActivity;
	public static boolean _logOn = false;
	
	// The engine's renderer: onDrawFrame hands back the native render result.
	interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);
		void onSurfaceChanged(GL10 gl, int w, int h);
		int onDrawFrame(GL10 gl);
	}
	
	public GaGLSurfaceView(Context context) {
		super(context);
		GaSoundManager.initSounds(context);
		
		// The engine's Renderer returns an int from onDrawFrame; the anonymous platform renderer
		// below adapts it to the void callbacks and drops that value.
		final Renderer renderer = new GaRenderer(context);
		setRenderer(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) { renderer.onSurfaceCreated(gl, config); }
			public void onSurfaceChanged(GL10 gl, int w, int h) { renderer.onSurfaceChanged(gl, w, h); }
			public void onDrawFrame(GL10 gl) { renderer.onDrawFrame(gl); }
		});
	}
	
	// Every call into native code runs on the GL thread, as the renderer's do.
	@Override
	public void onResume() {
		super.onResume();
		queueEvent(new Runnable() {
			public void run() { GaRenderer.EnableResume(); }
		});
	}
	
	@Override
	public void onPause() {
		// Queued before super.onPause suspends the GL thread, so nativePause is already waiting in
		// the thread's queue when it stops.
		queueEvent(new Runnable() {
			public void run() { GaRenderer.nativePause(); }
		});
		super.onPause();
	}
	
	// Waits for nativeDone: the GL thread ends when the view leaves the window, dropping what is queued.
	public void onDestory() {
		final CountDownLatch done = new CountDownLatch(1);
		queueEvent(new Runnable() {
			public void run() { GaRenderer.nativeDone(); done.countDown(); }
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The values are copied out here because the platform recycles the MotionEvent once
		// dispatch returns, before the queued runnable runs.
		final int action = event.getActionMasked();
		final int index = event.getActionIndex();
		final int id = event.getPointerId(index);
		final float x = event.getX(index);
		final float y = event.getY(index);
		queueEvent(new Runnable() {
			public void run() { GaRenderer.nativeTouch(action, id, x, y); }
		});
		// Returning true claims the whole gesture, so later move and up events also reach this
		// view.
		return true;
	}
}
