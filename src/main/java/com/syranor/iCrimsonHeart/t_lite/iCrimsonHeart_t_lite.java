/*
 * Lite GaApp_tstore variant matching iCrimsonHeart_t except for its AID; its port stays 34002,
 * unlike the 34003 used by the olstore and ozstore variants.
 */
package com.syranor.iCrimsonHeart.t_lite;

import com.syranor.EngineV4.GaApp_tstore;

public class iCrimsonHeart_t_lite  extends GaApp_tstore {
	public boolean getLogState() { return false; }
	public String getTSTORE_AID() { return "<TSTORE_LITE_AID>"; }
	public String getTSTORE_BP_IP() { return "203.0.113.10"; }
	public int getTSTORE_BP_Port() { return 34002; }
	public boolean getTSTORE_CheckARM() {return true;}
	
	static { 
		// Same native library as the full variant.
		System.loadLibrary("iCrimsonHeart"); 
	}
}
