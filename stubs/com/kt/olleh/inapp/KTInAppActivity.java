/*
 * Stand-in for the KT in-app purchase library's activity (com.kt.olleh.inapp), the store's
 * billing, which is not rebuilt. It opens no connection. A purchase is answered unpaid through
 * OnError; only a test's own call to answerPaid(true) makes it answer OnResultPurchase.
 */
package com.kt.olleh.inapp;

import android.app.Activity;
import android.util.Log;

public class KTInAppActivity extends Activity {
	public static final String NOT_PAID = "NOT_PAID";
	private static boolean paid = false;
	private OnInAppListener listener;

	/** For tests only: how the stand-in store answers the next purchases. */
	public static void answerPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void init(OnInAppListener inAppListener) {
		listener = inAppListener;
	}

	public void purchase(String appId, String itemId) {
		Log.i("KTInApp", "purchase " + appId + " " + itemId);
		if (paid) listener.OnResultPurchase(appId + ":" + itemId);
		else listener.OnError(NOT_PAID, "결제되지 않았습니다.");
	}
}
