/*
 * Stand-in for the LGU+ ARM licence library's listener (com.lgt.arm).
 */
package com.lgt.arm;

public interface LGUArmListener {
	void onArmResult();
}
