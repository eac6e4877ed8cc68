/*
 * Constant configuration for a GaApp_ozstore variant; beyond the olstore getters it also returns
 * an ArmID string, and its port 34003 matches the olstore variants.
 */
package com.syranor.iCrimsonHeart.oz;

import com.syranor.EngineV4.GaApp_ozstore;

public class iCrimsonHeart_oz extends GaApp_ozstore {
	public boolean getLogState() { return false; }
	public String getOZSTORE_AID() { return "<OZSTORE_AID>"; }
	public String getOZSTORE_BP_IP() { return "203.0.113.10"; }
	public int getOZSTORE_BP_Port() { return 34003; }	
	public String getOZSTORE_ArmID() { return "<OZSTORE_ARM_ID>"; }
	public boolean getOZSTORE_CheckARM() {return true;}
	public boolean getOZSTORE_CheckRooting() {return true;}
	
	
	static { 
		// Runs once per class loader, when the class initializes.
		System.loadLibrary("iCrimsonHeart"); 
	}
}
