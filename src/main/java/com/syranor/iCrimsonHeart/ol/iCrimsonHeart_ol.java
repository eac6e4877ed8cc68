/*
 * Same pattern as the other store subclasses: constant getters for a GaApp_olstore variant, with
 * both CheckARM and CheckRooting returning true.
 */
package com.syranor.iCrimsonHeart.ol;

import com.syranor.EngineV4.GaApp_olstore;

public class iCrimsonHeart_ol extends GaApp_olstore {
	public boolean getLogState() { return false; }
	public String getOLSTORE_AID() { return "<OLSTORE_AID>"; }
	public String getOLSTORE_BP_IP() { return "203.0.113.10"; }
	public int getOLSTORE_BP_Port() { return 34003; }	
	public boolean getOLSTORE_CheckARM() {return true;}
	public boolean getOLSTORE_CheckRooting() {return true;}
	
	static { 
		// Loads the same iCrimsonHeart library that every variant loads.
		System.loadLibrary("iCrimsonHeart"); 
	}
}
