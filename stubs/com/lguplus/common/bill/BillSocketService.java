/*
 * Stand-in for the LGU+ bill socket service and the game's billing server behind it, which are
 * not rebuilt. It opens no connection. It takes the 4-byte length and the 11-byte product id
 * that the game writes; its first read gives the length of the answer, its second the five-byte
 * result code. It answers unpaid (E0002); only a test's own call to answerPaid(true) makes it
 * answer E0000.
 */
package com.lguplus.common.bill;

import android.util.Log;

import java.nio.ByteBuffer;

public class BillSocketService extends IBillSocket.Stub {
	private static boolean paid = false;
	private boolean connected;
	private String productId;
	private int reads;

	/** For tests only: how the stand-in billing answers the next purchases. */
	public static void answerPaid(boolean isPaid) {
		paid = isPaid;
	}

	public boolean connect(String aid, String ip, int port) {
		Log.i("BillSocket", "connect " + aid);
		connected = true;
		productId = null;
		reads = 0;
		return true;
	}

	public boolean writeBytes(byte[] data) {
		if (!connected || data.length < 4) return false;
		int length = ByteBuffer.wrap(data, 0, 4).getInt();
		if (length < 11 || data.length < 4 + 11) return false;
		productId = new String(data, 4, 11);
		Log.i("BillSocket", "write " + length + " " + productId);
		return true;
	}

	public int readBytes(byte[] buffer) {
		if (!connected || productId == null) return -1;
		byte[] answer = reads++ == 0 ? ByteBuffer.allocate(4).putInt(5).array()
				: (paid ? "E0000" : "E0002").getBytes();
		System.arraycopy(answer, 0, buffer, 0, answer.length);
		return answer.length;
	}

	public void close() {
		connected = false;
	}
}
