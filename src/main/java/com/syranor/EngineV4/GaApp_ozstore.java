/*
 * Hosts the game's GL view as the main Activity and feeds it scaled accelerometer readings through
 * the native renderer. On create it can optionally ask a system service whether the device is
 * rooted, and run an ARM check whose result arrives through onArmResult. It also runs an in-app
 * purchase flow. Native code calls onNativeClick, which stores the purchase fields and wakes the
 * StoreRunnable thread. That thread binds the billing service, and its connection callback starts
 * a worker that connects, writes the product id, reads a result code and maps it through
 * setPaidResult. Native code then polls getPurchaseResult. The static fields paidStep, bPaid,
 * bCancel and _PID are shared across the UI, store and worker threads with no locking.
 */
package com.syranor.EngineV4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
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
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.lgt.arm.LGUArmListener;
import com.lgt.arm.LGUArmManager;
import com.lguplus.common.bill.IBillSocket;
import com.lguplus.common.system.ISystem;

public class GaApp_ozstore extends Activity implements LGUArmListener, SensorEventListener {

	private static final String TAG_BILLING = "OZ BILLING";
	private static final String TAG_ARM = "OZ ARM";
	private static final String TAG_ROOTING = "OZ ROOTING";

	// Service 실행에 필요한 Action IBillSocketservice
	private IBillSocket billSockAPI;
	/**
	 * The interface's fully qualified class name is used as the Intent action when StoreRunnable
	 * binds the billing service.
	 */
	private final String BILL_API_ACTION = IBillSocket.class.getName();

	/**
	 * Set by onArmResult. A value of 1 lets the POPUP_ARM confirm button leave the activity
	 * running; any other value finishes it.
	 */
	private int errCode;
	/**
	 * Holds the message text for every dialog built in onCreateDialog, so it must be assigned
	 * before each showDialog call.
	 */
	private String resMsg;

	public static GaApp_ozstore _myActivity;
	public static GaGLSurfaceView mGLView;

	/**
	 * These getters return empty, zero or false here. The field initializers below call them
	 * during construction, so a subclass that overrides them supplies the real values through
	 * virtual dispatch.
	 */
	public String getOZSTORE_AID()
	{
		return "";
	}
	public String getOZSTORE_BP_IP()
	{
		return "";
	}
	public int getOZSTORE_BP_Port()
	{
		return 0;
	}
	public String getOZSTORE_ArmID()
	{
		return "";
	}
	public boolean getOZSTORE_CheckARM()
	{
		return false;
	}
	public boolean getOZSTORE_CheckRooting()
	{
		return false;
	}
	public boolean getLogState()
	{
		return false;
	}

	/**
	 * These are evaluated once, when the instance is constructed and before onCreate runs, so the
	 * getter values cannot change afterwards.
	 */
	private String mAid = getOZSTORE_AID();
	private String mAddr = getOZSTORE_BP_IP();
	private int mPort = getOZSTORE_BP_Port();
	private String mArmID = getOZSTORE_ArmID();
	private boolean mArmCheck = getOZSTORE_CheckARM();

	private LGUArmManager arm;

	// 루팅
	private ISystem system;
	/**
	 * Written by the connSystem callback and read by the rooting dialog's button to decide whether
	 * to finish.
	 */
	private static boolean bRooting = false; // 결과 변수

	static final int POPUP_ARM = 0;
	static final int POPUP_ROOTING = 1;
	static final int POPUP_NORMAL = 2;


	static final int STATE_NONE = 0;
	static final int STATE_WAIT = 1;
	static final int STATE_RESULT = 2;

	static String _PID = "";
	static String _DESC = "";
	static String _TID = "";
	static String _DATA = "";
	/**
	 * paidStep becomes STATE_WAIT after a successful Connect and STATE_RESULT after setPaidResult.
	 * getPurchaseResult or onNativeClick set it back to STATE_NONE.
	 */
	static int paidStep = 0;
	static boolean bPaid = false;
	static boolean bCancel = false;
	static boolean bWifi = false;

	//센서 추가
	private SensorManager sensorManager;
	private Sensor accelerormeterSensor;

