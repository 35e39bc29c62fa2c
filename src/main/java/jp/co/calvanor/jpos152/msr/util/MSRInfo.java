/*
 * Describes one reader model: its capability flags, start and end sentinel strings for tracks 1 to
 * 4, device name and description, and a factory for its KeylockMSRRegister hook. MR112Info,
 * MR123Info, MS112Info and MS123Info implement it with constants.
 */
package jp.co.calvanor.jpos152.msr.util;

import jp.co.calvanor.jposcommon.hook.KeylockMSRRegister;

public interface MSRInfo {
	public boolean getCapISO();
	public boolean getCapJISOne();
	public boolean getCapJISTwo();
	public int getCapPowerReporting();
	public boolean getCapTransmitSentinels();
	public KeylockMSRRegister getMSRRegisterObject();

	public String getMSRTrack1EndSentinel();
	public String getMSRTrack1StartSentinel();
	public String getMSRTrack2EndSentinel();
	public String getMSRTrack2StartSentinel();
	public String getMSRTrack3EndSentinel();
	public String getMSRTrack3StartSentinel();
	public String getMSRTrack4EndSentinel();
	public String getMSRTrack4StartSentinel();

	public String getPhysicalDeviceDescription();
	public String getPhysicalDeviceName();

}
