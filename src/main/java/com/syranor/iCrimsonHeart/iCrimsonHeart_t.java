/*
 * Supplies fixed configuration values through getters on a GaApp_tstore subclass; nothing is
 * computed or stored.
 */
package com.syranor.iCrimsonHeart;

import com.syranor.EngineV4.GaApp_tstore;

public class iCrimsonHeart_t  extends GaApp_tstore {
	public boolean getLogState() { return false; }
	public String getTSTORE_AID() { return "<TSTORE_AID>"; }
	public String getTSTORE_BP_IP() { return "203.0.113.10"; }
	public int getTSTORE_BP_Port() { return 34002; }
	public boolean getTSTORE_CheckARM() {return true;}
	
	static { 
		// Runs once at class initialization; a missing library throws UnsatisfiedLinkError.
		System.loadLibrary("iCrimsonHeart"); 
	}
}