	public static boolean _logOn = false;
	/**
	 * Pushes one log switch into the static flags of the view, sound and utility classes, plus
	 * this class.
	 */
	protected boolean InitLogState(boolean logOn)
	{
		GaGLSurfaceView._logOn = logOn;
		GaSoundManager._logOn = logOn;
		GaUtil._logOn = logOn;
		_logOn = logOn;
		return logOn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLView = new GaGLSurfaceView(this.getApplicationContext());
		super.setContentView(mGLView);
		// Static references let static methods such as onNativeClick, and the helper classes,
		// reach this Activity and its view.
		_myActivity = this;
		GaGLSurfaceView._myActivity = this;
		GaUtil._myActivity = this;
		GaUtil.mGLView = mGLView;

		//센서서비스 설정
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerormeterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//루팅 처리
		if(getOZSTORE_CheckRooting())
		{
			// connSystem unbinds itself after a single isRooted check, so this binding lasts only
			// one query.
			bindService(new Intent(ISystem.class.getName()), connSystem, Context.BIND_AUTO_CREATE);
		}

		// Arm 구성
		if (mArmCheck) {
			// ARM setup failures are only logged, so the game keeps running without an ARM result.
			try {
				arm = new LGUArmManager(_myActivity);
				arm.setArmListener((_myActivity));
				arm.ARM_Plugin_ExecuteARM(mArmID);
			} catch (Exception e) {
				if (_logOn) Log.i(TAG_ARM, e.toString());
			}
		}


		// The log flags are set only here, after the ARM block. The logging in its catch therefore
		// sees the earlier static value of _logOn.
		InitLogState(getLogState());

		// The store thread blocks in wait() until onNativeClick notifies it. mThread must exist
		// before any native purchase call, because onNativeClick synchronizes on it.
		mThread = new Thread(new StoreRunnable());
		mThread.start();
		paidStep = 0;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration happens here and the listener is removed in onStop, so readings arrive only
		// while the activity is visible.
		if(accelerormeterSensor != null)
			sensorManager.registerListener(this, accelerormeterSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (sensorManager != null) {
	    	  sensorManager.unregisterListener(this);
	      }
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	//
	//
	// for SensorEventListener
	// 
	//
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		if(sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// Each axis is scaled by 0.8 before being passed to native code, for example x = 9.8
			// becomes 7.84.
			float xVal = 0.8f * x;
			float yVal = 0.8f * y;
			float zVal = 0.8f * z;
			GaRenderer.nativeUpdateAccelerometer(xVal, yVal, zVal);
		}
	}

	@Override
	protected void onPause() {
		if (_logOn) Log.i("SH", "===========onPause()==========");
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume()
	{
		if (_logOn) Log.i("SH", "===========onResume()==========");
		super.onResume();
		mGLView.onResume();
		// 폴링시 구매팝업이 활성 상태에서 화면이 꺼지거나 전환된 상태로 재활성화 될경우 
		if (paidStep == STATE_WAIT && !bCancel) {
			onNativeCancel();
			Close();
			unbindService(serviceConn);
			GaUtil.closeProgressPopup();
			paidStep = STATE_RESULT;
			bPaid = false;
			(new AlertDialog.Builder(this)).setTitle("결제 취소").setMessage("결제 과정이 취소 되었습니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (_logOn) Log.i("SH", "===========onDestroy()==========");
		super.onDestroy();

		////////////////////////////////////////////////////////////////////////
		mGLView.onDestory();
		// Pending update callbacks are removed before the process is killed, so no static purchase
		// state carries over into a later launch.
		mHandler.removeCallbacks(mUpdateResults);
		////////////////////////////////////////////////////////////////////////

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The GL view is paused while the confirm dialog is shown. Confirming finishes the activity,
	 * and cancelling resumes the view.
	 */
	public void onBackPressed() {
		(new AlertDialog.Builder(this)).setTitle("").setMessage("你确定要退出游戏吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				_myActivity.finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mGLView.onResume();
			}
		}).show();
		mGLView.onPause();
	}
	
	// 다이얼로그 생성(에러분류/종료처리)
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		if (id == POPUP_ARM) {
			// The dialog cannot be cancelled, but any key event reaching it finishes the activity.
			dialog = new AlertDialog.Builder(_myActivity).setTitle("알림").setMessage(resMsg).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					finish();
					return false;
				}
			}).setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// errCode 1 marks a normal ARM result, so pressing OK simply closes the
					// dialog.
					if (errCode != 1)
						finish();
				}
			}).create();
		} else if (id == POPUP_ROOTING) {
			dialog = new AlertDialog.Builder(_myActivity).setTitle("알림").setMessage(resMsg).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					finish();
					return false;
				}
			}).setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The rooting dialog ends the game only when the check reported a rooted
					// device.
					if (!bRooting)
						return;
					finish();
				}
			}).create();
		} else {
			dialog = new AlertDialog.Builder(_myActivity).setTitle("알림").setMessage(resMsg).setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
		}

		return dialog;
	}

	// 암진단 리스너로부터 종료 메시지 받기
	public void onArmResult() {
		// netState 1 reads resCode: resCode 1 shows the normal message with errCode 1, and any
		// other code shows the manager's message with errCode 0. States 2 and 3 always use errCode
		// 0, so confirming closes the app. Other states show nothing.
		Log.i(TAG_ARM, "############ onArmResult[" + arm.netState + "] ############");

		switch (arm.netState) {
		case 1:
			int res = arm.resCode;
			if (res == 1) {
				resMsg = "정상(" + res + ")";
				errCode = 1;
				showDialog(POPUP_ARM);
			} else {
				resMsg = arm.resMsg;
				errCode = 0;
				showDialog(POPUP_ARM);
			}
			break;
		case 2:
		case 3:
			errCode = 0;
			resMsg = arm.resMsg;
			showDialog(POPUP_ARM);
			break;
		default:
			break;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	//
	//
	// 결제 폴링 부분
	//
	//
	public static int updatePurchaseResult() {
		// Returns the raw step without consuming it, unlike getPurchaseResult.
		return GaApp_ozstore.paidStep;
	}
	/**
	 * Maps the state for native polling. STATE_WAIT returns STATE_WAIT. STATE_RESULT is consumed
	 * by resetting paidStep to STATE_NONE, and returns STATE_NONE if paid or STATE_RESULT if not.
	 * Idle also returns STATE_RESULT. Example: after E0000 the first call returns 0, and a second
	 * call returns 2.
	 */
	public static int getPurchaseResult() {
		int ret = STATE_RESULT;
		if (_logOn) Log.i(TAG_BILLING, "getPurchaseResult()");
		switch (paidStep) {
		case STATE_NONE:
			break;
		case STATE_WAIT:
			ret = STATE_WAIT;
			break;
		case STATE_RESULT:
			paidStep = STATE_NONE;
			if (bPaid) {
				ret = STATE_NONE;
			}
			break;
		}
		return ret;
	}
	/**
	 * Run through mUpdateResults. It drops a waiting purchase back to STATE_NONE only when bCancel
	 * is set; otherwise it changes nothing.
	 */
	private void updateResult() {
		if (paidStep == STATE_WAIT && bCancel ){
			bCancel = false;
			paidStep = STATE_NONE;
		}else if (paidStep == STATE_WAIT){
		}else{
			return;
		}
	}
	// ///////////////////////////////////////////////////////////////////////////////////////
	//
	//
	// 과금 처리 부분
	//
	//
	public static void onNativeClick(String pid, String desc, String tid, String jdata) {
		if (_logOn) Log.i(TAG_BILLING, "onNativeClick()");
		_PID = pid;
		_DESC = desc;
		_TID = tid;
		_DATA = jdata;
		paidStep = STATE_NONE;
		bPaid = false;
		bCancel = false;
		synchronized (mThread) {
			mThread.notifyAll();
		}
	}

	/**
	 * With _PID empty, a later wake of the store thread fails its check and reports E0005 instead
	 * of binding.
	 */
	public static void onNativeCancel() {
		_PID = "";
	}

	// Service 연결
	private ServiceConnection serviceConn = new ServiceConnection()	{
		// 서비스와 연결되었을때 호출
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The billing steps run on a new thread because this callback is delivered on the main
			// thread.
			billSockAPI = IBillSocket.Stub.asInterface(service);

			new Thread() {
				public void run() {
					GaUtil.openProgressPopup();
					// Steps run in the order connect, write, read. Every path closes the progress
					// popup, unbinds and shows the result popup. A connect or write failure
					// reports E0005 and a read failure reports E0006. On success, Read has already
					// set the result.
					if (Connect()) {
						if (!Write()) {
							Close();
							unbindService(serviceConn);
							GaUtil.closeProgressPopup();
							setPaidResult("E0005");
							GaUtil.openPGResultPopup();
							
						} else {
							if (!Read()) {
								Close();
								unbindService(serviceConn);
								GaUtil.closeProgressPopup();
								setPaidResult("E0006");
								GaUtil.openPGResultPopup();
							} else {
								Close();
								GaUtil.closeProgressPopup();
								GaUtil.openPGResultPopup();
								unbindService(serviceConn);
							}
						}
					} else {
						unbindService(serviceConn);
						GaUtil.closeProgressPopup();
						setPaidResult("E0005");
						GaUtil.openPGResultPopup();
					}
				}
			}.start();
		}

		// 연결끊김
		public void onServiceDisconnected(ComponentName className) {
			if (_logOn) Log.i(TAG_BILLING, "Service Conn end");
		}
	};

	// 루팅 여부 확인 서비스 연결
	private ServiceConnection connSystem = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is a one-shot query. A RemoteException leaves bRooting unchanged and shows no
			// dialog.
			system = ISystem.Stub.asInterface(service);
			try {
				if (system.isRooted()) {
					bRooting = true;
					resMsg = "루팅 상태에서는 게임을 실행할 수 없습니다.";
					showDialog(POPUP_ROOTING);
				} else {
					bRooting = false;
				}
			} catch (RemoteException e) {
				if (_logOn) Log.i(TAG_ROOTING, e.toString());
			}
			unbindService(connSystem);
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};

	// LGT Service 연결 시도
	boolean Connect() {
		if (_logOn) Log.i(TAG_BILLING, "IP:" + mAddr + " Port:" + mPort + " AID:" + mAid);
		try {
			// Success moves paidStep to STATE_WAIT, which onResume uses to detect a purchase that
			// was interrupted.
			if (billSockAPI.connect(mAid, mAddr, mPort)) {
				paidStep = STATE_WAIT;
				if (_logOn) Log.i(TAG_BILLING, "connect success!");
				return true;
			} else {
				if (_logOn) Log.i(TAG_BILLING, "connect fail!");
				return false;
			}
		} catch (RemoteException e) {
			if (_logOn) Log.i(TAG_BILLING, "connect fail!");
			return false;
		}
	}

	// LGT 컨텐츠 서버로 정보 전송
	boolean Write() {
		// The 16-byte packet is a 4-byte big-endian length of 12 ({0,0,0,12}), then 11 bytes of
		// the product id. The final byte stays zero from array initialization.
		byte[] send = new byte[11 + 1 + 4];
		try {
			int length = 12;
			byte[] sendByte = _PID.getBytes();
			System.arraycopy(toByteArray(length), 0, send, 0, 4);
			System.arraycopy(sendByte, 0, send, 0 + 4, 11);
			if (billSockAPI.writeBytes(send)){
				if (_logOn) Log.i(TAG_BILLING, "데이터 전송 완료!");
				return true;
			}else {
				return false;
			}
		} catch (RemoteException e) {
			if (_logOn) Log.i(TAG_BILLING, "데이터 전송 실패!");
			return false;
		}
	}

	// LGT 컨텐츠 서버로부터 결과값 반환
	boolean Read() {
		// The code reads twice into the same 8-byte buffer but checks only the second return
		// value. The result code is the first five characters of the buffer, such as E0000.
		byte[] recv = new byte[8];
		try {
			int ret = billSockAPI.readBytes(recv);
			if (_logOn) Log.i(TAG_BILLING, "recv first");
			ret = billSockAPI.readBytes(recv);
			if (_logOn) Log.i(TAG_BILLING, "recv second");
			if (ret == -1) {
				if (_logOn) Log.i(TAG_BILLING, "recv fail!");
				return false;
			} else {
				setPaidResult((new String(recv)).substring(0,5));
				return true;
			}
		} catch (RemoteException e) {
			if (_logOn) Log.i(TAG_BILLING, "fail in recv!");
			return false;
		}
	}

	// 소켓 종료
	void Close() {
		try {
			billSockAPI.close();
		} catch (RemoteException e) {
			if (_logOn) Log.i(TAG_BILLING, "close socket fail!");
		}
		if (_logOn) Log.i(TAG_BILLING, "close socket success!");
	}

	/**
	 * Splits an int into 4 big-endian bytes, for example 0x01020304 becomes {1,2,3,4}. The byte
	 * cast keeps only the low 8 bits of each shifted value.
	 */
	final byte[] toByteArray(int value) {
		byte[] ret = { (byte) ((0xFF000000 & value) >> 24), (byte) ((0xFF0000 & value) >> 16), (byte) ((0xFF00 & value) >> 8), (byte) ((0xFF & value)) };
		return ret;
	}

	// 과금결과 설정
	public void setPaidResult(String result) {
		if (result.compareTo("E0000") == 0) {
			GaUtil.mPGResultMsg = "결제에 성공하였습니다.";
			bPaid = true;
		} else if (result.compareTo("E0001") == 0) {
			GaUtil.mPGResultMsg = "잔액부족으로 서비스 불가.";
			bPaid = false;
		} else if (result.compareTo("E0002") == 0) {
			GaUtil.mPGResultMsg = "과금 서비스가 안됩니다.";
			bPaid = false;
		} else if (result.compareTo("E0004") == 0) {
			GaUtil.mPGResultMsg = "현재 과금 서비스가 안됩니다.";
			bPaid = false;
		} else if (result.compareTo("E0005") == 0) {
			GaUtil.mPGResultMsg = "서비스로의 연결요청이 실패하였습니다.";
			bPaid = false;
		} else if (result.compareTo("E0006") == 0) {
			GaUtil.mPGResultMsg = "서버 응답 없음. 고객센터로 문의하세요.";
			bPaid = false;
		} else if (result.compareTo("E0007") == 0) {
			GaUtil.mPGResultMsg = " LGU+임직원은 사용이 불가함을 양해바랍니다. 문의처 support@mail.example";
			bPaid = false;
		} else {
			GaUtil.mPGResultMsg = "결제에 실패하였습니다.";
			bPaid = false;
		}
		paidStep = STATE_RESULT;
		_PID = "";
	}

	//업데이트를 위해
	static Handler mHandler = new Handler();

	/**
	 * Wraps updateResult so an exception is printed rather than propagated to the handler thread.
	 * It is removed from mHandler in onDestroy.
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
	static boolean mThreadDone = false;
	static Thread mThread = null;
	/**
	 * As an inner class, this can call the activity's bindService. On each wake it binds the
	 * billing service only when idle with a non-empty _PID; any other wake, including a failed
	 * wait, reports E0005.
	 */
	public class StoreRunnable implements Runnable {
		public void run() {
			while (!mThreadDone) {
				synchronized (mThread) {
					try {
						Log.i(TAG_BILLING, "Thread wait..");
						mThread.wait();
					} catch (Exception e) {
						Log.i("Network", "Thread wait failed..");
						e.printStackTrace();
					}

					if (paidStep == STATE_NONE && !"".equals(GaApp_ozstore._PID)) {
						try {
							Intent serviceintent = new Intent(BILL_API_ACTION);
							// A false return means serviceConn will not be called, so the failure
							// is reported here instead.
							boolean ret = bindService(serviceintent, serviceConn, Context.BIND_AUTO_CREATE);
							if (ret == true) {
								if (GaApp_ozstore._logOn) Log.i("Network", BILL_API_ACTION + " 서비스로의 연결 요청에 성공했습니다.");
							} else {
								setPaidResult("E0005");
							}
						} catch (Exception ex) {
							setPaidResult("E0005");
						}
					} else {
						setPaidResult("E0005");
					}
				}
			}
		}
	}

}
