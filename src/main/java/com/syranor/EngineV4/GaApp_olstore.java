/*
 * Hosts the game's GL surface view, runs a license check on startup and drives in-app purchases
 * for native code. onCreate publishes this activity and the view through static fields, forwards
 * scaled accelerometer readings to the renderer, and starts a background thread that sleeps on the
 * mThread monitor. A purchase flows onNativeClick → thread wake-up → mUpdateResults on mHandler →
 * purchase(), after which listener callbacks or setPaidResult put paidStep at STATE_RESULT. Native
 * code polls getPurchaseResult, which reports the outcome once and resets paidStep. The purchase
 * state lives in static fields shared by the UI thread, the store thread and the listener.
 */
package com.syranor.EngineV4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.kaf.GeneralException;
import com.kaf.KafManager;
import com.kt.olleh.inapp.KTInAppActivity;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.Response;

public class GaApp_olstore  extends KTInAppActivity implements SensorEventListener {
	
	private static KafManager kafManager = KafManager.getInstance();
	
	/**
	 * Read once, when the instance is built, from the public getters below, which return empty or
	 * zero values unless overridden.
	 */
	private String mAid = getOLSTORE_AID(); 
	private String mAddr = getOLSTORE_BP_IP();
	private int mPort = getOLSTORE_BP_Port();
	private String mArmID = getOLSTORE_ArmID();
	private boolean mArmCheck = getOLSTORE_CheckARM();

	/**
	 * Set by the license check in onCreate; 1 lets the app keep running after the notice dialog,
	 * any other value makes its OK button finish the activity.
	 */
	private int errCode;
	private String resMsg;
	
	public static boolean _logOn = false;
	
	public String getOLSTORE_AID() {return"";}
	public String getOLSTORE_BP_IP() {return"";}
	public int getOLSTORE_BP_Port() { return 0; }
	public String getOLSTORE_ArmID() {return"";}
	public boolean getOLSTORE_CheckARM() {return false;}
	public boolean getOLSTORE_CheckRooting() {return false;}
	public boolean getLogState() {return false;}
	
	/**
	 * Copies one logging flag into the static _logOn of this class and of the view, sound and
	 * utility classes, so a single call switches logging for all of them.
	 */
	protected boolean InitLogState(boolean OnOff) {
		GaGLSurfaceView._logOn = OnOff;
		GaSoundManager._logOn = OnOff;
	    GaUtil._logOn = OnOff;
	    _logOn = OnOff;
	    return _logOn;
	}
	
    public static GaGLSurfaceView mGLView = null;
    public static GaApp_olstore  _myActivity = null;
    private static final String TAG_ARM = "OL ARM";
    private static final String TAG_BILLING = "OL BILLING";
    private static boolean bRooting = false;
    
    private SensorManager sensorManager;
	private Sensor accelerormeterSensor;
	
	static final int POPUP_ARM = 0;
	static final int POPUP_ROOTING = 1;
	static final int POPUP_NORMAL = 2;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create our Preview view and set it as the content of our
        // Activity
        mGLView = new GaGLSurfaceView(getApplicationContext());
        super.setContentView(mGLView);
        
        // Store a static instance so the native code can access us and our main functions
        _myActivity = this;
        GaGLSurfaceView._myActivity = this;
        GaUtil._myActivity = this;
        GaUtil.mGLView = mGLView;
        
        //  accelerometer sensor
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerormeterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Registers the purchase listener before any purchase can start, so purchase results reach
        // setPaidResult and the state fields.
        init(mInAPListListener);
        
