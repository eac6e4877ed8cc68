/*
 * Stand-in for the LGU+ bill socket service's interface (com.lguplus.common.bill), in the shape
 * that AIDL gives it. Only the local binder is served: the stand-in service runs in this process.
 */
package com.lguplus.common.bill;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBillSocket extends IInterface {
	boolean connect(String aid, String ip, int port) throws RemoteException;
	boolean writeBytes(byte[] data) throws RemoteException;
	int readBytes(byte[] buffer) throws RemoteException;
	void close() throws RemoteException;

	abstract class Stub extends Binder implements IBillSocket {
		private static final String DESCRIPTOR = "com.lguplus.common.bill.IBillSocket";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IBillSocket asInterface(IBinder obj) {
			if (obj == null) return null;
			return (IBillSocket) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
