/*
 * Bridges GL surface callbacks to the native engine. The first surface creation passes the APK,
 * data and files paths, the display size and the rotation to nativeInit. Later size changes go to
 * nativeResize, and each frame calls nativeRender and returns its value. EnableResume sets a
 * static flag that the next onDrawFrame consumes to call nativeResume, plus nativeOnStartUp only
 * the first time.
 */
package com.syranor.EngineV4;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GaRenderer implements GaGLSurfaceView.Renderer
{
	private static boolean isResume = false;
	private static boolean isStartUp = true;
	/**
	 * Per instance, unlike the static flags, so nativeInit runs once for each renderer even when
	 * the surface is created again.
	 */
	private boolean isFirstInit = false;
	private Context context;
	
	public GaRenderer(Context context) {
		this.context = context;
	}
	
	private static native void nativeInit(String apkPath, String dataPath, String storagePath, int  w, int h, int rotation);
	public static native void nativeDone();
	public static native void nativeResume();
	public static native void nativePause();
	public static native void nativeOnStartUp();
	private static native void nativeResize(int  w, int h, int rotation);
	public static native int nativeRender();
	public static native void nativeTouch(int  action, int id, float x, float y);
	public static native void nativeUpdateAccelerometer(float x, float y, float z);
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		ApplicationInfo appInfo = context.getApplicationInfo();
		String apkFilePath = appInfo.sourceDir;
    	String dataPath = appInfo.dataDir;
    	String storagePath = context.getFilesDir().getAbsolutePath();    	
    	
    	if (!isFirstInit) {
    		nativeInit(apkFilePath, dataPath, storagePath, context.getResources().getDisplayMetrics().widthPixels, 
					   context.getResources().getDisplayMetrics().heightPixels, 
					   GaGLSurfaceView._myActivity.getWindowManager().getDefaultDisplay().getOrientation());
    		isFirstInit = true;
    	}
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		int orientation = GaGLSurfaceView._myActivity.getWindowManager().getDefaultDisplay().getOrientation();
		nativeResize(w, h, orientation);
		if(GaGLSurfaceView._logOn) Log.i("SH", "==============success SurfaceChanged " + orientation);
	}

	public int onDrawFrame(GL10 gl) {
		if(isResume) {
			// Cleared before the native call, so one EnableResume gives exactly one nativeResume.
			isResume = false;
			nativeResume();
			
			if (isStartUp) {
				nativeOnStartUp();
			}
			
			isStartUp = false;			
		}
		return nativeRender();
	}
	
	public static void EnableResume() {
		isResume = true;
	}
}