        // OL ARM license check; errCode 1 means the app may keep running
     	try
	 	    {
	 	    	int armResult = 0;
	 	    	// The second argument to Initialize is 1 when ARM checking is on and 0 when it is
	 	    	// off.
	 	    	if(mArmCheck)
	 	    		armResult = kafManager.Initialize(_myActivity, 1);
	 	    	else 
	 	    		armResult = kafManager.Initialize(_myActivity, 0);
	 	        
	 	        switch(armResult)
	 			{
	 				// Results 0, -5 and any unlisted code allow running (errCode 1) and show a
	 				// notice; -1, -2 and -3 show a notice whose OK button ends the app; -4 allows
	 				// running with no dialog.
	 				case 0:
	 					errCode = 1;
	 					resMsg = "인증 성공";
	 					// showDialog(0) goes through onCreateDialog id 0, which builds its message
	 					// from resMsg, so resMsg must be set before this call.
	 					showDialog(0);
	 					break;
	 				case -1:
	 					errCode = 0;
	 					resMsg = "초기화 실패.";
	 					showDialog(0);
	 					break;
	 				case -2:
	 					errCode = 0;
	 					resMsg = "USIM이 없습니다.";
	 					showDialog(0);
	 					break;
	 				case -3:
	 					errCode = 0;
	 					resMsg = "불법 복제된 어플리케이션은 실행할 수 없습니다.";
	 					showDialog(0);
	 					break;
	 				case -4:
	 					errCode = 1;
	 					break;
	 				case -5:
	 					errCode = 1;
	 					resMsg = "초기화 성공.";
	 					showDialog(0);
	 					break;
	 				default:
	 					errCode = 1;
	 					resMsg = "초기화 성공.";
	 					showDialog(0);
	 					break;
	 			}
	 		}
	 		catch(IllegalAccessException e)
	 		{
	 			// On an exception only a log line is written; errCode keeps its default 0, no
	 			// dialog is shown and startup continues.
	 			Log.i(TAG_ARM, "잘못된 접근");
	 		}
	 		catch(IllegalArgumentException e)
	 		{
	 			Log.i(TAG_ARM, "잘못된 입력");
	 		}
	 		catch(GeneralException e)
	 		{
	 			Log.i(TAG_ARM, "일반적인 오류");
	 		}
		
        InitLogState( getLogState());
        
        // One store thread per onCreate; it waits on the shared mThread monitor until
        // onNativeClick wakes it.
        mThread = new Thread( new StoreRunnable() );
        mThread.start();
        
