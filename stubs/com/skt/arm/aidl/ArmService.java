/*
 * Stand-in for the T store ARM licence service, installed with the store on the phone, which
 * is not rebuilt. It always refuses: the application's licence can't be confirmed
 * (0xF000000D, one of the failure codes that GaApp_tstore knows).
 */
package com.skt.arm.aidl;

public class ArmService extends IArmService.Stub {
	public static final int LICENSE_NOT_CONFIRMED = 0xF000000D;

	public int executeArm(String aid) {
		return LICENSE_NOT_CONFIRMED;
	}
}
