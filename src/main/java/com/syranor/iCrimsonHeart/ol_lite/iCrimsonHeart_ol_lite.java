/*
 * Lite GaApp_olstore variant whose getters match iCrimsonHeart_ol except for the AID string; all
 * values are constants.
 */
package com.syranor.iCrimsonHeart.ol_lite;

import com.syranor.EngineV4.GaApp_olstore;

public class iCrimsonHeart_ol_lite extends GaApp_olstore {
	public boolean getLogState() { return false; }
	public String getOLSTORE_AID() { return "<OLSTORE_LITE_AID>"; }
	public String getOLSTORE_BP_IP() { return "203.0.113.10"; }
	public int getOLSTORE_BP_Port() { return 34003; }
	public boolean getOLSTORE_CheckARM() {return true;}
	public boolean getOLSTORE_CheckRooting() {return true;}
	
	static { 
		// Native code loads at class initialization, before any instance exists.
		System.loadLibrary("iCrimsonHeart"); 
	}
}
