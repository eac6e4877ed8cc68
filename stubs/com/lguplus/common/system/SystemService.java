/*
 * Stand-in for the LGU+ rooting service, installed with the store on the phone, which is not
 * rebuilt. It looks for an su binary in Android's system folders, as the RootTools replacement does.
 */
package com.lguplus.common.system;

import com.stericson.RootTools.RootTools;

public class SystemService extends ISystem.Stub {
	public boolean isRooted() {
		return RootTools.isRootAvailable();
	}
}
