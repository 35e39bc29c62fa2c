/*
 * Reports the same capabilities and sentinel strings as MR112Info, differing only in the device
 * name and description. Each getMSRRegisterObject call creates a new MS112Hook. The track 4
 * sentinels are a single space because MS112Hook stores its third-track sentinels in slot 4.
 */
package jp.co.calvanor.jpos152.msr.util;

import jp.co.calvanor.jposcommon.hook.KeylockMSRRegister;

import jpos.JposConst;

public class MS112Info implements MSRInfo, JposConst {

	public MS112Info() {
	}

	public boolean getCapISO(){ return true; }
	public boolean getCapJISOne(){ return true;}
	public boolean getCapJISTwo(){ return true;}
	public int getCapPowerReporting() {return JPOS_PR_NONE;}
	public boolean getCapTransmitSentinels(){return true;}
	public KeylockMSRRegister getMSRRegisterObject(){return new MS112Hook();}

	public String getMSRTrack1EndSentinel(){return "?";}
	public String getMSRTrack1StartSentinel(){return "%";}
	public String getMSRTrack2EndSentinel(){return "?";}
	public String getMSRTrack2StartSentinel(){return ";";}
	public String getMSRTrack3EndSentinel(){return "";}
	public String getMSRTrack3StartSentinel(){return "";}
	public String getMSRTrack4EndSentinel(){return " ";}
	public String getMSRTrack4StartSentinel(){return " ";}

	public String getPhysicalDeviceDescription(){return "EPSON DM-MS-112 MSR";}
	public String getPhysicalDeviceName(){return "DM-MS-112";}
}