        paidStep = 0;
    } 

	@Override
	public void onStart() 
	{
		super.onStart();
		
		if (accelerormeterSensor != null)
		{
			// register listener
			sensorManager.registerListener(this, accelerormeterSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}
    
	@Override
	public void onStop() 
	{
		super.onStop();
		
		if (sensorManager != null)
		{
			// unregister listener
			sensorManager.unregisterListener(this);
		}
	}
    
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
		{
			// Each axis is scaled by 0.8 before it reaches native code, so a reading of 9.81
			// arrives as 7.848.
			GaRenderer.nativeUpdateAccelerometer(0.8f * event.values[0], 0.8f * event.values[1],
					0.8f * event.values[2]);
	    }
	}
	
    @Override
    protected void onPause() {
    	
    	if (_logOn)
    		Log.i("SH", "===========onPause()==========");
    	super.onPause();
        mGLView.onPause();
    }
    
    @Override
    protected void onResume() {
    	
    	if (_logOn)
    		Log.i("SH", "===========onResume()==========");
    	super.onResume();
        mGLView.onResume();
        
        // Returning while a purchase is still pending means the user left the payment screen
        if (paidStep ==1 && !bCancel)
        {
        	onNativeCancel();
        	GaUtil.closeProgressPopup();
        	paidStep = 2;
            bPaid = false;
            
            new AlertDialog.Builder(this)
	        .setTitle("결제 취소")
	        .setMessage("결제 과정이 취소 되었습니다.")
	        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                }
	            })
	        .show();
        }
    }
    
    @Override
    public void onDestroy()
    {
    	if (_logOn)
    		Log.i("SH", "===========onDestroy()==========");
    	
       super.onDestroy();
       mGLView.onDestory();
       
       // Drops a purchase post still queued on the handler so it cannot run after the activity is
       // destroyed.
       mHandler.removeCallbacks(mUpdateResults);
       
       // Ends the process, so every static field here starts from its initial value on the next
       // launch.
       android.os.Process.killProcess( android.os.Process.myPid() );
    }
    
    public void onBackPressed()
	{
	    // The dialog cannot be cancelled, so the user must pick either exit (finish) or stay
	    // (resume rendering).
	    new AlertDialog.Builder(this)
	        .setTitle("")
	        .setMessage("你确定要退出游戏吗？")
	        .setCancelable(false)
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	_myActivity.finish();
	                }
	            })
	        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		mGLView.onResume();
	        		}
	        	})
	        .show();
	    // Rendering stays paused while the exit dialog is up; the negative button resumes it.
	    mGLView.onPause();
	}
    
    // create popup
    @Override
    protected Dialog onCreateDialog(int id) {
    	
		// Ids 0, 1 and 2 match POPUP_ARM, POPUP_ROOTING and POPUP_NORMAL; any id other than 0 or 1
		// gets the plain OK dialog.
		if (id == 0)
    	{
    		return new AlertDialog.Builder(_myActivity).setTitle("알림").setMessage(resMsg)
					.setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
					      @Override
					      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					    	  // Any key event reaching the dialog ends the activity, not only the
					    	  // back key.
					    	  finish();
					    	  return false;
					    	}
					}).setPositiveButton("확인", new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog, int whichButton) {
	        	        	// keep running only when initialization succeeded
							if (errCode != 1)
							{
								finish();
							}
												
	        	     	}}).create();
    	}
    	else if (id == 1)
    	{
    		return new AlertDialog.Builder(_myActivity).setTitle("알림").setMessage(resMsg)
					.setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
					      @Override
					      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					    	  finish();
					    	  return false;
					    	}
					}).setPositiveButton("확인", new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog, int whichButton) {
							if (bRooting)
							{
								finish();
							}
												
	        	     	}}).create();
    	}
    	else
    	{
    		return new AlertDialog.Builder(_myActivity).setTitle("알림").setMessage(resMsg)
					.setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog, int whichButton) {
	        	     	}}).create();
    	}
	}
    
 	// purchase state, read through updatePurchaseResult() and getPurchaseResult()
 	static final int STATE_NONE = 0;
 	static final int STATE_WAIT = 1;        	// pending
 	static final int STATE_RESULT = 2;
 	
 	static String _PID = "";
 	static String _DESC = "";
 	static String _TID = "";
 	static String _DATA = "";
 	static int paidStep = 0;
 	

 	static boolean bPaid = false;
 	static boolean bCancel = false;
 	
 	public static int updatePurchaseResult()
 	{
 		return paidStep;
 	}
 	
 	// returns 0 when paid, 1 while waiting, 2 otherwise
 	public static int getPurchaseResult()
 	{
 		// Worked case: after setPaidResult("SUCCESS", …) paidStep is 2 and bPaid true, so this
 		// returns 0 and resets paidStep to 0, and a second call returns 2. The result is reported
 		// only once.
 		if (_logOn)
	 	{
	 		Log.i(TAG_BILLING, "getPurchaseResult()" );
	 	}
 		if (paidStep == 0) return 2;
 		else
 		{
 			switch( paidStep )
 			{
 			case STATE_NONE: 		return 2;
 			case STATE_WAIT: 		return 1;
 			case STATE_RESULT: 		
 				paidStep = STATE_NONE;
				if( bPaid )
					return 0;
				else
					return 2;
 			}
 		}
 		return 2;
 	}
 	
 	private void updateResult()
 	{
 			if( paidStep == STATE_WAIT && bCancel ) 
 			{
 				bCancel = false;
 				paidStep = STATE_NONE;
 			}	
 			else if (paidStep == STATE_WAIT)
 			{
 			}
 	}
 	
 	public static void onNativeClick( String _pid, String _text, String _tid, String _jData )
	{
 		if (_logOn)
 		{
 			Log.i(TAG_BILLING, "onNativeClick()" );
 		}
 		
 		// Stores the product data that mUpdateResults and the thread check read, and clears the
 		// previous result so the thread sees STATE_NONE.
 		_PID = _pid;
 		_DESC = _text;
 		_TID = _tid;
 		_DATA = _jData;
 		paidStep = STATE_NONE;
 		bPaid = false;
 		bCancel = false;
 		
 	     // 결제 돌기
 	     synchronized( mThread )
 	     {
 	     	mThread.notifyAll();
 	     }
 	     
	}
 	
 	public static void onNativeCancel()
	{
		// With _PID empty, the next thread wake-up reports a failed result instead of starting a
		// purchase.
		_PID = "";
	}
    
	public void setPaidResult( String errorCode, String msg )
    {
		GaUtil.mPGResultMsg = msg;
		
		// Only an exact "SUCCESS" counts as paid, and any other code such as "0" counts as a
		// failure; errorCode must be non-null because compareTo is called on it.
		if (errorCode.compareTo("SUCCESS") == 0)
		{
			bPaid = true;
		}
		else bPaid = false;
		paidStep = STATE_RESULT;  // 결제 실패 상태가 없으므로, 여기서 result 상태로 넘어간다.
		// Clearing _PID means a later wake-up cannot repeat this product's purchase.
		_PID = "";
    }
	
	static boolean mThreadDone = false;
	static Thread mThread = null;

	static Handler mHandler = new Handler();
	
	public class StoreRunnable implements Runnable
	{
		public void run()
		{
			while( !mThreadDone )
    		{
				synchronized( mThread )
				{
					try
					{	
						// Thread wait 
						Log.i(TAG_BILLING, "Thread wait.." );
						// Blocks until onNativeClick calls notifyAll; the checks below run once
						// for each wake-up.
						mThread.wait();
					}
					catch( Exception e)
					{
						Log.i("TAG_BILLING", "Thread wait failed.." );
						e.printStackTrace();
					}
					
					// A purchase starts only from a fresh state with a product id; purchase() is
					// posted to mHandler instead of being called from this thread.
					if (paidStep == STATE_NONE && !"".equals(_PID))
					{
						try
						{
							mHandler.post( mUpdateResults );
						}
						catch ( Exception e )
						{
							setPaidResult( "0", "0" );
							GaUtil.openPGResultPopup();
						}
					}
					else
					{
						// Any other wake-up, for example after onNativeCancel cleared _PID, is
						// reported as a failed purchase with a result popup.
						setPaidResult( "0", "0" );
						GaUtil.openPGResultPopup();
					}
				}
			}
		}
	}
	
	final Runnable mUpdateResults = new Runnable()
	{
        public void run()
        {
	        	try
	        	{
	        		Log.i(TAG_BILLING, mAid +" "+ _PID );
	    			// Any exception thrown while starting the purchase is turned into a failed
	    			// result and popup, so native polling still gets STATE_RESULT.
	    			purchase(mAid, _PID);
	        	}
	        	catch( Exception e )
				{
					setPaidResult( "0", "0" );
					GaUtil.openPGResultPopup();
				}
        }
    };
    
    OnInAppListener mInAPListListener = new OnInAppListener() {

        @Override
        public void OnResultPurchase(String tid) {
        	
        	// Only this callback yields bPaid true; OnError records a failure with a popup, and
        	// the three API callbacks below record a failure with no popup.
        	setPaidResult("SUCCESS", "0");
        }
        
        @Override
        public void OnResultAPI(String callBackAPI, Response data) {
        	bPaid = false;
        	paidStep = STATE_RESULT;
        }

        @Override
        public void OnError(String errorCode, String ErrorMsg) {
        	
        	setPaidResult(errorCode, ErrorMsg);
        	GaUtil.openPGResultPopup();
        }

        @Override
        public void OnResultOLDAPI(String Code, String Message) {
        	bPaid = false;
        	paidStep = STATE_RESULT;
        }
        
        @Override
        public void OnResultFileURL(String Code, String Url) {
        	bPaid = false;
        	paidStep = STATE_RESULT;
        }
	};
}
