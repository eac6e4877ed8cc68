/*
 * Stand-in for the KT ARM licence library (com.kaf), which is not served by any registry and is
 * not rebuilt. The licence always refuses: Initialize answers -3, an illegally copied app.
 */
package com.kaf;

import android.app.Activity;

public class KafManager {
	public static final int COPY_PROTECTED = -3;
	private static final KafManager instance = new KafManager();

	public static KafManager getInstance() {
		return instance;
	}

	public int Initialize(Activity activity, int checkArm)
			throws IllegalAccessException, IllegalArgumentException, GeneralException {
		return COPY_PROTECTED;
	}
}
