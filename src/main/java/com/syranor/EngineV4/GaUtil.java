/*
 * Static helpers through which the game layer reaches Android services: dialogs, device and
 * network information, the contact list, vibration, a root check and a WebView popup. Most of them
 * dereference _myActivity or mGLView, so both must be assigned before any call. UI work is posted
 * through mGLView.post, which runs it on the UI thread in call order. The WebView popup is built
 * in the background and attached to the activity only after its page finishes loading. The
 * counters webView_open_ID and webView_close_ID let a close issued before that moment cancel the
 * display.
 */
package com.syranor.EngineV4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.stericson.RootTools.RootTools;

import org.apache.http.util.EncodingUtils;

import java.io.File;
import java.util.Locale;

public class GaUtil {	

	static
	{
		// Runs once when the class is first used, before any RootTools call in IsRooted.
		RootTools.debugMode = false;
	}

	/**
	 * Implemented in native code; declared here so the native side can be invoked from Java.
	 */
	native static public void nativeOnBackPressed();
	public static String mPGResultMsg;
	private static ProgressDialog mDialog;
	public static Activity _myActivity;
	public static GaGLSurfaceView mGLView;
	public static boolean _logOn = false;
	/**
	 * Set by enableCallbackOnBackPressed.
	 */
	public static boolean _callbackBackPressed = false;
	
	
	/**
	 * The current popup WebView, or null when none exists or a load error occurred before it was
	 * shown.
	 */
	static WebView webView = null;
	public static String webView_url;
	public static String webView_param;
	public static int webView_w;
	public static int webView_h;
	/**
	 * True only while the WebView is attached to the activity; it is set in the posted show step
	 * and cleared in the posted close step.
	 */
	public static boolean webView_show = false;
	/**
	 * Incremented on every open, while webView_close_ID is incremented on every close. A pending
	 * show proceeds only if opens outnumber closes.
	 */
	public static long webView_open_ID = 0;
	public static long webView_close_ID = 0;
	
	
	/**
	 * 0 disables the flag; any other value, including negatives, enables it.
	 */
	static public void enableCallbackOnBackPressed(int enable)
	{
		if (enable == 0) _callbackBackPressed = false;
		else _callbackBackPressed = true;
	}
	
