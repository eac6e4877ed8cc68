/*
 * Stand-in for the T store in-app purchase library's activity (com.feelingk.iap), the store's
 * billing, which is not rebuilt. It opens no connection: the BP address in the settings stays
 * unused. A purchase is answered unpaid through the listener (onDlgError); only a test's own
 * call to answerPaid(true) makes it answer paid (onItemPurchaseComplete). The cancel button
 * ends the pending purchase as cancelled (onDlgPurchaseCancel).
 */
package com.feelingk.iap;

import android.app.Activity;
import android.util.Log;

public class IAPActivity extends Activity {
	private static boolean paid = false;
	private IAPLibSetting setting;

	public interface OnPurchasePopupCallback {
		void onPurchaseCancelButtonClick();
	}

	public OnPurchasePopupCallback onPurchasePopupCallback = new OnPurchasePopupCallback() {
		public void onPurchaseCancelButtonClick() {
			setting.ClientListener.onDlgPurchaseCancel();
		}
	};

	/** For tests only: how the stand-in store answers the next purchases. */
	public static void answerPaid(boolean isPaid) {
		paid = isPaid;
	}

	protected void IAPLibInit(IAPLibSetting set) {
		setting = set;
		Log.i("IAPLib", "IAPLibInit AppID=" + set.AppID + " BP=" + set.BP_IP + ":" + set.BP_Port);
	}

	protected void popPurchaseDlg(String pid, String desc, String tid, String data) {
		Log.i("IAPLib", "popPurchaseDlg " + pid + " " + desc + " " + tid + " " + data);
		IAPLib.OnClientListener listener = setting.ClientListener;
		if (!listener.onItemQueryComplete()) return;
		if (paid) listener.onItemPurchaseComplete();
		else listener.onDlgError();
	}
}
