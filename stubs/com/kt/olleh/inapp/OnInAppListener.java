/*
 * Stand-in for the KT in-app purchase library's listener (com.kt.olleh.inapp): the callbacks
 * through which the store answers, as GaApp_olstore implements them.
 */
package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

public interface OnInAppListener {
	void OnResultPurchase(String tid);
	void OnResultAPI(String callBackAPI, Response data);
	void OnError(String errorCode, String errorMsg);
	void OnResultOLDAPI(String code, String message);
	void OnResultFileURL(String code, String url);
}
