/*
 * Lite GaApp_ozstore variant that differs from iCrimsonHeart_oz only in its AID and ArmID strings;
 * every getter returns a constant.
 */
package com.syranor.iCrimsonHeart.oz_lite;

import com.syranor.EngineV4.GaApp_ozstore;

public class iCrimsonHeart_oz_lite extends GaApp_ozstore {
	public boolean getLogState() { return false; }
	public String getOZSTORE_AID() { return "<OZSTORE_LITE_AID>"; }
	public String getOZSTORE_BP_IP() { return "203.0.113.10"; }
	public int getOZSTORE_BP_Port() { return 34003; }	
	public String getOZSTORE_ArmID() { return "<OZSTORE_LITE_ARM_ID>"; }
	public boolean getOZSTORE_CheckARM() {return true;}
	public boolean getOZSTORE_CheckRooting() {return true;}
	
	
	static { 
		// If the library cannot be found, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("iCrimsonHeart"); 
	}
}