	/**
	 * Shows a non-cancelable exit confirmation and pauses the GL view right after showing it. The
	 * positive button finishes the activity, and the negative one resumes the GL view.
	 */
	static public void openClosePopup()
	{
		new AlertDialog.Builder( _myActivity )
		.setTitle( "" )
		.setMessage( "你确定要退出游戏吗？" )
		.setCancelable( false )
		.setPositiveButton( "确定", new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int whichButton )
			{
				_myActivity.finish();
			}
		} )
		.setNegativeButton( "取消", new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int whichButton )
			{
				mGLView.onResume();
			}
		} )

		.show();
		mGLView.onPause();
	}
	
	/**
	 * Shows mPGResultMsg, so that field must be set before this call. The dialog is built on the
	 * UI thread through a post.
	 */
	static public void openPGResultPopup()
	{
		mGLView.post(new Runnable() 
		{			
			@Override
			public void run() 
			{
				new AlertDialog.Builder( _myActivity )
				.setTitle( "결과" )
				.setMessage( mPGResultMsg )
				.setCancelable( false )

				.setNeutralButton( "OK", new DialogInterface.OnClickListener() 
				{
					public void onClick( DialogInterface dialog, int whichButton) 
					{
					}
				})
				.show();				
			}
		});
	}
	
	/**
	 * Stores the dialog in mDialog so closeProgressPopup can dismiss it. Both calls are posted to
	 * the same queue, so an open followed by a close runs in that order.
	 */
	static public void openProgressPopup()
	{
           
		
		mGLView.post(new Runnable() 
		{			
			@Override
			public void run() 
			{
				mDialog = ProgressDialog.show(_myActivity, "", "과금 처리 중입니다...");				
			}
		});
		
	}
	
	/**
	 * Requires an earlier openProgressPopup; otherwise mDialog is null when the posted task runs.
	 */
	static public void closeProgressPopup()
	{
		mGLView.post(new Runnable()
		{
			@Override
			public void run()
			{
				mDialog.dismiss();
			}
		});
	}

	static public String getPhoneNo() {
		TelephonyManager tm = (TelephonyManager) _myActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * Returns 1 only when the default locale's country code is exactly "KR", and 0 otherwise.
	 */
	static public int getLocale()
	{
		if (Locale.getDefault().getCountry().equals("KR")) return 1; // korean device
		else return 0; // not this country
	}

	static public int getDisplayLanguage()
	{
		Locale l = Locale.getDefault();
		// Locale.equals is exact, so only ko_KR or bare ko match; ko with any other country
		// returns 0.
		if (l.equals(Locale.KOREA) || l.equals(Locale.KOREAN)) {
			return 1;
		}

		return 0;
	}

	/**
	 * Returns the number of phone entries, or -1 if the query or cursor access throws. The cursor
	 * is closed in every case.
	 */
	static public int getPhoneNoListNum() {
		int row = -1;
		Cursor phoneCursor = null;
		try {
			Uri uContactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
			phoneCursor = _myActivity.getContentResolver().query(uContactsUri, null, null, null, sortOrder);
			phoneCursor.moveToFirst();
			row = phoneCursor.getCount();
			
			return row;
			
		} catch (Exception ex) {
			if(_logOn)Log.i("SH", ex.toString());
		} finally {
			if (phoneCursor != null) phoneCursor.close();		
		}
		return row;
	}
		
	/**
	 * Returns a flat array of 2 * rows entries with names at even indexes and numbers at odd ones;
	 * two contacts give [nameA, numA, nameB, numB]. Returns null when there are no rows or
	 * columns. After an exception it returns whatever was filled so far, or null.
	 */
	static public String[] getPhoneNoList() {
		int row = 0, column = 0;
		Cursor phoneCursor = null;
		String[] array = null;
		
		try {
			//URI주소록 을 가져올 URI 선언
			Uri uContactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			
			//ContentProver 이름에 의한 sort

			String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;  
			phoneCursor = _myActivity.getContentResolver().query(uContactsUri, null, null, null, sortOrder);
			
			//Cursor를 가장처음으로 이동
			phoneCursor.moveToFirst();
			
			//Cursor의 row와 column의 수
			row = phoneCursor.getCount(); 
			column = phoneCursor.getColumnCount();
			if (row == 0 || column == 0) return null;
			
			//리턴할 값이 들어갈 전화번호부의 크기 설정
			array = new String[row*2];
			 

			//이름과 전화번호의 Column index를 가져옴
			int nameColumn = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            // getColumnIndex returns -1 for a missing column, and getString would then throw into
            // the catch below.
            int phoneColumn = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            // Cursor 의 전체 row를 돔
			 for(int i=0; i<row; i++)
              {
            	  	//string으로 번호부의 이름과 번호를 가져옴
                    String name = phoneCursor.getString(nameColumn);
                    String phoneNumber = phoneCursor.getString(phoneColumn);

                    //번호부 array에 저장
                    array[i*2 + 0] = name;
                    array[i*2 + 1] = phoneNumber;
                    
                    //phoneCusor를 다음으로 이동
                    phoneCursor.moveToNext();
              }
			 return array;
			
		} catch (Exception ex) {
			Log.i("SH", ex.toString());
			return array;
		} finally {
			if (phoneCursor != null) phoneCursor.close();		
		}
	}
	
	public static String getNetworkOperator() {
		TelephonyManager tm = (TelephonyManager) _myActivity.getSystemService(Context.TELEPHONY_SERVICE); 

		
		// One specific reported operator name is mapped to a fixed operator name; any other name
		// is returned unchanged.
		String opName = tm.getNetworkOperatorName();
		if(opName.equals("로밍 표시기 사용 안함")){
			opName = "LG U+";
		}
		
		return opName;
		
	}
	
	public static String getNetworkSimCountryIso(){
		TelephonyManager tm = (TelephonyManager)_myActivity.getSystemService(Context.TELEPHONY_SERVICE); 
		return tm.getSimCountryIso();
	}
	
	
	public static String getFingerprint(){
		return Build.FINGERPRINT;
	}
	
	public static String getOSInfo(){
		return Build.DISPLAY;
	}
	
	public static String getModelInfo(){
		return Build.MODEL;
	}
	
	public static void logAllDeviceInfo(){
		if(_logOn){			
			Log.d("SH", "BOARD  " + Build.BOARD);
			Log.d("SH", "BRAND  " + Build.BRAND);
			Log.d("SH", "CPU_ABI  " + Build.CPU_ABI);
			Log.d("SH", "DEVICE  " + Build.DEVICE);
			Log.d("SH", "DISPLAY  " + Build.DISPLAY);
			Log.d("SH", "FINGERPRINT  " + Build.FINGERPRINT);
			Log.d("SH", "HOST  " + Build.HOST);
			Log.d("SH", "ID  " + Build.ID);
			Log.d("SH", "MANUFACTURER  " + Build.MANUFACTURER);
			Log.d("SH", "MODEL  " + Build.MODEL);
			Log.d("SH", "PRODUCT  " + Build.PRODUCT);
			Log.d("SH", "TAGS  " + Build.TAGS);
			Log.d("SH", "TYPE  " + Build.TYPE);
			Log.d("SH", "USER  " + Build.USER);
		}
	}
	
	/**
	 * Reads the per-device ANDROID_ID setting through the activity's content resolver.
	 */
	public static String getAndroidID(){
		String androidID = Settings.Secure.getString(_myActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
		return androidID;
	}

	public static String getDeviceID(){
		TelephonyManager tm = (TelephonyManager) _myActivity.getSystemService(Context.TELEPHONY_SERVICE); 
		return tm.getDeviceId();
	}
	
	public static String getCountry() {
		return getNetworkSimCountryIso();
	}
	
	public static boolean isWifiEnable() {
		WifiManager wifiManager = (WifiManager)_myActivity.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	/**
	 * Returns true only if the mobile network is both available and connected. A null manager, or
	 * an exception such as a null NetworkInfo, leaves the result false.
	 */
	public static boolean is3GEnable(){
		boolean bConnect = false;
	    ConnectivityManager m_NetConnectMgr = (ConnectivityManager) _myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    if( m_NetConnectMgr != null ){
	        try{         
	            NetworkInfo info = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            
	            if( info.isAvailable() && info.isConnected() ){ 
	            	bConnect = true;
	            }
	            else{
	            	bConnect = false;
	            }
	        }
	         catch(Exception e){
	        }
	    }
	    
	    return bConnect;
	}
	
	/**
	 * Free bytes on the data partition, or -1 if the data directory is null. Both factors are held
	 * as long before multiplying; 4096-byte blocks * 1,000,000 free blocks gives 4,096,000,000,
	 * which would overflow an int.
	 */
	public static long getFreeSpaceSize() {
		long size = -1;
		File internalMemPath = Environment.getDataDirectory();
		if (internalMemPath != null) {
			StatFs fs = new StatFs(internalMemPath.getPath());
			long blockSize = fs.getBlockSize();
			long availableBlocks = fs.getAvailableBlocks();
			size = blockSize * availableBlocks;
		}

		return size;
	}
	
	/**
	 * Registered under the JavaScript name "webview". It is an inner class, so an enclosing GaUtil
	 * instance is needed to create it.
	 */
	class WebViewBridge {
		public void close() {
			closeWebViewPopup();
		}
	
		public void openURL(String url){
			openWebPage(url);
        }
	}
	
	/**
	 * Same as the post-parameter variant with an empty parameter string.
	 */
	static public void openWebViewPopup(String url, int w, int h) {
		openWebViewPopupWithPostParam(url, "", w, h);
	}

	/**
	 * Arguments are stored in static fields because the posted task reads them later. A popup that
	 * is already shown is closed first.
	 */
	static public void openWebViewPopupWithPostParam(String url, String param, int w, int h) {
		if(_logOn)Log.i("SH", "===========openWebViewPopupWithPostParam()========== ::" + url + "[" + param + "] [" + w + "," + h + "]");
		
		webView_url = url;
		webView_param = param;
		webView_w = w;
		webView_h = h;
		
		if (webView_show) {
			// 기존 webView popup을 먼저 종료 한다
			closeWebViewPopup();
		}

		// Example: the first open makes the IDs 1/0, so the page is shown when it finishes
		// loading. If closeWebViewPopup runs before that, they become 1/1 and the show is skipped.
		webView_open_ID++;
		
		mGLView.post(new Runnable() {			
			@Override
			public void run() {
				// Created from the application context and attached only after the page loads.
				// Until then, IsActiveWebViewPopup is true while IsShowWebViewPopup is false.
				webView = new WebView(_myActivity.getApplicationContext());
				webView.setLayoutParams(new LinearLayout.LayoutParams(webView_w, webView_h));
				
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webView.addJavascriptInterface(new GaUtil().new WebViewBridge(), "webview");

				webView.getSettings().setUseWideViewPort(false);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setSupportZoom(false);
				webView.getSettings().setBuiltInZoomControls(false);
				// The view is disabled and has no touch listener.
				webView.setEnabled(false);
				webView.setOnTouchListener(null);
				
				// 스크롤바 숨기기
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);

				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						
						// Guards against a second onPageFinished after the popup is already shown,
						// and against a view cleared by onReceivedError.
						if (!webView_show && webView != null) {
							mGLView.post(new Runnable() {			
								@Override
								public void run() {								
									if(_logOn)Log.i("SH", "show webViewPopup");
									// 중간에 close popup이 호출 되었는지 확인
									if (webView_open_ID > webView_close_ID) {

						  				_myActivity.addContentView(webView, new FrameLayout.LayoutParams(webView_w, webView_h, Gravity.CENTER));
										webView.requestFocus();

										webView_show = true;	
									}
								}				
							});
						}
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						if (!webView_show) {
							webView = null;
						}
					}
			    });

				// Every '+' in the parameter becomes '!' before it is embedded in the form body as
				// the data field.
				String postData = "data="+webView_param.replace('+', '!')+"&encoding_type=0";
				
				Log.i("SH", "===========closeWebView open========== ::"+postData);
				webView.postUrl(webView_url,EncodingUtils.getBytes(postData,"BASE64"));
			}
		});
	}
	
	public class WebViewPopupClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}
	}

	/**
	 * True from the moment a popup is created until it is closed or fails to load before showing.
	 */
	public static boolean IsActiveWebViewPopup() {
		return webView != null;
	}
	
	public static boolean IsShowWebViewPopup() {
		return webView_show;
	}

	/**
	 * The close counter is bumped immediately, outside the posted task, so a show that is already
	 * queued sees it and does not attach the view. The removal itself runs later on the UI thread.
	 */
	static public void closeWebViewPopup() {
		if(_logOn)Log.i("SH", "===========closeWebViewPopup()========== ::");
		
		webView_close_ID++;

		// webView가 생성되어 있으면 닫아 주자
		if (webView != null) {
			mGLView.post(new Runnable() {
				@Override
				public void run() {
					webView.setVisibility(View.GONE);					
					// Detaches the view only if it was attached; a popup closed before its page
					// loaded has no parent.
					if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
					webView.destroy();
					webView = null;
					webView_show = false;
				}
			});
		}
	}
	
	public static void activityFinish(){
		if(_logOn)Log.i("SH", "===========activityFinish()==========");
		_myActivity.finish();
	}
	
	public static void openWebPage(String url){
		if(_logOn)Log.i("SH", "===========openWebPage()========== ::"+url);
		
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		_myActivity.startActivity(i);
		
	}
	
	 /**
	  * True if RootTools reports either an available root binary or granted root access.
	  */
	 public static boolean IsRooted()
	 {
		 return (RootTools.isRootAvailable() || RootTools.isAccessGiven());
	 }
	 
	 /**
	  * Always returns false.
	  */
	 public static boolean CheckHProcess()
	 {
		 return false;
	 }
	 
	 
	 /**
	  * Vibrates once for the given number of milliseconds.
	  */
	 public static void playVib(int _millisec)
	 {
    	if(_logOn)Log.i("SH", " =================== playVib : " + _millisec + " ===================");
		Vibrator v = (Vibrator) _myActivity.getSystemService(Context.VIBRATOR_SERVICE);
		 v.vibrate(_millisec);
	 }
	 
	 public static void stopVib()
	 {
		 Vibrator v = (Vibrator) _myActivity.getSystemService(Context.VIBRATOR_SERVICE);
	     v.cancel();
	 }
	 
}
