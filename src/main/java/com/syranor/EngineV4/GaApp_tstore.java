/*
 * Hosts the GL game view, forwards accelerometer readings to native code, runs a license check
 * through a bound ARM service, and brokers in-app purchases between native code and the IAP
 * library. Native code calls onNativeClick to store the product fields and wake a worker thread.
 * That thread sets paidStep to STATE_WAIT and posts mUpdateResults to mHandler, which opens the
 * purchase dialog. Library callbacks then set paidStep to STATE_RESULT with bPaid, and native code
 * polls getPurchaseResult to read and clear it. A cancel from onNativeCancel, including one raised
 * by onResume, takes the same worker path to the cancel callback.
 */
package com.syranor.EngineV4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;
import com.skt.arm.aidl.IArmService;

public class GaApp_tstore 
	extends IAPActivity 
	implements SensorEventListener
{
	/**
	 * Static handles let the static entry points called from native code reach the live activity
	 * and view; both are set in onCreate.
	 */
	public static GaApp_tstore _myActivity;
	public static GaGLSurfaceView mGLView;
	
    private SensorManager sensorManager;
    private Sensor accelerormeterSensor;
    
    /**
     * Pending purchase request written by onNativeClick. While _PID is empty, the worker thread
     * never starts a purchase.
     */
    static String _PID = "";
    static String _DESC = "";
    static String _TID = "";
    static String _DATA = "";

	/**
	 * paidStep goes NONE, then WAIT once the dialog is requested, then RESULT once a library
	 * callback answers, and back to NONE when getPurchaseResult reads it or a cancel completes.
	 */
	static final int STATE_NONE = 0;
	static final int STATE_WAIT = 1; 
	static final int STATE_RESULT = 2;
	static int paidStep = STATE_NONE;
	/**
	 * Only meaningful while paidStep is STATE_RESULT.
	 */
	static boolean bPaid = false;
	static boolean bCancel = false;
	
	static boolean mThreadDone = false;
	/**
	 * mThread is also the monitor the worker waits on and the native entry points notify.
	 */
	static Thread mThread = null;
	/**
	 * mUpdateResults is posted here so updateResult runs on this handler's looper thread, not on
	 * the worker.
	 */
	static Handler mHandler = new Handler();
	
	public static boolean _logOn = false;	//엔진 로그 on/off
	
	/**
	 * Set by onActivityResult and cleared by onNativeClick. While set, onResume does not treat
	 * coming back as an abandoned purchase.
	 */
	static boolean bLock = false;

	private IArmService service = null;
	private ArmServiceConnection armCon = null;
	
	/**
	 * onCreateDialog reads these three fields, so they must be assigned before showDialog is
	 * called.
	 */
	private String resTitle;			//리사폰스 타이틀
	private String resMsg;				//리사폰스 메세지
	private int errCode;				//리사폰스 결과코드
	
	//------------------------------------------------------
	//----------- T스토어 APP ID 설정
	//------------------------------------------------------
	public String getTSTORE_AID() {
		return "?????????";
	}
	
	//------------------------------------------------------
	//----------- T스토어 서버 IP / PORT 설정
	//------------------------------------------------------
	public String getTSTORE_BP_IP() {
		return "203.0.113.19";
	}
	
	//------------------------------------------------------
	//----------- T스토어 서버 IP / PORT 설정
	//------------------------------------------------------
	public int getTSTORE_BP_Port() {
		return 34002;
	}
	
	//------------------------------------------------------
	//----------- T스토어 ARM설정
	//------------------------------------------------------
	public boolean getTSTORE_CheckARM() {
		return true;
	}
	
	//------------------------------------------------------
	//----------- 로그
	//------------------------------------------------------
	public boolean getLogState() {
		return false;
	}
	
	//------------------------------------------------------
	//----------- 로그 초기화
	//------------------------------------------------------
	protected boolean InitLogState(boolean _LState) {
		// Sends one flag to each engine class that gates its logging on its own static field.
		GaGLSurfaceView._logOn = _LState;
		GaSoundManager._logOn = _LState;
		GaUtil._logOn = _LState;
		_logOn = _LState;
		return _LState;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		if(_logOn) Log.i("SH", " ###########################################################");
		if(_logOn) Log.i("SH", " =================== GaApp_tstore Start ====================");
		if(_logOn) Log.i("SH", " ###########################################################");
		
		super.onCreate(savedInstanceState);
		mGLView = new GaGLSurfaceView(getApplicationContext());
		super.setContentView(mGLView);
		_myActivity = this;

		// GaRenderer reads GaGLSurfaceView._myActivity for the display orientation when the
		// surface is created or changed.
		GaGLSurfaceView._myActivity = this;
		GaUtil._myActivity = this;
		GaUtil.mGLView = mGLView;
		
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		accelerormeterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		//화면이 꺼지지 않도록 한다.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//로그 시작 / 엔진 테스트용
		InitLogState(getLogState());
		
		//상점모듈을 셋팅
		IAPLibSetting set = new IAPLibSetting();
		
		//-- ARM 서비스 시작부분 시작 --//
		boolean isSuccess = true;
		// If the check is enabled and binding fails, dialog 0 is shown. errCode is still 0 at this
		// point, so its OK button finishes the activity.
		if (getTSTORE_CheckARM()) {
			if (!runArmService_T()) {
				isSuccess = false;
			}
		}
		
		if (!isSuccess) {
			resTitle = "ARM 인증 결과";
			resMsg = "ARM 검증 프로그램이 없습니다.";
			showDialog(0);
		}
		//-- ARM 서비스 시작부분 끝 --//

		set.AppID = getTSTORE_AID();
		set.BP_IP = getTSTORE_BP_IP();
		set.BP_Port = getTSTORE_BP_Port();
		set.ClientListener = mClientListener; 
		// Purchase outcomes come back through mClientListener, which only updates the static
		// state.
		IAPLibInit(set);
				
		// Worker loop. For example, onNativeClick("p1", …) resets paidStep to NONE and notifies.
		// The worker sets WAIT and posts, and updateResult then sees WAIT without bCancel and
		// opens the dialog.
		mThread = new Thread(new Runnable(){
			@Override
			public void run() {
				while (!mThreadDone) {
					synchronized(mThread) {
						try { 
							mThread.wait(); 
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// onNativeClick resets paidStep to NONE, so each new click passes this
						// check. onNativeCancel leaves WAIT in place, so only the second check
						// fires for a cancel.
						if (!"".equals(_PID) && paidStep != STATE_WAIT) {
							bPaid = false;
							paidStep = STATE_WAIT;
							mHandler.post(mUpdateResults);
						}
						
						if (paidStep == STATE_WAIT && bCancel) {
							mHandler.post(mUpdateResults);
						}
					}
				} 
			}
		});
		mThread.start();
	}
    
	@Override
	public void onStart() {
		super.onStart();
		
		// Start listening for accelerometer events
        if (accelerormeterSensor != null)
            sensorManager.registerListener(this, accelerormeterSensor,
                SensorManager.SENSOR_DELAY_GAME);
   
        // The same guard checks run again in onResume. Dialog 0's OK button finishes the activity
        // because errCode is not 1.
        if (GaUtil.IsRooted()) {
			resTitle = "가드 프로세스 알림";
			resMsg = "루팅이 감지 되었습니다.";
			showDialog(0);
		}
        
        if (GaUtil.CheckHProcess()) {
        	resTitle = "가드 프로세스 알림";
        	resMsg = "악성 프로그램 감지 되었습니다.";
        	showDialog(0);
		}
        
	}
    
    @Override
	public void onStop() {
		super.onStop();
		
		if (sensorManager != null)
		    sensorManager.unregisterListener(this);
	}
    
	@Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
    	// Each axis is scaled by 0.8 with no history kept; an x reading of 10.0 reaches native
    	// code as 8.0.
    	final float filter = 0.8f;
    	
    	if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
    		GaRenderer.nativeUpdateAccelerometer(filter * event.values[0], filter * event.values[1], filter * event.values[2]);
    	}
    }    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Marks that the purchase flow returned an activity result, so the onResume that follows
		// is not counted as a cancel.
		bLock = true;
		super.onActivityResult(requestCode, resultCode, data); 
	}
	
	@Override
	protected void onPause() {
		if(_logOn) Log.i("SH", "===========onPause()==========");
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		if(_logOn) Log.i("SH", "===========onResume()==========");
		super.onResume();
		mGLView.onResume();
		
		// The dialog was requested, no activity result arrived and no cancel is in progress, so
		// returning here counts as the user leaving. onNativeCancel wakes the worker, which routes
		// to the cancel branch of updateResult.
		if (!bLock && paidStep == STATE_WAIT && !bCancel) {
			onNativeCancel();
			new AlertDialog.Builder(this)
				.setTitle("결제 취소")
				.setMessage("결제 과정이 취소 되었습니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					} 
				})
				.show();
    	}
		
		if (GaUtil.IsRooted()) {
			resTitle = "가드 프로세스 알림";
			resMsg = "루팅이 감지 되었습니다.";
			showDialog(0);
		}
        
        if (GaUtil.CheckHProcess()) {
        	resTitle = "가드 프로세스 알림";
        	resMsg = "악성 프로그램 감지 되었습니다.";
        	showDialog(0);
		}
	}

	@Override
	protected void onDestroy() {         
		if(_logOn) Log.i("SH", "===========onDestroy()==========");
		super.onDestroy(); 
		mGLView.onDestory();
		mHandler.removeCallbacks(mUpdateResults);
		// Ends the process after teardown, so the static purchase and view state does not carry
		// into the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	
	@Override
	public void onBackPressed() {
		// The back key goes to native code when GaUtil._callbackBackPressed is set; otherwise
		// GaUtil's close popup opens.
		if (GaUtil._callbackBackPressed)
			GaUtil.nativeOnBackPressed();
		else
			GaUtil.openClosePopup();
	}
	
	
	/**
	 * Binds only while armCon is null and returns false if bindService reports failure or throws;
	 * a throw also unbinds. The license check itself runs later in onServiceConnected.
	 */
	private boolean runArmService_T() { 
		boolean isSuccess = true;
		
		try {
			if (armCon == null) {
				armCon = new ArmServiceConnection();
				
				boolean conRes = bindService(new Intent(IArmService.class.getName()), armCon, BIND_AUTO_CREATE);
				if (!conRes)   isSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			releaseArmService();
			
			isSuccess = false;
		}
		
		return isSuccess;
	} 
	
	/**
	 * Clearing both references lets a later runArmService_T bind again.
	 */
	private void releaseArmService() {
		if (armCon != null) {
			unbindService(armCon);
			armCon = null;
			service = null;
		}
	}
	
	class ArmServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			
			if (service == null)  service = IArmService.Stub.asInterface(boundService);

			try {
				resTitle = "ARM 인증 결과";
				// The result code selects a message, and showDialog uses the code as the dialog
				// id. Only code 1 leaves the activity running after OK; the service is released
				// afterwards either way.
				errCode = service.executeArm(getTSTORE_AID());
				
				switch(errCode) {
					case 0xF0000004: resMsg = "일시적인 장애로 라이선스 발급에 실패하였습니다. 잠시후에 다시 시도해 주십시요.(04)"; break;
					case 0xF0000008: resMsg = "일시적인 장애로 라이선스 발급에 실패하였습니다. 잠시후에 다시 시도해 주십시요.(08)"; break;
					case 0xF0000009: resMsg = "상품 구매내역 확인에 실패하였습니다. 자세한 사항은 고객센터로 문의 바랍니다.(09)"; break;
					case 0xF000000A: resMsg = "Tstore 미가입된 단말입니다. 가입 후 이용을 해주시기 바랍니다.(0A)"; break;
					case 0xF000000C: resMsg = "일시적인 장애로 라이선스 발급에 실패하였습니다. 잠시후에 다시 시도해 주십시요.(0C)"; break;
					case 0xF000000D: resMsg = "어플리케이션의 라이선스 정보 확인이 불가능합니다. 자세한 사항은 고객센터로 문의 바랍니다.(0D)"; break;
					case 0xF000000E: resMsg = "일시적인 장애로 라이선스 발급에 실패하였습니다. 잠시후에 다시 시도해 주십시요.(0E)"; break;
					case 0xF0000011: resMsg = "핸드폰 번호를 확인할 수 없습니다. USIM 장착여부 확인 및 USIM 잠금이 된 경우 해제를 해주시기 바랍니다.(11)"; break;
					case 0xF0000012: resMsg = "어플리케이션의 정보 확인이 불가능합니다. 자세한 사항은 고객센터로 문의 바랍니다.(12)"; break;
					case 0xF0000013: resMsg = "핸드폰에서 데이타통신(3G, WIFI)이 되고 있지 않습니다. 핸드폰의 데이터 통신 설정부분을 확인 후 재 실행을 해 주십시요.(13)"; break;
					case 0xF0000014: resMsg = "Tstore 전용프로그램이 설치 되어 있지 않습니다. Tstore 전용 프로그램을 설치하신 후 재실행을 해 주십시요.(14)"; break;
					case 0xF0000031: resMsg = "라이선스 버전 오류(31)"; break;
					case 0xF0000032: resMsg = "라이선스 MAC값이 틀림(32)"; break;
					case 0xF0000033: resMsg = "라이선스 MDN 값 미존재(33)"; break;
					case 0xF0000034: resMsg = "라이선스 MDN 매칭 실패(34)"; break;
					case 0xF0000035: resMsg = "라이선스 AID 매칭 실패(35)"; break;
					case 1: resMsg = "인증되었습니다."; break;
					default: resMsg = "라이선스 오류" + Integer.toHexString(errCode); break;				
				}
				
				 showDialog(errCode);

			} catch (Exception e) {
				e.printStackTrace();
				
				releaseArmService();
				
				resMsg = "예외";
				showDialog(0);
				return;
			}
			
			releaseArmService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {	
			service = null;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) { 
		// The key listener finishes the activity on any key event, including back, and returns
		// false.
		return new AlertDialog.Builder(this)
			   .setTitle(resTitle)
			   .setMessage(resMsg)
			   .setOnKeyListener(new DialogInterface.OnKeyListener() {
				   @Override
				   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					   	finish();
						return false;
				   }
			   })
			   .setPositiveButton("확인", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
					   switch (errCode) {
					   	case 1: break;	//인증 성공 시에는 종료하지 않음
					   default: finish();
					   }
				   }
			   }).create();
	}

	/**
	 * Catches exceptions from updateResult so they are printed instead of leaving the handler's
	 * run.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			try {
				updateResult();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public static int updatePurchaseResult() {
		return paidStep;
	}
	
	/**
	 * WAIT returns 1; RESULT returns 0 if paid, otherwise 2, and resets to NONE; NONE returns 2.
	 * After onItemPurchaseComplete, the first call returns 0 and the next returns 2, so each
	 * result is read once.
	 */
	public static int getPurchaseResult() {
		int nPaid = 2;	//Cancel
		switch(paidStep) {
		case STATE_WAIT: nPaid = 1; break;
		case STATE_RESULT: paidStep = STATE_NONE; if (bPaid) nPaid = 0; break;
		}
		return nPaid;
	}
	
	private void updateResult() {
		// The cancel branch resets the state before the base activity's cancel callback runs, so a
		// later click starts fresh.
		if (paidStep == STATE_WAIT && bCancel) {
			bCancel = false;
			paidStep = STATE_NONE;
			_myActivity.onPurchasePopupCallback.onPurchaseCancelButtonClick();
		}
		else if (paidStep == STATE_WAIT && !bCancel) {
			if(_logOn) Log.i("SH", " popPurchaseDlg =============== ");
			
			popPurchaseDlg(_PID, _DESC, _TID, _DATA);
		}
	} 

	public static void onNativeClick(String _pid, String _text, String _tid, String _jData) {
	
		if(_logOn) Log.i("SH", " onNativeClick =============== ");
		if(_logOn) Log.i("SH", _pid);
		if(_logOn) Log.i("SH", _text);
		if(_logOn) Log.i("SH", _tid);
		
		
		_PID = _pid;
		_DESC = _text;
		_TID = _tid;
		_DATA = _jData;
		
		// Resetting to NONE lets the worker start this request even if an earlier one was left
		// waiting.
		paidStep = STATE_NONE;
		bCancel = false;
		bLock = false;

		synchronized(mThread) {
			mThread.notifyAll();
		}
	}
	
	/**
	 * Same as onNativeClick but without logging and without clearing bLock.
	 */
	public static void onNativeClick_OZ(String _pid, String _text, String _tid, String _jData) {
		_PID = _pid;
		_DESC = _text;
		_TID = _tid;
		_DATA = _jData;
		
		paidStep = STATE_NONE;
		bCancel = false;

		synchronized(mThread) {
			mThread.notifyAll();
		}		
	}
	

	public static void onNativeCancel() {
		// Acts only while waiting and not already cancelling, so repeated calls wake the worker
		// once.
		if (paidStep == STATE_WAIT && !bCancel) {
			bCancel = true;
			
			synchronized(mThread) {
				mThread.notifyAll();
			}
		}
	}
   
	/**
	 * Each terminal callback sets STATE_RESULT; only onItemPurchaseComplete sets bPaid true.
	 */
	IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener() {
		@Override
		public void onPurchaseDismiss() { }

		@Override
		public void onDlgAutoPurchaseInfoCancel() { }

		@Override
		public void onDlgError() {
			bPaid = false;
			paidStep = STATE_RESULT;
		}

		@Override
		public void onDlgPurchaseCancel() {
			bPaid = false;
			paidStep = STATE_RESULT;
		}

		@Override
		public void onError(int errId, int errCode) {

			if(_logOn)
	   	    	Log.i("SH", "onError()" + Thread.currentThread().getId() + " ===== ");
			
			bPaid = false;
			paidStep = STATE_RESULT;

			switch (errId) {
				default: break;
			}
		}

		@Override
		public Boolean onItemQueryComplete() { 
			Boolean bReturn = true;
			// Returns false while no request is active (paidStep NONE) and true otherwise.
			if (paidStep == STATE_NONE) {
				bReturn = false;
			}
			return bReturn;
		}

		@Override
		public void onItemPurchaseComplete() {
			bPaid = true;
			paidStep = STATE_RESULT;
		}

		@Override
		public void onItemAuthInfo(ItemAuthInfo arg0) { }

		@Override
		public void onItemUseQuery(ItemUse arg0) { }

		@Override
		public void onWholeQuery(ItemAuth[] arg0) { } 

		@Override
		public void onJoinDialogCancel() {
			bPaid = false;
			paidStep = STATE_RESULT;
		}
		@Override
		public void onJuminNumberDlgCancel() {
			bPaid = false;
			paidStep = STATE_RESULT;
		}
	};
}
