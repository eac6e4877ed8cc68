/*
 * Stand-in for the T store in-app purchase library (com.feelingk.iap), which is not served by
 * any registry. Only what GaApp_tstore uses is here: the listener through which the store answers.
 */
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {
	public interface OnClientListener {
		void onPurchaseDismiss();
		void onDlgAutoPurchaseInfoCancel();
		void onDlgError();
		void onDlgPurchaseCancel();
		void onError(int errId, int errCode);
		Boolean onItemQueryComplete();
		void onItemPurchaseComplete();
		void onItemAuthInfo(ItemAuthInfo info);
		void onItemUseQuery(ItemUse use);
		void onWholeQuery(ItemAuth[] auths);
		void onJoinDialogCancel();
		void onJuminNumberDlgCancel();
	}
}
