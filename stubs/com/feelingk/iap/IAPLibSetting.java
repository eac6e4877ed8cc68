/*
 * Stand-in for the T store in-app purchase library's settings (com.feelingk.iap): the app id,
 * the billing server's address and the listener that IAPActivity.IAPLibInit takes.
 */
package com.feelingk.iap;

public class IAPLibSetting {
	public String AppID;
	public String BP_IP;
	public int BP_Port;
	public IAPLib.OnClientListener ClientListener;
}
