/*
 * Stand-in for the LGU+ ARM licence library (com.lgt.arm), which is not served by any registry
 * and is not rebuilt. The licence always refuses: ARM_Plugin_ExecuteARM sets a refusal in
 * netState, resCode and resMsg, and calls the listener's onArmResult.
 */
package com.lgt.arm;

import android.app.Activity;

public class LGUArmManager {
	public int netState;
	public int resCode;
	public String resMsg;
	private LGUArmListener listener;

	public LGUArmManager(Activity activity) {
	}

	public void setArmListener(LGUArmListener armListener) {
		listener = armListener;
	}

	public void ARM_Plugin_ExecuteARM(String armId) {
		netState = 1;
		resCode = 0;
		resMsg = "라이선스를 확인할 수 없습니다. (" + armId + ")";
		listener.onArmResult();
	}
}
