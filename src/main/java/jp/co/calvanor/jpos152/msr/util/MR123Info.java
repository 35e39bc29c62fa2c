/*
 * Constant MSRInfo for a model without JIS-II support: ISO, JIS-I and sentinel transmission are
 * reported, and power reporting is JPOS_PR_NONE. Each getMSRRegisterObject call builds a new
 * MR123Hook. Track 3 sentinels are + and ?, while track 4 sentinels are empty, matching the hook's
 * use of the SS3 and ES3 slots.
 */
package jp.co.calvanor.jpos152.msr.util;

import jp.co.calvanor.jposcommon.hook.KeylockMSRRegister;

import jpos.JposConst;

public class MR123Info implements MSRInfo, JposConst{

	public MR123Info() {
	}

	public boolean getCapISO(){ return true; }
	public boolean getCapJISOne(){ return true;}
	public boolean getCapJISTwo(){ return false;}
	public int getCapPowerReporting() {return JPOS_PR_NONE;}
	public boolean getCapTransmitSentinels(){return true;}
	public KeylockMSRRegister getMSRRegisterObject(){return new MR123Hook();}

	public String getMSRTrack1EndSentinel(){return "?";}
	public String getMSRTrack1StartSentinel(){return "%";}
	public String getMSRTrack2EndSentinel(){return "?";}
	public String getMSRTrack2StartSentinel(){return ";";}
	public String getMSRTrack3EndSentinel(){return "?";}
	public String getMSRTrack3StartSentinel(){return "+";}
	public String getMSRTrack4EndSentinel(){return "";}
	public String getMSRTrack4StartSentinel(){return "";}

	public String getPhysicalDeviceDescription(){return "EPSON DM-MR-123 MSR";}
	public String getPhysicalDeviceName(){return "DM-MR-123";}
}
