/*
 * Stand-in for the LGU+ rooting service's interface (com.lguplus.common.system), in the shape
 * that AIDL gives it. Only the local binder is served: the stand-in service runs in this process.
 */
package com.lguplus.common.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISystem extends IInterface {
	boolean isRooted() throws RemoteException;

	abstract class Stub extends Binder implements ISystem {
		private static final String DESCRIPTOR = "com.lguplus.common.system.ISystem";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISystem asInterface(IBinder obj) {
			if (obj == null) return null;
			return (ISystem) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
